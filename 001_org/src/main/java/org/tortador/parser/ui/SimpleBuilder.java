package org.tortador.parser.ui;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.tortador.parser.ParserException;
import org.tortador.parser.RequestInfo;

/**
 * Implements the builder by delegating to a TagParserFactory. For each buildable tag it gets a
 * parser, runs it with the "voCtl" prefix into a new buffer, and sends the text and any extra
 * object to the writer chosen by the result's type code. A writer is created the first time its
 * type code is needed and cached until close, which closes all writers and empties the cache.
 * setTagParserFactory and setRequestInfo must be called before building.
 */
public class SimpleBuilder implements UIFileBuilder {

    protected RequestInfo requestInfo;

    protected TagParserFactory tagParserFactory;

    /**
     * Maps a Short type code to its ResourceWriter.
     */
    private Map writerMap = new HashMap();

    protected SimpleBuilder(){
    }

    public void setRequestInfo(RequestInfo requestInfo){
        this.requestInfo = requestInfo;
    }

    public void setTagParserFactory(TagParserFactory factory){
        this.tagParserFactory = factory;
    }

    protected final ResourceWriter getWriter(short typeCode) throws IOException{
        ResourceWriter rw = null;
        Short type = new Short(typeCode);

        // containsKey also finds a cached null writer, so the factory is not asked again for that
        // code and build fails with the unsupported-type error.
        if(writerMap.containsKey(type)){
            rw = (ResourceWriter)writerMap.get(type);
        }else{
            rw = createWriter(typeCode);
            writerMap.put(type,rw);
        }
        return rw;
    }

    protected final ResourceWriter createWriter(short typeCode) throws IOException{
        return tagParserFactory.wrap(typeCode, requestInfo);
    }

    public boolean isBuildable(Tag tag) {
		return tagParserFactory.isParsable(tag);
    }

    public boolean isParseAttOnly(Tag tag){
        return tagParserFactory.isParseAttOnly(tag);
    }

    /**
     * The requestInfo argument goes to the parser factory, while writers are created with the
     * field set through setRequestInfo.
     */
    public void build(Tag tag,RequestInfo requestInfo) {
        if(isBuildable(tag)){
            TagParser tagPaser = tagParserFactory.getTagParser(tag,requestInfo);

            StringBuffer sb = new StringBuffer();
            ParsingResult pResult = tagPaser.parseTag("voCtl", tag, sb,tagParserFactory.getDefaultAppender());

            short rType = pResult.getResourceType();

            ResourceWriter rw = null;

            try {
                rw = getWriter(rType);
            }
            catch (IOException e) {
                // A writer that cannot be created is reported as a ParserException naming the type
                // code.
                throw new ParserException("Can not create resource file "+rType);
            }

            if(rw == null){
                throw new ParserException("Unsupport Resource Type Code " + rType);
            }

            // An empty buffer is not written, so a parser that yields only an extra object writes
            // no empty text.
            if(sb.length() > 0){
                try {
                    rw.write(sb.toString());
                }
                catch (IOException e) {
                    throw new ParserException("Can not write resource file " + rType, e);
                }
            }

            if(pResult.getEtc() != null){
                try {
                    rw.write(pResult.getEtc());
                }
                catch (IOException e) {
                    throw new ParserException("Can not write resource file " + rType, e);
                }
            }

        }
    }

    public void close() {
        ResourceWriter rw = null;

        // Close errors are ignored so that every remaining writer still gets closed.
        for(Iterator i = writerMap.values().iterator();i.hasNext();){
            rw = (ResourceWriter)i.next();
            if(rw != null){
                try {
                    rw.close();
                }catch (IOException e) {
                }
            }
        }

        // Once emptied, the next build creates new writers.
        writerMap.clear();
    }
}
