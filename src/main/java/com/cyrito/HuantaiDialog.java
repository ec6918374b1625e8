/*
 * Dialog that sends an old and a new table number to ServerApi.Huantai. Both fields must be
 * non-empty, and each empty one gets a centred prompt toast and no server call. After a call the
 * server's info text is shown, and only a succ of "0" closes this dialog together with the
 * desktop's loginDialog.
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

public class HuantaiDialog extends Dialog
{
	Context con;
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	EditText etxtZh;
	EditText etxtNzh;
	public HuantaiDialog(Context context, int theme)
	{
		super(context, theme);
		con=context;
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
		etxtZh=(EditText)findViewById(R.id.etxtOld);
		etxtNzh=(EditText)findViewById(R.id.etxtNew);
		btnKaitai.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String zh=etxtZh.getText().toString();
				String nzh=etxtNzh.getText().toString();
				// Checked in order, so when both fields are empty only the old-number prompt
				// appears.
				if(zh.equals(""))
				{
					Toast toast = Toast.makeText(con, "请输入原桌号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else if(nzh.equals(""))
				{
					Toast toast = Toast.makeText(con, "请输入新卓号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					ServerApi api = new ServerApi(con);
					ReturnInfo ret= api.Huantai(zh,nzh);
					Toast toast = Toast.makeText(con, ret.getInfo(), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// "0" marks success here; any other succ value leaves the dialog open with the
					// entered numbers.
					if(ret.getSucc().equals("0"))
					{
						dismiss();
						// loginDialog may be null, so it is checked before being dismissed.
						if(DesktopActivity.dsktAtc.loginDialog!=null)
							DesktopActivity.dsktAtc.loginDialog.dismiss();
					}
				}
			}
		});
	}

}
