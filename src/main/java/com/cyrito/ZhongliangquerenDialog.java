/*
 * Shows dishes from ud_dishes whose DishesIsWeight column is 1 in a spinner, then on btnKaitai
 * sends the text of etxtZh, the selected dish code and the text of etxtNum to
 * ServerApi.Zhongliangqueren. The dish code reaches the click handler through the spinner's views:
 * SpAdapter writes each code into a txtvCode view, and the handler reads it back from the selected
 * view. When the returned success code is "0", this dialog is dismissed, and so is
 * DesktopActivity's loginDialog when one is set.
 */
package com.cyrito;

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

public class ZhongliangquerenDialog extends  Dialog{	
	Context con;
	SqLiteHelper dbHelper;
	
	Button btnClose;
	Button btnBack;
	Button btnKaitai;
	Spinner spnCp;
	EditText etxtZh;
	EditText etxtNum;

	public ZhongliangquerenDialog(Context context, int theme) {
		super(context, theme);
		// The helper is fetched once here and used only by the dish query in onCreate.
		dbHelper = DBFactory.getSqlHelper(context);
		con=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		spnCp=(Spinner)findViewById(R.id.spnCp);		
		btnKaitai=(Button)findViewById(R.id.btnKaitai);
		
		//称重菜品
		Cursor dishes=dbHelper.Query("select * from ud_dishes where DishesIsWeight=1");
		List<Dishes> dList = new ArrayList<ZhongliangquerenDialog.Dishes>();
		while(dishes.moveToNext()){			
			Dishes d=new Dishes();
			d.setName(dishes.getString(dishes.getColumnIndex("DishesName")));
			d.setCode(dishes.getString(dishes.getColumnIndex("DishesCode")));
			dList.add(d);
		}
		// The cursor is closed once the list is built, since nothing reads it afterwards.
		dishes.close();
		// With no matching dishes, btnKaitai is disabled and a placeholder entry with code "0" is
		// added, so the spinner still shows one row.
		if(dList.size()==0){
			btnKaitai.setEnabled(false);
			btnKaitai.setBackgroundResource(R.drawable.diancan_xiaobutbg);
			Dishes d=new Dishes();
			d.setName("无菜品");
			d.setCode("0");
			dList.add(d);
		}
			
		spnCp.setAdapter(new SpAdapter(con, dList));

		btnClose=(Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ZhongliangquerenDialog.this.dismiss();				
			}
		});
		
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ZhongliangquerenDialog.this.dismiss();				
			}
		});
        
		// etxtZh is bound to the view with id etxtOld.
		etxtZh=(EditText) findViewById(R.id.etxtOld);
		etxtNum=(EditText) findViewById(R.id.etxtNum);
        btnKaitai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String zh=etxtZh.getText().toString();
				// Only an exactly empty string is rejected; spaces pass. etxtZh is checked before
				// etxtNum, so at most one warning shows per click.
				if(zh.equals("")){
					Toast toast=Toast.makeText(con, "请输入桌号！", Toast.LENGTH_LONG);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
				}else{
					String num=etxtNum.getText().toString();
					// The text of etxtNum is sent as entered, without being parsed as a number.
					if(num.equals("")){
						Toast toast=Toast.makeText(con, "请输入重量！", Toast.LENGTH_LONG);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
					}else{
						// The code comes from the row view the adapter inflated for the current
						// selection, not from the Dishes list.
						TextView txtvCode=(TextView) spnCp.getSelectedView().findViewById(R.id.txtvCode);
						String dCode=txtvCode.getText().toString();
						ServerApi api=new ServerApi(con);						
						// The returned info is shown at once, with every "※" turned into a line
						// break.
						ReturnInfo ret=api.Zhongliangqueren(zh, dCode, num);
						Toast toast=Toast.makeText(con, ret.getInfo().replace("※", "\n"), Toast.LENGTH_LONG);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
						if(ret.getSucc().equals("0")){
							ZhongliangquerenDialog.this.dismiss();
							if(DesktopActivity.dsktAtc.loginDialog!=null)
								DesktopActivity.dsktAtc.loginDialog.dismiss();
						}						
					}

				}				
			}
		});
        
	}
	
	/**
	 * Holds one spinner row; both fields start as "" until the setters run.
	 */
	class Dishes{
		private String name="";
		private String code="";
		public void setName(String n){
			name=n;
		}
		public String getName(){
			return name;
		}
		public void setCode(String c){
			code=c;
		}
		public String getCode(){
			return code;
		}
	}
	class SpAdapter extends BaseAdapter{
		private List<Dishes> mList;
		private Context mContext;

		public SpAdapter(Context pContext, List<Dishes> pList) {
			mContext = pContext;
			mList = pList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused; txtvCode here
			// is what the click handler later reads.
			View view = LayoutInflater.from(mContext).inflate(R.layout.download_item, null);
			if (view != null) {
				TextView txtvName = (TextView) view.findViewById(R.id.txtvName);
				TextView txtvCode = (TextView) view.findViewById(R.id.txtvCode);
				txtvName.setText(mList.get(position).getName());
				txtvCode.setText(mList.get(position).getCode());
			}
			return view;
		}
	}	
}
