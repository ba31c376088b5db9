/*
 * Holds a name together with a java.net.URL, which are set and read through plain accessors that
 * do no checks.
 */
package cn.com.ixsavo.entities;

import java.net.URL;

public class OpenElement {

	private String name;
	private URL rul;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public URL getRul() {
		return rul;
	}
	public void setRul(URL rul) {
		this.rul = rul;
	}

}
