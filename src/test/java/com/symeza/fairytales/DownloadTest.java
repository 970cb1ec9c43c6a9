package com.symeza.fairytales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.fairytales.entity.PosNumber;
import com.symeza.fairytales.service.DownLoadService;
import com.symeza.peiqitales.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final String servAddr = C.SERV_ADDR;
	private File dir;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		C.listP.clear();
		dir = new File(Environment.getExternalStorageDirectory(), "fairyTales");
		main = Books.launch().get();
	}

	@After
	public void restore() {
		C.SERV_ADDR = servAddr;
	}

	private static View row(ListView list, int position) {
		return list.getChildAt(position);
	}

	private static Button button(View row) {
		return row.findViewById(R.id.downButton);
	}

	private static int progress(View row) {
		return ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress();
	}

	/** Taps a row's download button and starts the service it asked for, as the host would. */
	private static PosNumber download(AudioActivity audio, int position) {
		button(row(audio.findViewById(R.id.audio), position)).performClick();
		Intent intent = shadowOf(audio).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
		return C.listP.get(C.listP.size() - 1);
	}

	private static List<String> texts(Button button) {
		List<String> texts = new ArrayList<String>();
		button.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		return texts;
	}

	@Test
	public void aBookWithoutAudioToastsAndAnotherOpensItsAudioList() {
		GridView grid = main.findViewById(R.id.listView);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("没有相关音频", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("position", -1));
	}

	@Test
	public void audioListShowsEachRowByWhetherItsFileIsDownloaded() throws Exception {
		dir.mkdirs();
		new File(dir, "hood2.wav").createNewFile();
		AudioActivity audio = Books.openBook(main, 1);
		assertEquals("小红帽", ((TextView) audio.findViewById(R.id.tv)).getText().toString());
		ListView list = audio.findViewById(R.id.audio);
		assertEquals(3, list.getAdapter().getCount());

		View done = row(list, 1);
		assertEquals("第2集 大灰狼", ((TextView) done.findViewById(R.id.title)).getText().toString());
		assertEquals("已下载", button(done).getText().toString());
		assertEquals(0xFF69B642, ((ColorDrawable) button(done).getBackground()).getColor());
		assertEquals(100, progress(done));
		View other = row(list, 0);
		assertEquals("第1集 出门", ((TextView) other.findViewById(R.id.title)).getText().toString());
		assertEquals("点击下载", button(other).getText().toString());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) button(other).getBackground()).getColor());
		assertEquals(0, progress(other));

		View recycled = list.getAdapter().getView(1, other, list);
		button(recycled).performClick();
		assertNull(shadowOf(audio).getNextStartedService());
	}

	@Test
	public void downloadFetchesTheFileAndTheRowFollowsIt() throws Exception {
		AudioActivity audio = Books.openBook(main, 0);
		View row = row(audio.findViewById(R.id.audio), 1);
		List<String> texts = texts(button(row));
		PosNumber pn = download(audio, 1);
		Books.until(() -> "2".equals(pn.getStatus()));

		assertEquals(0, pn.getPosition());
		assertEquals(1, pn.getAposition());
		assertEquals(100, pn.getProgress());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/pig2.wav").toPath()),
				Files.readAllBytes(new File(dir, "pig2.wav").toPath()));
		assertEquals("下载中", texts.get(0));
		assertEquals("已下载", texts.get(texts.size() - 1));
		assertEquals(100, progress(row));

		// A sticky restart after the process died brings no intent.
		Robolectric.buildService(DownLoadService.class).create().get().onStartCommand(null, 0, 2);
		assertEquals(1, C.listP.size());
	}

	@Test
	public void aFailedDownloadShowsFailureAndRemovesThePartialFile() throws Exception {
		AudioActivity audio = Books.openBook(main, 0);
		View row = row(audio.findViewById(R.id.audio), 0);
		dir.mkdirs();
		File partial = new File(dir, "pig1.wav");
		Files.write(partial.toPath(), new byte[] {1, 2, 3});
		C.SERV_ADDR = "http://tales.example:8010/missing/";
		PosNumber pn = download(audio, 0);
		Books.until(() -> "3".equals(pn.getStatus()));

		assertEquals("下载失败", button(row).getText().toString());
		assertFalse(partial.exists());
	}

	@Test
	public void downloadListShowsEachEntryAndFollowsBroadcasts() {
		AudioActivity audio = Books.openBook(main, 1);
		PosNumber pn = download(audio, 2);
		Books.until(() -> "2".equals(pn.getStatus()));
		audio.findViewById(R.id.back).performClick();
		DownloadListActivity downloads = Books.next(audio, DownloadListActivity.class);
		ListView list = downloads.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("小红帽", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("第3集 猎人", ((TextView) row.findViewById(R.id.info)).getText().toString());
		assertEquals("已下载", button(row).getText().toString());
		assertEquals(100, progress(row));

		DownLoadService.sendCast(downloads, "hood3.wav", C.Doning, 40);
		Books.until(() -> progress(row) == 40);
		assertEquals("下载中...", button(row).getText().toString());
	}
}
