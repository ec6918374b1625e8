/*
 * Asks the server about one table's bill, with the action chosen by type. Type 0 calls
 * Zhangdanchaxun and shows the answer inside the dialog; type 1 calls Yudazhangdan and type 2
 * calls Dayinjiezhang, and both report by toast. The table number is entered in the rlZh panel,
 * and a type 0 reply replaces that panel with rlZd. The request runs on a worker thread and its
 * answer is posted to the owning Activity's UI thread.
 */
package com.cyrito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ZhangdanchaxunDialog extends Dialog {
	
	Button btnClose;
	Button btnBack;
	Button btnBack2;
	Button btnKaitai;
	EditText etxtZh;
	RelativeLayout rlZd;
	RelativeLayout rlZh;
	/**
	 * Set by the constructor; 0, 1 and 2 each pick a button label, a server call and how the
	 * answer is shown.
	 */
	int type = 0;
	TextView txtZd;
	Context con;
	public ZhangdanchaxunDialog(Context context, int theme, int t) {
		super(context, theme);
		con = context;
		type = t;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rlZd = (RelativeLayout) findViewById(R.id.rlZd);
		rlZh = (RelativeLayout) findViewById(R.id.rlZh);
		txtZd = (TextView) findViewById(R.id.txtZd);
		
		// The result panel stays hidden until a type 0 answer arrives.
		rlZd.setVisibility(View.GONE);
		
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnBack2 = (Button) findViewById(R.id.btnBack2);
		btnBack2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnKaitai = (Button) findViewById(R.id.btnKaitai);
		// Type 0 keeps the button label from the layout.
		if(type==1){
			btnKaitai.setText("预打账单");
		}else if(type==2){
			btnKaitai.setText("打印结帐");
		}
		etxtZh = (EditText) findViewById(R.id.etxtOld);
		btnKaitai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String zh = etxtZh.getText().toString();
				if(zh.equals("")){
					Toast toast= Toast.makeText(con,
							"请输入桌号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					final ServerApi api = new ServerApi(con);
					btnKaitai.setEnabled(false);
					// The server is asked off the UI thread, and its answer is shown back on it.
					new Thread(){
						public void run(){
							// For a type other than 0, 1 or 2, no call is made and the empty
							// ReturnInfo is kept; the UI step then only re-enables the button.
							ReturnInfo ret = new ReturnInfo();
							if(type==0){
								ret = api.Zhangdanchaxun(zh);
							}else if(type==1){
								ret = api.Yudazhangdan(zh);
							}else if(type==2){
								ret = api.Dayinjiezhang(zh);
							}
							final ReturnInfo answer = ret;
							((Activity) con).runOnUiThread(new Runnable(){
								public void run(){
									btnKaitai.setEnabled(true);
									if(type==0){
										rlZd.setVisibility(View.VISIBLE);
										rlZh.setVisibility(View.GONE);
										// Each ※ in the reply becomes a line break, so "A※B" shows
										// as two lines.
										txtZd.setText(answer.getInfo().replace('※','\n'));
									}else if(type==1||type==2){
										Toast toast= Toast.makeText(con,
												answer.getInfo(), Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
							});
						}
					}.start();
					// The keyboard is hidden right after the request starts, using the button's
					// window token.
					InputMethodManager imm = (InputMethodManager) con  
		                    .getSystemService(Context.INPUT_METHOD_SERVICE);  
		            imm.hideSoftInputFromWindow(btnKaitai.getWindowToken(), 0);   
				}
			}
		});
	}

}
