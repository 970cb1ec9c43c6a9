/*
 * A request callback that keeps a button, a progress bar and a path in public fields for
 * overriding handlers to use. As shown, its success and failure handlers do nothing.
 */
package com.symeza.fairytales.load;

import android.widget.Button;
import android.widget.ProgressBar;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class FwyCallBack<T> extends RequestCallBack<T> {

	public Button bt;
	public ProgressBar pb;
	public String path;
	
	public FwyCallBack(Button bt,ProgressBar pb,String path){
		this.bt=bt;
		this.pb=pb;
		this.path=path;
	}
	
	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		
	}
}
