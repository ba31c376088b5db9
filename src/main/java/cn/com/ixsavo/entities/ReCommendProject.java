/*
 * Serializable, so a banner entry can be put into an Intent or Bundle whole. The three strings are
 * stored as given, and a caller that opens LinkAddress has to add the scheme itself.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

/**
 * A banner (custom recommendation) entry, filled by SOAPAnalyse by reflection: each field is a
 * String named exactly like its SOAP element, with a "set"+FieldName setter. LinkAddress has no
 * scheme.
 */
public class ReCommendProject implements Serializable {
	private static final long serialVersionUID = -1695409466391215043L;
	private String Title;
	/**
	 * Image holds the picture reference as text and is not an Image object; its name matches the
	 * SOAP element.
	 */
	private String Image;
	private String LinkAddress;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getLinkAddress() {
		return LinkAddress;
	}

	public void setLinkAddress(String linkAddress) {
		LinkAddress = linkAddress;
	}

}
