/*
 * Loads two text templates from the classpath and writes them, with per-request values filled in,
 * into HTTP responses. create reads both templates, puts the fixed deployment values (canvas type,
 * URLs, loading progress, model type, JRE configuration) into the metadata text, and keeps both in
 * static fields. returnMetadata and returnModalLoad then only replace per-request tokens, so
 * create must run before them, or the static field is null and replaceAll throws. The multilingual
 * block is produced as script source, with each locale and message escaped for a double-quoted
 * string literal.
 */
package org.tortador.parser.deploy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.license.TortadorLicenseManager;
import org.tortador.license.JREConfiguration;
import org.tortador.license.Platform;
import org.tortador.license.UIPlatform;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.ClientFrameworkInfo;
import org.tortador.parser.multilingual.LanguageManager;

public class DomainMetadata {
	/**
	 * Holds the metadata text with the deployment tokens already replaced; returnMetadata still
	 * replaces the multilingual and log level tokens on each request.
	 */
	private static String DOMAINMETDATA_TEMPLATE = null;
	private static String MODAL_LOAD_TEMPLATE = null;
	
	/**
	 * 
	 * domainMetadata 文字列を作成する.
	 * 
	 * @param info {@link ClientFrameworkInfo}
	 * @throws IOException
	 */
	public synchronized static void create(ClientFrameworkInfo info) throws IOException{
		// Synchronized, so concurrent calls rebuild the two fields one at a time. The metadata
		// template is read first, and each field is assigned only after its whole read succeeds.
		initDomainMetadataTemplate(info);
		initModalLoadTemplate();
	}
	
	private static void initModalLoadTemplate() throws IOException{
		// getResourceAsStream returns null when the resource is absent, and the InputStreamReader
		// constructor then throws.
		InputStream in = DomainMetadata.class.getClassLoader().getResourceAsStream("org/tortador/parser/deploy/template/modal_load_template.html");
		// Read as UTF-8, like the metadata template.
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		
		StringBuffer templateBuf = new StringBuffer();
		char[] buf = new char[64];
		int readLen = -1;
		
		// Reads 64-char chunks until read returns -1, appending only readLen chars of each chunk
		// because the last chunk may be partial.
		for(readLen = reader.read(buf); readLen > -1 ; readLen = reader.read(buf)){
			templateBuf.append(buf, 0, readLen);
		}
		
		reader.close();
		in.close();
		
		MODAL_LOAD_TEMPLATE = templateBuf.toString();
	}

