/*
 * Test helpers that run the app's activities under Robolectric and act on them. Activities are
 * built through start, which runs setup and then drains the paused main looper. follow and
 * nextActivity keep starting whatever the app asked for, so a test holds the newest screen. Waits
 * either advance the looper's clock or poll it with real sleeps, and reset clears static state
 * between tests.
 */
package com.cyrito;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app the way the host and a waiter do: launch, follow started activities, tap, wait. */
public final class Pad {
	private Pad() {
	}

	/** Forgets what an earlier test's app left in static fields (the database helper, the category). */
	public static void reset() throws Exception {
		// The field is private and static, so it is read, closed and cleared by reflection.
		Field helper = DBFactory.class.getDeclaredField("sqlHelper");
		helper.setAccessible(true);
		if (helper.get(null) != null) {
			((DBFactory) helper.get(null)).close();
		}
		helper.set(null, null);
		DesktopActivity.titleIndex = "0";
	}

	/** Starts the launcher activity from the manifest and follows what it opens. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyrito");
		return follow(start(intent));
	}

	/** Starts every activity the app asked for, in turn, and returns the last one. */
	public static Activity follow(Activity current) throws Exception {
		Intent next;
		// getNextStartedActivity removes each intent it returns, so the loop ends when the queue
		// is empty; with nothing pending, current comes back unchanged.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			current = start(next);
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The class is loaded from the intent's component, so the intent must name one explicitly.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate and resume, then makes the activity visible.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; background threads get real time. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Fails after 20 s of real time; each round drains the looper, then sleeps 20 ms so other
		// threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start another activity, then starts it. */
	public static Activity nextActivity() throws Exception {
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// peek leaves the intent queued for follow to take, and follow(null) returns the last
		// activity it started.
		return follow(null);
	}

	/** Lets posted and delayed work (scrolls, animations) run for the given time. */
	public static void idleFor(long millis) {
		// Advances the paused looper's clock and runs the tasks due in that span, such as the
		// list's 16 ms steps.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/**
	 * Taps the middle of a view inside parent through parent's touch events, as a finger does:
	 * whatever covers that spot takes the tap.
	 */
	public static void touch(ViewGroup parent, View child) {
		long now = android.os.SystemClock.uptimeMillis();
		int[] p = new int[2];
		int[] c = new int[2];
		parent.getLocationInWindow(p);
		child.getLocationInWindow(c);
		// Subtracting the window positions gives a point in parent's coordinates: a parent at
		// (0,100) and a 100x40 child at (200,150) give (250, 70).
		float x = c[0] - p[0] + child.getWidth() / 2f;
		float y = c[1] - p[1] + child.getHeight() / 2f;
		parent.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down with no movement, which a GestureDetector reads as a
		// single tap.
		parent.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The view of the page the desktop's pager shows now. */
	public static View page() {
		// Takes the view of the fragment the adapter returns for the pager's current item.
		return ((DesktopActivity.FragAdapter) DesktopActivity.viewPager.getAdapter())
				.getItem(DesktopActivity.viewPager.getCurrentItem()).getView();
	}

	/** The first column of the first row of a query. */
	public static String query(SqLiteHelper db, String sql) {
		Cursor c = db.Query(sql);
		// Assumes at least one row; the cursor is closed before the value is returned.
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/**
	 * Runs call with the port of a one-shot peer on loopback that answers reply to the framed
	 * request; returns that request's body as text.
	 */
	public static String peer(String reply, IntConsumer call) throws Exception {
		// Port 0 lets the system pick a free port, and the socket closes when the method ends.
		try (ServerSocket peer = new ServerSocket(0)) {
			String[] got = new String[1];
			Thread t = new Thread(() -> {
				try (Socket s = peer.accept()) {
					s.setSoTimeout(5000);
					DataInputStream in = new DataInputStream(s.getInputStream());
					// The request is framed as a 4-byte big-endian length followed by that many
					// bytes; the 5 s timeout ends a read that never completes.
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					got[0] = new String(body, StandardCharsets.UTF_8);
					s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// A failure ends only this thread; got[0] then stays null, and the method
					// returns null.
					throw new RuntimeException(e);
				}
			});
			t.start();
			call.accept(peer.getLocalPort());
			// call runs on the test thread, and join waits until the peer has read and answered.
			t.join();
			return got[0];
		}
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static void tap(View root, int id) {
		// performClick returns true only when the view has a click listener.
		assertTrue(root.findViewById(id).performClick());
		idle();
	}

	/** The texts (or hints of empty fields) of the visible views under root, one a line. */
	public static String screenText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE skips its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty fields fall back to their hint.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				sb.append(v.getClass().getSimpleName()).append(": ").append(s).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
