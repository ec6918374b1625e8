/*
 * Robolectric tests for ordering: adding, halving and removing dishes from each page and from the
 * detail, the ordered-list popup, flavor choices, and submitting to a table against the stub
 * server. Each test calls registerPad, which keeps the desktop and its SqLiteHelper. ordered then
 * reads the summed DishesCount from ud_alreadyorder, and bottomCount reads the desktop's counter.
 * popup reaches the fragment's private popupWindow by reflection.
 */
package com.cyrito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 6 to 8: build the order, choose flavors and submit it, against the stub server. */
public class OrderTest extends ServerTest {
	private DesktopActivity desktop;
	private SqLiteHelper db;

	private void registerPad() throws Exception {
		desktop = register();
		db = DBFactory.getSqlHelper(desktop);
	}

	private float ordered(int dishesId) {
		// Gives the sum of DishesCount for one dish; the tests expect 0 once the dish's rows are
		// gone.
		return db.GetFCount("select sum(DishesCount) from ud_alreadyorder where DishesId=" + dishesId);
	}

	private String bottomCount() {
		return Pad.text(desktop.getWindow().getDecorView(), R.id.idRecordCountBottom);
	}

	private View cell(int gridId, int position) {
		// Returns the child at position of that grid on the current page, or null while the grid
		// has no children yet.
		return ((AdapterView<?>) Pad.page().findViewById(gridId)).getChildAt(position);
	}

