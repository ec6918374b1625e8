/*
 * Lets the user pick a dish and a reason from two spinners filled from the local ud_dishes and
 * ud_dishesback tables, enter a table number and a quantity, and send them to the server through
 * ServerApi.Tuicai. Both tables become lists of the inner name/code pair Dishes and are shown
 * through SpAdapter. The code that gets sent is read back from the row view the spinner currently
 * shows. The request runs on a worker thread and the reply is posted to the owning Activity's UI
 * thread, so the dialog must be built with an Activity as its context.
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

//退菜
public class TuicaiDialog extends Dialog {
	
	Spinner spnCp, spnLy;
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	EditText etxtZh;
	EditText etxtNum;
	SqLiteHelper dbHelper;
	Context con;
	/**
	 * Keeps the context for toasts, adapters and the UI-thread callback, and takes the database
	 * helper once for both spinner queries.
	 */
	public TuicaiDialog(Context context, int theme) {
		super(context, theme);
		con = context;
		dbHelper = DBFactory.getSqlHelper(con);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		spnCp = (Spinner) findViewById(R.id.spnCp);
		spnLy = (Spinner) findViewById(R.id.spnLy);
		
		// Each ud_dishes row becomes one spinner entry, with DishesName as its label and
		// DishesCode as the value later sent to the server; entries keep the query's row order.
		Cursor dishes = dbHelper.Query("select * from ud_dishes");
		List<Dishes> dList = new ArrayList<Dishes>();
		while(dishes.moveToNext()){
			Dishes d = new Dishes();
			d.setName(dishes.getString(dishes.getColumnIndex("DishesName")));
			d.setCode(dishes.getString(dishes.getColumnIndex("DishesCode")));
			dList.add(d);
		}
		dishes.close();
		spnCp.setAdapter(new SpAdapter(con,dList));
		
		// Reason rows reuse Dishes as a plain name/code pair: BackContent is the label and
		// BackCode the value sent.
		Cursor dishesback = dbHelper.Query("select * from ud_dishesback");
		List<Dishes> dbList = new ArrayList<Dishes>();
		while(dishesback.moveToNext()){
			Dishes d = new Dishes();
			d.setName(dishesback.getString(dishesback.getColumnIndex("BackContent")));
			d.setCode(dishesback.getString(dishesback.getColumnIndex("BackCode")));
			dbList.add(d);
		}
		dishesback.close();
		spnLy.setAdapter(new SpAdapter(con,dbList));
		
		// Close and back do the same thing: they dismiss without sending anything.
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
		
		btnKaitai = (Button) findViewById(R.id.btnKaitai);
		// In this layout the table number field has the id etxtOld.
		etxtZh = (EditText) findViewById(R.id.etxtOld);
		etxtNum = (EditText) findViewById(R.id.etxtNum);
		btnKaitai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String zh = etxtZh.getText().toString();
				// Only empty input or an empty list is rejected. The quantity is passed on as typed text and is
				// never parsed here.
				if(zh.equals("")){
					Toast toast= Toast.makeText(con,
							"请输入桌号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					final String num = etxtNum.getText().toString();
					if(num.equals("")){
						Toast toast= Toast.makeText(con,
								"请输入数量！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if(spnCp.getSelectedView()==null||spnLy.getSelectedView()==null){
						// An empty dish or reason table leaves its spinner with nothing selected.
						Toast toast= Toast.makeText(con,
								"请选择菜品和退菜原因！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						// The codes come from the txtvCode view that SpAdapter filled for the
						// selected row, so a row whose DishesCode is "A1" sends "A1" as dCode.
						TextView txtvCode = (TextView)spnCp.getSelectedView().findViewById(R.id.txtvCode);
						final String dCode = txtvCode.getText().toString();
						TextView txtvBcode = (TextView)spnLy.getSelectedView().findViewById(R.id.txtvCode);
						final String dBcode = txtvBcode.getText().toString();
						final ServerApi api = new ServerApi(con);
						// The button stays disabled until the reply arrives, so repeated taps
						// don't start parallel requests.
						btnKaitai.setEnabled(false);
						// The server is asked off the UI thread, and its answer is shown back on it.
						new Thread(){
							public void run(){
								final ReturnInfo ret = api.Tuicai(zh, dCode, num, dBcode);
								((Activity) con).runOnUiThread(new Runnable(){
									public void run(){
										btnKaitai.setEnabled(true);
										Toast toast= Toast.makeText(con,
												ret.getInfo(), Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										// Only a succ value of "0" closes this dialog, and the
										// desktop's login dialog too if it is open; any other
										// answer leaves both open so the input can be corrected.
										if(ret.getSucc().equals("0")){
											dismiss();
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
		});
	}
	
	/**
	 * Holds one label and one code, both empty strings until set.
	 */
	class Dishes {
		private String name = "";
		private String code = "";
		public void setName(String n){
			name = n;
		}
		public String getName(){
			return name;
		}
		public void setCode(String c){
			code = c;
		}
		public String getCode(){
			return code;
		}
	}
	
	/**
	 * Backs both spinners with a fixed list; each item's id is its list position.
	 */
	class SpAdapter extends BaseAdapter {

		private Context mContext;
		private List<Dishes> mList;

		public SpAdapter(Context pContext, List<Dishes> pList) {
			mContext = pContext;
			mList = pList;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a fresh download_item row instead of reusing convertView, then writes
		 * the entry's label to txtvName and its code to txtvCode, which is where the click handler
		 * reads the code back.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.download_item, null);
			if (view != null) {
				TextView txtvName = (TextView) view
						.findViewById(R.id.txtvName);
				TextView txtvCode = (TextView) view
						.findViewById(R.id.txtvCode);
				txtvName.setText(mList.get(position).getName());
				txtvCode.setText(mList.get(position).getCode());
			}
			return view;
		}
	}
}
