/*
 * Downloads one audio file per start command into a fairyTales folder on external storage and
 * reports progress by broadcast. Each start adds a PosNumber to the shared list C.listP. The
 * download callback updates that same object while sendCast broadcasts a C.AudioBorad intent with
 * an event code, a value and the caller's flag. onCreate sets filePath, which every download needs
 * for its target.
 */
package com.symeza.fairytales.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.symeza.fairytales.C;
import com.symeza.fairytales.entity.Audios;
import com.symeza.fairytales.entity.PosNumber;
import com.symeza.fairytales.load.FwyCallBackS;

import java.io.File;

public class DownLoadService extends Service {
	
	String filePath;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initPath();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process died brings no intent, and nothing is left to resume.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		// position selects the entry in C.listD and aposition selects the audio within that entry;
		// each defaults to 0 when the extra is absent.
		int position = intent.getIntExtra("position",0);
		int aposition = intent.getIntExtra("aposition",0);
		String flag = intent.getStringExtra("flag");
		PosNumber pn = new PosNumber();
		pn.setPosition(position);
		pn.setAposition(aposition);
		pn.setProgress(0);
		C.listP.add(pn);
		downLoad(position, aposition, flag, pn);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void initPath(){
		String sdDir=Environment.getExternalStorageDirectory().getPath();
		filePath=sdDir + File.separator+ "fairyTales"+File.separator;
	}
	
	/**
	 * value must hold at least two numbers: value[0] is sent as "what", the event code, and
	 * value[1] as "data".
	 */
	public static void sendCast(Context context, String flag,int... value){
		Intent mIntent = new Intent(C.AudioBorad);
		mIntent.putExtra("what", value[0]);
		mIntent.putExtra("data", value[1]);
		mIntent.putExtra("flag", flag);
		context.sendBroadcast(mIntent);
	}
	
	private void downLoad(int position,int pos,final String flag,final PosNumber pn){
		final Audios audios=C.listD.get(position).getAudios().get(pos);
		final String path = filePath + audios.getFileName();
		HttpUtils http = new HttpUtils().configRequestThreadPoolSize(256);
		http.configTimeout(5000);
		// The file name is sent to the server as the id query parameter and is also used as the
		// local file name under filePath.
		http.download(C.SERV_ADDR+C.URL_GET_IMAGE+"?id="+audios.getFileName(), path, true, false,new FwyCallBackS<File>(flag,path,pn) {

			@Override
			public void onStart() {
				pn.setProgress(0);
				pn.setStatus("1");
				// flag is the callback's own field, set from the parameter of the same name.
				sendCast(DownLoadService.this, flag,C.begin,0);
			}
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				// Percentage of bytes received, e.g. 512 of 2048 gives 25. An unknown total gives 0.
				pn.setProgress(total > 0 ? (int)((current * 100) / total) : 0);
				pn.setStatus("1");
				sendCast(DownLoadService.this, flag,C.Doning,pn.getProgress());
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				pn.setProgress(100);
				// Status values used here: "1" while running, "2" when done and "3" on failure.
				pn.setStatus("2");
				sendCast(DownLoadService.this, flag,C.Done,0);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				pn.setStatus("3");
				sendCast(DownLoadService.this, flag,C.fail,0);
				// The partial file at path is deleted, and deleteOnExit also registers it for
				// deletion when the VM exits.
				new File(path).delete();
				new File(path).deleteOnExit();
			}
		});
	}
}
