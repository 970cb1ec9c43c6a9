/*
 * Shows a grid of story entries fetched from a server and opens an audio screen for the one
 * tapped. onCreate finds the views, sets up a one-image header pager, the shared preferences in
 * C.sp and the shared loading dialog in C.load, registers two receivers, then requests the data.
 * Request progress travels as broadcasts built by sendCast and handled by mBroadcastReceiver,
 * which shows, closes or updates C.load. A successful response is parsed into Details with each
 * audio list sorted, published to C.listD and bound to the grid. onDestroy unregisters both
 * receivers.
 */
package com.symeza.fairytales;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.symeza.fairytales.adapter.MyAdapter;
import com.symeza.fairytales.adapter.ViewAdapter;
import com.symeza.fairytales.broad.ConnectionChangeReceiver;
import com.symeza.fairytales.entity.Audios;
import com.symeza.fairytales.entity.Details;
import com.symeza.fairytales.load.AjaxCallBack;
import com.symeza.fairytales.load.Loading;
import com.symeza.peiqitales.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {
	GridView listView;
	List<Details> list = new ArrayList<Details>();
	TextView setting;
	TextView back;
	/**
	 * Holds the parsed entries; JXData assigns this same list object to C.listD, so clearing it
	 * also empties what C.listD refers to.
	 */
	List<Details> listD = new ArrayList<Details>();

	ConnectionChangeReceiver myReceiver;

	/**
	 * "what" selects the action: 0 shows the dialog, 2 sets progress from "data", and 1 or any
	 * other value closes it. A missing "what" defaults to 1, so the dialog closes.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int what = intent.getIntExtra("what", 1);
			if (action.equals(C.BroadName)) {
				if (what == 0) {
					C.load.show();
				} else if (what == 1) {
					C.load.close();
				} else if (what == 2) {
					C.load.setProcess(intent.getIntExtra("data", 0));
				} else {
					C.load.close();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initUI();
		viewPagerList();
		initSharePer();
		initLoad();
		registerBoradcastReceiver();
		registerReceiver();
		getData();// 获取数据
	}

	/**
	 * viewpager list page
	 */
	private void viewPagerList() {
		// The header pager gets a single drawable, so it shows one page.
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.headbg3);
		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		ViewAdapter mAdapter = new ViewAdapter(this);
		mAdapter.change(list);
		mViewPager.setAdapter(mAdapter);
	}

	private void initSharePer() {
		// Stored in C.sp so other screens can read the same preferences file under C.name.
		C.sp = getSharedPreferences(C.name, Context.MODE_PRIVATE);
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		final String url = C.SERV_ADDR + C.URL_BOOK_INFO;
		final HttpUtils http = new HttpUtils();
		RequestParams rp = new RequestParams();
		// The query values are fixed, so a reload from the back button repeats exactly the same
		// request.
		rp.addQueryStringParameter("s", "1");
		rp.addQueryStringParameter("c", "100");
		rp.addQueryStringParameter("bkCat", "bk_category_02");
		// Sends what=0 to show the dialog before the request starts. Both onSuccess and onFailure
		// send what=1 to close it again.
		sendCast(this, 0, 0);
		http.send(HttpRequest.HttpMethod.GET, url, rp,
				new AjaxCallBack<String>(this) {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = "";
						try {
							// Encodes the result with the platform default charset and decodes it
							// as UTF-8. When the default is UTF-8, the text comes back unchanged.
							str = new String(responseInfo.result.getBytes(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						JXData(str);
						// Only the first two ints are read by sendCast, so this is what=1 with
						// data=0, which closes the dialog.
						sendCast(context, 1, 0, 0);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("result----->", msg);
						Toast.makeText(MainActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
						sendCast(context, 1, 0, 0);
					}
				});
	}

	/**
	 * 解析json数据
	 * 
	 * @param str
	 */
	private void JXData(String str) {
		listD.clear();
		// Expects a top-level object with a "datas" array. Each element is serialized back to text
		// and bound to a Details object.
		JSONArray jsonArray = JSON.parseObject(str).getJSONArray("datas");
		for (int i = 0; i < jsonArray.size(); i++) {
			Details details = JSON.parseObject(JSON.toJSONString(jsonArray
					.get(i)), Details.class);
			sort(details);
			listD.add(details);
		}
		// Item clicks index C.listD by grid position. This lines up with the grid because the
		// adapter receives the same list.
		C.listD = listD;
		initList();
	}

	/**
	 * 音频列表排序
	 * 
	 * @param details
	 */
	private void sort(Details details) {
		// Sorts the returned list in place by the natural order of Audios. A null list is skipped.
		List<Audios> sortA = details.getAudios();
		if (sortA != null) {
			Collections.sort(sortA);
		}
	}

	/**
	 * 控件
	 */
	private void initUI() {
		listView = (GridView) findViewById(R.id.listView);
		setting = (TextView) findViewById(R.id.setting);
		back = (TextView) findViewById(R.id.back);
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						SettingActivity.class));
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the whole list. JXData clears and refills it, then builds a fresh
				// adapter.
				getData();
			}
		});
	}

	/**
	 * 绑定数据
	 */
	private void initList() {
		listView.setAdapter(new MyAdapter(MainActivity.this, listD));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The toast appears only when an audio list exists and is empty. A null audio list
				// still opens AudioActivity.
				if (C.listD.get(position).getAudios() != null
						&& C.listD.get(position).getAudios().size() <= 0) {
					Toast.makeText(MainActivity.this, "没有相关音频",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(MainActivity.this,
							AudioActivity.class);
					it.putExtra("position", position);
					startActivity(it);
				}
			}
		});
	}

	/**
	 * 初始化加载
	 */
	public void initLoad() {
		// C.load is static, so the dialog bound to this activity replaces any earlier one.
		C.load = new Loading(this);
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(C.BroadName);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 广播接到通知
	 * 
	 * @param context
	 * @param params
	 *            ->0:开始 1：结束 2：进度
	 */
	public static void sendCast(Context context, int... params) {
		// params[0] becomes "what" and params[1] becomes "data". At least two values are needed,
		// and any extra values are ignored.
		Intent mIntent = new Intent(C.BroadName);
		mIntent.putExtra("what", params[0]);
		mIntent.putExtra("data", params[1]);
		context.sendBroadcast(mIntent);
	}

	/**
	 * 接收网络广播
	 */
	private void registerReceiver() {
		// Listens for connectivity changes for as long as the activity lives. onDestroy releases
		// it.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are released here, before super.onDestroy.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

}
