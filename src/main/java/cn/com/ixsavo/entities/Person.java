/*
 * Serializable credit record with plain getters and setters for three strings. Nothing is checked,
 * and a field that is never set stays null.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

/**
 * A person credited on an asset; Role is e.g. "Director" or "Actor".
 */
public class Person implements Serializable {
	private static final long serialVersionUID = 2923960158415786218L;
	private String Firstname;
	private String Fullname;
	private String Role;

	public String getFirstname() {
		return Firstname;
	}

	public void setFirstname(String firstname) {
		Firstname = firstname;
	}

	public String getFullname() {
		return Fullname;
	}

	public void setFullname(String fullname) {
		Fullname = fullname;
	}

	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		Role = role;
	}

}
