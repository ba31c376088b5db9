/*
 * Holds one search hit as strings plus an adult-lock flag, read and written through plain
 * accessors. IsAdultLocked defaults to false, so a result whose flag was never set reads as
 * unlocked.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

public class SearchResult implements Serializable {

	private static final long serialVersionUID = 3349364606383263515L;
	private String Id;
	private String Name;
	private String ResultType;
	private boolean IsAdultLocked;
	/**
	 * PosterUri is kept as plain text and is not parsed or checked as a URI here.
	 */
	private String PosterUri;
	private String ShowType;
	private String CategoryPath;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getResultType() {
		return ResultType;
	}

	public void setResultType(String resultType) {
		ResultType = resultType;
	}

	public boolean isIsAdultLocked() {
		return IsAdultLocked;
	}

	public void setIsAdultLocked(boolean isAdultLocked) {
		IsAdultLocked = isAdultLocked;
	}

	public String getPosterUri() {
		return PosterUri;
	}

	public void setPosterUri(String posterUri) {
		PosterUri = posterUri;
	}

	public String getShowType() {
		return ShowType;
	}

	public void setShowType(String showType) {
		ShowType = showType;
	}

	public String getCategoryPath() {
		return CategoryPath;
	}

	public void setCategoryPath(String categoryPath) {
		CategoryPath = categoryPath;
	}

}
