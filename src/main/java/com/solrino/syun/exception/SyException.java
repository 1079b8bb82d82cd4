/*
 * Checked base exception for the app, offering the four usual Exception constructors; callers must
 * catch it or declare it in their signatures.
 */
package com.solrino.syun.exception;

/**
 * 尚云自定义异常
 */
public class SyException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;

	public SyException() {
		super();
	}

	public SyException(String detailMessage) {
		super(detailMessage);
	}

	public SyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SyException(Throwable throwable) {
		super(throwable);
	}

}
