/*
 * Reads one table number from the etxtOld field and sends it to ServerApi.Chetai, then shows the
 * server's info text in a centred toast. When the success code is "0", it closes itself and the
 * desktop's login dialog. Unlike the sibling dialog, it plays no sound, keeps the button enabled
 * and calls the server on the UI thread.
 */
package com.cyrito;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ChetaiDialog extends Dialog {

	Context con;
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	EditText etxtZh;
	
	public ChetaiDialog(Context context, int theme) {
		super(context, theme);
		this.con = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnKaitai = (Button)findViewById(R.id.btnKaitai);
		etxtZh = (EditText)findViewById(R.id.etxtOld);
		btnKaitai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String zh = etxtZh.getText().toString();
				if(zh.equals("")){
					Toast toast = Toast.makeText(con, "请输入桌号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				ServerApi api = new ServerApi(con);
				// Blocks the UI thread until the server replies; this depends on the
				// network-permitting thread policy set in AppConfig.onCreate.
				ReturnInfo ret = api.Chetai(zh);
				Toast toast = Toast.makeText(con, ret.getInfo(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				// Any code other than "0" keeps the dialog open so the number can be corrected and
				// sent again.
				if(ret.getSucc().equals("0")){
					//成功
					dismiss();
					
					if( DesktopActivity.dsktAtc.loginDialog!= null)
						DesktopActivity.dsktAtc.loginDialog.dismiss();
				}
			}
		});
	}
}
