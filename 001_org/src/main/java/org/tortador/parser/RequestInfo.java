/*
 * Holds one build request's program id, base directory, context path and request URL, and derives
 * from them the paths of the .xrf source, the templates, the scripts and the instance file.
 * ParserManager fills it through the setters before parsing. Each path getter concatenates
 * parentPath and pgmId, so both must be set first, or the result contains "null". A shared map
 * lets the steps of one request pass values to each other.
 */
package org.tortador.parser;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Request 정보 중 결과 페이지 Build 시 필요한 정보를 포함하고 있다.
 */
public class RequestInfo {
	private String pgmId;
	private String parentPath;
	private String contextPath;
	private String ctxPathWithoutSlash;
	private String requestUrl;
	
	private String[] language; // 지역화(언어) 정보
	private ServletContext context;

	// 동적 데이터를 요청처리 전 과정에서 공유하기 위한 Map.  
	private Map reqSharedDataMap = new HashMap(); 

	public String[] getLanguage() {
		return language;
	}

	public void setLanguage(String[] languageInfo) {
		this.language = languageInfo;
	}

	public void setServletContext(ServletContext ctx) {
		this.context = ctx;
	}

	/**
	 * Needs setServletContext first, because context is null until then.
	 */
	public String getRealPath(String path) {
		return context.getRealPath(path);
	}
	
	public RequestInfo() {
		super();
	}
	
	/**
	 * RequestInfo 객체를 생성한다. 전달된 Relative Path의 선행 '/'를 제거하여 Program Id로 설정한다.
	 * 
	 * @param pgmId	Relative Path(Program Id)
	 */
	public RequestInfo(String pgmId) {
		this();
		this.setPgmId(pgmId);
	}
	
	public String getPgmId() {
		return pgmId;
	}
	
	public void setPgmId(String pgmId) {
		// Only one leading slash is dropped: "/a/b" gives "a/b". The id then joins parentPath,
		// which always ends in "/", without a doubled separator.
		if(pgmId.startsWith("/")) { // relative path요청 시 / 지움
			pgmId = pgmId.substring(1);
		}
		this.pgmId = pgmId;
	}
	
	public String getParentPath() {
		return parentPath;
	}
	
	public void setParentPath(String parentPath) {
		// Turns every run of backslashes or slashes into a single "/" and then ensures a trailing
		// one. For example, C:\web\\app becomes C:/web/app/.
		this.parentPath = parentPath.replaceAll("([\\\\]+)|([/]+)", "/");
		if(!this.parentPath.endsWith("/")) {
			this.parentPath = this.parentPath + "/";
		}
	}
	
	public String getContextPath() {
		return contextPath;
	}
	
	public void setContextPath(String contextPath) {
		// Ensures both a leading and trailing slash, e.g. "tortador" becomes "/tortador/"; a lone "/"
		// keeps ctxPathWithoutSlash as "/".
		if(!contextPath.endsWith("/")) {
			contextPath = contextPath + "/";
		}
		if(!contextPath.startsWith("/")) {
			contextPath = "/" + contextPath;
		}
		this.contextPath = contextPath;
		if(this.contextPath.length() > 1){
			this.ctxPathWithoutSlash = this.contextPath.substring(0, this.contextPath.length()-1);
		}else{
			this.ctxPathWithoutSlash = this.contextPath;
		}
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	
	public String getRealSourcePath() {
		return parentPath + pgmId + ".xrf";
	}
	
	public String getRealPageTemplatePath() {
		return parentPath + pgmId + ".page.html";
	}
	
	public String getRealGlobalTemplatePath() {
		return parentPath + pgmId + ".global.html";
	}
	
	public String getRealPageScriptPath() {
		return parentPath + pgmId + "UI" + ".js";
	}
	/**
	 * A null or empty suffix gives the unsuffixed name. With pgmId "a/b" and suffix "ko", the
	 * result is parentPath + "a/bUI_ko.js", and ParserManager minifies each such file per
	 * language.
	 */
	public String getRealPageScriptPath(String suffix) {
		if(suffix == null || suffix.length() <= 0){
			return parentPath + pgmId + "UI" + ".js";
		} else {
			return parentPath + pgmId + "UI" + "_" + suffix + ".js";
		}
	}
	
	public String getRealPageScriptSrcPath() {
		return parentPath + pgmId + ".js";
	}
	
	public String getRealInstancePath() {
		return parentPath + pgmId + ".xml";
	}
	
	/**
	 * Returns the live map, not a copy, so entries put through it are visible to getReqSharedData
	 * and the reverse.
	 */
	public Map getReqSharedDataMap() {
		return this.reqSharedDataMap;
	}
	
	public Object getReqSharedData(String key) {
		return this.reqSharedDataMap.get(key);
	}
	
	public void setReqSharedData(String key, Object value) {
		this.reqSharedDataMap.put(key, value);
	}

	public String getCtxPathWithoutSlash() {
		return ctxPathWithoutSlash;
	}
}
