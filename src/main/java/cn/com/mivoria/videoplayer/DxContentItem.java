/*
 * Holds the inputs one license request needs. The constructor is package-private and there are no
 * setters, so only this package creates items, and their field references never change.
 * customDataType tells which of the three sources customData comes from. Any field may be null, as
 * the shared item in DxConstants shows.
 */
package cn.com.mivoria.videoplayer;

/**
 * A content item for license acquisition: where its custom data comes from, the custom license
 * URL, the cookies for the license request and the local file it is stored in.
 */
public class DxContentItem {

	public enum ECustomDataType {
		CUSTOM_DATA_IS_TEXT, CUSTOM_DATA_IS_URL, CUSTOM_DATA_IS_FILE
	}

	private ECustomDataType customDataType;
	private String customData;
	private String customUrl;
	private String[] cookiesArry;
	private String templocalFile;

	DxContentItem(ECustomDataType customDataType, String customData, String customUrl, String[] cookiesArry, String templocalFile) {
		this.customDataType = customDataType;
		this.customData = customData;
		this.customUrl = customUrl;
		this.cookiesArry = cookiesArry;
		this.templocalFile = templocalFile;
	}

	public ECustomDataType getCustomDataType() {
		return customDataType;
	}

	public String getCustomData() {
		return customData;
	}

	public String getCustomUrl() {
		return customUrl;
	}

	public String[] getCookiesArry() {
		return cookiesArry;
	}

	public String getTemplocalFile() {
		return templocalFile;
	}
}
