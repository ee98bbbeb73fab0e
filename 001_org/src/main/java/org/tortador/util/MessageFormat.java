package org.tortador.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Fills a text's {key} placeholders from a map, e.g. "{page}.js" with page=a gives "a.js". Keys
 * the map lacks stay as they are.
 */
public class MessageFormat {

	public static String format(String text, Map params) {
		if (text == null) {
			return null;
		}
		String result = text;
		// A null map throws NullPointerException; values are applied in map order, so a value
		// holding a later {key} gets filled too.
		for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			// A null value erases the placeholder.
			String value = e.getValue() == null ? "" : e.getValue().toString();
			result = result.replace("{" + e.getKey() + "}", value);
		}
		return result;
	}
}
