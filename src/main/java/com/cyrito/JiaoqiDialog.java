/*
 * Dialog that sends a table number and a dish code to ServerApi.Cuicai. onCreate fills the spinner
 * from ud_dishes, after a first entry whose code is "0", using SpAdapter rows that hold each
 * dish's name and code. On submit, the code is read back from the selected row's view, the button
 * is disabled and the server call runs on a new thread. The result toast, the button's re-enable
 * and closing on success all happen back on the UI thread. The context given to the constructor
 * must be an Activity, because that hand-back casts it to one.
 */
package com.cyrito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class JiaoqiDialog extends Dialog
{
	Context con;
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	EditText etxtZh;
	Spinner spnCp;
	final SqLiteHelper dbHelper = DBFactory.getSqlHelper(con);
	
	public JiaoqiDialog(Context context, int theme)
	{
		super(context, theme);
		con=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		spnCp=(Spinner)findViewById(R.id.spnCp);
		Cursor dishes = dbHelper.Query("select * from ud_dishes");
		List<Dishes> dList=new ArrayList<Dishes>();
		// This entry is always first, so choosing position 0 sends code "0" instead of a dish
		// code.
		Dishes dAll=new Dishes();
		dAll.setName("整桌催菜");
		dAll.setCode("0");
		dList.add(dAll);
		// Dishes follow in the order the query returns them.
		while(dishes.moveToNext())
		{
			Dishes d=new Dishes();
			d.setName(dishes.getString(dishes.getColumnIndex("DishesName")));
			d.setCode(dishes.getString(dishes.getColumnIndex("DishesCode")));
			dList.add(d);
		}
		dishes.close();
		spnCp.setAdapter(new SpAdapter(con,dList));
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
		btnKaitai.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String zh=etxtZh.getText().toString();
				if(zh.equals(""))
				{
					Toast toast = Toast.makeText(con, "请输入桌号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else 
				{
					// The code is taken from the selected row's view, not from the list; it is the
					// txtvCode that SpAdapter.getView filled.
					TextView txtvCode=(TextView) spnCp.getSelectedView().findViewById(R.id.txtvCode);
					final String dCode=txtvCode.getText().toString();
					final ServerApi api = new ServerApi(con);
					// Disabled until the reply arrives, so a second tap cannot start another
					// request in the meantime.
					btnKaitai.setEnabled(false);
					// The server is asked off the UI thread, and its answer is shown back on it.
					new Thread()
					{
						public void run()
						{
							// ret is final so that the Runnable below can read it.
							final ReturnInfo ret= api.Cuicai(zh,dCode);
							((Activity) con).runOnUiThread(new Runnable()
							{
								public void run()
								{
									// Re-enabled whether the call succeeded or not.
									btnKaitai.setEnabled(true);
									Toast toast = Toast.makeText(con, ret.getInfo(), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									// Same rule as the other table dialogs: succ "0" closes this
									// dialog, and also the desktop's loginDialog when it exists.
									if(ret.getSucc().equals("0"))
									{
										dismiss();
										if(DesktopActivity.dsktAtc.loginDialog!=null)
											DesktopActivity.dsktAtc.loginDialog.dismiss();
									}
								}
							});
						}
					}.start();
				}
			}
		});
	}

	
	/**
	 * Spinner adapter over the Dishes list; getItemId returns the position.
	 */
	class SpAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<Dishes> mList;
		public SpAdapter(Context pContext, List<Dishes> pList)
		{
			mContext = pContext;
			mList = pList;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int id)
		{
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on each call, with the name shown and the code placed in
			// txtvCode for the submit handler.
			View view = LayoutInflater.from(mContext).inflate(R.layout.download_item, null);
			if (view != null)
			{
				TextView txtvName = (TextView) view.findViewById(R.id.txtvName);
				TextView txtvCode = (TextView) view.findViewById(R.id.txtvCode);
				txtvName.setText(mList.get(position).getName());
				txtvCode.setText(mList.get(position).getCode());
			}
			return view;
		}
	}
	/**
	 * Name and code pair for one spinner row.
	 */
	class Dishes
	{
		private String name = "";
		private String code = "";
	
		public void setName(String n)
		{
			this.name = n;
		}
		public String getName()
		{
			return this.name;
		}
		public void setCode(String c)
		{
			this.code = c;
		}
		public String getCode()
		{
			return this.code;
		}
	}
}
