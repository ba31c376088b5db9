/*
 * Holds the catalogue fields that Category and PlayableItem inherit. Values arrive through the
 * setters or through Gson filling the private fields, and only Id, Title, PosterUri and
 * MetadataUrl can be read back through getters.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

/**
 * Fields shared by Category and PlayableItem. Serializable, so the fields travel with a subclass in
 * an Intent extra; no subclass declares these names again, so Gson can read the lists.
 */
public class CategoryItem implements Serializable {
	private static final long serialVersionUID = -3127559512893741621L;
	/**
	 * The fields keep the reply's capitalised key names, and Gson matches on field names by
	 * default, so renaming a field leaves it unfilled.
	 */
	private String Id;
	private String Title;
	private String PosterUri;
	private String MetadataUrl;
	private String ItemType;
	private boolean IsAdultLocked;
	private boolean IsRatingsLocked;
	/**
	 * The field and its type share the name Theme; in setTheme the parameter type means the class
	 * and the bare Theme means this field.
	 */
	private Theme Theme;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getPosterUri() {
		return PosterUri;
	}

	public void setPosterUri(String posterUri) {
		PosterUri = posterUri;
	}

	public String getMetadataUrl() {
		return MetadataUrl;
	}

	public void setMetadataUrl(String metadataUrl) {
		MetadataUrl = metadataUrl;
	}

	public void setItemType(String itemType) {
		ItemType = itemType;
	}

	public void setIsAdultLocked(boolean isAdultLocked) {
		IsAdultLocked = isAdultLocked;
	}

	public void setIsRatingsLocked(boolean isRatingsLocked) {
		IsRatingsLocked = isRatingsLocked;
	}

	public void setTheme(Theme theme) {
		Theme = theme;
	}

}
