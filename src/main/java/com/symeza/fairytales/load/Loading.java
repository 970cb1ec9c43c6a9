/*
 * Wraps an indeterminate ProgressDialog that is built once in the constructor and that callers
 * show and close around loading work.
 */
package com.symeza.fairytales.load;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class Loading {
	
	private ProgressDialog progressDialog;
	
	private Context context;
	
	public Loading(Context context){
		this.context = context;
		onCreateDialog();
		
	}
	
	public void show(){
		// The isShowing check stops a repeated show call from showing the dialog again.
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	public void close(){
		progressDialog.dismiss();
	}
	
	public void setProcess(int process){
		progressDialog.setProgress(process);
	}
	
	protected Dialog onCreateDialog() {  
		progressDialog = new ProgressDialog(context);  
		// Touches outside the dialog do not dismiss it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("");
		progressDialog.setMessage("加载中. 请稍后...");
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}
}
