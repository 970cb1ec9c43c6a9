/*
 * Fetches the same story list as MainActivity and shows it in a ListView, following the same
 * show-dialog, request, parse, bind and close-dialog path through broadcasts to C.load. It has no
 * header pager, shared preferences, connectivity receiver, bkCat parameter or audio sorting, and
 * the back view gets no click handler. initLoad must run before getData, because the first
 * broadcast shows C.load. Tapping an item opens AudioActivity with its position unless that
 * entry's audio list is empty.
 */
package com.symeza.fairytales;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.symeza.fairytales.entity.Details;
import com.symeza.fairytales.load.AjaxCallBack;
import com.symeza.fairytales.load.Loading;
import com.symeza.peiqitales.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity_bak extends Activity {
	ListView listView;
	List<Details> list = new ArrayList<Details>();
	TextView setting;
	TextView back;
	/**
	 * Parsed entries; the same list object is published as C.listD, so the click handler and the
	 * adapter see the same order.
	 */
	List<Details> listD = new ArrayList<Details>();

	/**
	 * what 0 shows the dialog, 2 applies the "data" progress, and 1 or any other value closes it.
	 * A missing "what" defaults to 1.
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
		// The order matters: C.load must exist before getData broadcasts what=0, and listView must
		// be found before JXData binds to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initUI();
		initLoad();
		registerBoradcastReceiver();
		getData();// 获取数据
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		final String url = C.SERV_ADDR + C.URL_BOOK_INFO;
		final HttpUtils http = new HttpUtils();
		RequestParams rp = new RequestParams();
		// Only these two fixed query parameters are sent; no category filter is added.
		rp.addQueryStringParameter("s", "1");
		rp.addQueryStringParameter("c", "100");
		// Shows the dialog before sending. Both onSuccess and onFailure later send what=1 to close
		// it.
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
							// Encodes with the default charset and decodes as UTF-8; on a UTF-8
							// device this leaves the text unchanged.
							str = new String(responseInfo.result.getBytes(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						JXData(str);
						// sendCast reads only the first two ints, so this closes the dialog.
						sendCast(context, 1, 0, 0);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("result----->", msg);
						Toast.makeText(MainActivity_bak.this, "获取数据失败",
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
		// Reads the "datas" array from the top-level object. Each element is serialized and bound
		// to Details, and audio lists keep server order.
		JSONArray jsonArray = JSON.parseObject(str).getJSONArray("datas");
		for (int i = 0; i < jsonArray.size(); i++) {
			Details details = JSON.parseObject(JSON.toJSONString(jsonArray
					.get(i)), Details.class);
			listD.add(details);
		}
		// C.listD and listD are the same object, so later clears of listD also clear C.listD.
		C.listD = listD;
		initList();
	}

	/**
	 * 控件
	 */
	private void initUI() {
		listView = (ListView) findViewById(R.id.listView);
		setting = (TextView) findViewById(R.id.setting);
		// back is looked up but given no listener, so the list loads only once, from onCreate.
		back = (TextView) findViewById(R.id.back);
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity_bak.this,
						SettingActivity.class));
			}
		});
	}

	/**
	 * 绑定数据
	 */
	private void initList() {
		listView.setAdapter(new MyAdapter(MainActivity_bak.this, listD));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty audio list shows a toast. A null one falls through and still starts
				// AudioActivity.
				if (C.listD.get(position).getAudios() != null
						&& C.listD.get(position).getAudios().size() <= 0) {
					Toast.makeText(MainActivity_bak.this, "没有相关音频",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(MainActivity_bak.this,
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
		// Replaces the static dialog with one bound to this activity.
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

	@Override
	protected void onDestroy() {
		// Only one receiver is registered here, so only one is released.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 广播接到通知
	 * 
	 * @param context
	 * @param params
	 *            ->0:开始 1：结束 2：进度
	 */
	public static void sendCast(Context context, int... params) {
		// Needs at least two ints: the first becomes "what" and the second "data"; any others are
		// dropped.
		Intent mIntent = new Intent(C.BroadName);
		mIntent.putExtra("what", params[0]);
		mIntent.putExtra("data", params[1]);
		context.sendBroadcast(mIntent);
	}

}
