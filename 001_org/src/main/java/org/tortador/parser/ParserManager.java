package org.tortador.parser;

import com.elrodex.jso.minifier.js.JsMinMinifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.tortador.license.TortadorLicenseManager;
import org.tortador.license.NotSupportPlatformException;
import org.tortador.license.UIPlatform;
import org.tortador.log.TortadorLogger;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.deploy.Deployer;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.SAXParseHandler;
import org.tortador.parser.ui.UIFileBuilder;
import org.tortador.reflect.ProcessorLoader;
import org.tortador.util.Collector;
import org.xml.sax.SAXException;

public class ParserManager {
	
	/**
	 * Replaced on every init call; getInstance throws until init has run once.
	 */
	protected static ParserManager parserManager;
	
	private ServletContext ctx;
	private boolean isMinify;

	protected ParserManager(ServletContext ctx, boolean isMinify) {
		this.ctx = ctx;
		this.isMinify = isMinify;
	}
	
	public static void init(ServletContext ctx, boolean isMinify) {
		parserManager = new ParserManager(ctx, isMinify);
	}
	
	public static ParserManager getInstance() {
		if( parserManager == null ) {
			throw new ParserException("ParserManager Not Initialized");
		}else {
			return parserManager;
		}
	}
	
	protected static final short CLIENT_FRAMEWORK_TYPE = 0;
	protected static final short APPLICATION_TYPE = 1;

