/*
 * Builds a page's rendering script as JavaScript text, one buffer per output language, and writes
 * each buffer to its own .js file on close(). The constructor creates a default buffer, plus one
 * per available locale when multilingual static mode is on, then init() writes the function
 * header. Each write(String) first appends any pending import data, then appends the content to
 * every buffer after swapping quoted language keys for translated text. close() adds the closing
 * braces through finish(), writes the files and empties the map.
 */
package org.tortador.parser.builder.xhtml.writer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.tortador.log.TortadorLogger;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.Constants;
import org.tortador.parser.ParserException;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.multilingual.UiMessage;
import org.tortador.parser.ui.ResourceWriter;
import org.tortador.util.Collector;

/**
 * <p>
 * 用户实现XHTML生成UI的js脚本的代码。
 * </p>
 * 
 * 
 */
public class XHTMLPageJSWriter implements ResourceWriter
{

	/**
	 * 请求对象信息
	 */
	private RequestInfo requestInfo;

	/**
	 * 用于记录以语言代码为索引的多语言文件的内容
	 */
	private Map jsContentsMap;

	private String outputFileName;

	/**
	 * @param pInfo
	 * @throws IOException
	 */
	public XHTMLPageJSWriter(RequestInfo pInfo) throws IOException
	{
		// The "default" buffer maps to the unsuffixed file; locale keys map to name_<locale>.js.
		jsContentsMap = new HashMap();
		jsContentsMap.put("default", new StringBuffer());
		if (LanguageManager.isUseMultilingual())
		{
			if (LanguageManager.isStaticMode())
			{
				Iterator it = LanguageManager.getAvailableLocale();
				String locale = null;
				while (it.hasNext())
				{
					locale = (String) it.next();
					jsContentsMap.put(locale, new StringBuffer());
				}
			}
		}

		String pageJsPath = pInfo.getRealPageScriptPath();
		pageJsPath = pageJsPath.replaceAll("[/]+", "/");
		// A path with no '.' gives -1 here, and the substring below throws.
		int index = pageJsPath.lastIndexOf(".");
		// 不带扩展名的文件路径
		outputFileName = pageJsPath.substring(0, index);

		requestInfo = pInfo;
		// init() has to come last: it reads requestInfo and writes through write(String), which
		// needs every locale buffer already in the map so each one gets the header.
		init();
	}

	/**
	 * 初始化
	 */
	protected void init()
	{
		try
		{
			// Only the last path segment names the script object, e.g. sys//user/list gives list
			// and the header var listUI = function() {.
			String pgmName = requestInfo.getPgmId().replaceAll("[/]+", "/");

			if (pgmName.indexOf("/") > -1)
			{
				pgmName = pgmName.substring(pgmName.lastIndexOf("/") + 1);
			}

			write("var ");
			write(pgmName);
			write("UI =");
			write(" function() {\n");

			write("this.rendering");
			write(" = function(poPage) {\n");
			write("var voCtl = null;\n");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw new ParserException(ex);
		}
	}

	/**
	 * 输出内容
	 * 
	 * @throws IOException
	 */
	public void write(Object pObj) throws IOException
	{

	}

	/**
	 * 结束当前整个对象的的创建过程
	 */
	protected void finish()
	{
		try
		{
			write("\n");
			// Closes the rendering function, then the outer UI function opened by init().
			write("};\n");
			write("};");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw new ParserException(ex);
		}
	}

	public void close() throws IOException
	{
		FileOutputStream fos = null;
		try
		{
			finish();

			Iterator it = jsContentsMap.keySet().iterator();
			String key = null;
			StringBuffer value = null;

			TortadorLogger logger = TortadorLoggerManager.getLogger();
			StringBuffer logInfo = new StringBuffer();

			logInfo.append("Parser New XRF UI File\n");

			while (it.hasNext())
			{
				key = (String) it.next();
				value = (StringBuffer) jsContentsMap.get(key);

				// 创建文件
				if ("default".equals(key))
				{
					fos = new FileOutputStream(outputFileName + ".js");

					logInfo.append(outputFileName + ".js");
					logInfo.append("\n");

				}
				else
				{
					fos = new FileOutputStream(outputFileName + "_" + key
							+ ".js");

					logInfo.append(outputFileName + "_" + key + ".js");
					logInfo.append("\n");

				}

				// Each buffer's file gets its own writer and stream, released before the next key.
				OutputStreamWriter out = new OutputStreamWriter(fos, Constants
						.getSourceFileEncoding());
				out.write(value.toString());
				Collector.release(out);
				Collector.release(fos);
			}

			logger.debug(logInfo.toString());

			// With the map empty, later write calls append to no buffer.
			jsContentsMap.clear();

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			Collector.release(fos);
		}
	}

	/**
	 * 将导入模板的数据追加到各语言的内容中
	 */
	protected void writeImpContent()
	{
		// Import data is keyed like jsContentsMap, by "default" or by locale; a key missing there
		// makes append add the text null.
		Map reqDataMap = (Map) requestInfo.getReqSharedData("impDataMap");
		if (reqDataMap == null)
		{
			// 没有依赖数据的话，直接返回
			return;
		}

		// 实现导入模版的数据内容
		String key = null;
		StringBuffer buffer = null;
		for (Iterator it = jsContentsMap.keySet().iterator(); it.hasNext();)
		{
			key = (String) it.next();
			buffer = (StringBuffer) jsContentsMap.get(key);
			buffer.append((StringBuffer) reqDataMap.get(key));

		}

		// 写入到模版后，将存储到缓存MAP中的数据，进行清空，避免下次写入到模版时的数据重复
		requestInfo.getReqSharedDataMap().remove("impDataMap");
	}

