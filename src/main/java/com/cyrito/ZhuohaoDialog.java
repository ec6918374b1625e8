/*
 * Sends the text of etxtZh to ServerApi.Diancai and shows the returned info, with every "※" turned
 * into a line break. When the returned success code is "0", the ud_alreadyorder table is emptied,
 * the dialog closes and a new DesktopActivity replaces the current one.
 */
package com.cyrito;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;

public class ZhuohaoDialog extends  Dialog{	
	Context con;
	
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	EditText etxtZh;

	public ZhuohaoDialog(Context context, int theme) {
		super(context, theme);
		// No database helper is kept here; one is fetched only after a successful call.
		con=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		btnClose=(Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ZhuohaoDialog.this.dismiss();				
			}
		});
		
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ZhuohaoDialog.this.dismiss();				
			}
		});
        
        btnKaitai=(Button)findViewById(R.id.btnKaitai);
		// etxtZh is bound to the view with id etxtOld.
		etxtZh=(EditText) findViewById(R.id.etxtOld);
        btnKaitai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String zh=etxtZh.getText().toString();
				// Only an exactly empty string is rejected; in that case no server call is made.
				if(zh.equals("")){
					Toast toast=Toast.makeText(con, "请输入桌号！", Toast.LENGTH_LONG);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
				}else{
					ServerApi api=new ServerApi(con);
					ReturnInfo ret=api.Diancai(zh);
					Toast toast=Toast.makeText(con, ret.getInfo().replace("※", "\n"), Toast.LENGTH_LONG);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
					if(ret.getSucc().equals("0")){
						SqLiteHelper dbHelper = DBFactory.getSqlHelper(con);
						// All rows are deleted before the new DesktopActivity starts.
						dbHelper.Delete("delete from ud_alreadyorder");
						ZhuohaoDialog.this.dismiss();
						// con must be a DesktopActivity, because the next line casts it to one in
						// order to finish it.
						con.startActivity(new Intent(con, DesktopActivity.class));
						((DesktopActivity)con).finish();
					}
				}				
			}
		});
        
	}
}