	/**
	 * 해석된 파일이 존재하는지 여부를 반환한다. 파일은 다음과 같은 경우에 False를 반환한다.
	 * <ul>
	 * <li>tortaDor Client Framework의 경우<br/>
	 * - 해석된 파일이 없을 경우<br/>
	 * - 원본 파일의 최종 수정일자보다 해석된 파일의 최종 수정일자가 이전일 경우<br/>
	 *
	 * <li>Application의 경우(Client Framework 리소스가 아닌 경우)<br/>
	 * - 해석된(Meta) 파일이 없을 경우<br/>
	 * - 원본 source xrf 파일과 소스 js의 최종 수정일자보다 해석된 파일의 최종 수정일자가 이전일 경우<br/>
	 * - source xrf, js 둘 중에 최종 수정일자가 더 큰 것과 해석 파일의 최종 수정일자가 이전일 경우<br/>
	 * - language property 파일의 최종 수정일자보다 해석 파일의 최종 수정일자가 이전일 경우<br/>
	 * </ul>
	 * @param resPath
	 * @return boolean
	 * @throws ParserException
	 */
	public boolean isExistResource(String resPath) throws ParserException {
		ClientFrameworkInfo clientFrameworkInfo = ClientFrameworkInfo.getClientFrameworkInfo();
		
		boolean isScript = resPath.endsWith("tortador.js");
		if(isScript) {
			// lastModified is 0 when the file is absent, so a missing tortador.js counts as stale.
			long scriptLastModified = (new File(ctx.getRealPath(resPath))).lastModified();
			
			if("Source".equalsIgnoreCase(clientFrameworkInfo.getBatchType())) {
				// Source 배치 타입일 경우 배포된 자바스크립트가 생성된 이후에 소스가 수정되었는지 여부를 체크한다.
				boolean isModifiedScript = Deployer.getInstance().isSourceModified(scriptLastModified);
				if( isModifiedScript ) {
					return false;
				} else {
					return true;
				}
			} else {
				// 그 외에는 최종 수정 일자만을 체크한다.
				File coreScript = new File(clientFrameworkInfo.getClientFrameworkSourcePath()); 
				if(coreScript.exists()) {
					long clientAppLastModifiedDate = coreScript.lastModified();
					
					// Strictly newer: equal timestamps count as not built and trigger a rebuild.
					return scriptLastModified > clientAppLastModifiedDate;
				} else {
					throw new ParserException(HttpServletResponse.SC_NOT_FOUND);
				}
			}
		} else {
			// Assumes resPath contains a dot; otherwise substring throws
			// StringIndexOutOfBoundsException.
			String pInfoWithoutExt = resPath.substring(0, resPath.lastIndexOf("."));
			int lastSlashIdx = pInfoWithoutExt.lastIndexOf("/");
			String resName = null;
			if(lastSlashIdx > -1) {
				resName = pInfoWithoutExt.substring(lastSlashIdx + 1);
			} else {
				resName = pInfoWithoutExt;
			}
			String sourceFile = pInfoWithoutExt + ".xrf";
			String scriptFile = pInfoWithoutExt + ".js";
			
			File sourceFileObj = new File(ctx.getRealPath(sourceFile));
			File scriptFileObj = new File(ctx.getRealPath(scriptFile));
			try {
				// The canonical-path suffix check rejects paths whose resolved file name differs
				// from the requested one, e.g. a case-insensitive or linked match, and reports
				// them as not found.
				if(!sourceFileObj.exists() || !sourceFileObj.getCanonicalPath().endsWith(resName + ".xrf")) {
					throw new ParserException(HttpServletResponse.SC_NOT_FOUND);
				}
				if(!scriptFileObj.exists() || !scriptFileObj.getCanonicalPath().endsWith(resName + ".js")) {
					throw new ParserException(HttpServletResponse.SC_NOT_FOUND);
				}
			} catch (IOException e1) {
				throw new ParserException(HttpServletResponse.SC_NOT_FOUND);
			}

			// Reloading here ensures LanguageManager.getLastModified below reflects current
			// property files.
			if(LanguageManager.reloadCheck()) {
				try {
					LanguageManager.reload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Uses the newer of the .xrf and .js sources; e.g. xrf 100 and js 200 give 200.
			long xrfNJsLastTime = sourceFileObj.lastModified() > scriptFileObj.lastModified() ?
					sourceFileObj.lastModified() : scriptFileObj.lastModified();
			
			String buildTargetFileName = pInfoWithoutExt + "UI" + ".js";
			File uiFileObj = new File(ctx.getRealPath(buildTargetFileName));
			// A missing UI file yields 0, which is older than any source, so it is rebuilt.
			long uiLastTime = uiFileObj.lastModified();
			
			if(xrfNJsLastTime > uiLastTime) {
				return false;
			} else if(uiLastTime < clientFrameworkInfo.getUiTemplateLastModifiedTime()) {
				return false;
			} else if(uiLastTime < LanguageManager.getLastModified()) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * 리소스를 해석한다.
	 * 
	 * @param parsingPInfo	해석할 리소스의 Process Info(Path Information)
	 * @param contextUrl 현재 서비스의 Context Url(tortaDor Server IP:Port + Web Project Name. 예:http://server.example:8080/tortador
	 * @param requestUrl 현재 서비스의 Request Url(tortaDor Context URL + Path Information. 예:http://server.example:8080/tortador/A.xrf
	 * @param langPostfix	지역화 정보
	 * 
	 * @return boolean 해석 성공 여부
	 */
	public boolean parse(String parsingPInfo, String contextUrl, String requestUrl, String[] langPostfix) {
		TortadorLogger log = TortadorLoggerManager.getLogger();
		long startTime;
		long endTime;
		
		short resType = getParsingResourceType(parsingPInfo);
		if(CLIENT_FRAMEWORK_TYPE == resType) {	// Client Framework Resource Parsing
			Deployer deployer = Deployer.getInstance();
			
			startTime = System.currentTimeMillis();
			deployer.deploy();
			endTime = System.currentTimeMillis();
			log.debug("XRF Parsing Time ---------> " + parsingPInfo + " : " + (endTime - startTime) + "ms");
			
			return true;
		} else if(APPLICATION_TYPE == resType) {
			try {
				// Check UI Platform for UI build.
				UIPlatform uiPlatform = TortadorLicenseManager.getUIPlatform();
				if( !uiPlatform.isLicensed() ) {
					throw new NotSupportPlatformException("UI Platform is not Licensed.");
				}

				// Request를 처리하기 위한 요청 정보를 설정한다.
				String pgmId = parsingPInfo.substring(0, parsingPInfo.lastIndexOf(".")); // 대상 자원의 파일적 성격을 제거한다. 즉 PgmId로 파싱 대상 자원을 설정한다.
				RequestInfo reqInfo = new RequestInfo(pgmId);
				reqInfo.setLanguage(langPostfix);
				reqInfo.setParentPath(ctx.getRealPath("/"));
				reqInfo.setContextPath(contextUrl);
				reqInfo.setRequestUrl(requestUrl);
				reqInfo.setServletContext(ctx);

				// page.html, global.html 파일 삭제
				deleteMetaFile(reqInfo.getParentPath() + reqInfo.getPgmId());

				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					File xmlFile = new File(reqInfo.getRealSourcePath());
					SAXParser parser = factory.newSAXParser();
					UIFileBuilder uiBuilder = (UIFileBuilder)ProcessorLoader.getInstance(uiPlatform.getTargetBuilderClass());
					SAXParseHandler handler = new SAXParseHandler(uiBuilder, reqInfo);

					startTime = System.currentTimeMillis();
					parser.parse(xmlFile, handler);
					endTime = System.currentTimeMillis();
					log.debug("XRF Parsing Time ---------> " + parsingPInfo + " : " + (endTime - startTime) + "ms");
				} catch (SAXException e) {
					throw new ParserException(e);
				} catch (ParserConfigurationException e) {
					throw new ParserException(e);
				} catch (IOException e){
					e.printStackTrace();
					throw new ParserException(e);
				}

				if(this.isMinify) {
					if(langPostfix == null){
						// A null language list still minifies the base script once, since the
						// empty suffix maps to the unsuffixed file.
						langPostfix = new String[]{""};
					}
					FileInputStream fis = null;
					FileOutputStream fos = null;
					
					for(int i=0; i<langPostfix.length; i++){
						try{
							String tempPage = reqInfo.getRealPageScriptPath(langPostfix[i]);
							fis = new FileInputStream(tempPage);
							// Minifies into a .tmp file and swaps it in, because the source cannot
							// be read and written in place.
							fos = new FileOutputStream(tempPage + ".tmp");
							
							JsMinMinifier minify = new JsMinMinifier();
							minify.minify(fis, fos);
							
							// Streams are released before delete and rename, which may fail while
							// handles stay open.
							fos.flush();
							Collector.release(fis);
							Collector.release(fos);
							
							File page = new File(tempPage);
							
							// The .tmp replaces the page in one move; a failed move throws and
							// leaves the original page in place.
							File tmp = new File(tempPage + ".tmp");
							Files.move(tmp.toPath(), page.toPath(), StandardCopyOption.REPLACE_EXISTING);
							
							// Removes a leftover .tmp. Minify errors are only printed, so one
							// language's failure does not stop the others.
							File rmv = new File(tempPage + ".tmp");
							if(rmv.exists())
								rmv.delete();
							
						} catch(IOException e) {
							e.printStackTrace();
						} catch(Exception e) {
							e.printStackTrace();
						} finally {
							Collector.release(fis);
							Collector.release(fos);
						}
					}
				}
				return true;
			} catch(ParserException e) {
				throw e;
			} catch(Exception e) {
				throw new ParserException(e);
			}
		} else {
			return false;
		}
	}
	
	private void deleteMetaFile(String parentPath) {
		TortadorLogger log = TortadorLoggerManager.getLogger();
		
		File tempPage = new File(parentPath + ".meta.lib.page.html");
		if( tempPage.exists() ) {
			tempPage.delete();
			log.info("delete meta file : " + parentPath + ".meta.lib.page.html");
		}
		
		File tempGlobal = new File(parentPath + ".meta.lib.global.html");
		if( tempGlobal.exists() ) {
			tempGlobal.delete();
			log.info("delete meta file : " + parentPath + ".meta.lib.global.html");
		}
	}
	
	/**
	 * 요청된 리소스(Path Information)의 파서 타입을 반환한다.
	 * 
	 * @param parsingPInfo
	 * @return short CLinet Framework Parser or Application(User Page) Paser
	 */
	private short getParsingResourceType(String parsingPInfo) {
		if( ClientFrameworkInfo.getClientFrameworkInfo().isClientFrameworkRequest(parsingPInfo) ) {
			return CLIENT_FRAMEWORK_TYPE;
		} else {
			return APPLICATION_TYPE;
		}
	}
}
