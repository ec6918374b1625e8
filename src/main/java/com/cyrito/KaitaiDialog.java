/*
 * Dialog that sends a table number and the text of etxtCount to the server. Type 1 relabels the
 * submit button and calls Xiugaitaitou, and any other type calls Kaitai. An empty field gets a
 * centred prompt toast and no call; otherwise the server's info is shown, and succ "0" closes this
 * dialog and the desktop's loginDialog.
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

public class KaitaiDialog extends Dialog
{
	Context con;
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	EditText etxtZh;
	EditText etxtCount;
	EditText etxtUser;
	EditText etxtRemark;
	int type=0;
	public KaitaiDialog(Context context, int theme,int t)
	{
		super(context, theme);
		con=context;
		type=t;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		btnKaitai=(Button)findViewById(R.id.btnKaitai);
		// Only the label and width change for type 1; setWidth takes pixels, so 100 is not scaled
		// for screen density.
		if(type==1)
		{
			btnKaitai.setText("修改台头");
			btnKaitai.setWidth(100);
		}
		etxtZh=(EditText)findViewById(R.id.etxtOld);
		// The count field is the layout's etxtNew view.
		etxtCount=(EditText)findViewById(R.id.etxtNew);
		btnKaitai.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String zh=etxtZh.getText().toString();
				String count=etxtCount.getText().toString();
				// The table number is checked first, so when both fields are empty only its prompt
				// shows.
				if(zh.equals(""))
				{
					Toast toast = Toast.makeText(con, "请输入桌号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else if(count.equals(""))
				{
					Toast toast = Toast.makeText(con, "请输入人数！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					ServerApi api = new ServerApi(con);
					ReturnInfo ret;
					// The same type value that chose the label also chooses the server call.
					if(type==1)
						ret= api.Xiugaitaitou(zh,count);
					else
						ret= api.Kaitai(zh,count);
					Toast toast = Toast.makeText(con, ret.getInfo(), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					if(ret.getSucc().equals("0"))
					{
						dismiss();
						if(DesktopActivity.dsktAtc.loginDialog!=null)
							DesktopActivity.dsktAtc.loginDialog.dismiss();
					}
				}
			}
		});
	}

}
