/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: the error that
 * RequestCallBack.onFailure receives, with the HTTP status code (0 for an I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg, Throwable cause) {
		super(msg, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
