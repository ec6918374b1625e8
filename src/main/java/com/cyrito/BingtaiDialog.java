/*
 * Collects two table numbers from the etxtOld and etxtNew fields and sends them to
 * ServerApi.Bingtai, then shows the server's info text in a centred toast. The request runs on a
 * worker thread and the answer is shown back on the UI thread. When the success code is "0", it
 * closes itself and the desktop's login dialog. Each button first plays the sound from the one
 * MediaPlayer made in the constructor.
 */
package com.cyrito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamemex.helper.MediaHelper;

public class BingtaiDialog extends Dialog {

	Context con;
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	EditText etxtZh;
	EditText etxtNzh;
	EditText etxtUser;
	EditText etxtRemark;
	
	public BingtaiDialog(Context context, int theme) {
		super(context, theme);
		this.con = context;
		// The player is made here, before onCreate, so all three click listeners share this one
		// instance.
		mediaPlayer = MediaPlayer.create(con, R.raw.open);
	}
	
	private MediaPlayer mediaPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				dismiss();
			}
		});
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				dismiss();
			}
		});
		
		btnKaitai = (Button)findViewById(R.id.btnKaitai);
		etxtZh = (EditText)findViewById(R.id.etxtOld);
		etxtNzh = (EditText)findViewById(R.id.etxtNew);
		btnKaitai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				final String zh = etxtZh.getText().toString();
				final String nzh = etxtNzh.getText().toString();
				// An empty table number stops the request before any server call; the button stays
				// enabled.
				if(zh.equals("")){
					Toast toast = Toast.makeText(con, "请输入桌号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				if(nzh.equals("")){
					Toast toast = Toast.makeText(con, "请输入并台号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				final ServerApi api = new ServerApi(con);
				// Disabled so repeated taps can't start a second request while one is pending; it
				// is re-enabled below whatever the reply.
				btnKaitai.setEnabled(false);
				// The server is asked off the UI thread, and its answer is shown back on it.
				new Thread(){
					public void run(){
						final ReturnInfo ret = api.Bingtai(zh,nzh);
						((Activity) con).runOnUiThread(new Runnable(){
							public void run(){
								btnKaitai.setEnabled(true);
								Toast toast = Toast.makeText(con, ret.getInfo(), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								
								// Only "0" counts as success; any other code leaves the dialog
								// open with its inputs so the user can correct them.
								if(ret.getSucc().equals("0")){
									//成功
									dismiss();
									
									// Reached through the desktop activity's static reference; the
									// null check covers the case where no login dialog exists.
									if( DesktopActivity.dsktAtc.loginDialog!= null)
										DesktopActivity.dsktAtc.loginDialog.dismiss();
								}
							}
						});
					}
				}.start();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The player is released once the sound of the button that closed the dialog has played.
		MediaHelper.releaseAfterPlaying(mediaPlayer);
	}
}
