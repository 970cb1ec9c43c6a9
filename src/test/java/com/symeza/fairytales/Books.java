package com.symeza.fairytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.symeza.peiqitales.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/** Test helper: the book server stand-in and the main screen as a phone launches it. */
public class Books {

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts MainActivity against the stand-in server and waits until its grid is bound. */
	public static ActivityController<MainActivity> launch() throws Exception {
		BookServer.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		GridView grid = controller.get().findViewById(R.id.listView);
		until(() -> grid.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		return controller;
	}

	/** Builds the activity that from started last, as the host would, and checks its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the book's grid cell and opens the audio list it starts. */
	public static AudioActivity openBook(MainActivity main, int book) {
		GridView grid = main.findViewById(R.id.listView);
		grid.performItemClick(grid.getChildAt(book), book, book);
		return next(main, AudioActivity.class);
	}
}
