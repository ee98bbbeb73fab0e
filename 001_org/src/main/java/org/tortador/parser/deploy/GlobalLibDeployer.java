package org.tortador.parser.deploy;

import javax.servlet.FilterConfig;

/**
 * tortaDor static_mainframe 用のライブラリ配備を行う.
 * 
 *
 */
public class GlobalLibDeployer {
	
	/** コンテキストルートエスケープ変数  */
	private String contextRoot;
	
	/** フレーム名エスケープ変数  */
	private String libFrameName;
	
	/** メインフレーム通称エスケープ変数  */
	private String libMainFrameName;
	
	/** メインフレームパスエスケープ変数  */
	private String libMainFramePath;
	
	/** ダイレクトアクセスを許可エスケープ変数  */
	private boolean directPageAccess;
	
	public GlobalLibDeployer(FilterConfig config){
		//FrameName
		this.setLibFrameName(config.getInitParameter("tortador.library.frame.name"));
		
		//MainFrameName
		this.setLibMainFrameName(config.getInitParameter("tortador.library.mainframe.name"));
		
		//MainFramePath
		this.setLibMainFramePath(config.getInitParameter("tortador.library.mainpage.path"));
		
		//ResourceBaseURL
		this.setContextRoot(config.getInitParameter("resource.base.url"));
		
		//DirectPageAccess
		this.setDirectPageAccess(config.getInitParameter("tortador.library.direct.page.access"));
	}
	
	/**
	 * Fills the $-placeholders in a library template. contextRoot goes first, and the main page
	 * path is built from it, e.g. "/app" + "/main.html" gives "/app/main.html". The values act as
	 * regex replacements, so '$' or '\' in them is read as syntax.
	 */
	public String replaceLibEscape(String text){
		//initialize convert data.
		String replacedTemplate = null;
		
		//convert ConexxtRoot
		replacedTemplate = text.replaceAll("[$][C][o][n][t][e][x][t][R][o][o][t][P][a][t][h]", this.contextRoot);
		
		//convert LibFrameName
		replacedTemplate = replacedTemplate.replaceAll("[$][L][i][b][F][r][a][m][e][N][a][m][e]", this.libFrameName);
		
		//convert LibMainFrameName
		replacedTemplate = replacedTemplate.replaceAll("[$][M][a][i][n][F][r][a][m][e][N][a][m][e]", this.libMainFrameName);
		
		//convert DirectPageAccess
		replacedTemplate = replacedTemplate.replaceAll("[$][D][i][r][e][c][t][P][a][g][e][A][c][c][e][s][s]", Boolean.toString(this.directPageAccess));
		
		//convert LibMainFramePath
		if(this.libMainFramePath == null){
			// With no main page path set, the placeholder is removed.
			replacedTemplate = replacedTemplate.replaceAll("[$][M][a][i][n][P][a][g][e][P][a][t][h]", "");
		}else{
			replacedTemplate = replacedTemplate.replaceAll("[$][M][a][i][n][P][a][g][e][P][a][t][h]", new StringBuffer().append(this.contextRoot).append(this.libMainFramePath).toString());
		}
		
		//return replaced template.
		return replacedTemplate;
	}
	
	/**
	 * 指定された文字列に対象文字列のprefixをセットする.
	 * 
	 * <p>
	 * 指定された文字列の頭部に指定されたprefix文字列がない場合にのみ
	 * セットを行う.
	 * prefix文字列が連続して出現している場合には１つに変換する.
	 * </p>
	 * 
	 * @param srcStr 対象文字列
	 * @param prefix prefix文字列
	 * @return 変換後の文字列
	 */
	private String setPrefix(String srcStr, String prefix){
		//初期化
		if(srcStr == null || "".equals(srcStr))
			return "";
		
		//prefix文字列で始まっていた場合は、処理しない.
		if(srcStr.startsWith(prefix))
			return srcStr;
		
		//それ以外はprefix文字列＋連続重複文字列の削除
		String result = new StringBuffer().append(prefix).append(srcStr).toString();
		// Joins runs of slashes or backslashes into one '/', e.g. "/a\\\\b//c" becomes "/a/b/c";
		// this runs only when the prefix was added.
		result = result.replaceAll("([\\\\]+)|([/]+)", "/");
		
		return result;
	}
	
