/*
 * Tests the launcher's two paths. A new install opens ValidateActivity with all menu tables empty,
 * one unvalidated ud_pad row and a typeface loaded. A restart of a registered pad opens the
 * desktop, reloads the server address, port and pad code into AppConfig, clears the pending order
 * and logs the account out.
 */
package com.cyrito;

import android.app.Activity;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the start, through MainActivity as the launcher. */
public class StartTest extends ServerTest {

	@Test
	public void newInstallCreatesTablesAndOpensValidate() throws Exception {
		Activity shown = Pad.launch();
		assertTrue(shown instanceof ValidateActivity);
		SqLiteHelper db = DBFactory.getSqlHelper(shown);
		assertEquals(1, db.GetCount("select count(*) from ud_pad where IsValidate=0"));
		for (String table : new String[] {"ud_dishecategory", "ud_dishes", "ud_alreadyorder", "ud_flavor",
				"ud_dishesback", "ud_dishesflavor"}) {
			// Every menu and order table exists but is empty before any download.
			assertEquals(0, db.GetCount("select count(*) from " + table));
		}
		assertTrue(((AppConfig) shown.getApplication()).getTypeface() != null);
	}

	@Test
	public void restartOfValidatedPadOpensDesktopAndLogsOut() throws Exception {
		DesktopActivity desktop = register();
		SqLiteHelper db = DBFactory.getSqlHelper(desktop);
		// Before relaunching, the test leaves a pending order line, a logged-in account and a
		// blanked server IP. The restart must undo all three, so the IP seen afterwards can only
		// have come from the database.
		desktop.addRecordCount(6);
		db.Update("update ud_pad set AccountNo='1001',AccountName='张三',AccountPwd='x'");
		AppConfig config = (AppConfig) desktop.getApplication();
		config.setServerIp("");

		Activity shown = Pad.launch();

		assertTrue(shown instanceof DesktopActivity);
		assertEquals("127.0.0.1", config.getServerIp());
		assertEquals(server.getPort(), config.getServerPort());
		assertEquals("P001", config.getPCode());
		assertEquals(0, db.GetCount("select count(*) from ud_alreadyorder"));
		assertEquals(1, db.GetCount("select count(*) from ud_pad where AccountNo='' and AccountName='' and AccountPwd=''"));
	}
}
