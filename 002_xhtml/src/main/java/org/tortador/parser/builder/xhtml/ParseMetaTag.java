/*
 * Copies every meta tag into the buffer as XML on its own line, then acts on it by kind. A
 * name="version" tag returns its content wrapped in a ControlClasses.Version along with the
 * result. A name="libScope" tag with content page or global creates an empty marker file beside
 * the source page. An http-equiv content-type tag stores its charset in the request's shared data
 * under "currentCharset". setRequestInfo must run before parseTag for the last two cases.
 */
package org.tortador.parser.builder.xhtml;

import java.io.File;
import java.io.IOException;

import org.tortador.log.TortadorLogger;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.ControlClasses;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

/**
 * Parse meta tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseMetaTag implements TagParser {

    private RequestInfo requestInfo;

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public ParsingResult parseTag(String tagName, Tag curTag,
                                  StringBuffer preparedBuff, TagParser.Appender appender) {
        preparedBuff.append(curTag.toXML(false));
        preparedBuff.append("\n");

        String name = curTag.getAttribute("name");
        if (name != null) {
            if ("version".equals(name)) {
                return (new ParsingResult(Constants.APP_TEMPLATE_TYPE, new ControlClasses.Version(curTag.getAttribute("content"))));
            } else if ("libScope".equals(name)) {
                String value = curTag.getAttribute("content");
                if ("page".equals(value)) {
                    // Any other libScope value creates no file.
                    makeMetaFile(".meta.lib.page.html");
                } else if ("global".equals(value)) {
                    makeMetaFile(".meta.lib.global.html");
                }
            }
            return (new ParsingResult(Constants.APP_TEMPLATE_TYPE));
        } else {
            String httpEq = curTag.getAttribute("http-equiv");
            // The match is case-sensitive; only the lowercase "content-type" is handled.
            if ("content-type".equals(httpEq)) {
                String content = curTag.getAttribute("content");
                // Only a content with charset= sets the page's charset.
                if (content != null && content.indexOf("charset=") > -1) {
                    // Everything after "charset=" is taken, so "text/html; charset=UTF-8" gives
                    // "UTF-8".
                    String charset = content.substring(content.indexOf("charset=") + ("charset=".length()));
                    this.requestInfo.getReqSharedDataMap().put("currentCharset", charset);
                }
            }

        }
        return (new ParsingResult(Constants.APP_TEMPLATE_TYPE));
    }

    private void makeMetaFile(String extName) {
        String page = requestInfo.getRealSourcePath();

        // The marker path replaces the page's extension: "/src/home.xhtml" with
        // ".meta.lib.page.html" gives "/src/home.meta.lib.page.html". The source path must contain
        // a dot.
        String lastPageStr = page.substring(0, page.lastIndexOf("."));
        TortadorLogger logger = TortadorLoggerManager.getLogger();
        File file = new File(new StringBuffer().append(lastPageStr).append(extName).toString());
        // An existing file is left as it is; if creating it fails, the stack trace is printed and
        // parsing carries on.
        if (!file.exists()) {
            try {
                file.createNewFile();
                logger.info(new StringBuffer().append("create new metafile : ").append(lastPageStr).append(extName).toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
