/*
 * One entry of the VodList held by VodReCommendProject. It stores every value, IDs included, as a
 * String exactly as set, with no conversion or checking.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

public class VODReCommendSub implements Serializable{
	
	 
	/**
	 * Item of a VodReCommendProject, e.g.
	  {"ID":"63","ProjectId":"65","VodId":"NY-AAC-WH-CST-000ST-95506","Title":"Heart","ImageUrl":"http://media.example/Poster/sample.jpg"}
	 */
	private static final long serialVersionUID = 8454317796463182746L;
	
	private String ID;
	
	private String ProjectId;
	
	private String VodId;
	
	private String Title;
	
	/**
	 * ImageUrl is kept as text and is not parsed or checked as a URL.
	 */
	private String ImageUrl;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getProjectId() {
		return ProjectId;
	}

	public void setProjectId(String projectId) {
		ProjectId = projectId;
	}

	public String getVodId() {
		return VodId;
	}

	public void setVodId(String vodId) {
		VodId = vodId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	
 

}
