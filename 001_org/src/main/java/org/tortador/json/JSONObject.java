package org.tortador.json;

import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object over org.json; nested objects and arrays come back from get as this package's
 * JSONObject and JSONArray, and JSON null as null.
 */
public class JSONObject {

	private org.json.JSONObject object;

	public JSONObject() {
		this.object = new org.json.JSONObject();
	}

	/**
	 * Throws org.json.JSONException when source is not the text of a JSON object.
	 */
	public JSONObject(String source) {
		this.object = new org.json.JSONObject(source);
	}

	JSONObject(org.json.JSONObject object) {
		this.object = object;
	}

	/**
	 * A null value removes the key, so a later get on it throws.
	 */
	public JSONObject put(String key, Object value) {
		object.put(key, value);
		return this;
	}

	/**
	 * A missing key throws org.json.JSONException; a null result means the key holds JSON null.
	 */
	public Object get(String key) {
		return wrap(object.get(key));
	}

	private static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		} else if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		} else if (org.json.JSONObject.NULL.equals(value)) {
			return null;
		}
		return value;
	}

	public Iterator keys() {
		return object.keys();
	}

	/**
	 * The object as a Map, nested objects as Maps and arrays as Lists.
	 */
	public Map getMap() {
		return object.toMap();
	}

	public String toString() {
		return object.toString();
	}
}
