/*
 * Unchecked parser failure that can carry an HTTP response code. FormParser turns a code of
 * SC_NOT_FOUND (404) into a file-not-found command and rethrows any other code.
 */
package org.tortador.parser;

/**
 * 파서 수행 중 예외를 발생시킨다.
 */
public class ParserException extends RuntimeException {
	private static final long serialVersionUID = -2278074311660051892L;
	
	/**
	 * Used when a constructor takes no code. It equals no HTTP status, so a comparison against 404
	 * fails.
	 */
	public static final int NONE = -1;

	private int resCode = NONE;

	public ParserException() {
		super();
	}

	public ParserException(int resCode) {
		super();
		this.resCode = resCode;
	}
	
	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParserException(String message, Throwable cause, int resCode) {
		super(message, cause);
		this.resCode = resCode;
	}

	public ParserException(String message) {
		super(message);
	}

	public ParserException(String message, int resCode) {
		super(message);
		this.resCode = resCode;
	}
	
	public ParserException(Throwable cause) {
		super(cause);
	}

	public ParserException(Throwable cause, int resCode) {
		super(cause);
		this.resCode = resCode;
	}

	public int getResCode() {
		return resCode;
	}
}
