/*
 * Write-mostly holder: every attribute has a setter, but only src can be read back, so src is the
 * one value other code can take from a parsed answer.
 */
package cn.com.ixsavo.entities;

/**
 * The meta and media attributes of a SMIL feature answer. An attribute absent from the answer
 * stays null.
 */
public class SmilDefNsEntity {
	private String name;
	private String content;
	/**
	 * The media source attribute; it is null when the media element lacks it, so readers of getSrc
	 * must check for null.
	 */
	private String src;
	private String clipBegin;
	private String clipEnd;
	private String cid;
	private String externalId;
	private String assetId;

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setClipBegin(String clipBegin) {
		this.clipBegin = clipBegin;
	}

	public void setClipEnd(String clipEnd) {
		this.clipEnd = clipEnd;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

}
