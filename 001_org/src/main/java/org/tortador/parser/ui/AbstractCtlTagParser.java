/*
 * Generates script text for one tag in a fixed order of steps. parseTag runs before, then parse,
 * then after, and gives after the ParsingResult that parse returned. parse calls createControl,
 * setAttribute, setStyle, setEvent, processAfterCreation and end in that order, and all of them
 * append to the same StringBuffer. Subclasses supply those steps and the output type code. The two
 * helpers quote strings and escape them for use inside generated string literals.
 */
package org.tortador.parser.ui;

import org.tortador.parser.RequestInfo;

public abstract class AbstractCtlTagParser implements TagParser {
    public AbstractCtlTagParser() {}

    protected RequestInfo requestInfo;

    public void setRequestInfo(RequestInfo ri) {
        requestInfo = ri;
    }

    protected abstract void before(String codePre, Tag tag,
        StringBuffer sb, Appender appender);

    protected abstract void after(String codePre, Tag tag,
        StringBuffer sb, Appender appender, ParsingResult pResult);

    /**
     * Being final keeps the before/parse/after order fixed; before receives the caller's codePre
     * unchanged, even when parse later replaces an empty one.
     */
    public final ParsingResult parseTag(String codePre, Tag tag,
        StringBuffer sb, Appender appender) {
        before(codePre, tag, sb, appender);
        ParsingResult r = parse(codePre, tag, sb, appender);
        after(codePre, tag, sb, appender, r);
        return r;
    }

    public ParsingResult parse(String codePre, Tag tag,
        StringBuffer sb, Appender appender) {

        // A null or empty prefix becomes "voCtl", so every step below receives a non-empty prefix.
        if (codePre == null || "".equals(codePre)) {
            codePre = "voCtl";
        }

        //1. create control
        createControl(codePre, tag, sb);
        //2. set attributes
        setAttribute(codePre, tag, sb);
        //3. set styles
        setStyle(codePre, tag, sb);
        //4. set event
        setEvent(codePre, tag, sb);
        //5. process after creation
        processAfterCreation(codePre, tag, sb, appender);
        //6. end
        end(codePre, tag, sb);

        // The result carries only the subclass's output type; its extra object stays null unless
        // an override of parse or after sets it.
        return new ParsingResult(getOutputType());
    }

    protected abstract void createControl(String codePre, Tag tag,
        StringBuffer sb);

    protected abstract void setAttribute(String codePre, Tag tag,
        StringBuffer sb);

    protected abstract void setStyle(String codePre, Tag tag,
        StringBuffer sb);

    protected abstract void setEvent(String codePre, Tag tag,
        StringBuffer sb);

    protected abstract void processAfterCreation(String codePre, Tag tag,
        StringBuffer sb, Appender appender);

    protected void end(String codePre, Tag tag,
        StringBuffer sb) {
    }

    protected abstract short getOutputType();

    protected String getNullStr(String str) {
        // Wraps a value in double quotes without escaping, or yields the bare word null for a null
        // input; for example abc becomes "abc" with the quotes included.
        return (str == null)?"null":new StringBuffer(64).append("\"").append(str).append("\"").toString();
    }

    protected String noCarriage(String str) {
        if (str != null) {
            // Backslashes are doubled first so the backslashes added by later replacements are not
            // doubled again. CRLF and LFCR pairs are replaced before lone CR or LF, so each pair
            // becomes a single \n escape and not two. Quotes then become \". For example a"b
            // followed by CRLF and then c becomes a\"b\nc.
            str = str.replaceAll("[\\\\]", "\\\\\\\\").replaceAll("[\r][\n]", "\\\\n")
                 .replaceAll("[\n][\r]", "\\\\n")
                 .replaceAll("[\n]", "\\\\n").replaceAll("[\r]", "\\\\n")
                 .replaceAll("[\"]", "\\\\\"");
        }

        return str;
    }
}
