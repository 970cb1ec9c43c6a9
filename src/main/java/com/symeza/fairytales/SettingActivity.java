/*
 * Settings screen with links back, to an about page and to a download list, and an action that
 * deletes the files in the external-storage fairyTales folder, where PlayActivity looks for local
 * audio. A connectivity receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.symeza.fairytales;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.fairytales.broad.ConnectionChangeReceiver;
import com.symeza.peiqitales.R;

import java.io.File;

public class SettingActivity extends Activity {
	/**
	 * Folder the clear-cache action empties, with a trailing separator.
	 */
	String filePath;
	ConnectionChangeReceiver myReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initPath();
		initUI();
		registerReceiver();
	}
	private void initPath() {
		String sdDir = Environment.getExternalStorageDirectory().getPath(); 
		filePath =sdDir + File.separator+"fairyTales"+ File.separator;
	}
	private void initUI() {
		TextView setting= (TextView) findViewById(R.id.setting);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		TextView about= (TextView) findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(SettingActivity.this,AboutAcitvity.class);
				startActivity(intent);
			}
		});
		TextView cleanCache= (TextView) findViewById(R.id.cleanCache);
		cleanCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(filePath);
				// 缓存目录不存在时listFiles返回null
				File[] files = file.listFiles();
				// The count shown is of listed entries, whether or not each delete succeeds; a
				// missing folder gives 0.
				int length = files == null ? 0 : files.length;
				if (files != null) {
					for(File tmp:files){
						tmp.delete();
						// Asks for another removal attempt when the JVM exits, for entries the
						// immediate delete left behind.
						tmp.deleteOnExit();
					}
				}
				Toast.makeText(SettingActivity.this, length+"个缓存数据已被清理", Toast.LENGTH_SHORT).show();
			}
		});
		TextView downloading= (TextView) findViewById(R.id.downloading);
		downloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(SettingActivity.this,DownloadListActivity.class);
				startActivity(intent);
			}
		});
	}
	private void registerReceiver() {
		// 注册网络监听广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
}
