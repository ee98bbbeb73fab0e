/*
 * Turns SAX events into a tree of Tag objects and passes tags to a UIFileBuilder. A stack of open
 * tags links each child to its parent. A namespace context is pushed only for an element that
 * carries xmlns attributes and is popped when that element ends. Attribute-only tags are built
 * when they start; other buildable tags are built when they end. Once a buildable tag opens, the
 * tags inside it are not built on their own, so that control is built once with its whole subtree.
 * startDocument must run first, because it creates the stack and passes the request info to the
 * builder.
 */
package org.tortador.parser.ui;

import java.util.Stack;

import org.tortador.parser.RequestInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

public class SAXParseHandler extends DefaultHandler {

    private UIFileBuilder builder;
    private RequestInfo requestInfo;
    private Stack tagStack;
    /**
     * One buffer is shared by all elements and emptied at each endElement, so text lying between
     * child tags goes to whichever element ends next.
     */
    private StringBuffer value;
    private NamespaceSupport namespaceSupport;

    /**
     * While true, a control is open; ctlNamespace and ctlTagName name it, so the handler can tell
     * when it closes.
     */
    private boolean isNestControl = false;
    private String ctlNamespace;
    private String ctlTagName;

    /**
     * SAXParseHandler
     *
     * @param builder UIFileBuilder
     */
    public SAXParseHandler(UIFileBuilder builder,
                           RequestInfo requestInfo) {
        super();

        this.builder = builder;
        this.requestInfo = requestInfo;

        this.namespaceSupport = new NamespaceSupport();
    }

    public void characters(char[] ch, int start, int length) throws
        SAXException {
        if(value != null){
            value.append(ch, start, length);    
        }
    }

    public void startDocument() throws SAXException {
        builder.setRequestInfo(requestInfo);
        tagStack = new Stack();
        namespaceSupport.pushContext();
    }

    public void startElement(String nsURI, String localName, String qName,
                             Attributes attributes) throws SAXException {


        // Receives processName's parts: namespace URI, local name and raw name.
        String[] tmp = new String[3];

        Tag tag = new Tag();

        if (value == null) {
            value = new StringBuffer();
        }

        if (attributes != null) {
            for (int i = 0, s = attributes.getLength(); i < s; i++) {
                String attName = attributes.getQName(i); // namespace is included
                String attValue = attributes.getValue(i);

                if (attName.startsWith("xmlns")) {
                    // At most one context is pushed per element, however many xmlns attributes it
                    // has; the flag tells endElement to pop it.
                    if (!tag.hasNSContext()) {
                        namespaceSupport.pushContext();
                        tag.setHasNSContext(true);
                    }
                    String prefix = "";
                    // For xmlns:ui the prefix is "ui"; a plain xmlns declares the default prefix.
                    if(attName.indexOf(":") > -1){
                        prefix = attName.substring(attName.indexOf(":") + 1);
                    }
                    namespaceSupport.declarePrefix(prefix, attValue);
                }

                // Namespace declarations are stored as ordinary attributes too.
                tag.addAttribute(attName, attValue);
            }
        }

        String[] tagName = namespaceSupport.processName(qName, tmp, false);

        tag.setTagName(tagName[1]);
        tag.setNamespaceURI(tagName[0]);

        if (tagStack.size() > 0) {
            // Pop and push back is a peek that links the new tag to the element that encloses it.
            Tag parentT = (Tag) tagStack.pop();
            parentT.addChildTag(tag);
            tag.setParentTag(parentT);
            tagStack.push(parentT);
        }

        tagStack.push(tag);

        // Inside an open control, nested tags are neither started as controls nor built at start,
        // including attribute-only ones.
        if (!isNestControl) {

            if (!builder.isParseAttOnly(tag) && builder.isBuildable(tag)) {
                ctlNamespace = tag.getNamespaceURI();
                ctlTagName = tag.getTagName();
                isNestControl = true;
                // The mark tells the opening tag apart from nested tags with the same name and
                // URI, which reach the name check in endElement but are skipped.
                tag.setMark();
            }
            else if (builder.isParseAttOnly(tag)) {
                builder.build(tag,requestInfo);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws
        SAXException {

        Tag tag = (Tag) tagStack.pop();
        if (value != null && value.length() > 0) {
            // Text is trimmed before storage, and the buffer is emptied only when it holds
            // something.
            tag.setValue(value.toString().trim());
            value.delete(0, value.length());
        }

        if (tag.hasNSContext()) {
            namespaceSupport.popContext();
        }


        // Attribute-only tags were handled at start and are never built at end.
        if(!builder.isParseAttOnly(tag)){
            if (isNestControl) {
                if (ctlNamespace.equals(tag.getNamespaceURI()) &&
                    ctlTagName.equals(tag.getTagName())) {

                    if (tag.isMarked()) {
                        isNestControl = false;
                        // The flag is cleared before building, so the tags that follow are handled
                        // at top level again.
                        builder.build(tag,requestInfo);
                    }
                }
            }
            else {
                // Called for every non-attribute-only tag outside a control; SimpleBuilder.build
                // does nothing for tags that are not buildable.
                builder.build(tag,requestInfo);
            }
        }
    }

    public void endDocument() throws SAXException {
        builder.close();

        // After this the handler needs a new startDocument before reuse.
        tagStack.removeAllElements();
        tagStack = null;
    }
}
