/*
 * Shows the about screen from R.layout.about and keeps a ConnectionChangeReceiver registered for
 * connectivity-change broadcasts from onCreate until onDestroy.
 */
package com.symeza.fairytales;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.symeza.fairytales.broad.ConnectionChangeReceiver;
import com.symeza.peiqitales.R;

public class AboutAcitvity extends Activity {
	ConnectionChangeReceiver myReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		registerReceiver();
	}
	
	private void registerReceiver() {
		// 注册网络状态改变的Receiver
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the instance that registerReceiver() stored, so it must be the same object
		// that was registered.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
}
