/*
 * A request callback that holds a flag, a file path and a PosNumber in public fields.
 * DownLoadService builds an anonymous subclass whose overrides read these fields to report one
 * download's progress.
 */
package com.symeza.fairytales.load;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.symeza.fairytales.entity.PosNumber;

public class FwyCallBackS<T> extends RequestCallBack<T> {

	public String flag;
	public String path;
	public PosNumber pn;
	
	public FwyCallBackS(String flag,String path, PosNumber pn){
		this.flag = flag;
		this.path = path;
		this.pn = pn;
	}

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {}

	@Override
	public void onFailure(HttpException error, String msg) {}
}
