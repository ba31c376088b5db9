/*
 * Holds a widget's id, name, key value, image id and resource name as plain fields with no checks.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

public class WidgetEntity implements Serializable {
	private static final long serialVersionUID = 7880897068302867005L;
	/**
	 * The Integer fields may be null, and unboxing a null one into an int throws
	 * NullPointerException.
	 */
	private Integer widgetid;
	private String widgetidname;
	
	private String keyvalue;
	private Integer srcimgid;
	private String resouresname;

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	/**
	 * The image id is exposed as the property img: getImg and setImg read and write srcimgid.
	 * Bean-based tools therefore see img, not srcimgid.
	 */
	public Integer getImg() {
		return srcimgid;
	}

	public void setImg(Integer img) {
		this.srcimgid = img;
	}

	public String getResouresname() {
		return resouresname;
	}

	public void setResouresname(String resouresname) {
		this.resouresname = resouresname;
	}

	public String getWidgetidname() {
		return widgetidname;
	}

	public void setWidgetidname(String widgetidname) {
		this.widgetidname = widgetidname;
	}

	public Integer getWidgetid() {
		return widgetid;
	}

	public void setWidgetid(Integer widgetid) {
		this.widgetid = widgetid;
	}

}
