package com.symeza.fairytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.symeza.peiqitales.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final String servAddr = C.SERV_ADDR;

	@After
	public void restore() {
		C.SERV_ADDR = servAddr;
	}

	private static String cell(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
	}

	@Test
	public void launchShowsBannerAndTheCategorysBooksWithSortedAudios() throws Exception {
		MainActivity main = Books.launch().get();
		ViewPager pager = main.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		ImageView banner = (ImageView) pager.getChildAt(0);
		assertEquals(R.drawable.headbg3, shadowOf(banner.getDrawable()).getCreatedFromResId());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertFalse(dialog.isShowing());

		GridView grid = main.findViewById(R.id.listView);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("三只小猪", cell(grid, 0));
		assertEquals("小红帽", cell(grid, 1));
		assertEquals("睡美人", cell(grid, 2));
		assertEquals("第1集 离开家", C.listD.get(0).getAudios().get(0).getName());
		assertEquals("pig1.wav", C.listD.get(0).getAudios().get(0).getFileName());
		assertEquals("hood3.wav", C.listD.get(1).getAudios().get(2).getFileName());
	}

	@Test
	public void refreshReplacesTheGridWithTheNewAnswer() throws Exception {
		MainActivity main = Books.launch().get();
		GridView grid = main.findViewById(R.id.listView);
		ListAdapter before = grid.getAdapter();
		C.listD.get(0).setBookName("old");

		main.findViewById(R.id.back).performClick();
		Books.until(() -> grid.getAdapter() != before && !ShadowDialog.getLatestDialog().isShowing());

		assertNotSame(before, grid.getAdapter());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("三只小猪", cell(grid, 0));
	}

	@Test
	public void anErrorStatusToastsAndClosesTheDialog() throws Exception {
		BookServer.start();
		C.SERV_ADDR = "http://tales.example:8010/missing/";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Books.until(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(((GridView) main.findViewById(R.id.listView)).getAdapter());
	}
}
