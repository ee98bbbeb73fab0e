/*
 * Turns the page's body tag into script for the page canvas. parse first deletes the files in the
 * program's directory whose names start with "<last pgmId segment>_snippet_". It then stores the
 * optional titleLangKey in the request's shared data map. Next it appends canvas, tooltip-handler
 * and layout property assignments to the buffer and ends with one canvas refresh call. The result
 * is typed APP_PAGEJS_TYPE. The four set* hooks are empty, so every line this parser writes comes
 * from parse itself.
 */
package org.tortador.parser.builder.xhtml;

import java.io.File;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

/**
 * 解析body标签, 设置canvas的某些属性
 */
public class ParseBodyTag extends UIControlTagParser {

	/**
	 * No control type: parse writes only to the fixed object path poPage.canvas, never to a path
	 * built from a type.
	 */
	protected String getControlType() {
		return null;
	}

	/**
	 * Left empty; the body's attributes are handled in parse below.
	 */
	protected void setAttribute(String objectPath, Tag tag, StringBuffer buffer) {
	}

	protected void setStyle(String objectPath, Tag tag, StringBuffer buffer) {
	}

	protected void setIndividualAttribute(String objectPath, Tag tag, StringBuffer buffer) {
	}

	protected void setIndividualStyle(String objectPath, Tag tag, StringBuffer buffer) {
	}

