package org.tortador.parser.builder.xhtml;

import org.tortador.parser.multilingual.LangKeyMap;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.AbstractCtlTagParser;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;

/**
 * 控件解析器的基类: 生成创建控件、设置属性和事件、并交给Appender的JavaScript代码。
 * The generated statements all have the form "ctl.prop = value;" on the control variable.
 */
public abstract class ControlTagParser extends AbstractCtlTagParser {

	/**
	 * Hook for subclasses; empty by default.
	 */
	protected void before(String ctlName, Tag tag, StringBuffer b, Appender appender) {
	}

	protected void after(String ctlName, Tag tag, StringBuffer b, Appender appender, ParsingResult pResult) {
	}

	protected abstract String getControlType();

	/**
	 * e.g. voCtl = poPage.createControl("button", "btn1", 10, 20, 80, 24);
	 */
	protected void createControl(String ctlName, Tag tag, StringBuffer b) {
		b.append(ctlName);
		b.append(" = poPage.createControl(");
		b.append(getNullStr(getControlType()));
		b.append(", ");
		b.append(getNullStr(tag.getAttribute("id")));
		b.append(", ");
		b.append(toNumber(tag.getAttribute("left")));
		b.append(", ");
		b.append(toNumber(tag.getAttribute("top")));
		b.append(", ");
		b.append(toNumber(tag.getAttribute("width")));
		b.append(", ");
		b.append(toNumber(tag.getAttribute("height")));
		b.append(");\n");
	}

	/**
	 * 每个listener子标签都成为控件的事件处理函数, 写法与ParseListenerTag给canvas的相同。
	 */
	protected void setEvent(String ctlName, Tag tag, StringBuffer b) {
		Tag[] listeners = tag.getChilds("listener");
		for (int i = 0; i < listeners.length; i++) {
			b.append(ctlName);
			b.append(".");
			b.append(listeners[i].getAttribute("event"));
			b.append(" = function(e) { ");
			// Only "true", in any case, adds "return"; a missing attribute gives none.
			if (Boolean.valueOf(listeners[i].getAttribute("hasReturn")).booleanValue()) {
				b.append("return ");
			}
			b.append(listeners[i].getAttribute("handler"));
			b.append("(e); };\n");
		}
	}

	protected void processAfterCreation(String ctlName, Tag tag, StringBuffer b, Appender appender) {
		appender.append(ctlName, tag, b);
	}

	protected void appendStringValue(StringBuffer b, Tag tag, String attName, String ctlName, String propName) {
		appendStringValue(b, ctlName, propName, tag.getAttribute(attName));
	}

	/**
	 * 값이 있을 때만 ctl.prop = "value"; 를 쓴다. 빈 문자열도 값이다.
	 */
	protected void appendStringValue(StringBuffer b, String ctlName, String propName, String value) {
		if (value != null) {
			b.append(ctlName);
			b.append(".");
			b.append(propName);
			b.append(" = ");
			b.append(getNullStr(noCarriage(value)));
			b.append(";\n");
		}
	}

	protected void appendNumberValue(StringBuffer b, Tag tag, String attName, String ctlName, String propName) {
		appendNumberValue(b, ctlName, propName, tag.getAttribute(attName));
	}

	protected void appendNumberValue(StringBuffer b, String ctlName, String propName, String value) {
		// A blank or missing number writes nothing at all, while toNumber would write null.
		if (value != null && !"".equals(value.trim())) {
			b.append(ctlName);
			b.append(".");
			b.append(propName);
			b.append(" = ");
			b.append(toNumber(value));
			b.append(";\n");
		}
	}

	/**
	 * Only "true" in any case gives true; any other value present gives false.
	 */
	protected void appendBooleanValue(StringBuffer b, Tag tag, String attName, String ctlName, String propName) {
		// An attribute that is present but empty gives false.
		if (tag.hasAttribute(attName)) {
			b.append(ctlName);
			b.append(".");
			b.append(propName);
			b.append(" = ");
			b.append(Boolean.valueOf(tag.getAttribute(attName)).booleanValue());
			b.append(";\n");
		}
	}

	/**
	 * A root-relative path gets the context path in front: with context "/app", "/img/a.png"
	 * becomes "/app/img/a.png". Other paths are written as they are.
	 */
	protected void appendPathValue(StringBuffer b, Tag tag, String attName, String ctlName, String propName) {
		String value = tag.getAttribute(attName);
		String ctxPath = requestInfo.getCtxPathWithoutSlash();
		// A context path of "/" means the root context; prefixing it would give "//img/a.png".
		if (value != null && value.startsWith("/") && !"/".equals(ctxPath)) {
			value = new StringBuffer().append(ctxPath).append(value).toString();
		}
		appendStringValue(b, ctlName, propName, value);
	}

	protected void appendBackgroundPathValue(StringBuffer b, Tag tag, String attName, String ctlName, String propName) {
		appendPathValue(b, tag, attName, ctlName, propName);
	}

