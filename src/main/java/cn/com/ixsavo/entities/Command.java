package cn.com.ixsavo.entities;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds a request string of the form op=<op>&key=value..., e.g. new Command("play", "id", "7")
 * gives "op=play&id=7"; keys and values are joined as given, with no escaping.
 */
public class Command {
	
	private String text;

	/**
	 * Pairs follow the HashMap's iteration order, which is not insertion order; a null value
	 * throws NullPointerException on toString.
	 */
	public Command(String op, HashMap<String, Object> param) {
		this.text = "op=" + op;
		Iterator<String> iterator = param.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			this.text += "&" + key + "=" + param.get(key).toString();
		}
	}

	/**
	 * Same joining for a Bundle; a null value in it also throws.
	 */
	public Command(String op, Bundle bundle) {
		text = "op=" + op;
		Set<String> keys = bundle.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			text = text + "&" + key + "=" + bundle.get(key).toString();
		}
	}

	public Command(String op, String paramname, String paramvalue) {
		text = "op=" + op;
		text = text + "&" + paramname + "=" + paramvalue;
	}

	public Command(String op) {
		text = "op=" + op;
	}

	public Command(String op, String paramskeyvalue) {
		text = "op=" + op + "&" + paramskeyvalue;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
