/*
 * Turns a freeform tag into page script for a container that binds to a nodeset and holds child
 * controls from its detail element. createSubCtrl wraps the work in a block, applies print options
 * and hands the first detail's children to addItem. addItem gets a parser for each child from
 * XHTMLTagParserFactory and lets it write its script. A request-wide parentContainer stack records
 * which container is being filled while its children are parsed.
 */
package org.tortador.parser.builder.xhtml;

import java.util.Stack;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;
import org.tortador.parser.ui.TagParserFactory;

/** 
 * xhtml:freeformのタグパーサです。
 */
public class ParseFreeformTag extends UIContainerParser {

	/** コントロールタイプ */
	private static final String controlType = "freeform";

	protected void setIndividualAttribute(String controlName,Tag tagInfo,StringBuffer scriptBuffer){
		setNodesetRef(scriptBuffer, tagInfo, controlName);

		//個別属性
		appendStringValue(scriptBuffer, tagInfo, "datasetid", controlName, "datasetId");
		appendStringValue(scriptBuffer, tagInfo, "overflow", controlName, "overflow");
		appendStringValue(scriptBuffer, tagInfo, "overflow-x", controlName, "overflowX");
		appendStringValue(scriptBuffer, tagInfo, "overflow-y", controlName, "overflowY");
		appendStringValue(scriptBuffer, tagInfo, "border-color", controlName, "borderColor");
		appendStringValue(scriptBuffer, tagInfo, "background-color", controlName, "backgroundColor");
	}

	protected void setIndividualStyle(String controlName, Tag tagInfo,StringBuffer scriptBuffer){
	
	}

	/**
	 * サブ（子）コントロールの追加処理です。
	 * scriptBufferにaddChild部分を直書きしていくスタイルです。
	 *
	 * @param  name         親コントロール名
	 * @param  tagInfo      現在処理対象のタグ情報
	 * @param  scriptBuffer スクリプトの出力先
	 */
	protected void createSubCtrl(String name, Tag tagInfo, StringBuffer scriptBuffer) {
	
		//定型部分
		scriptBuffer.append("{\n");
		//printOptionを設定
		setPrint(scriptBuffer,tagInfo,name);
		

		//定型部分	
		Tag[] vTag_ = tagInfo.getChilds("detail");
		// Only the first detail element is used; without one only the print settings are written
		// inside the block.
		if(vTag_ != null && vTag_.length > 0){
			addItem(name,".addChild(",scriptBuffer,vTag_[0].getChlids());
		}

		scriptBuffer.append("}\n");

	}

	/** 
	 * コントロールタイプを返します。
	 * 
	 * @return	コントロールタイプ 
	 */
	protected String getControlType() {
		return controlType;
	}

	/** 
	 * 出力種別を返します。
	 * 
	 * @return	出力種別 
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}

		/**
		 * 子コントロールの追加処理スクリプトを作成します。
		 * 
		 */
	protected void addItem(final String parentCtlNm,final String appendMethod,
					StringBuffer buffer,Tag[] tmpItem){
		
		/*
		   itemsを元に{}でくくられた各アイテムに対する親への追加処理を追記する
		 */
		if (tmpItem == null || tmpItem.length == 0) {
			// A null or empty list emits nothing and leaves the container stack unchanged.
			return;
		}

		TagParserFactory parserFactory = XHTMLTagParserFactory.getInstance();
		// All children share one variable name, e.g. ff1_InnerCtl for parent ff1, and the appender
		// passed to each parser emits ff1.addChild(ff1_InnerCtl);.
		final String innerCtlName = new StringBuffer().append(parentCtlNm)
				.append("_InnerCtl").toString();
		TagParser vParser;
		Tag vTag;
		buffer.append("{\n");
		buffer.append("var ").append(innerCtlName).append(" = null;\n");

		// 子コントロールを親へ追加するスクリプトを出力する
		TagParser.Appender appender = new TagParser.Appender(){
			public void append(String innerCtlName,
											 Tag tagInfo,
											 StringBuffer buffer){
				buffer.append(parentCtlNm)
				 .append(appendMethod)
				 .append(innerCtlName)
				 .append(");\n");
			}
		};

		int length = tmpItem.length;
		// The stack is shared through the request so nested containers see their parent on top. It
		// is created and stored on first use and popped after the loop, so sibling containers do
		// not see each other.
		Stack parentContainer = (Stack)requestInfo.getReqSharedData("parentContainer");
		if(parentContainer==null){
			parentContainer = new Stack();
		}
		parentContainer.push(parentCtlNm);

		requestInfo.setReqSharedData("parentContainer",parentContainer);	
		
		for(int childIndex = 0; childIndex<length; childIndex++){
			vTag = tmpItem[childIndex];

			vParser = parserFactory.getTagParser(vTag,requestInfo);
			// Tags for which the factory returns no parser are skipped.
			if(vParser == null){
				continue;
			}
			vParser.parseTag(innerCtlName, vTag, buffer,appender);
		}
		//コンテナ引数を解除
		parentContainer.pop();
		buffer.append("}\n");
	}

}
