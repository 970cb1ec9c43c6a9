/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: the error that
 * RequestCallBack.onFailure receives.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
