/*
 * Tests staff login and the functions reached from the login dialog's expandable list, against the
 * stub server. loginDialog() opens the dialog through menu item 1, and login() types the staff
 * number and password and presses the login button. entry() reopens the dialog and clicks a group
 * or child of the list, returning whatever dialog then shows. send() presses a button and returns
 * the latest toast. Tests that need tables or orders already on the server set them up through
 * ServerApi directly, and HeldServer holds answers back so a test can check that taps return
 * before the server replies.
 */
package com.cyrito;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import stub.RestaurantServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 9 to 15: staff login and the staff functions from the desktop's menu, against the stub server. */
public class StaffTest extends ServerTest {
	/**
	 * Set by each test through register(), so the helpers can reach the desktop's menu and
	 * application.
	 */
	private DesktopActivity desktop;

	/** Opens 员工登录 from the desktop's options menu. */
	private View loginDialog() {
		desktop.onOptionsItemSelected(new RoboMenuItem(1));
		Pad.idle();
		// The newest dialog is the login dialog that the menu item just showed.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private View login(String no, String pwd) throws InterruptedException {
		View root = loginDialog();
		Pad.type(root, R.id.etxtNo, no);
		Pad.type(root, R.id.etxtPwd, pwd);
		press(root, R.id.btnLogin);
		return root;
	}

	/** Taps a button that asks the server off the UI thread, and waits for it to take taps again. */
	private static void press(View root, int id) throws InterruptedException {
		Pad.tap(root, id);
		// The button stays disabled while its request runs. Waiting until it is enabled again
		// means the reply has been handled, so the toast read next belongs to this tap and not to
		// an earlier one.
		Pad.idleUntil(() -> root.findViewById(id).isEnabled());
	}

