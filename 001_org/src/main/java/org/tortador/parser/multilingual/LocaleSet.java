/*
 * Groups the locale names that resolve to one locale id. The constructor splits a comma list,
 * trims entries and drops empty ones, and adds the id itself if it is not already listed.
 * getLocaleId returns the id for any listed name, matched exactly and case-sensitively, and null
 * otherwise.
 */
package org.tortador.parser.multilingual;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LocaleSet {

    private String id;
    private List names;

    public LocaleSet(String id, String names) {
        this.id = id.trim();
        this.names = new ArrayList();
        if (names == null || names.length() == 0) {
            names = id;
        }

        // For example, id "ko" with names " ko_KR , ,kr" gives [ko_KR, kr, ko]; a null or empty
        // list gives [ko].
        StringTokenizer stk = new StringTokenizer(names, ",");
        String ent = null;
        while (stk.hasMoreTokens()) {
            ent = stk.nextToken().trim();
            if (ent.length() > 0) {
                this.names.add(ent);
            }
        }

        if (!this.names.contains(this.id)) {
            this.names.add(this.id);
        }
    }

    public String getId() {
        return id;
    }

    public String getLocaleId(String locName) {
        if (names.contains(locName)) {
            return id;
        } else {
            return null;
        }
    }
}
