package vdcs.util.code;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

import vdcs.util.utilCommon;

/** A JSON object as a map; nested objects and arrays are utilJSONObject and utilJSONArray, JSON null is null. */
public class utilJSONObject extends LinkedHashMap<String, Object> {

	/** Parses a JSON object; bad text throws IllegalArgumentException. */
	public static utilJSONObject parseObject(String text) {
		try {
			return (utilJSONObject) wrap(new JSONObject(text));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Object wrap(Object value) {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			utilJSONObject r = new utilJSONObject();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String key = it.next();
				r.put(key, wrap(o.opt(key)));
			}
			return r;
		}
		if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			utilJSONArray r = new utilJSONArray();
			for (int i = 0; i < a.length(); i++) {
				r.add(wrap(a.opt(i)));
			}
			return r;
		}
		return value == JSONObject.NULL ? null : value;
	}

	/** The value as text (numbers too); null when absent. */
	public String getString(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	public double getDoubleValue(String key) {
		Object v = get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : utilCommon.toNum(getString(key));
	}

	public int getIntValue(String key) {
		Object v = get(key);
		return v instanceof Number ? ((Number) v).intValue() : utilCommon.toInt(getString(key));
	}

	/** The array under the key; null when absent or not an array. */
	public utilJSONArray getJSONArray(String key) {
		Object v = get(key);
		return v instanceof utilJSONArray ? (utilJSONArray) v : null;
	}

	@Override
	public String toString() {
		return new JSONObject(this).toString();
	}
}
