/*
 * Lists the audio tracks of one book from C.listD, opens a tapped track in PlayActivity, and
 * starts a track's download in DownLoadService when its row button is tapped. The book index
 * arrives in the "position" extra. Each row's button and progress bar are tagged with "button" or
 * "pbr" plus the track's file name. mBroadcastReceiver rebuilds those tags from the "flag" extra
 * of C.AudioBorad broadcasts and finds the views with findButton and findPbr. Both receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.symeza.fairytales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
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

import com.symeza.fairytales.broad.ConnectionChangeReceiver;
import com.symeza.fairytales.entity.Audios;
import com.symeza.fairytales.load.FwyClickerS;
import com.symeza.fairytales.service.DownLoadService;
import com.symeza.peiqitales.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AudioActivity extends Activity {

	ListView listView;
	TextView main, tv;
	/**
	 * Index of the book in C.listD, read once from the launching intent; it is 0 when the extra is
	 * absent.
	 */
	int position;
	ConnectionChangeReceiver myReceiver;
	/**
	 * Download folder on external storage ending in a separator, so a track's file path is
	 * filePath plus its file name.
	 */
	String filePath="";
	/**
	 * Every button and bar handed out by getView, with repeats when rows are recycled; lookups
	 * match only on each view's current tag.
	 */
	List<Button>listButton=new ArrayList<Button>();
	List<ProgressBar>listPbr=new ArrayList<ProgressBar>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		getData();
		initUI();
		// initPath runs before the list is filled because getView checks for downloaded files
		// under filePath.
		initPath();
		initList();
		registerBoradcastReceiver();
		registerReceiver();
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
				AudioActivity.this.finish();
			}
		});
		TextView back = (TextView) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AudioActivity.this,
						DownloadListActivity.class);
				AudioActivity.this.startActivity(intent);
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
				// Here position is the tapped row and becomes the track index; toPlayAct takes the
				// book index from the field.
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
			// A row counts as downloaded when a file already exists at filePath plus its file
			// name, e.g. a track named a.mp3 maps to fairyTales/a.mp3 on external storage.
			String audioPath=filePath+list.get(position).getFileName();
			if (isExits(audioPath)) {
				holder.button.setText("已下载");
				holder.button.setBackgroundColor(0xFF69B642);
				holder.pbr.setProgress(100);
				// A recycled button may still hold another row's download listener.
				holder.button.setOnClickListener(null);
			} else {
				holder.button.setText("点击下载");
				holder.button.setBackgroundColor(Color.TRANSPARENT);
				holder.pbr.setProgress(0);
				// The listener is built with the book index and this row's index, which onClick
				// reads back as this.position and this.aposition.
				holder.button.setOnClickListener(new FwyClickerS(AudioActivity.this.position,position) {
					@Override
					public void onClick(View v) {
						Button tmp = (Button) v;
						// Removing the listener first keeps a second tap from starting another
						// download of the same track.
						tmp.setOnClickListener(null);
						Intent it=new Intent(AudioActivity.this,DownLoadService.class);
						it.putExtra("position", this.position);
						it.putExtra("aposition", this.aposition);
						// The file name goes out as flag; the receiver below matches incoming flag
						// values against the same file names.
						it.putExtra("flag", list.get(this.aposition).getFileName());
						AudioActivity.this.startService(it);
					}
				});
			}
			// Tags are rewritten on every bind so a recycled view is found under the file it now
			// shows, not the one it showed before.
			holder.button.setTag("button"+list.get(position).getFileName());
			holder.pbr.setTag("pbr"+list.get(position).getFileName());
			holder.title.setText(list.get(position).getName());
			listButton.add(holder.button);
			listPbr.add(holder.pbr);
			return convertView;
		}
	}

	public static class ViewHolder {
		public TextView title;
		public Button button;
		public ProgressBar pbr;
	}
	
	private boolean isExits(String path){
		File tmp=new File(path);
		return tmp.exists();
	}
	/**
	 * Returns the first tracked button whose tag equals flag, or null when no bound row shows that
	 * file.
	 */
	public Button findButton(String flag) {
		for (Button pg : listButton) {
				if(pg.getTag().toString().equals(flag)){
					return pg;
				}
		}
		return null;
	}
	public ProgressBar findPbr(String flag) {
		for (ProgressBar pg : listPbr) {
				if(pg.getTag().equals(flag)){
					return pg;
				}
		}
		return null;
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing what defaults to 1, the value of C.Doning, and a missing data defaults to
            // 0.
            int what=intent.getIntExtra("what", 1);
            int data=intent.getIntExtra("data", 0);
            String flag=intent.getStringExtra("flag");
            if(action.equals(C.AudioBorad)){
            	if(what==C.begin){
            		// flag is the bare file name; prefixing "button" or "pbr" rebuilds the tags
            		// set in getView.
            		Button tmp=findButton("button"+flag);
            		if(tmp!=null)
            			tmp.setText("下载中");
            	}else if(what==C.Doning){
            		Button tmp=findButton("button"+flag);
            		// Only progress updates move the bar, setting it straight to data; getView
            		// uses 100 for a file already on disk.
            		ProgressBar pbr=findPbr("pbr"+flag);
              		if(tmp!=null)
            			tmp.setText("下载中");
              		if(pbr!=null)
              			pbr .setProgress(data);
            	}else if(what==C.Done){
            		Button tmp=findButton("button"+flag);
            		if(tmp!=null)
            			tmp.setText("已下载");
            	}else if(what==C.fail){
            		Button tmp=findButton("button"+flag);
            		if(tmp!=null)
            			tmp.setText("下载失败");
            	}
            }
		}
	};
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(C.AudioBorad);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	@Override
	protected void onDestroy() {
		// Releases both receivers registered in onCreate; unregistering a receiver that was never
		// registered would throw.
		this.unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	/**
	 * Takes no arguments, so it does not clash with Context.registerReceiver(receiver, filter),
	 * which it calls to listen for connectivity changes.
	 */
	private void registerReceiver() {
		// 注册网络状态改变的Receiver
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	
}
