/*
 * Serializable, so it travels inside a CategoryItem. setImages stores the given list reference as
 * is, and no getter exposes either field.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A colour and its images, held by a Category or an Asset.
 */
public class Theme implements Serializable {
	private static final long serialVersionUID = 4177096245302281731L;
	private String Color;
	private List<Image> Images;

	public void setColor(String color) {
		Color = color;
	}

	public void setImages(List<Image> images) {
		Images = images;
	}

}
