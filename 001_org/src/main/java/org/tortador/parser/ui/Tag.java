/*
 * Holds one node of a parsed tag tree: its name, namespace, text value, attributes, children and a
 * link to its parent. addAttribute breaks "style" and "exstyle" values into one attribute per
 * declaration, and stores other attributes unchanged. toXML walks the tree recursively to rebuild
 * markup, using a prefix from Namespaces and escaping text and attribute values. The parent link
 * is only set by setParentTag, so whoever builds the tree must call it next to addChildTag.
 */
package org.tortador.parser.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tortador.parser.Namespaces;

/**
 * Tag的数据结构
 *
 */
public class Tag {

	/**
	 * Child tags in the order they were added; getChildTag, toString and toXML all use this order.
	 */
	private List childs;

	/**
	 * A HashMap, so getAttributeNames, getAllAttribute and toXML return attributes in hash order,
	 * not the order they were added.
	 */
	private Map attributes;

	private String namespaceURI;

	private String tagName;

	private String value;

	private Tag parentTag;

	private boolean hasNSContext=false;

	/**
	 * One-way flag: setMark sets it and nothing here clears it.
	 */
	private boolean mark=false;

	public Tag() {
		this.childs = new ArrayList();
		this.attributes = new HashMap();
	}

	public void setTagName(String value) {
		this.tagName = value;
	}

	public String getTagName() {
		return this.tagName;
	}

	public void setNamespaceURI(String value) {
		this.namespaceURI = value;
	}

	public String getNamespaceURI() {
		return this.namespaceURI;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setMark(){
		this.mark=true;
	}

	public boolean isMarked(){
		return mark;
	}

	public void setParentTag(Tag parent){
		this.parentTag=parent;
	}

	public Tag getParentTag(){
		return this.parentTag;
	}


	/**
	 * <p/>
	 * 添加Attribute
	 * </p>
	 * <p/>
	 * 对name="style"或name="exstyle"的属性做特殊处理，分割成多个Attribute
	 * </p>
	 *
	 * @param key 属性名
	 * @param value 属性值
	 */
	public void addAttribute(String key, String value) {
		// The style key itself is never stored; only the declarations inside its value are. For
		// example, "color: red; width:10px;" has its trailing ';' cut off and is split on ';' and
		// then on the first ':', giving color=red and width=10px.
		if (key.equals("style") || key.equals("exstyle")) {
			if (value == null || "".equals(value.trim())) {
				// ignore
				return;
			}

			// Only one trailing semicolon is removed, so "a:b;;" still leaves an empty last
			// segment.
			if (value.endsWith(";")) {
				value = value.substring(0, value.lastIndexOf(";"));
			}
			if (value.indexOf(";") > -1) {
				String[] kvs = splitMultiAttr(value);

				for (int i = 0; i < kvs.length; i++) {
					String[] t = splitKeyValue(kvs[i]);
					// An empty segment, as in "a:b;;c:d", comes back from splitKeyValue as [null,
					// null] and is skipped here.
					if (t[0] == null || "".equals(t[0].trim()))
						continue;
					if (t.length < 2) {
						attributes.put(t[0].trim(), "");
						continue;
					}
					if (t[1] == null) {
						t[1] = "";
					}
					attributes.put(t[0].trim(), t[1].trim());
				}
			} else {
				// A single declaration with no ';', such as "a:b", becomes a=b. A bare word such
				// as "bold" becomes the key "bold" with an empty value.
				String[] t = splitKeyValue(value);
				if (t[0] == null || "".equals(t[0].trim()))
					return;
				if (t.length < 2) {
					attributes.put(t[0].trim(), "");
					return;
				}

				this.attributes.put(t[0].trim(), t[1].trim());
			}
		} else {
			// 其它属性不做处理
			this.attributes.put(key, value);
		}
	}

	private String[] splitMultiAttr(String multiAttrs) {
		String regx = "[;]";

		String[] toReturn = multiAttrs.split(regx);
		return toReturn;
	}

	private String[] splitKeyValue(String kv) {
		String[] toReturn = new String[2];
		if (kv == null || "".equals(kv)) {
			return toReturn;
		}
		int idx = kv.indexOf(":");

		if (idx > -1) {
			toReturn[0] = kv.substring(0, idx);
			toReturn[1] = kv.substring(idx + 1);
		} else {
			toReturn[0] = kv;
			toReturn[1] = "";
		}

		return toReturn;
	}

	/**
	 * get attribute names
	 *
	 * @return
	 */
	public String[] getAttributeNames() {
		Set set = attributes.keySet();

		return (String[]) set.toArray(new String[0]);
	}

	public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}

	/**
	 * get attribute
	 *
	 * @param key
	 * @return
	 */
	public String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	/**
	 * Returns null, not an empty array, when there are no attributes, so callers must check
	 * getAttributeCnt or null first.
	 */
	public Map.Entry[] getAllAttribute() {
		int cnt = attributes.size();
		if (cnt==0) {
			return null;
		}else{
		Set set = attributes.entrySet();

		return (Map.Entry[]) set.toArray(new Map.Entry[0]);
		}
	}

	public int getAttributeCnt() {
		return attributes.size();
	}

	public boolean hasNSContext() {
		return this.hasNSContext;
	}
	public void setHasNSContext(boolean ns){
		this.hasNSContext=ns;
	}

	public void addChildTag(Tag childTag) {
		this.childs.add(childTag);
	}

	public int getChildTagCnt() {
		return childs.size();
	}

	public Tag getChildTag(int idx) {
		return (Tag) childs.get(idx);
	}

	public Tag[] getChlids(){
		return (Tag[])this.childs.toArray(new Tag[0]);
	}

