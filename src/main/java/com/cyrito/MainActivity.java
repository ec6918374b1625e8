/*
 * Acts as the launch gate: it clears ud_alreadyorder, loads a bundled font into the shared
 * AppConfig, then reads one ud_pad row. A row with IsValidate equal to 1 copies its server address
 * and pad code into AppConfig and opens DesktopActivity; anything else opens ValidateActivity.
 * Either way this activity finishes.
 */
package com.cyrito;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *  主Activity
 * */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		List<String> sqldata = new ArrayList<String>();
		SqLiteHelper dbHelper = DBFactory.getSqlHelper(this);
		Cursor cursor = dbHelper.Query("select * from ud_pad Limit 1");		
		
		sqldata.add("delete from ud_alreadyorder");
		dbHelper.execSQLList(sqldata);
		
		AppConfig appConfig = (AppConfig) getApplicationContext();		
		appConfig.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/LiShu.ttf"));
		if (cursor.moveToFirst()) {
			if (cursor.getInt(cursor.getColumnIndex("IsValidate")) == 1) {// 已经认证
				appConfig.setServerIp(cursor.getString(cursor.getColumnIndex("ServerIp")));
				appConfig.setServerPort(cursor.getInt(cursor.getColumnIndex("ServerPort")));
				appConfig.setPCode(cursor.getString(cursor.getColumnIndex("PadCode")));
				cursor.close();
				// Clearing the account on each launch means LoginDialog always starts on its login
				// form.
				dbHelper.Update("update ud_pad set AccountNo='',AccountName='',AccountPwd=''");
				startActivity(new Intent(this,DesktopActivity.class));
				finish();
				return;
			}
		} else {
			// Seeds the single row that later ud_pad updates and reads rely on.
			dbHelper.Insert("insert into ud_pad (ServerIp,AccountNo,AccountName) values('','','')");
		}
		cursor.close();
		startActivity(new Intent(this,ValidateActivity.class));
		finish();
	}

}