	/* (non-Javadoc)
	 * @see org.tortador.parser.builder.xhtml.UIControlTagParser#parse(java.lang.String, org.tortador.parser.ui.Tag, java.lang.StringBuffer, org.tortador.parser.ui.TagParser.Appender)
	 */
	public ParsingResult parse(String parentPath, Tag tag, StringBuffer buffer, TagParser.Appender appenderDelegator) {
		String pgmId = requestInfo.getPgmId();
		// Keeps the text after the last slash, e.g. "app/order/Entry.xhtml" gives "Entry.xhtml"
		// and the prefix "Entry.xhtml_snippet_"; with no slash, lastIndexOf gives -1 and the whole
		// id is kept.
		pgmId = pgmId.substring(pgmId.lastIndexOf("/") + 1);

		String snippetStartString = new StringBuffer().append(pgmId).append("_snippet_").toString();
		// The program file is parentPath followed by the full pgmId, and the search for snippet
		// files runs in that file's parent directory.
		String pgmPathString = new StringBuffer().append(requestInfo.getParentPath()).append(requestInfo.getPgmId()).toString();
		File pgmFile = new File(pgmPathString);
		File directory = new File(pgmFile.getParent());

		// 删除已存在的呈现段文件
		String[] filesInDirectory = directory.list();
		// Any entry whose name starts with the prefix is removed if it is a regular file, so
		// directories are skipped. The result of delete is not checked: a file that cannot be
		// removed stays and parsing goes on.
		for (int index = 0; index < filesInDirectory.length; index++) {
			String fileNameInDirectory = filesInDirectory[index];
			if (fileNameInDirectory.startsWith(snippetStartString)) {
				File existingSnippetFile = new File(directory, fileNameInDirectory);
				if (existingSnippetFile.exists() && existingSnippetFile.isFile()) {
					existingSnippetFile.delete();
				}
			}
		}

		// The title key goes into the shared map rather than into the buffer, so other parsers in
		// the same request can read it.
		if (tag.hasAttribute("titleLangKey")) {
			String titleLangKey = tag.getAttribute("titleLangKey");
			requestInfo.getReqSharedDataMap().put(Constants.TITLE_LANGUAGE_KEY, titleLangKey);
		}

		String canvasPath = "poPage.canvas";
		// Canvas colour, background and focus-border settings, each read from the same-named body
		// attribute.
		appendStringValue(buffer, canvasPath, "backgroundColor", tag.getAttribute("background-color"));
		appendBackgroundPathValue(buffer, tag, "background-image", canvasPath, "backgroundImage");
		appendStringValue(buffer, canvasPath, "backgroundRepeat", tag.getAttribute("background-repeat"));
		appendStringValue(buffer, canvasPath, "backgroundPosition", tag.getAttribute("background-position"));
		appendStringValue(buffer, canvasPath, "focusBorderColor", tag.getAttribute("focusBorderColor"));
		appendStringValue(buffer, canvasPath, "focusBorderStyle", tag.getAttribute("focusBorderStyle"));
		if (tag.hasAttribute("focusBorderWidth")) {
			String focusBorderWidth = tag.getAttribute("focusBorderWidth");
			// "auto" in any case, e.g. "AUTO", is written as the lowercase string "auto"; any
			// other value, e.g. "2", goes out as a number.
			if ("auto".equalsIgnoreCase(focusBorderWidth)) {
				appendStringValue(buffer, canvasPath, "focusBorderWidth", "auto");
			} else {
				appendNumberValue(buffer, canvasPath, "focusBorderWidth", focusBorderWidth);
			}
		}

		// Each tooltipX attribute on the body becomes property x of poPage.canvas.tooltipHandler,
		// e.g. tooltipFontSize to fontSize; the padding values are written as numbers.
		String tooltipHandlerPath = canvasPath + ".tooltipHandler";
		appendBackgroundPathValue(buffer, tag, "tooltipBackgroundImage", tooltipHandlerPath, "backgroundImage");
		appendStringValue(buffer, tag, "tooltipBackgroundRepeat", tooltipHandlerPath, "backgroundRepeat");
		appendStringValue(buffer, tag, "tooltipBackgroundPosition", tooltipHandlerPath, "backgroundPosition");
		appendStringValue(buffer, tag, "tooltipBackgroundColor", tooltipHandlerPath, "backgroundColor");
		appendStringValue(buffer, tag, "tooltipColor", tooltipHandlerPath, "color");
		appendStringValue(buffer, tag, "tooltipOpacity", tooltipHandlerPath, "opacity");
		appendStringValue(buffer, tag, "tooltipBorderColor", tooltipHandlerPath, "borderColor");
		appendStringValue(buffer, tag, "tooltipBorderStyle", tooltipHandlerPath, "borderStyle");
		appendStringValue(buffer, tag, "tooltipBorderWidth", tooltipHandlerPath, "borderWidth");
		appendStringValue(buffer, tag, "tooltipLeftTopImage", tooltipHandlerPath, "leftTopImage");
		appendStringValue(buffer, tag, "tooltipRightTopImage", tooltipHandlerPath, "rightTopImage");
		appendStringValue(buffer, tag, "tooltipRightBottomImage", tooltipHandlerPath, "rightBottomImage");
		appendStringValue(buffer, tag, "tooltipLeftBottomImage", tooltipHandlerPath, "leftBottomImage");
		appendStringValue(buffer, tag, "tooltipFontFamily", tooltipHandlerPath, "fontFamily");
		appendStringValue(buffer, tag, "tooltipFontStyle", tooltipHandlerPath, "fontStyle");
		appendStringValue(buffer, tag, "tooltipFontWeight", tooltipHandlerPath, "fontWeight");
		appendStringValue(buffer, tag, "tooltipFontSize", tooltipHandlerPath, "fontSize");
		appendNumberValue(buffer, tag, "tooltipPadding", tooltipHandlerPath, "padding");
		appendNumberValue(buffer, tag, "tooltipPaddingLeft", tooltipHandlerPath, "paddingLeft");
		appendNumberValue(buffer, tag, "tooltipPaddingRight", tooltipHandlerPath, "paddingRight");
		appendNumberValue(buffer, tag, "tooltipPaddingTop", tooltipHandlerPath, "paddingTop");
		appendNumberValue(buffer, tag, "tooltipPaddingBottom", tooltipHandlerPath, "paddingBottom");

		// contextMenuId and horizontalAlign are passed as the raw attribute values, while width
		// and height go through the tag-based number helper.
		appendStringValue(buffer, canvasPath, "contextMenuId", tag.getAttribute("contextMenuId"));
		appendStringValue(buffer, canvasPath, "horizontalAlign", tag.getAttribute("horizontalAlign"));
		appendNumberValue(buffer, tag, "width", canvasPath, "width");
		appendNumberValue(buffer, tag, "height", canvasPath, "height");

		// Appended after every assignment, so in the emitted script the canvas refreshes once,
		// with all of the properties above already set.
		buffer.append(canvasPath);
		buffer.append(".refresh();\n");

		// Only the output type is reported back, and nothing is passed to appenderDelegator.
		return new ParsingResult(getOutputType());
	}

	/**
	 * Writes a path attribute as a string, adding the context path in front of absolute paths that
	 * are not already inside it. A value without a leading slash, e.g. "img/a.png", is written as
	 * it is. With a context path of "/app/", the value "/app" becomes "/app/" for the check,
	 * matches, and is left unchanged.
	 */
	protected void appendPathValue(StringBuffer buffer, Tag tag, String attributeName, String objectPath,
			String attributeOutputName) {
		if (tag.hasAttribute(attributeName)) {
			String value = tag.getAttribute(attributeName);
			// The context must start the value as a whole folder: with "/app", "/application/x"
			// becomes "/app/application/x".
			if (value.startsWith("/") && !(value + "/").startsWith(requestInfo.getContextPath())) {
				value = new StringBuffer().append(requestInfo.getCtxPathWithoutSlash()).append(value).toString();
			}
			appendStringValue(buffer, objectPath, attributeOutputName, value);
		}
	}

	/**
	 * Marks this parser's output as page script, the same type the other control parsers use.
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}
