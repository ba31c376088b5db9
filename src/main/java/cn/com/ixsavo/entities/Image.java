/*
 * Serializable image descriptor with setters only, so it travels inside a Theme across an Intent
 * and is never read back here.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

/**
 * One image of a Theme or an Asset; Url holds the reply's Uri attribute.
 */
public class Image implements Serializable {
	private static final long serialVersionUID = -6200389937120873398L;
	private String Name;
	private String Type;
	private String Url;

	public void setName(String name) {
		Name = name;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setUrl(String url) {
		Url = url;
	}

}