	/**
	 * ContextRootを設定する.
	 * 
	 * <p>
	 * 設定したcontextRootの末尾は'/'で終わらないようにする.
	 * </p>
	 * 
	 * @param contextRoot ContextRoot文字列
	 */
	protected void setContextRoot(String contextRoot){
		//初期化できているかを判定
		if(contextRoot == null || "".equals(contextRoot)){
			this.contextRoot = "";
			return;
		}
		
		//末尾が'/'であるかを判定
		String workPath = this.setPrefix(contextRoot, "/");
		if(workPath.endsWith("/")){
			workPath = workPath.substring(0, workPath.length() - 1);
		}
		
		//'/'のみの場合は空文字とする.
		if("/".equals(workPath)){
			this.contextRoot = "";
		}else{
			this.contextRoot = workPath;
		}
	}
	
	/**
	 * フレーム名を設定する.
	 * 
	 * @param libFrameName フレーム名文字列
	 */
	protected void setLibFrameName(String libFrameName){
		//初期化できているかを判定
		if(libFrameName == null || "".equals(libFrameName)){
			this.libFrameName = "_tortaDorGlobalLibraryFrame_";
		}else{
			this.libFrameName = libFrameName;
		}
	}
	
	/**
	 * メインフレーム通称を設定する.
	 * 
	 * @param libMainFrameName メインフレーム通称文字列
	 */
	protected void setLibMainFrameName(String libMainFrameName){
		//初期化できているかを判定
		if(libMainFrameName == null || "".equals(libMainFrameName)){
			this.libMainFrameName = "_tortaDorGlobalLibraryMainFrame_";
		}else{
			this.libMainFrameName = libMainFrameName;
		}
	}
	
	/**
	 * メインフレームパスを設定する.
	 * 
	 * 
	 * @param libMainFramePath メインフレームパス文字列<br>
	 * 						   contextRoot*からの相対位置
	 */
	protected void setLibMainFramePath(String libMainFramePath){
		//初期化できているかを判定
		if(libMainFramePath == null || "".equals(libMainFramePath)){
			this.libMainFramePath = null;
		}else{
			String workPath = this.setPrefix(libMainFramePath, "/");
			this.libMainFramePath = workPath;
		}
	}
	
	/**
	 * ダイレクトアクセスを設定する.
	 * 
	 * @param directPageAccessStr ダイレクトアクセス情報 true or その他
	 */
	protected void setDirectPageAccess(String directPageAccessStr){
		// Only "true", in any case, turns access on; null or any other value turns it off.
		if("true".equalsIgnoreCase(directPageAccessStr))
			this.directPageAccess = true;
		else
			this.directPageAccess = false;
		
	}
	
	
	/**
	 * ContextRootを返す.
	 * 
	 * @return contextRoot ContextRoot文字列
	 */
	public String getContextRoot(){
		return this.contextRoot;
	}
	
	/**
	 * フレーム名を返す.
	 * 
	 * @return libFrameName フレーム名文字列
	 */
	public String getLibFrameName(){
		return this.libFrameName;
	}
	
	/**
	 * メインフレーム通称を返す.
	 * 
	 * @return libMainFrameName メインフレーム通称文字列
	 */
	public String getLibMainFrameName(){
		return this.libMainFrameName;
	}
	
	/**
	 * メインフレームパスを返す.
	 * 
	 * @return libMainFramePath メインフレームパス文字列<br>
	 * 						    contextRoot*からの相対位置
	 */
	public String getLibMainFramePath(){
		return this.libMainFramePath;
	}
	
	/**
	 * ダイレクトアクセスを返す.
	 * 
	 * 
	 * @return directPageAccess ダイレクトアクセス情報 true or その他
	 */
	public boolean isDirectPageAccess(){
		return this.directPageAccess;
	}
	
}
