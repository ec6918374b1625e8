/*
 * Read-only dialog that asks the server for one text report and shows it: type 0 calls
 * Guqingliebiao and type 1 calls Cantaichaxun. The call runs directly inside onCreate, and both
 * buttons only dismiss the dialog.
 */
package com.cyrito;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GuqingliebiaoDialog extends Dialog
{
	Context con;
	Button btnClose;
	TextView txtZd;
	Button btnBack2;
	int type=0;
	public GuqingliebiaoDialog(Context context, int theme ,int t)
	{
		super(context, theme);
		con=context;
		type=t;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		txtZd=(TextView)findViewById(R.id.txtZd);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		btnBack2=(Button)findViewById(R.id.btnBack2);
		btnBack2.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		ServerApi api = new ServerApi(con);
		ReturnInfo ret=new ReturnInfo();
		// For any other type, ret stays the ReturnInfo built with its no-argument constructor
		// above.
		if(type==0)
			ret= api.Guqingliebiao();
		else if(type==1)
			ret= api.Cantaichaxun();
		// the server separates lines with '※'
		txtZd.setText(ret.getInfo().replace('※', '\n'));
	}

}
