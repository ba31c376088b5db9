// Stand-in for the Umeng share SDK's share media type.
package com.umeng.socialize.media;

public interface UMediaObject {
	/** What the share box shows for this media. */
	String describe();
}
