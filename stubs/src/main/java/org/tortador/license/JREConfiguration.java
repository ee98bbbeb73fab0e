/*
 * STAND-IN, part of the licence stand-in (see TortadorLicenseManager): the jre parameters of
 * WEB-INF/tortador-config.xml.
 */
package org.tortador.license;

import java.util.Iterator;
import java.util.Map;

public class JREConfiguration {

	private Map params;

	JREConfiguration(Map params) {
		this.params = params;
	}

	/**
	 * A statement for the client-info script, e.g. this.jreConfig = {"version" : "1.6+"};
	 */
	public String getMetadataString() {
		StringBuffer buff = new StringBuffer("this.jreConfig = {");
		for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			buff.append('"').append(e.getKey()).append("\" : \"").append(e.getValue()).append('"');
			if (i.hasNext()) {
				buff.append(", ");
			}
		}
		return buff.append("};").toString();
	}
}