	/**
	 * 
	 * domainMetadata 文字列を作成する.
	 * 
	 * @param info {@link ClientFrameworkInfo}
	 * @throws IOException
	 */
	private static void initDomainMetadataTemplate(ClientFrameworkInfo info) throws IOException{
		InputStream in = DomainMetadata.class.getClassLoader().getResourceAsStream("org/tortador/parser/deploy/template/metadata_template.txt");
		InputStreamReader reader = new InputStreamReader(in, "utf-8");
		
		StringBuffer templateBuf = new StringBuffer();
		char[] buf = new char[64];
		int readLen = -1;
		
		for(readLen = reader.read(buf); readLen > -1 ; readLen = reader.read(buf)){
			templateBuf.append(buf, 0, readLen);
		}
		
		reader.close();
		in.close();
		
		//canvas type
		Platform targetPlatform = TortadorLicenseManager.getUIPlatform().getTargetPlatform();		
		// Example: a target platform named P gives tortaDor.form.CanvasType.P.
		String canvasType = new StringBuffer()
					.append("tortaDor.form.CanvasType.")
					.append(targetPlatform.getPlatformNm())
					.toString();
		String serviceUrl = info.getServiceUrl();
		String resourceBaseUrl = info.getResourceBaseUrl();
		
		//loading progress enable
		String loadingProgress = String.valueOf(info.isEnableLoadingProgress());
		
		//model type
		UIPlatform uiplatform = TortadorLicenseManager.getUIPlatform();
		String modelType = uiplatform.getModelType();
		String modelTypeName = new StringBuffer()
										.append("tortaDor.form.ModelType.")
										.append(modelType)
										.toString();
		
		// Each pattern is a run of one-character classes, so it matches the literal token (such as
		// REP_CANVASTYPE), and replaceAll substitutes every occurrence.
		DOMAINMETDATA_TEMPLATE = templateBuf.toString()
												.replaceAll("[R][E][P][_][C][A][N][V][A][S][T][Y][P][E]", canvasType)
												.replaceAll("[R][E][P][_][S][U][B][M][I][T][_][B][A][S][E][_][U][R][L]", serviceUrl)
												.replaceAll("[R][E][P][_][R][E][S][O][U][R][C][E][_][B][A][S][E][_][U][R][L]", resourceBaseUrl)
												.replaceAll("[R][E][P][_][L][O][A][D][I][N][G][_][P][R][O][G][R][E][S][S][_][E][N][A][B][L][E]", loadingProgress)
												.replaceAll("[R][E][P][_][M][O][D][E][L][_][T][Y][P][E]", modelTypeName);
				
		JREConfiguration jreConfig = uiplatform.getJreConfig();
		// JRE text goes in only when the model type equals the third entry of AVAILABLE_MODEL_TYPE
		// and a configuration exists. Otherwise the token is replaced with an empty string, which
		// removes it.
		String jreCongig = (UIPlatform.AVAILABLE_MODEL_TYPE[2].equals(modelType) && jreConfig != null)? 
														jreConfig.getMetadataString(): 
														"";
		DOMAINMETDATA_TEMPLATE = DOMAINMETDATA_TEMPLATE.replaceAll("[R][E][P][_][J][R][E][_][C][O][N][F][I][G]", jreCongig);
	}
	
	/**
	 * 
	 * HttpResponse にdomainMetadata文字列を返す.
	 * 
	 * @param request {@link HttpServletRequest}.
	 * @param response {@link HttpServletResponse}.
	 * @throws IOException
	 */
	public static void returnMetadata(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// The content type is set before getWriter, so the writer uses UTF-8.
		response.setContentType("text/javascript;charset=UTF-8");
		
		/* multilingual now create */
		String multilingString = getMultilingualString(request);
		
		// quoteReplacement is needed because the generated script holds backslashes from
		// escapeScriptString, which replaceAll would otherwise read as escapes or group
		// references.
		String pageText = DOMAINMETDATA_TEMPLATE.replaceAll("[R][E][P][_][M][U][T][I][L][I][N][G][U][A][L][_][V][A][R][I][A][B][L][E][S]", Matcher.quoteReplacement(multilingString));
		pageText = pageText.replaceAll("[R][E][P][_][L][O][G][_][L][E][V][E][L]", TortadorLoggerManager.getLogger().getLevel());
					
		PrintWriter writer = response.getWriter();
		writer.print(pageText);
		
		writer.flush();
		writer.close();
	}
	
	public static void returnModalLoad(HttpServletRequest request
										, HttpServletResponse response
										, String url) throws IOException{
		response.setContentType("text/html;charset=UTF-8");
		
		// The url is substituted for every REP_URL token in the stored modal page.
		String pageText = MODAL_LOAD_TEMPLATE.replaceAll("[R][E][P][_][U][R][L]", url);
		PrintWriter writer = response.getWriter();
		writer.print(pageText);
		
		writer.flush();
		writer.close();
	}
	
