package vdcs.app;

import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/** A parsed API reply {"head":{status,message,time},"body":{...}}. */
public class AppDataI {

	final utilJSONObject head;
	final utilJSONObject body;

	/** Bad JSON or a reply without head throws IllegalArgumentException. */
	public AppDataI(String json) {
		utilJSONObject o = utilJSONObject.parseObject(json);
		if (!(o.get("head") instanceof utilJSONObject)) {
			throw new IllegalArgumentException("no head: " + json);
		}
		head = (utilJSONObject) o.get("head");
		body = o.get("body") instanceof utilJSONObject ? (utilJSONObject) o.get("body") : new utilJSONObject();
	}

	/** A body field as text; null when absent. */
	public String get(String key) {
		return body.getString(key);
	}

	public String getString(String key) {
		return body.getString(key);
	}

	public String getHead(String key) {
		return head.getString(key);
	}

	public double getDouble(String key) {
		return body.getDoubleValue(key);
	}

	public int getInt(String key) {
		return body.getIntValue(key);
	}

	/** The table (array of rows) body[name]; null when absent. */
	public utilJSONArray queryTable(String name) {
		return body.getJSONArray(name);
	}

	public utilJSONArray queryTableList() {
		return queryTable("list");
	}
}
