/*
 * A list holding wrapped JSON values. The typed getters cast the element, so a wrong type throws
 * ClassCastException, and toString serialises through org.json.
 */
package vdcs.util.code;

import org.json.JSONArray;

import java.util.ArrayList;

/** A JSON array as a list; see utilJSONObject. */
public class utilJSONArray extends ArrayList<Object> {

	public void put(Object value) {
		add(value);
	}

	public utilJSONObject getJSONObject(int index) {
		return (utilJSONObject) get(index);
	}

	public utilJSONArray getJSONArray(int index) {
		return (utilJSONArray) get(index);
	}

	@Override
	public String toString() {
		return new JSONArray(this).toString();
	}
}
