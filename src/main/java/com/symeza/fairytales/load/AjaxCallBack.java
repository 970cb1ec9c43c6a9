/*
 * A request callback that only stores the Context it was built with. Its success and failure
 * handlers are empty, so any response is ignored unless a subclass overrides them.
 */
package com.symeza.fairytales.load;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class AjaxCallBack<T> extends RequestCallBack<T> {

	public Context context;

	public AjaxCallBack(Context context){
		this.context = context;
	}
	
	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		
	}
}
