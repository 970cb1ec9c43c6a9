/*
 * Lists one book's audio tracks from C.listD and downloads a track inside the activity with
 * HttpUtils. Tapping a row opens PlayActivity with the book and track indices. Tapping a row's
 * button clears its listener and calls downLoad, whose callback updates that button and bar. Each
 * bound button is tagged with its file path, and the callbacks check that tag so a recycled row
 * showing another track is left alone. A failed download deletes the target file, so the row
 * offers the download again when it is next drawn.
 */
package com.symeza.fairytales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.symeza.fairytales.entity.Audios;
import com.symeza.fairytales.load.FwyCallBack;
import com.symeza.fairytales.load.FwyClicker;
import com.symeza.peiqitales.R;

import java.io.File;
import java.util.List;

@SuppressLint("InflateParams")
public class AudioActivity_bak extends Activity {

	ListView listView;
	TextView tv;
	TextView main;
	int position;
	String filePath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		getData();
		initUI();
		initPath();
		initList();
	}

	private void getData() {
		position = getIntent().getIntExtra("position", 0);
	}

	private void initUI() {
		tv = (TextView) this.findViewById(R.id.tv);
		listView = (ListView) this.findViewById(R.id.audio);
		tv.setText(C.listD.get(position).getBookName());
		main = (TextView) this.findViewById(R.id.setting);
		main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioActivity_bak.this.finish();
			}
		});

	}

	private void initPath() {
		String sdDir = Environment.getExternalStorageDirectory().getPath();
		filePath = sdDir + File.separator + "fairyTales" + File.separator;
	}

	private void initList() {
		listView.setAdapter(new SAdapter(this, C.listD.get(position)
				.getAudios()));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					toPlayAct(position);
			}

		});
	}

	private void toPlayAct(int pos) {
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("aposition", pos);
		startActivity(intent);
	}

	/**
	 * bt and pb are the row's views at click time; pos is the track index within the book at the
	 * field position.
	 */
	private void downLoad(Button bt,int pos,ProgressBar pb) {
		Audios audios = C.listD.get(position).getAudios().get(pos);
		String path=filePath+audios.getFileName();
		HttpUtils http = new HttpUtils();
		// The timeout is 5 * 1000 = 5000 milliseconds.
		http.configTimeout(5 * 1000);
		// The server is asked for the track by its file name as the id query parameter, and the
		// response is written to path.
		http.download(C.SERV_ADDR+C.URL_GET_IMAGE+"?id="+audios.getFileName(), path, true, false,
				new FwyCallBack<File>(bt,pb,path) {

					@Override
					public void onStart() {
						if (path.equals(bt.getTag()))
							bt.setText("下载中");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (path.equals(bt.getTag()))
							pb.setProgress(total > 0 ? (int) ((current * 100) / total) : 0);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (path.equals(bt.getTag()))
							bt.setText("已下载");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (path.equals(bt.getTag()))
							bt.setText("下载失败");
						// Removing the file makes isExits false, so the row shows the download
						// button again when redrawn.
						new File(path).delete();
						new File(path).deleteOnExit();
					}
				});
	}

	class SAdapter extends BaseAdapter {

		Context context;
		List<Audios> list;
		LayoutInflater mInflater;

		public SAdapter(Context context, List<Audios> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.auto_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.button = (Button) convertView
						.findViewById(R.id.downButton);
				holder.pbr = (ProgressBar) convertView
						.findViewById(R.id.progress_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String audioPath=filePath+list.get(position).getFileName();
			if (isExits(audioPath)) {
				holder.button.setText("已下载");
				holder.button.setBackgroundColor(0xFF69B642);
				holder.pbr.setProgress(100);
				// Clearing the listener stops a recycled button from keeping another row's
				// download handler.
				holder.button.setOnClickListener(null);
			} else {
				holder.button.setText("点击下载");
				holder.button.setBackgroundColor(Color.TRANSPARENT);
				holder.pbr.setProgress(0);
				// The clicker carries this row's bar and index, which onClick reads back as pb and
				// this.position.
				holder.button.setOnClickListener(new FwyClicker(holder.pbr,position) {
					@Override
					public void onClick(View v) {
						Button tmp = (Button) v;
						// The listener is removed before downloading so repeated taps cannot start
						// the same download twice.
						tmp.setOnClickListener(null);
						downLoad(tmp, this.position,pb);
					}
				});
			}
			holder.title.setText(list.get(position).getName());
			// The callbacks write to the button and bar only while they still show this file.
			holder.button.setTag(audioPath);
			return convertView;
		}
	}

	public static class ViewHolder {
		public TextView title;
		public Button button;
		public ProgressBar pbr;
	}
	
	/**
	 * True when anything exists at path; this is the only test of whether a track is downloaded.
	 */
	private boolean isExits(String path){
		File tmp=new File(path);
		return tmp.exists();
	}
	
}
