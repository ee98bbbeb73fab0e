package org.tortador.parser.ui;

import org.tortador.parser.RequestInfo;

/**
 * UIFile构造器
 *
 *
 */
public interface UIFileBuilder {

	/**
	 * 设置RequestInfo信息
	 * @param info
	 */
	void setRequestInfo(RequestInfo info);
	/**
	 *	设置TagParserFactory
	 * @param factory
	 */
	void setTagParserFactory(TagParserFactory factory);
	/**
	 * 查询UIFileBuilder是否可构造当前Tag
	 * @param tag
	 * @return
	 */
	boolean isBuildable(Tag tag);

	/**
	 * 查询当前Tag只需解析Attribute即可
	 * @param tag
	 * @return
	 */
	boolean isParseAttOnly(Tag tag);
	/**
	 * 构造文件(流)的入口方法
	 * @param tag
	 * @param info
	 */
	void build(Tag tag, RequestInfo info);
	/**
	 * 解析完成后的收尾操作
	 */
	void close();
}
