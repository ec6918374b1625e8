/*
 * Tests how a new pad registers with the stub server and downloads its menu. It covers the
 * validate screen's input checks, what registration stores in the local database and in AppConfig,
 * and the picture files written to external storage. It also covers how a refused, empty or broken
 * server reply is handled, the desktop menu's update and settings items, and ReturnInfo, TcpClient
 * and SqLiteHelper called directly. Each test gets its own stub server from ServerTest, and most
 * tests start from register(), which leaves the desktop open with the menu already downloaded.
 */
package com.cyrito;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.TcpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: register the pad and download its data, against the stub server. */
public class RegisterTest extends ServerTest {

	/**
	 * Builds the path where the tests expect a downloaded picture to be: external storage, then
	 * "/Udie/", the folder and the dish id with ".jpg". For example, ("Pic", 6) gives
	 * .../Udie/Pic/6.jpg, which is also the value expected in the DishesPic column.
	 */
	private static File picture(String dir, int dishesId) {
		return new File(Environment.getExternalStorageDirectory() + "/Udie/" + dir + "/" + dishesId + ".jpg");
	}

	@Test
	public void emptyFieldsAndNoWifiAreRefused() throws Exception {
		Activity validate = Pad.launch();
		View root = validate.getWindow().getDecorView();
		Pad.tap(root, R.id.btnValidate);
		// With both fields empty, one toast names both missing fields, joined by CRLF. Once an IP
		// is typed, only the port message is left.
		assertEquals("请输入服务器IP!\r\n请输入服务器端口!", ShadowToast.getTextOfLatestToast());
		Pad.type(root, R.id.etxtIp, "127.0.0.1");
		Pad.tap(root, R.id.btnValidate);
		assertEquals("请输入服务器端口!", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) validate.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null Wi-Fi network info makes the pad see no wireless connection. Validation then
		// stops before any server call, shows the toast and starts the system Wi-Fi settings
		// screen.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Pad.type(root, R.id.etxtPort, String.valueOf(server.getPort()));
		Pad.tap(root, R.id.btnValidate);
		assertEquals("请正确链接无线网络后继续验证！", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(validate).getNextStartedActivity().getAction());
	}

	@Test
	public void registrationStoresServerAndDownloadsMenu() throws Exception {
		DesktopActivity desktop = register();
		SqLiteHelper db = DBFactory.getSqlHelper(desktop);
		// Exactly one ud_pad row must hold the typed address, the stub's port, validation set to 1
		// and P001, which is the code the stub gives the first MAC it sees.
		assertEquals(1, db.GetCount("select count(*) from ud_pad where ServerIp='127.0.0.1' and ServerPort='"
				+ server.getPort() + "' and IsValidate=1 and PadCode='P001'"));
		AppConfig config = (AppConfig) desktop.getApplication();
		assertEquals(server.getPort(), config.getServerPort());
		assertEquals("P001", config.getPCode());
		// These counts are the rows the stub serves from its data file; they show that every
		// section of the reply was stored.
		assertEquals(7, db.GetCount("select count(*) from ud_dishecategory"));
		assertEquals(30, db.GetCount("select count(*) from ud_dishes"));
		assertEquals(5, db.GetCount("select count(*) from ud_flavor"));
		assertEquals(3, db.GetCount("select count(*) from ud_dishesback"));
		assertEquals(13, db.GetCount("select count(*) from ud_dishesflavor"));
		assertEquals(picture("Pic", 6).getPath(), Pad.query(db, "select DishesPic from ud_dishes where DishesId=6"));
		// Every dish's picture is fetched. Dish 6 also gets a CodePic file but dish 7 gets none,
		// so that second download depends on the dish's own data.
		assertTrue(picture("Pic", 30).length() > 0);
		assertTrue(picture("CodePic", 6).length() > 0);
		assertFalse(picture("CodePic", 7).exists());
		assertTrue(Pad.screenText(desktop.getWindow().getDecorView()).contains("凉菜"));
	}

