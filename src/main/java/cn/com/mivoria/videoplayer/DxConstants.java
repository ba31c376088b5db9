/*
 * Holds the log tag of the player code and one shared content item, created once when the class
 * loads.
 */
package cn.com.mivoria.videoplayer;

/**
 * Shared constants of the player package and the content item that license acquisition works on.
 */
public class DxConstants {

	public static final String TAG = "DxVoPlayer";

	/**
	 * The streams' licenses need no custom data, custom URL or cookies, so the active content
	 * carries none.
	 */
	private static DxContentItem activeContent = new DxContentItem(DxContentItem.ECustomDataType.CUSTOM_DATA_IS_TEXT, null, null, null, null);

	/**
	 * Returns the same instance on every call, so all callers share it.
	 */
	public static DxContentItem getActiveContent() {
		return activeContent;
	}
}
