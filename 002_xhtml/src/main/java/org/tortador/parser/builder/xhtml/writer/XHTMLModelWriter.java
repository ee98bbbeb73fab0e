/*
 * Collects XForms model markup passed to write(String) in memory and writes it to disk only when
 * close() runs. close() cuts the buffer at its last </xf:model>. In static mode it writes just
 * basePath.xml. In dynamic mode it also writes one basePath_<locale>.xml per available locale,
 * where a multilingual xf:instance built by parseMap goes in before the closing tag is written
 * back. write(Object) and init() do nothing, so only string content reaches the output.
 */
package org.tortador.parser.builder.xhtml.writer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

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
 * 
 * 用于实现XForm的Model代码生成器，内部实现非常简单，就是将输入的内容在close的地方输出
 */
public class XHTMLModelWriter implements ResourceWriter
{

	/**
	 * 请求信息对象
	 */
	private RequestInfo info;

	/**
	 * 虚拟文件句柄，主要起到中转信息的作用
	 */
	private StringBuffer modelContents;

	/**
	 * 
	 * @param pInfo
	 * @throws IOException
	 */
	public XHTMLModelWriter(RequestInfo pInfo) throws IOException
	{
		info = pInfo;
		// Everything written is held here until close(); no file is touched before then.
		modelContents = new StringBuffer();
	}

	/**
	 * 初始化
	 */
	protected void init()
	{

	}

	/**
	 * 输出内容
	 */
	public void write(Object obj) throws IOException
	{
	}

	/**
	 * 结束输出
	 */
	public void close() throws IOException
	{
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;

		try
		{
			Iterator it = LanguageManager.getAvailableLocale();

			// 表示为静态输出模式的，采用默认模式输出
			boolean isDynamicMode = LanguageManager.isStaticMode() ? false : true;

			String outputFileStr = info.getRealInstancePath();

			// Runs of slashes collapse to one, e.g. a//b///c.xml becomes a/b/c.xml.
			outputFileStr = outputFileStr.replaceAll("[/]+", "/");

			// A path with no '.' gives -1 here, and the substring below then throws, which goes on
			// to the caller as a ParserException.
			int index = outputFileStr.lastIndexOf(".");
			// 不带扩展名的文件路径
			String basePath = outputFileStr.substring(0, index);

			// null marks the default pass; the while condition assigns each next locale to it.
			String currLocale = null;

			// 表示输入的原始内容
			String inputStr = modelContents.substring(0, modelContents
					.lastIndexOf("</xf:model>"));
			// 表示在末尾添加的字符串
			String modelStr = "</xf:model>";
			TortadorLogger logger = TortadorLoggerManager.getLogger();
			StringBuffer logInfo = new StringBuffer();
			logInfo.append("Parser New XRF Model File\n");
			// 生成多语言实例ID
			String instanceId = info.getPgmId().replace('/', '_')
					+ "_Multilingual";
			// The first pass always writes the default basePath.xml with currLocale null. In
			// dynamic mode each later pass writes basePath_<locale>.xml until the locales run out
			// or an empty locale string is read.
			do
			{
				if (isDynamicMode)
				{
					if (currLocale == null)
					{
						fos = new FileOutputStream(basePath + ".xml");
						writer = new OutputStreamWriter(fos, Constants
								.getSourceFileEncoding());
						writer.write(inputStr);

						logInfo.append(basePath + ".xml");
						logInfo.append("\n");

					}
					else
					{
						fos = new FileOutputStream(basePath + "_" + currLocale
								+ ".xml");
						writer = new OutputStreamWriter(fos, Constants
								.getSourceFileEncoding());
						writer.write(inputStr);

						// 添加实例
						writer
								.write("<xf:instance id=\"" + instanceId + "\">");
						writer.write("<root><tortaDorLang><multilingual>\n");
						UiMessage um = LanguageManager.getUiMessage(currLocale);
						// The instance holds the whole language key tree with messages for
						// currLocale, e.g. key btn.ok becomes <btn><ok>message</ok></btn>.
						parseMap(LanguageManager.getCurrentLangKeyMap(info)
								.getTreeMap(), um, writer, null);
						writer.write("</multilingual></tortaDorLang></root>");
						writer.write("</xf:instance>");

						logInfo.append(basePath + "_" + currLocale + ".xml");
						logInfo.append("\n");
					}

				}
				else
				{
					fos = new FileOutputStream(basePath + ".xml");
					writer = new OutputStreamWriter(fos, Constants
							.getSourceFileEncoding());
					writer.write(inputStr);

					logInfo.append(basePath + ".xml");
					logInfo.append("\n");

				}

				// The tag cut off from inputStr is written back here, after any instance block, so
				// each file ends with it; text after the last </xf:model> in the buffer is
				// dropped.
				writer.write(modelStr);

				writer.flush();

				// Each pass closes its own writer and stream because the next pass reassigns both;
				// finally releases the last pair.
				writer.close();

				fos.close();

			}
			while (isDynamicMode && it.hasNext()
					&& !"".equals(currLocale = (String) it.next()));

			logger.debug(logInfo.toString());

		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// A buffer with no </xf:model> also ends here, because lastIndexOf gives -1 and
			// substring throws.
			throw new ParserException(ex);
		}
		finally
		{
			Collector.release(writer);
			Collector.release(fos);
		}
	}

	/**
	 * Writes a key tree as nested XML elements named after the keys. A null value is a leaf
	 * holding um's message for the dotted key path, and a Map value recurses with that path as
	 * prefix, e.g. {btn={ok=null}} gives <btn>, a newline, then <ok>message for btn.ok</ok> and
	 * </btn>. Values of any other type fail the cast.
	 */
	public void parseMap(Map map, UiMessage um, Writer writer, String prefix)
			throws IOException
	{
		String key = null;
		String fullLangKey = null;
		Map subMap = null;

		for (Iterator it = map.keySet().iterator(); it.hasNext();)
		{
			key = (String) it.next();
			fullLangKey = prefix == null ? key : prefix + "." + key;

			writer.write("<" + key + ">");

			subMap = (Map) map.get(key);

			if (subMap == null)
			{
				writer.write(um.getMessage(fullLangKey));
			}
			else
			{
				writer.write("\n");
				parseMap(subMap, um, writer, fullLangKey);
			}

			writer.write("</" + key + ">\n");

		}
	}

	/**
	 * 输出内容
	 * 
	 * @param content
	 * @throws IOException
	 */
	public void write(String content) throws IOException
	{
		// Appends only, so repeated calls concatenate in call order.
		modelContents.append(content);
	}
}
