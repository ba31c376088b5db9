/*
 * Holds one rating as a pair of strings, a rating system and its value, as in the sample below.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

public class Rating implements Serializable {

	/*
	 * "Rating": { "system": "MPAA", "value": "G" }}
	 */

	private static final long serialVersionUID = 6347095234315834325L;
	/**
	 * Inside this class the simple name System resolves to this field, so java.lang.System must be
	 * written out in full here.
	 */
	private String System;
	private String Value;

	public String getSystem() {
		return System;
	}

	public void setSystem(String system) {
		System = system;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

}
