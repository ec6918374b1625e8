/*
 * Releases a MediaPlayer at once if it is not playing, or else from its completion callback once
 * the current sound ends.
 */
package com.quamemex.helper;

import android.media.MediaPlayer;

//声音帮助类
public class MediaHelper {

	//释放播放器：正在播放的声音放完后再释放
	public static void releaseAfterPlaying(MediaPlayer player) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		if (!player.isPlaying())
			player.release();
	}
}
