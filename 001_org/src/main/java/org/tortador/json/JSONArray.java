package org.tortador.json;

import java.util.List;

/**
 * A JSON array over org.json.
 */
public class JSONArray {

	private org.json.JSONArray array;

	/**
	 * Package-private: callers get arrays only through JSONObject.get, which wraps them here.
	 */
	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	/**
	 * The array as a List, nested objects as Maps and arrays as Lists.
	 */
	public List getList() {
		return array.toList();
	}

	public String toString() {
		return array.toString();
	}
}
