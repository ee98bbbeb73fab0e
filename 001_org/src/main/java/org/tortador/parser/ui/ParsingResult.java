package org.tortador.parser.ui;

/**
 * Carries what a tag parser produced: a type code that SimpleBuilder uses to pick a writer, and an
 * optional extra object.
 */
public class ParsingResult {

    public ParsingResult(){
    }

    public ParsingResult(short resourceType) {
        this.resourceType = resourceType;
    }

    public ParsingResult(short resourceType, Object etc) {
        this.resourceType = resourceType;
        this.etc = etc;
    }

    private short resourceType;

    /**
     * Null unless set; when set, SimpleBuilder writes it after the text.
     */
    private Object etc;


    public short getResourceType() {
        return resourceType;
    }

    public void setResourceType(short resourceType) {
        this.resourceType = resourceType;
    }

    public Object getEtc() {
        return etc;
    }

    public void setEtc(Object etc) {
        this.etc = etc;
    }


}
