package com.symeza.fairytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symeza.peiqitales.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private File dir;
	private AudioActivity audio;
	private ActivityController<PlayActivity> controller;

	/** The host's part: every data source plays for 125 s. */
	@Before
	public void openBook() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(125000, 0));
		dir = new File(Environment.getExternalStorageDirectory(), "fairyTales");
		audio = Books.openBook(Books.launch().get(), 1);
	}

	/** Taps the audio row and returns a controller for the player screen it starts. */
	private ActivityController<PlayActivity> tap(int row) {
		ListView list = audio.findViewById(R.id.audio);
		list.performItemClick(list.getChildAt(row), row, row);
		return controller = Robolectric.buildActivity(PlayActivity.class, shadowOf(audio).getNextStartedActivity());
	}

	/** Opens the row's player screen and lets the player start, 200 ms later. */
	private PlayActivity play(int row) {
		tap(row).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return controller.get();
	}

	private static String text(PlayActivity play, int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	private static int image(PlayActivity play, int id) {
		return shadowOf(((ImageView) play.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsTheDownloadedFileAndFollowsItsPosition() throws Exception {
		dir.mkdirs();
		new File(dir, "hood2.wav").createNewFile();
		PlayActivity play = play(1);

		assertEquals("小红帽", text(play, R.id.setting));
		assertEquals("第2集 大灰狼", text(play, R.id.tv));
		assertEquals(DataSource.toDataSource(dir.getPath() + "/hood2.wav"), shadowOf(play.player).getDataSource());
		assertTrue(play.player.isPlaying());
		assertEquals(R.drawable.downloadok, image(play, R.id.download));
		assertEquals("02:05", text(play, R.id.maxTime));
		assertTrue(play.centerCircle.getAnimation() instanceof RotateAnimation);

		followsPosition(play);
	}

	/** After 30 s more, the current time and seek bar show the player's position. */
	private static void followsPosition(PlayActivity play) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		int position = play.player.getCurrentPosition();
		assertTrue(position >= 30000);
		String time = String.format("%02d:%02d", position / 60000, position / 1000 % 60);
		Books.until(() -> text(play, R.id.currentTime).equals(time));
		assertEquals(position * 100 / 125000, ((SeekBar) play.findViewById(R.id.mediaSeekBar)).getProgress());
	}

	@Test
	public void aTrackChosenAfterTheLastOneEndedFollowsItsPosition() throws Exception {
		dir.mkdirs();
		new File(dir, "hood1.wav").createNewFile();
		new File(dir, "hood2.wav").createNewFile();
		C.sp.edit().putInt("circle", 1).commit();
		PlayActivity play = play(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
		play.thread.join();
		play.findViewById(R.id.next).performClick();
		assertEquals(DataSource.toDataSource(dir.getPath() + "/hood2.wav"), shadowOf(play.player).getDataSource());
		followsPosition(play);
	}

	@Test
	public void streamsAnAudioThatIsNotDownloadedWhileTheScreenStaysFree() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(125000, 60000));
		PlayActivity play = play(0);
		assertEquals(DataSource.toDataSource(C.Mp3_ADDR + "hood1.wav"), shadowOf(play.player).getDataSource());
		assertEquals(R.drawable.download, image(play, R.id.download));
		assertFalse(play.player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(play.player.isPlaying());
		assertEquals("02:05", text(play, R.id.maxTime));
	}

	@Test
	public void aStreamThatFailsSaysSo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo info = new MediaInfo(125000, 0);
			info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
			return info;
		});
		play(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforePlaybackStartsNeitherCrashesNorPlaysLater() {
		PlayActivity play = tap(0).create().start().resume().pause().stop().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(play.player);
	}

	@Test
	public void playPauseTogglesAndPreviousNextWrapAround() {
		PlayActivity play = play(0);
		play.findViewById(R.id.play).performClick();
		assertFalse(play.player.isPlaying());
		assertEquals(R.drawable.pause, image(play, R.id.play));
		play.findViewById(R.id.play).performClick();
		assertTrue(play.player.isPlaying());
		assertEquals(R.drawable.play, image(play, R.id.play));

		play.findViewById(R.id.above).performClick();
		assertEquals("第3集 猎人", text(play, R.id.tv));
		assertEquals(DataSource.toDataSource(C.Mp3_ADDR + "hood3.wav"), shadowOf(play.player).getDataSource());
		play.findViewById(R.id.next).performClick();
		play.findViewById(R.id.next).performClick();
		assertEquals("第2集 大灰狼", text(play, R.id.tv));
		play.findViewById(R.id.next).performClick();
		assertEquals("第3集 猎人", text(play, R.id.tv));
		play.findViewById(R.id.next).performClick();
		assertEquals("第1集 出门", text(play, R.id.tv));
	}

	@Test
	public void loopButtonTogglesLoopingAndANewPlayerKeepsIt() {
		PlayActivity play = play(0);
		assertTrue(play.player.isLooping());
		play.findViewById(R.id.circle).performClick();
		assertFalse(play.player.isLooping());
		assertEquals(1, C.sp.getInt("circle", 0));
		assertEquals(R.drawable.circleclose, image(play, R.id.circle));

		PlayActivity again = play(0);
		assertFalse(again.player.isLooping());
		assertEquals(R.drawable.circleclose, image(again, R.id.circle));
		again.findViewById(R.id.circle).performClick();
		assertTrue(again.player.isLooping());
		assertEquals(0, C.sp.getInt("circle", 1));
	}

	@Test
	public void volumeBarSetsTheMusicStreamAndLeavingReleasesThePlayer() {
		PlayActivity play = play(0);
		AudioManager audioManager = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		((SeekBar) play.findViewById(R.id.seekBar)).setProgress(50);
		assertEquals((int) (0.5 * max), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(play.player).getState());
	}
}
