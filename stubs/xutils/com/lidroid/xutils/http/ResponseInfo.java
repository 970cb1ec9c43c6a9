/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): what RequestCallBack.onSuccess receives.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
