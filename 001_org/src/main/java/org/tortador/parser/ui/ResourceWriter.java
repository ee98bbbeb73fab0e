package org.tortador.parser.ui;

import java.io.IOException;

/**
 * Output sink for one resource type; takes text or objects, then closes.
 */
public interface ResourceWriter {

    void write(String str) throws IOException;

    void write(Object resource) throws IOException;

    void close() throws IOException;
}
