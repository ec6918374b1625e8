/*
 * Base class for tests that need the stub server. Before each test it resets Pad and starts a
 * RestaurantServer on a free loopback port with the stub's data file, and after each test it
 * closes the server. register() fills in the validate screen with that server's address and port
 * and returns the desktop activity that follows.
 */
package com.cyrito;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import stub.RestaurantServer;

/** A test against the stub server, started on a free loopback port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected RestaurantServer server;

	@Before
	public void startServer() throws Exception {
		Pad.reset();
		// Port 0 makes the system pick a free port; the tests read it back through getPort().
		server = new RestaurantServer(0, Paths.get("stubs/data/restaurant.json"));
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	/** A new install registered with the stub server, on the desktop with the menu downloaded. */
	protected DesktopActivity register() throws Exception {
		Activity validate = Pad.launch();
		Pad.type(validate.getWindow().getDecorView(), R.id.etxtIp, "127.0.0.1");
		Pad.type(validate.getWindow().getDecorView(), R.id.etxtPort, String.valueOf(server.getPort()));
		Pad.tap(validate.getWindow().getDecorView(), R.id.btnValidate);
		// This assumes the tap started DesktopActivity. If registration failed, the cast throws
		// ClassCastException.
		return (DesktopActivity) Pad.nextActivity();
	}
}
