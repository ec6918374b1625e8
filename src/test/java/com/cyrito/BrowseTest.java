/*
 * Robolectric tests that register the pad and then drive the desktop: the category bar and its
 * arrows, the three display modes, paging, the one-dish page and opening a dish's detail. Each
 * test starts from register(), inherited from ServerTest, then taps through Pad and checks texts,
 * visibility and adapter contents. idleFor gives scrolls and page changes time to finish.
 */
package com.cyrito;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamemex.helper.DBFactory;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 4 and 5: browse the menu on the desktop and see a dish, after registration. */
public class BrowseTest extends ServerTest {

	/**
	 * Reads the adapter item at position of the AdapterView with this id as a map and returns its
	 * name; null items, which pad out a grid, give null.
	 */
	private static String cellName(View page, int id, int position) {
		Object item = ((AdapterView<?>) page.findViewById(id)).getAdapter().getItem(position);
		return item == null ? null : (String) ((HashMap<?, ?>) item).get("name");
	}

	@Test
	public void categoryBarFiltersThePagesAndMarksTheChoice() throws Exception {
		DesktopActivity desktop = register();
		HorizontialListView bar = desktop.findViewById(R.id.toplist);
		String[] titles = {"所有分类", "凉菜", "热菜", "海鲜", "汤羹", "主食", "甜品", "酒水"};
		// There is one bar child per category because the bar builds every adapter row at layout.
		assertEquals(titles.length, bar.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], Pad.text(bar.getChildAt(i), R.id.txtvTitle));
		}

		// Pad.touch sends a real down and up through the bar, so its tap detector picks the child.
		Pad.touch(bar, bar.getChildAt(2));
		assertEquals("102", DesktopActivity.titleIndex);
		assertEquals("1", Pad.text(desktop.getWindow().getDecorView(), R.id.txtvLength));
		assertEquals("宫保鸡丁", cellName(Pad.page(), R.id.gridView, 0));
		// A position past the filtered dishes reads null.
		assertNull(cellName(Pad.page(), R.id.gridView, 8));
		// Only the chosen title shows imgTitle2.
		assertEquals(View.VISIBLE, bar.getChildAt(2).findViewById(R.id.imgTitle2).getVisibility());
		assertEquals(View.GONE, bar.getChildAt(0).findViewById(R.id.imgTitle2).getVisibility());

		Pad.touch(bar, bar.getChildAt(0));
		assertEquals("3", Pad.text(desktop.getWindow().getDecorView(), R.id.txtvLength));
		assertEquals("拍黄瓜", cellName(Pad.page(), R.id.gridView, 0));
	}

	@Test
	public void topArrowsScrollTheBarOneTitleAtATimeWhenThereIsRoom() throws Exception {
		DesktopActivity desktop = register();
		HorizontialListView bar = desktop.findViewById(R.id.toplist);
		View root = desktop.getWindow().getDecorView();
		Pad.tap(root, R.id.imgTopLeft);
		// 500 ms covers the 300 ms scroll animation that the bar drives in 16 ms steps.
		Pad.idleFor(500);
		assertEquals(313, bar.getScroller().getCurrX());
		assertEquals(-313, bar.getChildAt(0).getLeft());
		// scrollTo leaves the bar between title steps; from 400 the left arrow is expected to
		// reach 626 and the right arrow 313.
		bar.scrollTo(400);
		Pad.idleFor(500);
		Pad.tap(root, R.id.imgTopLeft);
		Pad.idleFor(500);
		assertEquals(626, bar.getScroller().getCurrX());
		bar.scrollTo(400);
		Pad.idleFor(500);
		Pad.tap(root, R.id.imgTopRight);
		Pad.idleFor(500);
		assertEquals(313, bar.getScroller().getCurrX());
		Pad.tap(root, R.id.imgTopRight);
		Pad.idleFor(500);
		assertEquals(0, bar.getScroller().getCurrX());
		// At 0 the right arrow leaves the bar where it is.
		Pad.tap(root, R.id.imgTopRight);
		Pad.idleFor(500);
		assertEquals(0, bar.getScroller().getCurrX());

		// Cutting the stub server's categories down to four and reopening the desktop gives a bar
		// with no room, so its left arrow does not move it.
		while (server.data.getAsJsonArray("category").size() > 4) {
			server.data.getAsJsonArray("category").remove(0);
		}
		desktop.onOptionsItemSelected(new RoboMenuItem(2));
		DesktopActivity fewer = (DesktopActivity) Pad.nextActivity();
		Pad.tap(fewer.getWindow().getDecorView(), R.id.imgTopLeft);
		Pad.idleFor(500);
		assertEquals(0, ((HorizontialListView) fewer.findViewById(R.id.toplist)).getScroller().getCurrX());
	}

	@Test
	public void displayModesRebuildThePagesAndAreRemembered() throws Exception {
		DesktopActivity desktop = register();
		View root = desktop.getWindow().getDecorView();
		assertEquals("3", Pad.text(root, R.id.txtvLength));
		// The button of the current mode is disabled.
		assertFalse(root.findViewById(R.id.imgbtnImgs).isEnabled());

		Pad.tap(root, R.id.imgbtnText);
		assertEquals("2", Pad.text(root, R.id.txtvLength));
		assertFalse(root.findViewById(R.id.imgbtnText).isEnabled());
		assertTrue(root.findViewById(R.id.imgbtnImgs).isEnabled());
		// The text-mode page keeps 24 cells.
		assertEquals(24, ((AdapterView<?>) Pad.page().findViewById(R.id.gvDishes)).getCount());
		// The chosen mode is stored in ud_pad and read back here as 2.
		assertEquals(2, DBFactory.getSqlHelper(desktop).GetCount("select DspType from ud_pad"));

		Pad.tap(root, R.id.imgbtnImg);
		assertEquals("30", Pad.text(root, R.id.txtvLength));
		assertEquals("拍黄瓜", Pad.text(Pad.page(), R.id.txtDishesName1));

		// A fresh launch reads the stored mode 1 and disables that mode's button.
		DesktopActivity again = (DesktopActivity) Pad.launch();
		assertEquals(1, again.dspType);
		assertFalse(again.findViewById(R.id.imgbtnImg).isEnabled());
		assertEquals("30", Pad.text(again.getWindow().getDecorView(), R.id.txtvLength));
	}

	@Test
	public void arrowsPageThroughAndTheLastPageIsPadded() throws Exception {
		DesktopActivity desktop = register();
		View root = desktop.getWindow().getDecorView();
		Pad.tap(root, R.id.imgbtnText);
		Pad.tap(root, R.id.imgRight);
		// 1000 ms lets the pager's page change run.
		Pad.idleFor(1000);
		assertEquals("2", Pad.text(root, R.id.txtvStart));
		assertEquals("鲜榨橙汁", cellName(Pad.page(), R.id.gvDishes, 4));
		assertEquals("绿茶", cellName(Pad.page(), R.id.gvDishes, 5));
		// The second page ends after position 5 but still counts 24 cells.
		assertNull(cellName(Pad.page(), R.id.gvDishes, 6));
		assertEquals(24, ((AdapterView<?>) Pad.page().findViewById(R.id.gvDishes)).getCount());
		// A right arrow on the last page keeps the pager on item 1.
		Pad.tap(root, R.id.imgRight);
		Pad.idleFor(1000);
		assertEquals(1, DesktopActivity.viewPager.getCurrentItem());
		Pad.tap(root, R.id.imgLeft);
		Pad.idleFor(1000);
		assertEquals("1", Pad.text(root, R.id.txtvStart));
		assertEquals(0, DesktopActivity.viewPager.getCurrentItem());
	}

	@Test
	public void onePageShowsTheWholeDish() throws Exception {
		DesktopActivity desktop = register();
		HorizontialListView bar = desktop.findViewById(R.id.toplist);
		Pad.touch(bar, bar.getChildAt(2));
		Pad.tap(desktop.getWindow().getDecorView(), R.id.imgbtnImg);
		View page = Pad.page();
		assertEquals("宫保鸡丁", Pad.text(page, R.id.txtDishesName1));
		assertEquals("38.0", Pad.text(page, R.id.txtPrice1));
		assertEquals("元/份", Pad.text(page, R.id.txtvDw));
		// This dish has one child in lyLadu; the text-mode dish opened below shows two.
		assertEquals(1, ((LinearLayout) page.findViewById(R.id.lyLadu)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.img2Dcode).getVisibility());
		assertNotNull(((ImageView) page.findViewById(R.id.img2Dcode)).getDrawable());
		assertEquals("扫码看做法", Pad.text(page, R.id.txtvCode));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btnHalf).getVisibility());
		assertNotNull(((ImageView) page.findViewById(R.id.imgDishesPic1)).getDrawable());

		Pad.tap(desktop.getWindow().getDecorView(), R.id.imgRight);
		Pad.idleFor(1000);
		page = Pad.page();
		assertEquals("鱼香肉丝", Pad.text(page, R.id.txtDishesName1));
		// The next dish hides the half button and both code views.
		assertEquals(View.GONE, page.findViewById(R.id.btnHalf).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.img2Dcode).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.txtvCode).getVisibility());
	}

	@Test
	public void dishNameOrPictureOpensTheDetailAndBackClosesIt() throws Exception {
		DesktopActivity desktop = register();
		AdapterView<?> grid = Pad.page().findViewById(R.id.gridView);
		// performClick returns true only when a click listener is set.
		assertTrue(grid.getChildAt(0).findViewById(R.id.imgDishesPic).performClick());
		Activity detail = Pad.nextActivity();
		assertEquals(1, detail.getIntent().getIntExtra("did", 0));
		assertEquals("拍黄瓜", Pad.text(detail.getWindow().getDecorView(), R.id.txtDishesNameBottom));
		assertEquals("12", Pad.text(detail.getWindow().getDecorView(), R.id.txtPrice));
		assertEquals("元/份", Pad.text(detail.getWindow().getDecorView(), R.id.txtvDw));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnOk2).getVisibility());
		Pad.tap(detail.getWindow().getDecorView(), R.id.btnBack);
		assertTrue(detail.isFinishing());

		// Waits 800 ms of real time before the next tap on the desktop.
		Thread.sleep(800);
		Pad.tap(desktop.getWindow().getDecorView(), R.id.imgbtnText);
		grid = Pad.page().findViewById(R.id.gvDishes);
		assertTrue(grid.getChildAt(1).findViewById(R.id.lyName).performClick());
		detail = Pad.nextActivity();
		assertEquals("夫妻肺片", Pad.text(detail.getWindow().getDecorView(), R.id.txtDishesNameBottom));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.lyLadu)).getChildCount());
		assertEquals(View.GONE, detail.findViewById(R.id.btnOk2).getVisibility());
		// The hardware back key closes the detail just as the back button does.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}
}