	private void registerAndLogin() throws Exception {
		desktop = register();
		login("1001", "123");
		// Dismissed so that the next entry() works on a fresh login dialog.
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Taps an entry of the logged-in function list (child -1: the group itself) and returns its dialog. */
	private View entry(int group, int child) {
		View login = loginDialog();
		ExpandableListView list = login.findViewById(R.id.exdList);
		// A child of -1 stands for the group row itself. Other values pick that child within the
		// group.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		// A child only gets a row in the flat list once its group is expanded, so the group is
		// expanded before the flat position is looked up.
		if (child >= 0) {
			list.expandGroup(group);
			Pad.idle();
		}
		int flat = list.getFlatListPosition(packed);
		// Scrolling the row into view makes sure it has a child view.
		list.setSelection(flat);
		Pad.idle();
		// getChildAt counts only visible rows, so the first visible position is subtracted. For
		// example, flat row 9 with row 4 first on screen is child view 5.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		Pad.idle();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static String send(View dialog, int button) throws InterruptedException {
		press(dialog, button);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void select(View dialog, int spinner, int position) {
		((Spinner) dialog.findViewById(spinner)).setSelection(position);
		Pad.idle();
	}

	private String freeTables() {
		// Group 4 shows the server's free-table list in txtZd.
		return Pad.text(entry(4, -1), R.id.txtZd);
	}

	@Test
	public void loginShowsTheFunctionsAndLogoutClearsTheAccount() throws Exception {
		desktop = register();
		SqLiteHelper db = DBFactory.getSqlHelper(desktop);
		View root = login("1001", "999");
		assertEquals("员工号或密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the login panel showing.
		assertEquals(View.VISIBLE, root.findViewById(R.id.rlLogin).getVisibility());

		Pad.type(root, R.id.etxtPwd, "123");
		press(root, R.id.btnLogin);
		// the SHA-256 digest of "123", not the password itself
		assertEquals(1, db.GetCount("select count(*) from ud_pad where AccountNo='1001' and AccountName='张三' and AccountPwd="
				+ "'a665a45920422f9d417e4867efdc4fb8a04a1f3fff1fa07e998e86f7f7a27ae3'"));
		assertEquals("张三", Pad.text(root, R.id.txtvName));
		assertEquals(View.VISIBLE, root.findViewById(R.id.rlLogOut).getVisibility());
		// Six groups, which are indices 0 to 5 as used by entry().
		assertEquals(6, ((ExpandableListView) root.findViewById(R.id.exdList)).getExpandableListAdapter().getGroupCount());

		// In the logged-in panel this button logs out. That empties the account fields of the
		// ud_pad row and brings back the login panel.
		Pad.tap(root, R.id.btnKaitai);
		assertEquals(1, db.GetCount("select count(*) from ud_pad where AccountNo='' and AccountName='' and AccountPwd=''"));
		assertEquals(View.VISIBLE, root.findViewById(R.id.rlLogin).getVisibility());
	}

	@Test
	public void aPadTheServerForgotIsSentToValidation() throws Exception {
		desktop = register();
		// A second stub server has registered no pads. Logging in against it must finish the
		// desktop and start ValidateActivity.
		try (RestaurantServer fresh = new RestaurantServer(0, Paths.get("stubs/data/restaurant.json"))) {
			((AppConfig) desktop.getApplication()).setServerPort(fresh.getPort());
			login("1001", "123");
		}
		assertTrue(desktop.isFinishing());
		assertTrue(Pad.follow(desktop) instanceof ValidateActivity);
	}

	@Test
	public void openAndChangeATable() throws Exception {
		registerAndLogin();
		View open = entry(0, 0);
		// The dialog checks its fields in order, table number first and then guest count, before
		// any request is sent. A successful open also closes the login dialog.
		assertEquals("请输入桌号！", send(open, R.id.btnKaitai));
		Pad.type(open, R.id.etxtOld, "3");
		assertEquals("请输入人数！", send(open, R.id.btnKaitai));
		Pad.type(open, R.id.etxtNew, "4");
		assertEquals("3号桌开台成功，4人", send(open, R.id.btnKaitai));
		assertFalse(desktop.loginDialog.isShowing());

		// The change-guests entry reuses the same layout with a different button label.
		View change = entry(5, 3);
		assertEquals("修改台头", Pad.text(change, R.id.btnKaitai));
		Pad.type(change, R.id.etxtOld, "3");
		Pad.type(change, R.id.etxtNew, "6");
		assertEquals("3号桌人数改为6人", send(change, R.id.btnKaitai));
		Pad.type(change, R.id.etxtOld, "4");
		// Table 4 was never opened, so this failure comes from the server.
		assertEquals("4号桌未开台", send(change, R.id.btnKaitai));
	}

	@Test
	public void moveMergeAndCancelTables() throws Exception {
		registerAndLogin();
		ServerApi api = new ServerApi(desktop);
		// Tables 3 and 6 are opened with 2 guests each through ServerApi, without the dialogs.
		api.Kaitai("3", "2");
		api.Kaitai("6", "2");
		View move = entry(0, 1);
		Pad.type(move, R.id.etxtOld, "3");
		assertEquals("请输入新卓号！", send(move, R.id.btnKaitai));
		Pad.type(move, R.id.etxtNew, "5");
		assertEquals("3号桌已换到5号桌", send(move, R.id.btnKaitai));

		View merge = entry(0, 2);
		Pad.type(merge, R.id.etxtOld, "5");
		assertEquals("请输入并台号！", send(merge, R.id.btnKaitai));
		Pad.type(merge, R.id.etxtNew, "6");
		assertEquals("5号桌已并入6号桌", send(merge, R.id.btnKaitai));

		View cancel = entry(0, 3);
		assertEquals("请输入桌号！", send(cancel, R.id.btnKaitai));
		Pad.type(cancel, R.id.etxtOld, "6");
		assertEquals("6号桌已撤台", send(cancel, R.id.btnKaitai));
		// After moving 3 to 5, merging 5 into 6 and cancelling 6, all twelve tables are free
		// again. The ※ separators in the stub's reply show as line breaks on screen.
		assertEquals("空闲餐台：\n1号桌\n2号桌\n3号桌\n4号桌\n5号桌\n6号桌\n7号桌\n8号桌\n9号桌\n10号桌\n11号桌\n12号桌",
				freeTables());
	}

	@Test
	public void rushAndReturnOrderedDishes() throws Exception {
		registerAndLogin();
		ServerApi api = new ServerApi(desktop);
		api.Kaitai("3", "2");
		// Dish 6 is added to the local order with a count of 2, and Diancai then sends it for
		// table 3.
		desktop.addRecordCount(6, 2f);
		api.Diancai("3");

		View rush = entry(1, -1);
		assertEquals("请输入桌号！", send(rush, R.id.btnKaitai));
		Pad.type(rush, R.id.etxtOld, "3");
		// The dish spinner's first entry is the whole-table rush.
		assertEquals("整桌催菜", Pad.text(((Spinner) rush.findViewById(R.id.spnCp)).getSelectedView(), R.id.txtvName));
		assertEquals("3号桌整桌催菜成功", send(rush, R.id.btnKaitai));
		rush = entry(1, -1);
		Pad.type(rush, R.id.etxtOld, "3");
		// Position 6 in the spinner is the ordered dish, so the rush names it.
		select(rush, R.id.spnCp, 6);
		assertEquals("宫保鸡丁催菜成功", send(rush, R.id.btnKaitai));

		View giveBack = entry(2, -1);
		Pad.type(giveBack, R.id.etxtOld, "3");
		assertEquals("请输入数量！", send(giveBack, R.id.btnKaitai));
		// Dish and return reason are picked first. Asking to return 3 then fails against the 2
		// ordered, while 1 succeeds and leaves x1 at ￥38 on the bill.
		select(giveBack, R.id.spnCp, 5);
		select(giveBack, R.id.spnLy, 1);
		Pad.type(giveBack, R.id.etxtNum, "3");
		assertEquals("最多只能退2", send(giveBack, R.id.btnKaitai));
		Pad.type(giveBack, R.id.etxtNum, "1");
		assertEquals("宫保鸡丁退菜1成功", send(giveBack, R.id.btnKaitai));
		assertTrue(api.Zhangdanchaxun("3").getInfo().contains("宫保鸡丁 x1 ￥38"));

		// With ud_dishesback emptied there is no return reason to choose, so the dialog refuses
		// before any request is sent.
		DBFactory.getSqlHelper(desktop).Delete("delete from ud_dishesback");
		giveBack = entry(2, -1);
		Pad.type(giveBack, R.id.etxtOld, "3");
		Pad.type(giveBack, R.id.etxtNum, "1");
		assertEquals("请选择菜品和退菜原因！", send(giveBack, R.id.btnKaitai));
	}

	/** A server on loopback that holds each answer until the test lets one go (or 5 s pass). */
	private static final class HeldServer implements AutoCloseable {
		final ServerSocket socket = new ServerSocket(0);
		/**
		 * Each permit lets one held answer go. The 5-second timeout means an answer is still sent
		 * if the test never releases one.
		 */
		final Semaphore go = new Semaphore(0);

		HeldServer(String reply) throws Exception {
			Thread t = new Thread(() -> {
				// Serves one connection after another with the same reply. Closing the socket
				// makes accept() throw, which ends the loop.
				while (true) {
					try (Socket s = socket.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						in.readFully(new byte[in.readInt()]);
						go.tryAcquire(5, TimeUnit.SECONDS);
						s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
					} catch (Exception e) {
						return;
					}
				}
			});
			// Daemon, so a thread still blocked in accept() cannot keep the JVM running.
			t.setDaemon(true);
			t.start();
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}

	/** The tap returns at once with the button off and nothing shown; the answer shows once sent. */
	private static void answeredLater(HeldServer held, View dialog) throws InterruptedException {
		// Cleared, so the null check below shows that nothing has been shown since the tap.
		ShadowToast.reset();
		Pad.tap(dialog, R.id.btnKaitai);
		assertFalse(dialog.findViewById(R.id.btnKaitai).isEnabled());
		assertNull(ShadowToast.getTextOfLatestToast());
		held.go.release();
		Pad.idleUntil(() -> "王五".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void staffCallsLeaveTheScreenFreeUntilTheServerAnswers() throws Exception {
		desktop = register();
		try (HeldServer held = new HeldServer("[{\"succ\":\"0\",\"info\":\"王五\"}]\n")) {
			((AppConfig) desktop.getApplication()).setServerPort(held.socket.getLocalPort());
			View root = loginDialog();
			Pad.type(root, R.id.etxtNo, "1003");
			Pad.type(root, R.id.etxtPwd, "321");
			Pad.tap(root, R.id.btnLogin);
			assertFalse(root.findViewById(R.id.btnLogin).isEnabled());
			assertEquals(View.VISIBLE, root.findViewById(R.id.rlLogin).getVisibility());
			// Two permits are released here, so two held answers can go before the login panel
			// switches to the logged-in state.
			held.go.release(2);
			Pad.idleUntil(() -> root.findViewById(R.id.rlLogOut).getVisibility() == View.VISIBLE);
			assertEquals("王五", Pad.text(root, R.id.txtvName));

			// Each staff function below must also return at once from its tap with its button
			// disabled, and must show the held answer once it is released.
			View change = entry(5, 5);
			Pad.type(change, R.id.etxtOld, "321");
			Pad.type(change, R.id.etxtNew, "654");
			Pad.type(change, R.id.etxtNew2, "654");
			answeredLater(held, change);
			View preBill = entry(5, 1);
			Pad.type(preBill, R.id.etxtOld, "3");
			answeredLater(held, preBill);
			View rush = entry(1, -1);
			Pad.type(rush, R.id.etxtOld, "3");
			answeredLater(held, rush);
			View giveBack = entry(2, -1);
			Pad.type(giveBack, R.id.etxtOld, "3");
			Pad.type(giveBack, R.id.etxtNum, "1");
			answeredLater(held, giveBack);
			View merge = entry(0, 2);
			Pad.type(merge, R.id.etxtOld, "5");
			Pad.type(merge, R.id.etxtNew, "6");
			answeredLater(held, merge);
		}
	}

	@Test
	public void weighBillAndCheckOut() throws Exception {
		registerAndLogin();
		ServerApi api = new ServerApi(desktop);
		api.Kaitai("3", "2");
		// Dishes 6 and 14 are ordered for table 3. On the bill, 38 plus 102 for 1.5 斤 of the
		// weighed dish (a unit price of 68) gives 140.
		desktop.addRecordCount(6);
		desktop.addRecordCount(14);
		api.Diancai("3");

		View weigh = entry(5, 4);
		// The weigh dialog's spinner starts on a weighed dish.
		assertEquals("清蒸鲈鱼", Pad.text(((Spinner) weigh.findViewById(R.id.spnCp)).getSelectedView(), R.id.txtvName));
		Pad.type(weigh, R.id.etxtOld, "3");
		assertEquals("请输入重量！", send(weigh, R.id.btnKaitai));
		Pad.type(weigh, R.id.etxtNum, "1.5");
		assertEquals("清蒸鲈鱼重量确认1.5斤", send(weigh, R.id.btnKaitai));

		View bill = entry(3, -1);
		assertEquals("请输入桌号！", send(bill, R.id.btnKaitai));
		Pad.type(bill, R.id.etxtOld, "3");
		press(bill, R.id.btnKaitai);
		// The bill panel replaces the table-number input panel.
		assertEquals(View.VISIBLE, bill.findViewById(R.id.rlZd).getVisibility());
		assertEquals(View.GONE, bill.findViewById(R.id.rlZh).getVisibility());
		assertEquals("3号桌 2人\n宫保鸡丁 x1 ￥38\n清蒸鲈鱼 1.5斤 ￥102\n合计 ￥140", Pad.text(bill, R.id.txtZd));
		// btnBack2 is tapped to leave the bill panel.
		Pad.tap(bill, R.id.btnBack2);

		View preBill = entry(5, 1);
		assertEquals("预打账单", Pad.text(preBill, R.id.btnKaitai));
		Pad.type(preBill, R.id.etxtOld, "3");
		assertEquals("3号桌预打账单已打印", send(preBill, R.id.btnKaitai));
		View checkOut = entry(5, 2);
		Pad.type(checkOut, R.id.etxtOld, "3");
		assertEquals("3号桌结帐成功，合计￥140", send(checkOut, R.id.btnKaitai));
		// Checkout frees table 3 on the server, so it is listed among the free tables again.
		assertTrue(freeTables().contains("\n3号桌\n"));
		assertEquals("沽清菜品：\n香辣蟹\n红豆沙", Pad.text(entry(5, 0), R.id.txtZd));

		DBFactory.getSqlHelper(desktop).Delete("delete from ud_dishes where DishesIsWeight=1");
		// With no weighed dishes left locally, the weigh dialog opens with its button disabled.
		assertFalse(entry(5, 4).findViewById(R.id.btnKaitai).isEnabled());
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheRepeat() throws Exception {
		registerAndLogin();
		View change = entry(5, 5);
		Pad.type(change, R.id.etxtOld, "000");
		// The expected message differs from the stub's own old-password failure text, so this
		// check is made by the app before any request is sent.
		assertEquals("原密码输入错误！", send(change, R.id.btnKaitai));
		Pad.type(change, R.id.etxtOld, "123");
		Pad.type(change, R.id.etxtNew, "789");
		Pad.type(change, R.id.etxtNew2, "780");
		assertEquals("两次新密码输入不一致！", send(change, R.id.btnKaitai));
		Pad.type(change, R.id.etxtNew2, "789");
		assertEquals("密码修改成功", send(change, R.id.btnKaitai));
		// A direct login with the new password returns the staff name, which shows the server took
		// the change.
		assertEquals("张三", new ServerApi(desktop).UserLogin("1001", "789").getInfo());

		change = entry(5, 5);
		Pad.type(change, R.id.etxtOld, "789");
		Pad.type(change, R.id.etxtNew, "456");
		Pad.type(change, R.id.etxtNew2, "456");
		// A second change that gives 789 as the old password succeeds, so the app's stored
		// password was updated too.
		assertEquals("密码修改成功", send(change, R.id.btnKaitai));
	}

	@Test
	public void aboutOpensAndBackOnceAsksForASecond() throws Exception {
		desktop = register();
		desktop.onOptionsItemSelected(new RoboMenuItem(4));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		assertTrue(about.isShowing());
		Pad.tap(about.getWindow().getDecorView(), R.id.btnClose);
		assertFalse(about.isShowing());

		// The first Back press is consumed and only shows a toast asking for a second press. The
		// activity keeps running.
		assertTrue(desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再点一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(desktop.isFinishing());
	}
}