	/** Opens the "已点" popup and returns what it shows. */
	private View popup() throws Exception {
		Pad.tap(desktop.getWindow().getDecorView(), R.id.idAlreadyRecord);
		// popupWindow is private to AlreadyFragment, so it is read by reflection from the fragment
		// in frAlready.
		Field field = AlreadyFragment.class.getDeclaredField("popupWindow");
		field.setAccessible(true);
		PopupWindow window = (PopupWindow) field.get(desktop.getSupportFragmentManager().findFragmentById(R.id.frAlready));
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	@Test
	public void addHalfAndRemoveFromEveryPageAndTheDetail() throws Exception {
		registerPad();
		Pad.tap(cell(R.id.gridView, 0), R.id.btnAdd);
		// The grid page's add button adds one portion.
		assertEquals(1f, ordered(1), 0);
		assertEquals("1", bottomCount());
		assertEquals("1", Pad.text(cell(R.id.gridView, 0), R.id.txtCount1));

		Pad.tap(desktop.getWindow().getDecorView(), R.id.imgbtnText);
		Pad.tap(cell(R.id.gvDishes, 0), R.id.btnOkOrder);
		assertEquals("2", Pad.text(cell(R.id.gvDishes, 0), R.id.txtCount));
		// Adding then removing in text mode leaves the earlier single portion.
		Pad.tap(cell(R.id.gvDishes, 0), R.id.btnRemove);
		assertEquals(1f, ordered(1), 0);

		Pad.tap(desktop.getWindow().getDecorView(), R.id.imgbtnImg);
		Pad.tap(Pad.page(), R.id.btnHalf);
		// btnHalf adds half a portion, so 1 + 0.5 = 1.5.
		assertEquals("1.5", Pad.text(Pad.page(), R.id.txtvCount));
		Pad.tap(Pad.page(), R.id.btnOkOrder1);
		Pad.tap(Pad.page(), R.id.btnRemove);
		assertEquals(1.5f, ordered(1), 0);
		assertEquals("1.5", bottomCount());

		desktop.startActivity(new Intent(desktop, DishesDetailActivity.class).putExtra("did", 1));
		// follow starts the detail activity the desktop asked for.
		Activity detail = Pad.follow(desktop);
		View root = detail.getWindow().getDecorView();
		assertEquals("1.5", Pad.text(root, R.id.txtvCount));
		Pad.tap(root, R.id.btnAdd);
		Pad.tap(root, R.id.btnOk2);
		assertEquals("3", Pad.text(root, R.id.txtvCount));
		Pad.tap(root, R.id.btnRemove);
		Pad.tap(root, R.id.btnRemove);
		Pad.tap(root, R.id.btnRemove);
		// Removing past zero deletes the row, and the detail then hides its remove button.
		assertEquals(0, db.GetCount("select count(*) from ud_alreadyorder"));
		assertEquals(View.GONE, root.findViewById(R.id.btnRemove).getVisibility());
		assertEquals("0", bottomCount());
	}

	@Test
	public void otherPagesHoldingTheDishMarkItsCount() throws Exception {
		registerPad();
		Pad.tap(desktop.getWindow().getDecorView(), R.id.imgRight);
		Pad.idleFor(1000);
		// Adds to dish 1 while page 2 is shown, so page 0 must pick up the count when the test
		// returns to it.
		desktop.addRecordCount(1, 2f);
		// Polls with real sleeps until the first page's grid has a child.
		Pad.idleUntil(() -> cell(R.id.gridView, 0) != null);
		DesktopActivity.viewPager.setCurrentItem(0, false);
		Pad.idleUntil(() -> "2".equals(Pad.text(cell(R.id.gridView, 0), R.id.txtCount1)));
	}

	/** Taps a cell's button on the screen, where a neighbouring cell may cover it. */
	private void press(View cell, int id) {
		Pad.touch((ViewGroup) desktop.getWindow().getDecorView(), cell.findViewById(id));
	}

	@Test
	public void orderButtonsOfFullAndPartFilledGridPagesTakeTheTap() throws Exception {
		registerPad();
		// Position 11 is the last cell of a full grid page and position 4 is in a partly filled
		// one; press goes through the decor view, so a covering neighbour would take the tap
		// instead.
		press(cell(R.id.gridView, 11), R.id.btnAdd);
		assertEquals("1", bottomCount());
		HorizontialListView bar = desktop.findViewById(R.id.toplist);
		Pad.touch(bar, bar.getChildAt(1));
		press(cell(R.id.gridView, 4), R.id.btnAdd);
		assertEquals(1f, ordered(5), 0);
		Pad.tap(desktop.getWindow().getDecorView(), R.id.imgbtnText);
		press(cell(R.id.gvDishes, 4), R.id.btnOkOrder);
		assertEquals(2f, ordered(5), 0);
	}

	@Test
	public void popupListsTheOrderAndDropsARowAtZero() throws Exception {
		registerPad();
		desktop.addRecordCount(1, 2f);
		desktop.addRecordCount(6);
		View popup = popup();
		AdapterView<?> list = popup.findViewById(R.id.idRecordListNotFinish);
		assertEquals(2, list.getCount());
		// Two of dish 1 at 12 plus one of dish 6 at 38 give 24 + 38 = 62; the attribute line
		// counts dishes by category.
		assertEquals("共 3 道菜  热菜1  凉菜2", Pad.text(popup, R.id.idRecordNotFinishAttr));
		assertEquals("￥62.0", Pad.text(popup, R.id.idSumDishesPrice));

		Pad.tap(list.getChildAt(0), R.id.idRecordCountAdd);
		assertEquals("3", Pad.text(list.getChildAt(0), R.id.idRecordTextCount));
		assertEquals("￥36.0", Pad.text(list.getChildAt(0), R.id.idRecordTextPrice));
		assertEquals("4", bottomCount());
		// The row price becomes 3 x 12 = 36 and the total 36 + 38 = 74.
		assertEquals("￥74.0", Pad.text(popup, R.id.idSumDishesPrice));

		Pad.tap(list.getChildAt(1), R.id.idRecordCountReduce);
		// The emptied row fades before it leaves the list; 1000 ms covers that.
		Pad.idleFor(1000);
		assertEquals(0f, ordered(6), 0);
		assertEquals(1, list.getCount());
		assertEquals("共 3 道菜  凉菜3", Pad.text(popup, R.id.idRecordNotFinishAttr));
		assertEquals("3", bottomCount());

		Pad.tap(popup, R.id.idImgViewRecordTop);
		// The top image closes the popup.
		assertFalse(popup.isAttachedToWindow());
	}

	@Test
	public void rowsEmptiedWhileAnotherFadesEachDropTheirOwnRow() throws Exception {
		registerPad();
		for (int dishesId = 1; dishesId <= 3; dishesId++) {
			desktop.addRecordCount(dishesId);
		}
		AdapterView<?> list = popup().findViewById(R.id.idRecordListNotFinish);
		assertTrue(list.getChildAt(0).findViewById(R.id.idRecordCountReduce).performClick());
		// the popup's thread clears the delete flag while the first row still fades
		Thread.sleep(2500);
		// The second row is emptied while the first may still be fading; afterwards only dish 3's
		// row remains, so each deletion removed its own row.
		assertTrue(list.getChildAt(1).findViewById(R.id.idRecordCountReduce).performClick());
		Pad.idleFor(1000);
		assertEquals(1, list.getCount());
		assertEquals("皮蛋豆腐", Pad.text(list.getChildAt(0), R.id.idRecordTextName));
		assertEquals(1, db.GetCount("select count(*) from ud_alreadyorder where DishesId=3"));
	}

	@Test
	public void aLongOrderKeepsRowHeightsPricesAndTheSubmitButtonAfterARowGoes() throws Exception {
		registerPad();
		for (int dishesId = 1; dishesId <= 9; dishesId++) {
			desktop.addRecordCount(dishesId);
		}
		View popup = popup();
		AdapterView<?> list = popup.findViewById(R.id.idRecordListNotFinish);
		// Rows are expected to be 94 pixels high in a nine-row list.
		assertEquals(94, list.getChildAt(0).getHeight());
		Pad.tap(list.getChildAt(0), R.id.idRecordCountAdd);
		Pad.tap(list.getChildAt(8), R.id.idRecordCountReduce);
		Pad.idleFor(1000);
		assertEquals(8, list.getCount());
		// Row 0 still shows its own price after another row has gone: 2 x 12 = 24.
		assertEquals("￥24.0", Pad.text(list.getChildAt(0), R.id.idRecordTextPrice));
		for (int id : new int[] {R.id.idSumDishesPrice, R.id.btnSub}) {
			View view = popup.findViewById(id);
			Rect r = new Rect();
			view.getDrawingRect(r);
			((ViewGroup) popup).offsetDescendantRectToMyCoords(view, r);
			assertTrue(r.height() > 0 && r.bottom <= popup.getHeight());
		}
	}

	@Test
	public void flavorTapsToggleTheCodeListAndTheCheckMark() throws Exception {
		registerPad();
		HorizontialListView bar = desktop.findViewById(R.id.toplist);
		Pad.touch(bar, bar.getChildAt(2));
		Pad.tap(desktop.getWindow().getDecorView(), R.id.imgbtnImg);
		HorizontialListView flavors = Pad.page().findViewById(R.id.flavorList);
		// The flavor list stays hidden until the dish is ordered.
		assertEquals(View.GONE, flavors.getVisibility());
		Pad.tap(Pad.page(), R.id.btnOkOrder1);
		assertEquals(View.VISIBLE, flavors.getVisibility());
		// idle lets the list lay out its three flavor rows.
		Pad.idle();
		assertEquals(3, flavors.getChildCount());
		Pad.touch(flavors, flavors.getChildAt(0));
		Pad.touch(flavors, flavors.getChildAt(2));
		// Flavor codes are stored comma-separated in tap order, and a second tap removes one.
		assertEquals("A,D", flavorCodes());
		Pad.touch(flavors, flavors.getChildAt(0));
		assertEquals("D", flavorCodes());
		assertFalse(((CheckBox) flavors.getChildAt(0).findViewById(R.id.chkFlovar)).isChecked());
		assertTrue(((CheckBox) flavors.getChildAt(2).findViewById(R.id.chkFlovar)).isChecked());

		desktop.startActivity(new Intent(desktop, DishesDetailActivity.class).putExtra("did", 6));
		Activity detail = Pad.follow(desktop);
		HorizontialListView detailFlavors = detail.findViewById(R.id.flavorList);
		assertTrue(((CheckBox) detailFlavors.getChildAt(2).findViewById(R.id.chkFlovar)).isChecked());
		Pad.touch(detailFlavors, detailFlavors.getChildAt(1));
		// The detail shows the same choice and appends B after D.
		assertEquals("D,B", flavorCodes());
		assertTrue(((CheckBox) detailFlavors.getChildAt(1).findViewById(R.id.chkFlovar)).isChecked());
		Pad.tap(detail.getWindow().getDecorView(), R.id.btnBack);
		// Back on the desktop, the flavor list reflects the change made in the detail.
		assertTrue(((CheckBox) flavors.getChildAt(1).findViewById(R.id.chkFlovar)).isChecked());
	}

	private String flavorCodes() {
		// Reads the flavor codes of dish 6, the dish on category 2's first one-dish page.
		return Pad.query(db, "select DishesFlovar from ud_alreadyorder where DishesId=6");
	}

	@Test
	public void submitNeedsALoginAndAnOpenTable() throws Exception {
		registerPad();
		desktop.addRecordCount(6, 2f);
		desktop.addRecordCount(14);
		View popup = popup();
		assertEquals("未登录", Pad.text(popup, R.id.btnSub));
		// With no account in ud_pad, the submit button reads 未登录 and is disabled.
		assertFalse(popup.findViewById(R.id.btnSub).isEnabled());
		Pad.tap(popup, R.id.idImgViewRecordTop);

		// Writing an account into ud_pad is enough for the reopened popup to allow submitting.
		db.Update("update ud_pad set AccountNo='1001',AccountName='张三'");
		popup = popup();
		assertEquals("提交已点", Pad.text(popup, R.id.btnSub));
		assertEquals("张三", Pad.text(popup, R.id.txtvAccountName));
		Pad.tap(popup, R.id.btnSub);
		Dialog table = ShadowDialog.getLatestDialog();
		View root = table.getWindow().getDecorView();
		Pad.tap(root, R.id.btnKaitai);
		assertEquals("请输入桌号！", ShadowToast.getTextOfLatestToast());
		Pad.type(root, R.id.etxtOld, "3");
		Pad.tap(root, R.id.btnKaitai);
		// A table the stub server has not opened is refused, and the order is kept.
		assertEquals("3号桌未开台", ShadowToast.getTextOfLatestToast());
		assertEquals(2, db.GetCount("select count(*) from ud_alreadyorder"));

		// Opens table 3 for 4 people through ServerApi; a succ of 0 is taken as success.
		assertEquals("0", new ServerApi(desktop).Kaitai("3", "4").getSucc());
		Pad.tap(root, R.id.btnKaitai);
		// Success clears ud_alreadyorder, and following the desktop ends on a DesktopActivity.
		assertEquals("点菜成功\n3号桌共2道菜", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.GetCount("select count(*) from ud_alreadyorder"));
		assertTrue(Pad.follow(desktop) instanceof DesktopActivity);
		// The bill lists both dishes: 2 x 38 + 68 = 144.
		assertEquals("3号桌 4人※宫保鸡丁 x2 ￥76※清蒸鲈鱼 x1 ￥68※合计 ￥144",
				new ServerApi(desktop).Zhangdanchaxun("3").getInfo());
	}

	@Test
	public void diancaiSendsEveryOrderedDishAsAJsonArrayInAString() throws Exception {
		registerPad();
		desktop.addRecordCount(6, 2f);
		desktop.addRecordCount(1, 0.5f);
		db.Update("update ud_alreadyorder set DishesFlovar='A,D' where DishesId=6");
		// Points the app at a one-shot loopback peer and captures the request body that Diancai
		// sends.
		String request = Pad.peer("", port -> {
			((AppConfig) desktop.getApplication()).setServerPort(port);
			new ServerApi(desktop).Diancai("5");
		});
		JSONObject msg = new JSONObject(request);
		assertEquals("diancai", msg.getString("action"));
		assertEquals("5", msg.getString("zh"));
		assertEquals("P001", msg.getString("padCode"));
		// dishes is a JSON array carried as a string inside the message.
		JSONArray dishes = new JSONArray(msg.getString("dishes"));
		assertEquals(2, dishes.length());
		assertEquals("R01", dishes.getJSONObject(0).getString("DishesCode"));
		assertEquals(2f, Float.parseFloat(dishes.getJSONObject(0).getString("DishesCount")), 0);
		// The flavor value A,D goes out without its comma.
		assertEquals("AD", dishes.getJSONObject(0).getString("DishesFlovar"));
		assertEquals("0.5", dishes.getJSONObject(1).getString("DishesCount"));
	}

	@Test
	public void addRecordCountDeletesEmptiedRowsAndCountsHalfPortions() throws Exception {
		registerPad();
		// A negative count on a dish with no row adds nothing.
		desktop.addRecordCount(1, -1f);
		assertEquals(0, db.GetCount("select count(*) from ud_alreadyorder"));
		assertEquals("0", bottomCount());
		desktop.addRecordCount(6, 2f);
		desktop.addRecordCount(1, 0.5f);
		assertEquals(0.5f, ordered(1), 0);
		assertEquals("2.5", bottomCount());
		View popup = popup();
		// Two of dish 6 and half of dish 1 give 2.5 in all.
		assertEquals("共 2.5 道菜  热菜2  凉菜0.5", Pad.text(popup, R.id.idRecordNotFinishAttr));
		Pad.tap(popup, R.id.idImgViewRecordTop);
		desktop.addRecordCount(1, -1f);
		assertEquals(0f, ordered(1), 0);
		assertEquals("2", bottomCount());
		// The closed popup's view still gets the new count.
		assertEquals("2", Pad.text(popup, R.id.idRecordCountTop));
	}

	@Test
	public void countsAndPricesAreShownWithOneDecimalAtMost() {
		// cleanCount drops a zero fraction and turns null into 0; getCastFloat1 rounds to one
		// decimal (2.35 to 2.4) and shows 3 as 3.0 but 0 as 0.
		assertEquals("2", StringHelper.cleanCount(2f));
		assertEquals("2.5", StringHelper.cleanCount(2.5f));
		assertEquals("0", StringHelper.cleanCount((String) null));
		assertEquals("2.4", StringHelper.getCastFloat1("2.35"));
		assertEquals("3.0", StringHelper.getCastFloat1("3"));
		assertEquals("0", StringHelper.getCastFloat1("0"));
		assertEquals("0", StringHelper.getCastFloat1(0f));
		assertEquals("2.4", StringHelper.getCastFloat1(2.35f));
	}
}
