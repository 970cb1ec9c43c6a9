/*
 * Plays one audio item from a book's list, either from a file in the external-storage fairyTales
 * folder or streamed from C.Mp3_ADDR, and shows a spinning disc, a volume bar, a progress bar and
 * elapsed and total times. onCreate reads the book and item indices, binds views, builds the local
 * path and posts playMusic. playMusic picks initMedia for a local file or download for a stream;
 * each builds a fresh MediaPlayer with the saved loop setting and starts a MusicThread. While
 * autoChange is true, that thread sends a message each second, and MusicHandler moves the progress
 * bar and the elapsed time on the UI thread. The previous and next buttons wrap aposition, rebuild
 * the path, release the old player and start playback again.
 */
package com.symeza.fairytales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.fairytales.broad.ConnectionChangeReceiver;
import com.symeza.fairytales.entity.Audios;
import com.symeza.peiqitales.R;

import java.io.File;
import java.util.List;

public class PlayActivity extends Activity {

	ImageView centerCircle;//中央转盘
	//seekbar，在监听seekbar的时候也需要
	SeekBar volBar;// 改变音量的SeekBar
	SeekBar seekBar;
	TextView maxTime;
	TextView currentTime;

	Thread thread;
	TextView tv;
	ImageView playImg, downloadImg, circleImg,aboveImg, nextImg;

	List<Audios> listA;
	Audios audios;
	MediaPlayer player;
	AudioManager mAudioManager;// Android中的音量管理器。
	int max;// 当前设备多媒体的最大音量
	/**
	 * Shared by MusicThread, which loops while it is true, and MusicHandler, which resets the bar
	 * once it is false; it is set when a track starts and cleared on completion or in onDestroy.
	 */
	boolean autoChange = true;

	/**
	 * Created during field initialisation on the main thread, so its messages and posted runnables
	 * run on the UI thread.
	 */
	MusicHandler musicHandler = new MusicHandler();
	String filePath, file;
	/**
	 * position indexes the book in C.listD and aposition the audio within that book; both come
	 * from the launching intent.
	 */
	int position,aposition;

	ConnectionChangeReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		getData();
		initUI();
		initRotate();
		initVol();
		initPath();
		registerReceiver();
		// Playback starts 200 ms after setup. By then initPath has set file and initUI has bound
		// downloadImg, and playMusic needs both. onDestroy cancels it if the screen is left first.
		musicHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playMusic();
			}
		}, 200);
	}

	private void getData() {
		Intent intent = getIntent(); 
		position = intent.getIntExtra("position", 0);
		aposition = intent.getIntExtra("aposition", 0);
		listA = C.listD.get(position).getAudios();
		audios = C.listD.get(position).getAudios().get(aposition);
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		seekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
		volBar = (SeekBar) findViewById(R.id.seekBar);
		maxTime = (TextView)findViewById(R.id.maxTime);
		currentTime = (TextView)findViewById(R.id.currentTime);
		//***************题目*********************
		tv= (TextView) findViewById(R.id.tv);
		TextView setting= (TextView) findViewById(R.id.setting);
		setting.setText(C.listD.get(position).getBookName());
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayActivity.this.finish();
			}
		});
		tv.setText(C.listD.get(position).getAudios().get(aposition).getName());
		//***************中央转盘*****************
		centerCircle = (ImageView) findViewById(R.id.center_circle);
		playImg = (ImageView) findViewById(R.id.play);
		playImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// player is only assigned once the delayed playMusic has run; the current playing
				// state decides whether this tap pauses or resumes.
				if (player.isPlaying()) {
					((ImageView) v).setImageResource(R.drawable.pause);
					pause();
				} else {
					((ImageView) v).setImageResource(R.drawable.play);
					play();
				}
			}
		});
		//*********************底部按钮**********************
		downloadImg = (ImageView) findViewById(R.id.download);
		circleImg = (ImageView) findViewById(R.id.circle);
		// A stored "circle" of 0 means the track loops, and any other value means it plays once;
		// the icon is set to match at startup.
		if(C.sp.getInt("circle", 0)!=0){
			circleImg.setImageResource(R.drawable.circleclose);
		}
		circleImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored setting and applies it to the current player at once; later
				// players read it again in download or initMedia.
				if(C.sp.getInt("circle", 0)!=0){
					circleImg.setImageResource(R.drawable.circleopen);
					C.sp.edit().putInt("circle", 0).commit();
					player.setLooping(true);
				}else{
					circleImg.setImageResource(R.drawable.circleclose);
					C.sp.edit().putInt("circle", 1).commit();
					player.setLooping(false);
				}
			}
		});
		aboveImg = (ImageView) findViewById(R.id.above);
		aboveImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding the size keeps the operand non-negative before the modulo, so with 5
				// items, 0 wraps to 4.
				aposition = (aposition - 1 + listA.size()) % listA.size();
				audios = C.listD.get(position).getAudios().get(aposition);
				tv.setText(audios.getName());
				// initPath must follow the audios update so file names the new item, and the old
				// player is released before playMusic replaces the field.
				initPath();
				stopMPlay();
				playMusic();
			}
		});
		nextImg = (ImageView) findViewById(R.id.next);
		nextImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps forward: with 5 items, 4 becomes 0.
				aposition = (aposition + 1) % listA.size();
				audios = C.listD.get(position).getAudios().get(aposition);
				tv.setText(audios.getName());
				initPath();
				stopMPlay();
				playMusic();
			}
		});
	}

	private void initRotate( ) {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		centerCircle.startAnimation(operatingAnim);
	}
	/**
	 * 初始化调节音量的seekbar
	 */
	private void initVol() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Maps the stream volume to a 0..100 scale with integer division, e.g. 7 of 15 gives 46.
		volBar.setProgress(current * 100 / max);

		volBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps back and truncates: progress 46 with max 15 gives 6.9, so volume 6.
				int tmpVol = (int) (1.0 * seekBar.getProgress() * 1.0 / 100 * max);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,tmpVol, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// fromUser is not checked, so every progress change, dragged or set in code, sets
				// the stream volume.
				int tmpVol = (int) (1.0 * seekBar.getProgress() * 1.0 / 100 * max);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,tmpVol, 0);
			}
		});
	}

	/**
	 * 播放相关
	 */
	private void initPath() {
		String sdDir = Environment.getExternalStorageDirectory().getPath(); 
		filePath =sdDir + File.separator+"fairyTales"+ File.separator;
		file = filePath + audios.getFileName();
	}
	private void playMusic() {
		File music = new File(file);
		if (music.exists()) {
			initMedia();
			downloadImg.setImageResource(R.drawable.downloadok);
		} else {
			downloadImg.setImageResource(R.drawable.download);
			// 本地不存在时在线播放
			download(C.Mp3_ADDR + audios.getFileName());
		}
	}
	/**
	 * Streams url with MediaPlayer; nothing here writes to disk, and the download icon only
	 * follows the buffering percentage.
	 */
	private void download(String url) {
		player = new MediaPlayer();
		if(C.sp.getInt("circle", 0)!=0){
			player.setLooping(false);
		}else{
			player.setLooping(true);
		}
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The buffered percentage becomes the secondary progress, with the bar treated as
				// 0..100.
				seekBar.setSecondaryProgress(percent);
				if (percent >= 100) {
					downloadImg.setImageResource(R.drawable.downloadok);
				} else {
					downloadImg.setImageResource(R.drawable.downloading);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing the flag ends the MusicThread loop, and the next handler message sets
				// the bar back to 0; a looping player does not report completion.
				autoChange=false;
			}
		});
		// The stream is prepared in the background, and playback starts once it is prepared.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				autoChange = true;
				mp.start();
				setPlayInfo(mp.getDuration());
				// Reuses a progress thread that is still alive, so only one polls at a time.
				if (thread == null || !thread.isAlive()) {
					thread = new Thread(new MusicThread());
					thread.start();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(PlayActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
				// Returning false makes MediaPlayer also call the completion listener, which
				// clears autoChange.
				return false;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
		}

	}
	private void initMedia() {
		// A local file is prepared synchronously on the UI thread, so playback starts inside this
		// method.
		player = new MediaPlayer();
		if(C.sp.getInt("circle", 0)!=0){
			player.setLooping(false);
		}else{
			player.setLooping(true);
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				autoChange=false;
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				autoChange = true;
			}
		});
		try {
			player.setDataSource(file);
			player.prepare();
			player.start();
			// onPrepared comes later through the looper, so the flag is set here for the thread below.
			autoChange = true;
			setPlayInfo(player.getDuration());
			if (thread == null || !thread.isAlive()) {
				thread = new Thread(new MusicThread());
				thread.start();
			}
		} catch (Exception e) {
			// Any failure in setDataSource, prepare or start is logged with its message and
			// reported in a toast.
			Log.i("MusicService", String.valueOf(e.getMessage()));
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}
	private void pause() {
		player.pause();
	}
	private void play() {
		player.start();
	}

	/**
	 * 设置音乐界面的相关信息
	 */
	private void setPlayInfo(int max) {
		// Milliseconds to mm:ss, e.g. 125000 gives 125 s, 2 min 5 s, "02:05"; 100 minutes or more
		// prints three minute digits.
		int i = max / 1000;// 转换为秒，然后根据分钟，秒两个字段进行显示
		int fen = i / 60;
		int miao = i % 60;
		String time = "";
		time = "" + (fen < 10 ? ("0" + fen) : fen) + ":"
				+ (miao < 10 ? "0" + miao : miao);
		maxTime.setText(time);
	}
	/**
	 * Same mm:ss formatting as setPlayInfo, applied to the elapsed position.
	 */
	private void setPlayCurInfo(int current) {
		int i = current / 1000;// 转换为秒，然后根据分钟，秒两个字段进行显示
		int fen = i / 60;
		int miao = i % 60;
		String time = "";
		time = "" + (fen < 10 ? ("0" + fen) : fen) + ":"
				+ (miao < 10 ? "0" + miao : miao);
		currentTime.setText(time);
	}
	/**
	 * 界面销毁相关
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(myReceiver);
		autoChange = false;
		// Drops queued progress messages and the delayed playMusic runnable if it has not run yet.
		musicHandler.removeCallbacksAndMessages(null);
		// player is still null if the screen closes before the delayed playMusic ran.
		if (player != null) {
			stopMPlay();
		}
		super.onDestroy();
	}
	private void stopMPlay() {
		// After release the field still holds the released instance until playMusic assigns a new
		// one.
		player.stop();
		player.release();
	}
	private void registerReceiver() {
		// 注册网络监听广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}
	/****************************** seekBar监听相关 **********************/
	@SuppressLint("HandlerLeak")
	class MusicHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (autoChange) {
				try {
					// Scales the position to the bar, e.g. 30000 ms of 120000 ms with a bar max of
					// 100 gives 25; any exception thrown while reading the player is printed and
					// skipped.
					int position = player.getCurrentPosition();
					int mMax = player.getDuration();
					int sMax = seekBar.getMax();
					seekBar.setProgress(position * sMax / mMax);
					setPlayCurInfo(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				seekBar.setProgress(0);
			}
		}
	}
	class MusicThread implements Runnable {
		@Override
		public void run() {
			// Polls once a second until autoChange is false; the next prepared track starts a new
			// thread.
			while (autoChange) {
				try {
					musicHandler.sendMessage(new Message());
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
