// Stand-in for the ksoap2-android library (no registry here serves it): the name, value and type of one property.
package org.ksoap2.serialization;

public class PropertyInfo {
	public static final Class STRING_CLASS = String.class;

	public String name;
	public Object value;
	public Object type;

	public String getName() {
		return name;
	}
}
