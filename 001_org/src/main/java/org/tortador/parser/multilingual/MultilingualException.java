/*
 * Unchecked wrapper through which the multilingual code reports load, query and cookie failures.
 */
package org.tortador.parser.multilingual;

public class MultilingualException extends RuntimeException {

    private static final long serialVersionUID = 6810393747875341238L;

    public MultilingualException(String msg) {
        super(msg);
    }

    public MultilingualException(Throwable cause) {
        super(cause);
    }

    public MultilingualException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