	/**
	 * 
	 * HttpResponse に認証結果 (verifyType) の HTML を返す.
	 * 
	 * @param request {@link HttpServletRequest}.
	 * @param response {@link HttpServletResponse}.
	 * @param verifyType certification result.
	 * @throws IOException
	 */
	public static void returnCertifyHtml(HttpServletRequest request
										, HttpServletResponse response
										, int verifyType) throws IOException{
		response.setContentType("text/html;charset=UTF-8");
		
		String pageText = new StringBuffer()
								.append("<html><head><title>tortaDor certify</title></head><body>")
								.append("certify result : ").append(verifyType)
								.append("</body></html>")
								.toString();
		PrintWriter writer = response.getWriter();
		writer.print(pageText);
		
		writer.flush();
		writer.close();
	}
	
	/**
	 * Returns the disabled line when multilingual support is off or no language resolves for the
	 * request. Otherwise it returns assignments for the locale, the parameter name, the mode and
	 * an optional title.
	 */
	private static String getMultilingualString(HttpServletRequest req){
		if(LanguageManager.isUseMultilingual()){
			String tortaDorLocale = LanguageManager.getLanguage(req);

			if(tortaDorLocale != null){
				StringBuffer buff = new StringBuffer();
				buff.append("this.useMultilingual = true;\n");
				buff.append("\tthis.tortaDorLocale = \"").append(escapeScriptString(tortaDorLocale)).append("\";\n");
				buff.append("  this.localeParamName = \"").append(LanguageManager.getSessionName()).append("\";\n");
				
				if(!LanguageManager.isStaticMode()){
					buff.append("  this.multilingualType = \"dynamic\";\n");
				}else{
					buff.append("  this.multilingualType = \"static\";\n");
				}
				setTitle(buff, req);
				
				return buff.toString();
			}
		}
		
		return "this.useMultilingual = false;\n";
	}
	
	/**
	 * Adds a title map only when the titleLangKey parameter is non-empty. It maps each available
	 * locale to its message for that key; with locales a and b it gives this.multilingualTitle =
	 * {"a" : "...", "b" : "..."};
	 */
	private static void setTitle(final StringBuffer buff, final HttpServletRequest req){
		String langKeyTitle = req.getParameter("titleLangKey");
		
		if(langKeyTitle != null && !"".equals(langKeyTitle)){

			buff.append("  this.multilingualTitle = {");
			
			Iterator localeItr = LanguageManager.getAvailableLocale();
			String message = null;
			// first suppresses the separator before the first entry, so entries are joined by a
			// comma and space with none trailing.
			boolean first = true;
			while(localeItr.hasNext()){
				String locale = (String)localeItr.next();
				message = LanguageManager.getUiMessage(locale).getMessage(langKeyTitle);
				
				// A null message is left as null; StringBuffer.append then writes it as the text
				// null, so the entry value becomes "null".
				if(message != null){
					//escape the message for the script string literal
					message = escapeScriptString(message);
				}
				
				if(first == true){
					first = false;
				}else{
					buff.append(", ");
				}

				String locWithQuote = new StringBuffer()
												.append('"')
												.append(escapeScriptString(locale))
												.append('"')
												.toString();
				
				String messWithQuote = new StringBuffer()
												.append('"')
												.append(message)
												.append('"')
												.toString();
				
				buff.append(new StringBuffer()
							.append(locWithQuote)
							.append(" : ")
							.append(messWithQuote)
							.toString());
			}
			buff.append("};\n");
		}
	}
	
	private static String escapeScriptString(final String value){
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < value.length(); i++){
			char currChar = value.charAt(i);
			switch(currChar){
			case '\\': buffer.append("\\\\"); break;
			case '"': buffer.append("\\\""); break;
			case '\'': buffer.append("\\'"); break;
			case '\n': buffer.append("\\n"); break;
			case '\r': buffer.append("\\r"); break;
			case '<': buffer.append("\\u003C"); break;
			case '>': buffer.append("\\u003E"); break;
			case '\u2028': buffer.append("\\u2028"); break;
			case '\u2029': buffer.append("\\u2029"); break;
			default: buffer.append(currChar);
			}
		}
		return buffer.toString();
	}
}
