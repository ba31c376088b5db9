/*
 * The reflective filler relies on the exact "set" plus field-name form, so renaming a field or its
 * setter silently leaves that value null.
 */
package cn.com.ixsavo.entities;

/**
 * A popular search keyword and its count, filled by SOAPAnalyse by reflection (String fields named
 * like the SOAP elements, "set"+FieldName setters). Count stays text, as it is shown with setText.
 */
public class KeyWordEntity {
	private String Name;
	private String Count;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

}
