/*
 * Changes the pad's account password. The old password is checked against the SHA-256 digest
 * stored in ud_pad, the two new entries must match, and the change is then sent to the server
 * through ServerApi.Xiugaimima. The local digest is replaced only after the server answers succ
 * "0". Every button tap plays the sound loaded into mediaPlayer, which onStop hands to MediaHelper
 * for release. The server reply is shown on the owning Activity's UI thread, so the context must
 * be an Activity.
 */
package com.cyrito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.MediaHelper;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.StringHelper;

public class XiugaimimaDialog extends Dialog {
	
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	EditText etxtOld;
	EditText etxtNew;
	EditText etxtNew2;
	SqLiteHelper dbHelper;
	Context con;
	private MediaPlayer mediaPlayer;
	public XiugaimimaDialog(Context context, int theme) {
		super(context, theme);
		con = context;
		dbHelper = DBFactory.getSqlHelper(con);
		// One player is created per dialog and replayed on each tap.
		mediaPlayer = MediaPlayer.create(con, R.raw.open);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				dismiss();
			}
		});
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				dismiss();
			}
		});
		
		btnKaitai = (Button) findViewById(R.id.btnKaitai);
		etxtOld = (EditText) findViewById(R.id.etxtOld);
		etxtNew = (EditText) findViewById(R.id.etxtNew);
		etxtNew2 = (EditText) findViewById(R.id.etxtNew2);
		btnKaitai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				final String old = etxtOld.getText().toString();
				final String new1 = etxtNew.getText().toString();
				final String new2 = etxtNew2.getText().toString();
				if(old.equals("")){
					Toast toast= Toast.makeText(con,
							"请输入原密码！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					// ud_pad keeps only the digest of the password, bound as a parameter
					Cursor pad = dbHelper.Query("select * from ud_pad "
							+ " where AccountPwd=?", StringHelper.sha256(old));
					// No row with that digest means the old password is wrong; the cursor is
					// closed on both branches.
					if(!pad.moveToFirst()){
						Toast toast= Toast.makeText(con,
								"原密码输入错误！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						pad.close();
					}else{
						pad.close();
						// The new entries are checked only after the old password has matched, in
						// this order: new password filled, confirmation filled, then both equal.
						if(new1.equals("")){
							Toast toast= Toast.makeText(con,
									"请输入新密码！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else{
							if(new2.equals("")){
								Toast toast= Toast.makeText(con,
										"请输入确认新密码！", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}else{
								if(!new1.equals(new2)){
									Toast toast= Toast.makeText(con,
											"两次新密码输入不一致！", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}else{
									final ServerApi api = new ServerApi(con);
									// Disabling the button keeps repeated taps from sending
									// parallel requests while the server answers.
									btnKaitai.setEnabled(false);
									// The server is asked off the UI thread, and its answer is
									// shown back on it.
									new Thread(){
										public void run(){
											// Both new entries are sent even though they are equal.
											// Once the server accepts, the local ud_pad row keeps the
											// new one's digest.
											final ReturnInfo ret = api.Xiugaimima(old,new1,new2);
											((Activity) con).runOnUiThread(new Runnable(){
												public void run(){
													btnKaitai.setEnabled(true);
													Toast toast= Toast.makeText(con,
															ret.getInfo(), Toast.LENGTH_LONG);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
													if(ret.getSucc().equals("0")){
														// The update has no where clause, so every ud_pad
														// row gets the new digest. It is written on the UI
														// thread before the dialog closes.
														dbHelper.getWritableDatabase().execSQL("update ud_pad set AccountPwd=?", new Object[]{StringHelper.sha256(new1)});
														dismiss();
														// A successful change also closes the desktop's
														// login dialog if one is open.
														if(DesktopActivity.dsktAtc.loginDialog != null){
															DesktopActivity.dsktAtc.loginDialog.dismiss();
														}
													}
												}
											});
										}
									}.start();
								}
							}
						}
					}
				}				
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
