package com.symeza.fairytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.symeza.fairytales.service.MusicService;
import com.symeza.peiqitales.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MainActivity main;

	@Before
	public void launch() throws Exception {
		main = Books.launch().get();
	}

	private SettingActivity settings() {
		main.findViewById(R.id.setting).performClick();
		return Books.next(main, SettingActivity.class);
	}

	@Test
	public void settingsCloseOpenAboutAndDownloadsAndCleanTheCache() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.cleanCache).performClick();
		assertEquals("0个缓存数据已被清理", ShadowToast.getTextOfLatestToast());
		File dir = new File(Environment.getExternalStorageDirectory(), "fairyTales");
		dir.mkdirs();
		new File(dir, "pig1.wav").createNewFile();
		new File(dir, "pig2.wav").createNewFile();
		settings.findViewById(R.id.cleanCache).performClick();
		assertEquals("2个缓存数据已被清理", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dir.list().length);

		settings.findViewById(R.id.about).performClick();
		Books.next(settings, AboutAcitvity.class);
		settings.findViewById(R.id.downloading).performClick();
		Books.next(settings, DownloadListActivity.class);
		settings.findViewById(R.id.setting).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutShowsItsLayoutAndLeavesNoReceiverBehind() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.about).performClick();
		ActivityController<AboutAcitvity> about = Robolectric.buildActivity(AboutAcitvity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		TextView text = (TextView) shadowOf(about.get()).getContentView();
		assertEquals(main.getString(R.string.about_text), text.getText().toString());

		about.pause().stop().destroy();
		shadowOf(main.getApplication()).getRegisteredReceivers()
				.forEach(wrapper -> assertFalse(wrapper.getBroadcastReceiver() == about.get().myReceiver));
	}

	@Test
	public void networkNoticesToastOncePerChangeOfState() {
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		String[] expected = {"网络不可用,请检查", "正在使用wifi浏览", "正在使用数据流量", "正在使用wifi浏览"};
		// The last state is a device without a mobile radio, which has no mobile network info.
		Boolean[][] states = {{false, false}, {true, true}, {false, true}, {true, null}};
		for (int i = 0; i < states.length; i++) {
			shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, states[i][0]));
			shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, states[i][1]));
			int shown = ShadowToast.shownToastCount();
			for (int twice = 0; twice < 2; twice++) {
				main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
		}
	}

	private static NetworkInfo info(int type, Boolean connected) {
		return connected == null ? null : ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void musicServiceIsDeclaredAndBindsToItself() throws Exception {
		main.getPackageManager().getServiceInfo(new ComponentName(main, MusicService.class), 0);
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		MusicService.ServiceBinder binder = (MusicService.ServiceBinder) service.onBind(new Intent(main, MusicService.class));
		assertSame(service, binder.getService());
	}
}
