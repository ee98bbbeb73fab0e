/*
 * Emits JavaScript for an HTML snippet: overflow settings, a src property pointing to a generated
 * HTML file, and a closing openPage call. The text of the first codedata child is written to that
 * file under the request's parent path.
 */
package org.tortador.parser.builder.xhtml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;
import org.tortador.util.Collector;

public class ParseHTMLSnippetTag extends UIControlTagParser {
	

	protected static final String controlType = "htmlsnippet";
	
	protected String getControlType() {
		return controlType;
	}
	
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
		
	}
	
	protected void setIndividualAttribute(String name, Tag tag,
			StringBuffer sB) {
		this.appendStringValue(sB, tag, "overflow", name, "overflow");
		this.appendStringValue(sB, tag, "overflow-x", name, "overflowX");
		this.appendStringValue(sB, tag, "overflow-y", name, "overflowY");
		
		String id = tag.getAttribute("id");
		String pgmId = this.requestInfo.getPgmId();
		String parentPath = this.requestInfo.getParentPath();
		// Example: pgmId "P01" and id "s1" give "P01_snippet_s1.html", used both as the URL suffix
		// and the file name.
		String tmpSrc = pgmId + "_snippet_" + id + ".html";
		this.appendStringValue(sB, name, "src", this.requestInfo.getContextPath() + tmpSrc);

		
		Tag[] codeDataTags = tag.getChilds("codedata");
		// A tag with no codedata skips writing; only the first codedata is written.
		if(codeDataTags != null && codeDataTags.length > 0) {
			String tagValue = codeDataTags[0].getValue();
			// Plain concatenation, so parentPath needs its own trailing separator for the file to
			// land inside it.
			String tmpFilePath = parentPath + tmpSrc;
			FileWriter writer = null;
			
			try {
				if (!isInsideFolder(parentPath, tmpFilePath)) {
					throw new IOException("Snippet file is outside the parent folder: " + tmpFilePath);
				}
				writer = new FileWriter(tmpFilePath);
				writer.write(tagValue);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Collector.release(writer);
			}
		}
	}

	private static boolean isInsideFolder(String basePath, String filePath) throws IOException {
		String folder = (basePath == null || basePath.length() == 0) ? "." : basePath;
		String base = new File(folder).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		// The trailing separator prevents a sibling folder with a longer name from matching: base
		// "/a/b" gives prefix "/a/b/", so "/a/bc/x" fails.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	protected void setIndividualStyle(String name, Tag tag,
			StringBuffer sB) {
	}
	
	/**
	 * Runs after the control's setup and opens the snippet by its id as a frame page.
	 */
	protected void end(String ctrlName, Tag tag, StringBuffer sB) {
		sB.append("poPage.openPage(");
		sB.append(this.getNullStr(tag.getAttribute("id")));
		sB.append(", '', tortaDor.form.PageType.FRAME, '');\n");
	}
}
