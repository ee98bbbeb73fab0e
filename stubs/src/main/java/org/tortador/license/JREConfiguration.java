/*
 * STAND-IN. Part of the stand-in for the product's licence module (org.tortador.license), which
 * cannot be had. Holds the <jre> parameters of WEB-INF/tortador-config.xml (see
 * TortadorLicenseManager).
 */
package org.tortador.license;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JRE settings. DomainMetadata puts getMetadataString() into the client-info script when the
 * model type is UIPlatform.AVAILABLE_MODEL_TYPE[2] (the JRE model).
 */
public class JREConfiguration {

	/** parameter name to value, in file order */
	private Map params;

	JREConfiguration(Map params) {
		this.params = new LinkedHashMap();
		if (params != null) {
			this.params.putAll(params);
		}
	}

	/**
	 * A script statement for the client-info script, e.g.
	 * <code>this.jreConfig = {"version" : "1.6+", "codebase" : "/tortaDor/jre/"};</code>
	 * Every value is written as a string literal, in file order; no parameters give {}.
	 */
	public String getMetadataString() {
		StringBuffer buff = new StringBuffer();
		buff.append("this.jreConfig = {");
		boolean first = true;
		Iterator itr = params.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			if (!first) {
				buff.append(", ");
			}
			first = false;
			appendQuoted(buff, (String) entry.getKey());
			buff.append(" : ");
			appendQuoted(buff, (String) entry.getValue());
		}
		buff.append("};");
		return buff.toString();
	}

	private static void appendQuoted(StringBuffer buff, String value) {
		buff.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				buff.append("\\\"");
				break;
			case '\\':
				buff.append("\\\\");
				break;
			case '\n':
				buff.append("\\n");
				break;
			case '\r':
				buff.append("\\r");
				break;
			case '\t':
				buff.append("\\t");
				break;
			case '\u2028':
				buff.append("\\u2028");
				break;
			case '\u2029':
				buff.append("\\u2029");
				break;
			default:
				buff.append(c);
			}
		}
		buff.append('"');
	}
}
