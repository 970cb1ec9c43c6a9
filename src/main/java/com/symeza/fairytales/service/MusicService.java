/*
 * A bound service that gives each binding client a ServiceBinder, through which the client gets
 * the running MusicService instance directly.
 */
package com.symeza.fairytales.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MusicService extends Service {

	IBinder mBinder;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		mBinder = new ServiceBinder();
		super.onCreate();
	}

	public class ServiceBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}
}
