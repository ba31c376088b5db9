/*
 * Describes one recommendation project as strings: its title, content, time window, flags and
 * audit data. The entries it recommends are held as a list of VODReCommendSub. The accessors store
 * and return values unchanged, so nothing here parses the times or checks that StartTime comes
 * before EndTime.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

public class VodReCommendProject implements Serializable {


 	/**
	 * VodReCommendProject
	 */
	private static final long serialVersionUID = 7983001452812827035L;

	private String ID;
	
	private String Title;
	
	private String ProjectContent;
	
	/**
	 * StartTime, EndTime, LastModifiedTime and RecTime are plain text, and any format is accepted.
	 */
	private String StartTime;
	
	private String EndTime;
	
	/**
	 * IsExecute, IsPass and IsExecuteNow hold their flags as text, so null, "" and different
	 * letter cases of "true" all stay distinct. Callers compare strings rather than read a
	 * boolean.
	 */
	private String IsExecute;

	private String CreateUserID;
	
	private String LastModifiedUserID;
	
	private String LastModifiedTime;
	
	/**
	 * VodIds is a single string kept apart from VodList, and setting one does not update the
	 * other.
	 */
	private String VodIds;
	
	private String IsPass;// true/false 软件开时候的标志位
	
	private String RecTime;
	
	private String IsExecuteNow;
	 
	private List<VODReCommendSub> VodList;

 

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getProjectContent() {
		return ProjectContent;
	}

	public void setProjectContent(String projectContent) {
		ProjectContent = projectContent;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getIsExecute() {
		return IsExecute;
	}

	public void setIsExecute(String isExecute) {
		IsExecute = isExecute;
	}

	public String getCreateUserID() {
		return CreateUserID;
	}

	public void setCreateUserID(String createUserID) {
		CreateUserID = createUserID;
	}

	public String getLastModifiedUserID() {
		return LastModifiedUserID;
	}

	public void setLastModifiedUserID(String lastModifiedUserID) {
		LastModifiedUserID = lastModifiedUserID;
	}

	public String getLastModifiedTime() {
		return LastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		LastModifiedTime = lastModifiedTime;
	}

	public String getVodIds() {
		return VodIds;
	}

	public void setVodIds(String vodIds) {
		VodIds = vodIds;
	}

 

	public String getIsPass() {
		return IsPass;
	}

	public void setIsPass(String isPass) {
		IsPass = isPass;
	}

	public String getRecTime() {
		return RecTime;
	}

	public void setRecTime(String recTime) {
		RecTime = recTime;
	}

	public String getIsExecuteNow() {
		return IsExecuteNow;
	}

	public void setIsExecuteNow(String isExecuteNow) {
		IsExecuteNow = isExecuteNow;
	}

	/**
	 * Returns the stored list itself, so changes to it are seen by this project. It is null until
	 * setVodList is called.
	 */
	public List<VODReCommendSub> getVodList() {
		return VodList;
	}

	public void setVodList(List<VODReCommendSub> vodList) {
		VodList = vodList;
	}

 

}
