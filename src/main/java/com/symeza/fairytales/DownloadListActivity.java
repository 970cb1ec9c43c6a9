/*
 * Shows the download entries in C.listP and keeps their buttons and bars current from C.AudioBorad
 * broadcasts. Each entry names a book and track by index into C.listD, with a status and a
 * progress value. getView tags each row's button and bar with "button" or "pbr" plus the track's
 * file name, the same scheme AudioActivity uses, so one broadcast flag can reach either screen.
 * The receiver maps the what code to button text and, for progress updates, to the bar value. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.symeza.fairytales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.fairytales.broad.ConnectionChangeReceiver;
import com.symeza.fairytales.entity.Audios;
import com.symeza.fairytales.entity.Details;
import com.symeza.fairytales.entity.PosNumber;
import com.symeza.peiqitales.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends Activity {
	
	ListView  listView;
	/**
	 * Every button and bar returned by getView, with repeats for recycled rows; searched by
	 * current tag.
	 */
	List<Button>listButton=new ArrayList<Button>();
	List<ProgressBar>listPbr=new ArrayList<ProgressBar>();
	ConnectionChangeReceiver myReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_list);
		initUI();
		initList();
		registerBoradcastReceiver();
		registerReceiver();
	}
	private void initUI(){
		TextView tv= (TextView) this.findViewById(R.id.setting);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadListActivity.this.finish();
			}
		});
		listView = (ListView) this.findViewById(R.id.listView);
	}
	private void initList(){
		
		  // The adapter holds the C.listP list itself, so rows show its entries as they stand each
		  // time they are rebound.
		  listView.setAdapter(new SAdapter(this, C.listP));
	}
	
	 class SAdapter extends BaseAdapter {

			Context context;
			List<PosNumber> list;
			LayoutInflater mInflater;

			public SAdapter(Context context, List<PosNumber> list) {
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

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.down_list_item, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.button = (Button) convertView
							.findViewById(R.id.downButton);
					holder.pbr = (ProgressBar) convertView
							.findViewById(R.id.progress_bar);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// status must be non-null; "1", "2" and "3" match the numeric values of C.Doning,
				// C.Done and C.fail, and any other value sets no text, so a recycled button keeps
				// its old label.
				String status=list.get(position).getStatus();
				int porgress=list.get(position).getProgress();
				if(status.equals("2"))
					holder.button.setText("已下载");
				else if(status.equals("1"))
					holder.button.setText("下载中...");
				else if(status.equals("3"))
					holder.button.setText("下载失败");
				// The entry's position picks the book in C.listD and its aposition picks the
				// track, whose file name builds the tags; both indices must be valid.
				Details dt=C.listD.get(list.get(position).getPosition());
				Audios ad=dt.getAudios().get(list.get(position).getAposition());
				holder.button.setTag("button"+ad.getFileName());
				holder.pbr.setTag("pbr"+ad.getFileName());
				// Progress is restored from the stored entry on every bind; broadcasts then move
				// it further.
				holder.pbr.setProgress(porgress);
				holder.title.setText(dt.getBookName());
				holder.info.setText(ad.getName());
				listButton.add(holder.button);
				listPbr.add(holder.pbr);
				return convertView;
			}
		}
	 public static class ViewHolder {
			public TextView title;
			public TextView info;
			public Button button;
			public ProgressBar pbr;
		}
	
		/**
		 * Returns the first tracked button whose current tag equals flag, or null when no bound
		 * row shows that file.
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
	            // what defaults to 1, the C.Doning code, and data defaults to 0 when the extras
	            // are missing.
	            int what=intent.getIntExtra("what", 1);
	            int data=intent.getIntExtra("data", 0);
	            String flag=intent.getStringExtra("flag");
	            if(action.equals(C.AudioBorad)){
	            	if(what==C.begin){
	            		Button tmp=findButton("button"+flag);
	            		if(tmp!=null)
	            			tmp.setText("下载中...");
	            	}else if(what==C.Doning){
	            		Button tmp=findButton("button"+flag);
	            		ProgressBar pbr=findPbr("pbr"+flag);
	              		if(tmp!=null)
	            			tmp.setText("下载中...");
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
			// Releases both receivers registered in onCreate.
			this.unregisterReceiver(mBroadcastReceiver);
			unregisterReceiver(myReceiver);
			super.onDestroy();
		}
		
		/**
		 * A no-argument overload that calls Context.registerReceiver to listen for connectivity
		 * changes.
		 */
		private void registerReceiver() {
			// 注册网络状态改变的Receiver
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			myReceiver = new ConnectionChangeReceiver();
			registerReceiver(myReceiver, filter);
		}
}
