/*
 * Base parser for container controls that fixes the order of generation: create, attributes,
 * style, events, child controls, then post-creation processing.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;


public abstract class UIContainerParser extends UIControlTagParser {

    public ParsingResult parse(String voCtlId, Tag tag, StringBuffer buffer, TagParser.Appender appender) {
        // A null or empty id falls back to "voCtl".
        if (voCtlId == null || "".equals(voCtlId)) {
            voCtlId = "voCtl" ;
        }
        createControl(voCtlId, tag, buffer);
        setAttribute(voCtlId, tag, buffer);
        setStyle(voCtlId, tag, buffer);
        setEvent(voCtlId, tag, buffer);

        // Children are generated only after the container is fully configured.
        createSubCtrl(voCtlId, tag, buffer);

        processAfterCreation(voCtlId, tag, buffer,appender);

        return new ParsingResult(getOutputType());
    }

    protected abstract void createSubCtrl(String voCtlID, Tag tag, StringBuffer buffer);

    /**
     * Returns an appender that adds each control to tabPageName, writing e.g.
     * "page1.addChild(btn1);".
     */
    protected TagParser.Appender getContainerAppender(final String tabPageName){
        return new TagParser.Appender() {
          public void append(String voCtrlID, Tag ctrlTag, StringBuffer jsBuffer){
              jsBuffer.append(tabPageName);
				jsBuffer.append(".addChild(");
				jsBuffer.append(voCtrlID);
				jsBuffer.append(");\n");
          }
        };
    }

}
