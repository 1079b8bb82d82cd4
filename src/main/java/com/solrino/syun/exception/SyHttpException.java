/*
 * Checked exception that adds a final HTTP status code to its message; a handler for SyException
 * also catches it.
 */
package com.solrino.syun.exception;

/**
 * http异常处理
 */
public class SyHttpException extends SyException {

	private static final long serialVersionUID = 1L;
	private final int mStatusCode;

	public SyHttpException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
