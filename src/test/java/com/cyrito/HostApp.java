/*
 * Test application that runs AppConfig's own setup, then makes every media data source known to
 * Robolectric's MediaPlayer shadow and reports a connected Wi-Fi network.
 */
package com.cyrito;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** The host's part under Robolectric: the pad is on Wi-Fi and the click sounds can be played. */
public class HostApp extends AppConfig {
	@Override
	public void onCreate() {
		super.onCreate();
		// Each source gets a 100 ms duration and no prepare delay; without an info entry, the
		// shadow player rejects a data source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