	@Test
	public void noServerShowsTheFailureAndClosesTheDialog() throws Exception {
		int port = server.getPort();
		// The port is kept before closing so the app dials a port that now refuses connections.
		// The submit runs off the UI thread, so the test idles until a toast appears, then checks
		// that the progress dialog was dismissed.
		server.close();
		Activity validate = Pad.launch();
		View root = validate.getWindow().getDecorView();
		Pad.type(root, R.id.etxtIp, "127.0.0.1");
		Pad.type(root, R.id.etxtPort, String.valueOf(port));
		Pad.tap(root, R.id.btnValidate);
		Pad.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("提交失败,请检查网络是否连接正确或者服务器是否开启！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondDownloadReplacesRowsAndFetchesOnlyNewerPictures() throws Exception {
		DesktopActivity desktop = register();
		// Picture 1 is deleted and a dish's name is changed on the stub, both before the second
		// download.
		assertTrue(picture("Pic", 1).delete());
		server.data.getAsJsonArray("dishes").get(1).getAsJsonObject().addProperty("DishesName", "老醋蜇头");

		new ServerApi(desktop).GetPadData();
		// The renamed row shows that the dish rows are replaced. Picture 1 stays missing, because
		// its upload time is unchanged and only newer pictures are fetched.
		assertFalse(picture("Pic", 1).exists());
		assertEquals(1, DBFactory.getSqlHelper(desktop).GetCount("select count(*) from ud_dishes where DishesName='老醋蜇头'"));

		server.data.getAsJsonArray("dishes").get(0).getAsJsonObject().addProperty("DishesUpLoadTime", "2026-02-01 08:00:00");
		new ServerApi(desktop).GetPadData();
		// After the first dish's DishesUpLoadTime is moved forward, picture 1 is downloaded again.
		assertTrue(picture("Pic", 1).length() > 0);
	}

	@Test
	public void aMissingRefusedOrBrokenReplyIsAFailedDownloadThatKeepsTheMenu() throws Exception {
		DesktopActivity desktop = register();
		// This is a one-element holder, because the lambda cannot assign to a plain local
		// variable.
		String[] result = new String[1];
		// The three replies are a connection closed with no line, a refusal with succ "1", and a
		// reply with only a category section whose other five sections are empty objects.
		for (String reply : new String[] {"", "[{\"succ\":\"1\",\"info\":\"未注册\"}]\n",
				"{\"category\":[{\"CategoryId\":\"9\"}]}※{}※{}※{}※{}※{}\n"}) {
			Pad.peer(reply, port -> {
				((AppConfig) desktop.getApplication()).setServerPort(port);
				result[0] = new ServerApi(desktop).GetPadData();
			});
			assertEquals("-1", result[0]);
		}
		// After all three failed downloads, the 7 categories from the first download are still
		// there.
		assertEquals(7, DBFactory.getSqlHelper(desktop).GetCount("select count(*) from ud_dishecategory"));
	}

	@Test
	public void aPictureDownloadCutOffLeavesNoFile() throws Exception {
		File part = picture("Pic", 99);
		part.getParentFile().mkdirs();
		// Port 0 lets the system pick a free port.
		try (ServerSocket peer = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try (Socket s = peer.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					// The peer reads the length-prefixed request and sends 100 bytes. It then sets
					// SO_LINGER to 0, so closing the socket sends a reset and cuts the picture
					// off.
					in.readFully(new byte[in.readInt()]);
					s.getOutputStream().write(new byte[100]);
					s.setSoLinger(true, 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			TcpClient.DownloadImg("127.0.0.1", peer.getLocalPort(), "{\"action\":\"getpic\",\"dishesId\":\"99\"}", part.getPath());
			t.join();
		}
		// The cut-off download must not leave a partial file behind.
		assertFalse(part.exists());
	}

	@Test
	public void menuUpdateRestartsDesktopOrSaysItFailed() throws Exception {
		DesktopActivity desktop = register();
		// Menu item 2 is the update item. On success it starts a new DesktopActivity.
		desktop.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(Pad.nextActivity() instanceof DesktopActivity);

		server.close();
		desktop.onOptionsItemSelected(new RoboMenuItem(2));
		// With the server closed, the test waits for the progress dialog to close, then expects
		// the update-failed toast and no activity started.
		Pad.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("更新失败,请检查网络是否连接正确或者服务器是否开启！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void menuSettingsOpensValidateWithStoredIp() throws Exception {
		DesktopActivity desktop = register();
		// Menu item 3 opens ValidateActivity with the stored server IP already filled in.
		desktop.onOptionsItemSelected(new RoboMenuItem(3));
		Activity validate = Pad.follow(desktop);
		assertTrue(validate instanceof ValidateActivity);
		assertEquals("127.0.0.1", ((EditText) validate.findViewById(R.id.etxtIp)).getText().toString());
	}

	@Test
	public void returnInfoReadsRepliesAndFailures() {
		// "-1", the failure value GetPadData returns, reads as succ "1" with the network-failure
		// text. An empty reply also reads as succ "1". For a JSON array reply, the first object
		// supplies succ and info, and "id" is read as an int.
		ReturnInfo none = new ReturnInfo("-1");
		assertEquals("1", none.getSucc());
		assertEquals("提交失败,请检查网络是否连接正确或者服务器是否开启！", none.getInfo());
		assertEquals("1", new ReturnInfo("").getSucc());
		ReturnInfo reply = new ReturnInfo("[{\"succ\":\"0\",\"info\":\"开台成功\",\"id\":\"7\"}]");
		assertEquals("0", reply.getSucc());
		assertEquals("开台成功", reply.getInfo());
		assertEquals(7, reply.getId());
	}

	@Test
	public void tcpClientFramesTheRequestAndReadsOneLine() throws Exception {
		String[] reply = new String[1];
		// Pad.peer gives back the request body it received. The request must arrive unchanged in
		// UTF-8, and SendToServer must return only the first line of a two-line reply, without its
		// newline.
		String request = Pad.peer("第一行\n第二行\n", port -> reply[0] = TcpClient.SendToServer("127.0.0.1", port, "{\"a\":\"点\"}"));
		assertEquals("第一行", reply[0]);
		assertEquals("{\"a\":\"点\"}", request);
	}

	@Test
	public void execSqlListRollsBackEveryStatementWhenOneFails() throws Exception {
		Activity shown = Pad.launch();
		SqLiteHelper db = DBFactory.getSqlHelper(shown);
		// The first insert is valid but the second names a missing table. The false result and the
		// count of 0 show that both statements run in one transaction that is rolled back as a
		// whole.
		assertFalse(db.execSQLList(Arrays.asList("insert into ud_dishesback(BackCode,BackContent) values('01','慢')",
				"insert into no_such_table values(1)")));
		assertEquals(0, db.GetCount("select count(*) from ud_dishesback"));
		// The same insert on its own commits and returns true.
		assertTrue(db.execSQLList(Arrays.asList("insert into ud_dishesback(BackCode,BackContent) values('01','慢')")));
		assertEquals(1, db.GetCount("select count(*) from ud_dishesback"));
	}
}