	/**
	 * 生成代码中的数字: "10" 和 "10px" 都写成 10, null 或空写成 null, 其它(如 "50%")写成字符串。
	 */
	protected String toNumber(String value) {
		if (value == null || "".equals(value.trim())) {
			return "null";
		}
		String number = value.trim();
		// "10PX" and "10 px" both become 10.
		if (number.toLowerCase().endsWith("px")) {
			number = number.substring(0, number.length() - 2).trim();
		}
		try {
			// Anything Double accepts, such as "1e3" or "Infinity", is written unquoted.
			Double.parseDouble(number);
			return number;
		} catch (NumberFormatException e) {
			// The quoted text is the original value, so "50%" becomes "\"50%\"".
			return getNullStr(noCarriage(value));
		}
	}

	/**
	 * マスク・フォーマットを、クライアントランタイム(CRE)が入力チェックに使う正規表現へ変換します。
	 * 日付型(date, time を含む型)では y M d H h m s S が数字一桁、数値型(num, int, float,
	 * currency を含む型)では # が省略できる数字、0 が数字、"," が省略できる区切り、それ以外の型では
	 * # 0 9 が数字、A が英字、? が任意の一文字になります。"\" の直後の文字と他の文字はその文字
	 * 自体です。例: ("Date", "yyyy/MM") は "^\d\d\d\d\/\d\d$"。null と空はそのまま返します。
	 */
	protected String convertToCreFormat(String formatType, String maskOrFormat) {
		if (maskOrFormat == null || "".equals(maskOrFormat)) {
			return maskOrFormat;
		}
		String type = (formatType == null) ? "" : formatType.toLowerCase();
		boolean isDate = type.indexOf("date") > -1 || type.indexOf("time") > -1;
		boolean isNumber = type.indexOf("num") > -1 || type.indexOf("int") > -1
				|| type.indexOf("float") > -1 || type.indexOf("currency") > -1;
		StringBuffer reg = new StringBuffer("^");
		for (int i = 0; i < maskOrFormat.length(); i++) {
			char c = maskOrFormat.charAt(i);
			// A backslash in last place has no next character and is kept as an escaped backslash.
			// An escaped character goes to the literal step below.
			if (c == '\\' && i + 1 < maskOrFormat.length()) {
				c = maskOrFormat.charAt(++i);
			} else if (isDate && "yMdHhmsS".indexOf(c) > -1) {
				reg.append("\\d");
				continue;
			} else if (isNumber && (c == '#' || c == '0' || c == ',')) {
				// Example ("currency", "#,##0.00"): "^\d?,?\d?\d?\d\.\d\d$".
				reg.append(c == '#' ? "\\d?" : (c == '0' ? "\\d" : ",?"));
				continue;
			} else if (!isDate && !isNumber && "#09A?".indexOf(c) > -1) {
				reg.append(c == 'A' ? "[A-Za-z]" : (c == '?' ? "." : "\\d"));
				continue;
			}
			// Non-alphanumerics are escaped so they match themselves: "/" becomes "\/" and "."
			// becomes "\.".
			if (!Character.isLetterOrDigit(c)) {
				reg.append('\\');
			}
			reg.append(c);
		}
		return reg.append("$").toString();
	}

	/**
	 * The control's single-node binding, as setNodesetRef binds a nodeset: written only when the
	 * tag has a ref.
	 */
	protected void setInstanceRef(String ctlName, Tag tag, StringBuffer b) {
		// Only ref is checked; a missing instanceid is written as null, e.g. setRef(null, "name").
		if (tag.hasAttribute("ref")) {
			b.append(ctlName);
			b.append(".data.setRef(");
			b.append(getNullStr(tag.getAttribute("instanceid")));
			b.append(", ");
			b.append(getNullStr(tag.getAttribute("ref")));
			b.append(");\n");
		}
	}

	/**
	 * 子タグ(既定は "text")の最初のテキストを ctl.value に設定し、そのテキストを返します。
	 * With multilingual on and a langKey, the text is registered under the key; static mode writes
	 * the key as the value, dynamic mode binds the value to the page's multilingual instance.
	 */
	protected String setTextValue(Tag tag, StringBuffer b, String ctlName, String childName) {
		if (childName == null || "".equals(childName)) {
			childName = "text";
		}
		Tag[] textTags = tag.getChilds(childName);
		String text = "";
		if (textTags.length > 0) {
			// Only the first matching child counts; with none, the text is "".
			text = textTags[0].getValue();
		}

		if (tag.hasAttribute("langKey") && LanguageManager.isUseMultilingual()) {
			LangKeyMap map = LanguageManager.getCurrentLangKeyMap(requestInfo);
			String langKey = tag.getAttribute("langKey");
			// The page's own text is registered, before static mode swaps it for the key.
			map.addLangKey(langKey, text);
			if (LanguageManager.isStaticMode()) {
				text = langKey;
				appendStringValue(b, ctlName, "value", text);
			} else {
				// Example: pgmId "pages/ml" and key "UI.button.save" give "pages_ml_Multilingual"
				// and "/root/tortaDorLang/multilingual/UI/button/save".
				String mlInstId = new StringBuffer(requestInfo.getPgmId().replace('/', '_')).append("_Multilingual").toString();
				b.append(ctlName);
				b.append(".data.setRef(");
				b.append(getNullStr(mlInstId));
				b.append(", ");
				b.append(getNullStr("/root/tortaDorLang/multilingual/" + langKey.replaceAll("[.]", "/")));
				b.append(");\n");
			}
		} else if (!"".equals(text)) {
			appendStringValue(b, ctlName, "value", text);
		}
		return text;
	}
}