	/**
	 * 输出内容
	 * 
	 * @param pContent
	 * @throws IOException
	 */
	public void write(String pContent) throws IOException
	{
		// Pending import data is appended before pContent, so it lands ahead of this content in
		// every buffer.
		Iterator it = jsContentsMap.keySet().iterator();
		String key = null;
		StringBuffer value = null;

		// 取出要输出到模板的数据
		writeImpContent();

		String translatedKey = null;
		String surfaceContents = null;
		Iterator languageKeyIt = null;
		UiMessage um = null;

		// 是否启用多语言
		boolean useMultilingual = LanguageManager.isUseMultilingual();
		// 是否是静态输出
		boolean isStaticMode = LanguageManager.isStaticMode();

		while (it.hasNext())
		{

			// Each buffer starts from the untranslated pContent, so one locale's replacements
			// never feed into the next.
			surfaceContents = new String(pContent);
			key = (String) it.next();
			value = (StringBuffer) jsContentsMap.get(key);

			if (useMultilingual)
			{
				languageKeyIt = LanguageManager.getCurrentLangKeyMap(
						requestInfo).keyIterator();

				if (languageKeyIt.hasNext())
				{
					// The message source is looked up by this buffer's key, so in static mode each
					// locale file gets its own translations.
					um = LanguageManager.getUiMessage(key);
				}
				else
				{
					// 直接设定跳过多语言宇符串的替换
					um = null;
				}

				String lang = null;
				while (languageKeyIt.hasNext())
				{
					lang = (String) languageKeyIt.next();

					// 如果当前是静态输出模式时
					if (isStaticMode && um != null)
					{
						// In static mode with a message source, the key is looked up in that
						// locale's messages; otherwise the page's own key map supplies the value.
						translatedKey = um.getMessage(lang);
					}
					else
					{
						translatedKey = LanguageManager.getCurrentLangKeyMap(
								requestInfo).getLangKeyValue(lang);
					}

					if (translatedKey != null)
					{
						// the page's own text, unlike a repository message, is not yet escaped for
						// the script string; line breaks are in neither
						if (!(isStaticMode && um != null))
						{
							// Each backslash is doubled and each double quote gets a backslash
							// before it, so the text fits inside a double-quoted script string.
							translatedKey = translatedKey.replaceAll("[\\\\]", "\\\\\\\\").replaceAll("[\"]", "\\\\\"");
						}
						// Each CRLF, CR or LF becomes the two characters backslash and n.
						translatedKey = translatedKey.replaceAll("\r\n|[\r\n]", "\\\\n");
						// 开始校正逃逸字符
						StringBuffer afterEscape = new StringBuffer();
						char keyChar = ' ';
						// The result serves as a replaceAll replacement, where backslash and
						// dollar are special, so each gets one more backslash. E.g. the text He
						// said "hi" becomes He said \"hi\" above, then He said \\"hi\\" here, and
						// the replacement inserts He said \"hi\".
						for (int i = 0; i < translatedKey.length(); i++)
						{
							keyChar = translatedKey.charAt(i);
							if (keyChar == '\\' || keyChar == '$')
							{
								// replaceAll的替换串中\和$为特殊字符，需要转义
								afterEscape.append('\\');
							}

							afterEscape.append(keyChar);
						}
						translatedKey = afterEscape.toString();

					}

					// Only string literals in these six call and assignment forms are replaced.
					// The language key is quoted for the regex. When translatedKey is null, the
					// text "null" is inserted.
					lang = Pattern.quote(lang);
					surfaceContents = surfaceContents
							.replaceAll(
									"[v][a][l][u][e][ ][=][ ][\"]" + lang
											+ "[\"]", "value = \"" + translatedKey
											+ "\"").replaceAll(
									"[a][d][d][I][t][e][m][F][r][o][n][t][(][\"]"
											+ lang + "[\"]",
									"addItemFront(\"" + translatedKey + "\"")
							.replaceAll(
									"[a][d][d][I][t][e][m][B][a][c][k][(][\"]"
											+ lang + "[\"]",
									"addItemBack(\"" + translatedKey + "\"")
							.replaceAll(
									"[a][d][d][T][a][b][(][\"]" + lang + "[\"]",
									"addTab(\"" + translatedKey + "\"")
							.replaceAll(
									"[t][o][o][l][t][i][p][ ][=][ ][\"]"
											+ lang + "[\"]", "tooltip = \""
											+ translatedKey + "\"").replaceAll(
									"[c][r][e][a][t][e][M][e][n][u][I][t][e]"
											+ "[m][(][\"]" + lang + "[\"]",
									"createMenuItem(\"" + translatedKey + "\"");

				}

			}

			// The translated copy is appended, so the output follows the order of write calls.
			value.append(surfaceContents);
		}

	}

}