	/**
	 * The names are compared without regard to case. Each child needs a non-null tag name, because
	 * the comparison is called on the child's name.
	 */
	public Tag[] getChilds(String tagName){
		List res=new ArrayList();
		for (Iterator it = childs.iterator(); it.hasNext();) {
			Tag child = (Tag) it.next();
			if(child.getTagName().equalsIgnoreCase(tagName)){
				res.add(child);
			}
		}
		return (Tag[])res.toArray(new Tag[0]);
	}

	public Tag[] getChilds(String namespace,String tagName){
		List res=new ArrayList();
		for (Iterator it = childs.iterator(); it.hasNext();) {
			Tag child = (Tag) it.next();
			// Here the child's namespace is also compared without regard to case, so every child
			// needs a non-null namespace URI as well.
			if(child.getNamespaceURI().equalsIgnoreCase(namespace) && child.getTagName().equalsIgnoreCase(tagName)){
				res.add(child);
			}
		}
		return (Tag[])res.toArray(new Tag[0]);
	}

	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("TagName=").append(this.getTagName()).append("\n");
		sb.append("Namespace=").append(this.getNamespaceURI()).append("\n");
		sb.append("TagValue=").append(this.getValue()).append("\n");
		int i=0;
		if(this.getAttributeCnt()>0){
			sb.append("Attribute List").append("\n");
			Map.Entry[] atts=this.getAllAttribute();
			for(i=0;i<atts.length;i++){
				sb.append("att name=").append((String)atts[i].getKey()).append(",att value=").append((String)atts[i].getValue()).append("\n");
			}
		}
		int cnt=this.getChildTagCnt();
		if(cnt>0){
			sb.append("Child List").append("\n");
			for(i=0;i<cnt;i++){
				sb.append("Child Tag[").append(this.getChildTag(i).toString()).append("]").append("\n");
			}
		}
		return sb.toString();
	}

	public String toXML(){
		return this.toXML(true);
	}


	public String toXML(boolean preferPrefix){
		StringBuffer sb=new StringBuffer();
		Namespaces nsl=Namespaces.getInstance();
		String prefix=null;
		sb.append("<");
		if(preferPrefix)
			prefix=nsl.getPrefix(this.namespaceURI);
		// An empty prefix counts as no prefix. The opening and closing tags use the same prefix,
		// so both carry it or neither does.
		if(prefix==null || "".equals(prefix)){
			prefix=null;
		}else{
			sb.append(prefix).append(":");
		}

		sb.append(this.getTagName());

		if(attributes.size()>0){
			Set set=attributes.entrySet();

			for (Iterator it = set.iterator(); it.hasNext();) {
				sb.append(" ");
				Map.Entry entry = (Map.Entry) it.next();
				// A null attribute value throws inside replaceSpecialChar.
				sb.append(entry.getKey()).append("=\"").append(replaceSpecialChar(entry.getValue())).append("\"");
			}
		}

		sb.append(">");
		if(this.getValue()!=null){
			// Only &, < and > are escaped in text content. For example, "a<b&c" becomes
			// "a&lt;b&amp;c".
			sb.append(replaceSpecialChar(this.getValue()));
		}
		if(this.childs.size()>0){
			Tag[] tags=(Tag[])this.childs.toArray(new Tag[0]);
			for(int i=0;i<tags.length;i++){
				// Each child is written with the prefix-preferring form and is followed by a
				// newline.
				sb.append(tags[i].toXML());
				sb.append("\n");
			}
		}
		sb.append("</");
		if(prefix!=null){
			sb.append(prefix).append(":");
		}
		sb.append(this.getTagName());
		sb.append(">");
		return sb.toString();
	}

	private String replaceSpecialChar(Object value){
		String oldStr=(String)value;
		// an attribute value: its quotes too
		return replaceSpecialChar(oldStr).replaceAll("[\"]","&quot;");
	}

	private String replaceSpecialChar(String oldStr){
		// & must be replaced first. If it came last, the & in the &lt; and &gt; just added would
		// be escaped again.
		return oldStr.replaceAll("[&]","&amp;").replaceAll("[<]","&lt;").replaceAll("[>]","&gt;");
	}

	/**
	 * Mutable fields go into the hash. A tag stored in a hashed collection changes its hash when
	 * it is edited, marked or given new children.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((attributes == null) ? 0 : attributes.hashCode());
		result = PRIME * result + ((childs == null) ? 0 : childs.hashCode());
		result = PRIME * result + (hasNSContext ? 1231 : 1237);
		result = PRIME * result + (mark ? 1231 : 1237);
		result = PRIME * result + ((namespaceURI == null) ? 0 : namespaceURI.hashCode());
		// The parent counts by identity: its own hash includes its child list, which contains this tag.
		result = PRIME * result + ((parentTag == null) ? 0 : System.identityHashCode(parentTag));
		result = PRIME * result + ((tagName == null) ? 0 : tagName.hashCode());
		result = PRIME * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Tag other = (Tag) obj;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		if (childs == null) {
			if (other.childs != null)
				return false;
		} else if (!childs.equals(other.childs))
			return false;
		if (hasNSContext != other.hasNSContext)
			return false;
		if (mark != other.mark)
			return false;
		if (namespaceURI == null) {
			if (other.namespaceURI != null)
				return false;
		} else if (!namespaceURI.equals(other.namespaceURI))
			return false;
		if (parentTag == null) {
			if (other.parentTag != null)
				return false;
		} else if (parentTag != other.parentTag)
			return false;
		if (tagName == null) {
			if (other.tagName != null)
				return false;
		} else if (!tagName.equals(other.tagName))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}
}
