/*
 * Shows one dish, chosen by the "did" int extra, and lets the user change how much of it is
 * ordered and which flavors go with it. initInfo fills the fixed details from ud_dishes and then
 * calls initYidian. initYidian sums the ordered count from ud_alreadyorder and shows or hides the
 * count, the remove button and the flavor row to match. The add, half and remove buttons change
 * the count through the shared DesktopActivity.dsktAtc and then rerun initYidian. Flavor taps
 * rewrite the comma-separated DishesFlovar column directly, and every tap plays the same short
 * sound, whose player is released in onDestroy.
 */
package com.cyrito;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.ImageHelper;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DishesDetailActivity extends Activity
{
	TextView txtDishesNameBottom;
	TextView txtPrice;
	TextView txtvDw;
	HorizontialListView flavorList;
	LinearLayout lyLadu;
	Button btnAdd;
	AppConfig appConfig;
	ImageView imgDishesPic;
	ImageView imgvCount;
	TextView txtvCount;
	/**
	 * Built when the field is initialised, with the activity as context; the refresh methods and
	 * every click listener query through it.
	 */
	final SqLiteHelper dbHelper = DBFactory.getSqlHelper(this);
	Button btnOk2;
	Button btnBack;
	Button btnRemove;
	MediaPlayer mediaPlayer;
	/**
	 * Dish id from the intent; 0 means none was passed, and initInfo and initYidian then do
	 * nothing.
	 */
	int did = 0;
	private ImageView img2Dcode;
	private TextView txtvCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dishes_detail);
		mediaPlayer = MediaPlayer.create(DishesDetailActivity.this, R.raw.open);
		did = getIntent().getIntExtra("did", 0);
		final int dishesId = did;
		txtDishesNameBottom = (TextView) findViewById(R.id.txtDishesNameBottom);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtvDw = (TextView) findViewById(R.id.txtvDw);
		txtvCode = (TextView) findViewById(R.id.txtvCode);
		// The code text and image start hidden; initInfo shows them only when the dish has code
		// content.
		txtvCode.setVisibility(View.GONE);
		img2Dcode=(ImageView)findViewById(R.id.img2Dcode);
		img2Dcode.setVisibility(View.GONE);
		lyLadu = (LinearLayout) findViewById(R.id.lyLadu);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		imgDishesPic = (ImageView) findViewById(R.id.imgDishesPic);
		// Tapping the dish picture closes the screen, the same as the back button.
		imgDishesPic.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mediaPlayer.start();
				finish();
			}
		});
		imgvCount = (ImageView) findViewById(R.id.imgvCount);
		txtvCount = (TextView) findViewById(R.id.txtvCount);
		flavorList = (HorizontialListView) findViewById(R.id.flavorList);
		flavorList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				mediaPlayer.start();
		        CheckBox chkFlovar=(CheckBox)view.findViewById(R.id.chkFlovar);
				TextView txtvCode=(TextView)view.findViewById(R.id.txtvCode);		
				String flavorStr="";
				// Only the first matching order row is read; its DishesFlovar holds the chosen
				// flavor codes joined by commas, and flavorStr stays "" when no row is found.
				Cursor dishes = dbHelper.Query("select * from ud_alreadyorder where dishesId="+dishesId);
		        if(dishes.moveToFirst())
		        	flavorStr=dishes.getString(dishes.getColumnIndex("DishesFlovar")); 
		        dishes.close();
		        // The code comes from the row's hidden txtvCode, which FlovarAdapter fills with
		        // the flavor code.
		        String chkText=txtvCode.getText().toString();
				if(chkFlovar.isChecked())//去掉选中项
				{
					if(flavorStr.length()>0&&!flavorStr.equals(""))
					{
						 // Drops every entry equal to the tapped code, and any empty entry, then
						 // rejoins the rest with commas: "A,B,C" with "B" tapped becomes "A,C".
						 String[] flavors=flavorStr.split(",");
						 flavorStr="";
						 for(int i=0;i<flavors.length;i++)
						 {
							 if(!flavors[i].equals(chkText)&&!flavors[i].equals(""))
							 {
								 if(flavorStr.length()>0)
									 flavorStr+=",";
								 flavorStr+=flavors[i];
							 }
						 }
					}
					else
					{
						flavorStr=chkText; 
					}
					chkFlovar.setChecked(false);
				}
				else//添加选中项
				{
					// Appends without looking for an existing copy and relies on the unchecked box
					// to mean the code is absent: "A" plus "C" gives "A,C", and "" plus "C" gives
					// "C".
					if(flavorStr.length()>0&&!flavorStr.equals(""))
						flavorStr+=",";   
					flavorStr+=chkText;
					chkFlovar.setChecked(true);
				}			
				// Writes the whole rebuilt list back for this dish, replacing the value read
				// above.
				dbHelper.Update("update ud_alreadyorder set DishesFlovar='"+flavorStr+"'  where dishesId="+dishesId);      	  
				// The desktop's pages redraw their flavor rows, as they do for the count buttons.
				DesktopActivity.dsktAtc.setNowPageYidian(String.valueOf(dishesId));
			}});
		
		appConfig=(AppConfig)getApplicationContext(); 
		btnAdd.setTypeface(appConfig.getTypeface());	
		btnAdd.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mediaPlayer.start();
				// addRecordCount on the desktop makes the change; initYidian then re-reads the sum
				// so the count shown here follows it.
				DesktopActivity.dsktAtc.addRecordCount(did, 1);
				initYidian();
			}
		});
		btnOk2 = (Button) findViewById(R.id.btnOk2);
		btnOk2.setTypeface(appConfig.getTypeface());
		btnOk2.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mediaPlayer.start();
				// Adds half a portion; initInfo shows this button only for dishes whose
				// DishesIsHalf is 1.
				DesktopActivity.dsktAtc.addRecordCount(did, 0.5f);
				initYidian();
			}
		});
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setTypeface(appConfig.getTypeface());
		btnBack.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				mediaPlayer.start();
				finish();
			}
		});
		btnRemove = (Button) findViewById(R.id.btnRemove);	
	    btnRemove.setTypeface(appConfig.getTypeface());
		btnRemove.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				mediaPlayer.start();
				// A step of -1; once the sum is 0 or less, initYidian hides this button, the count
				// and the flavor row.
				DesktopActivity.dsktAtc.addRecordCount(did, -1);
				initYidian();
			}
		});	
		// Runs last, after every view above has been found, because it fills them and toggles
		// their visibility.
		initInfo();
	}

	public void initInfo()
	{
		if (did > 0)
		{
			Cursor dishes = dbHelper.Query("select * from ud_dishes where DishesId="+did);
			if(dishes.moveToFirst())
            {
				imgDishesPic.setImageBitmap(ImageHelper.decodeSampledBitmapFromResource(this, dishes.getString(dishes.getColumnIndex("DishesPic"))));
				txtDishesNameBottom.setText(dishes.getString(dishes.getColumnIndex("DishesName")));
				// The price goes through StringHelper.cleanCount, the same formatting used for the
				// count.
				txtPrice.setText(StringHelper.cleanCount(dishes.getFloat(dishes.getColumnIndex("DishesPrice"))));
				// The unit label is the fixed "元/" prefix followed by the dish's unit.
				txtvDw.setText("元/"+dishes.getString(dishes.getColumnIndex("DishesUnit")));
				if(dishes.getInt(dishes.getColumnIndex("DishesIsHalf"))==1)
					btnOk2.setVisibility(View.VISIBLE);
				else 
					btnOk2.setVisibility(View.GONE);	    
				initYidian();	
				
				if(!dishes.getString(dishes.getColumnIndex("Dishes2DcodeContent")).equals(""))
				{
					// The code image path is the dish picture path with "/Pic/" replaced by
					// "/CodePic/", for example "img/Pic/12.jpg" becomes "img/CodePic/12.jpg".
					img2Dcode.setImageBitmap(ImageHelper.decodeSampledBitmapFromResource(this, dishes.getString(dishes.getColumnIndex("DishesPic")).replace("/Pic/", "/CodePic/")));
					img2Dcode.setVisibility(View.VISIBLE);
					String codeTxt=dishes.getString(dishes.getColumnIndex("Dishes2DcodeText"));
					if(!codeTxt.equals(""))
					{
						txtvCode.setText(codeTxt);
						txtvCode.setVisibility(View.VISIBLE);
					}
				}
				// Cleared first so repeated calls don't stack icons; one lajiao icon is then added
				// per unit of DishesLadu, so 3 gives three icons and 0 gives none.
				lyLadu.removeAllViews();
				int ladu=dishes.getInt(dishes.getColumnIndex("DishesLadu"));
				for(int i=0;i<ladu;i++)
				{
					ImageView imgvLadu=new ImageView(this);
					imgvLadu.setImageResource(R.drawable.lajiao);
					lyLadu.addView(imgvLadu);
				}
            }
			dishes.close();
		}
	}

	public void initYidian()
	{
		if (did > 0)
		{
			// Sums DishesCount over all order rows of this dish, so halves add up: 1 plus 0.5
			// gives 1.5.
			float cuCount=dbHelper.GetFCount("select sum(DishesCount) from ud_alreadyorder where DishesId="+did);
            
            if (cuCount> 0)
            {
            	btnRemove.setVisibility(View.VISIBLE);
            	imgvCount.setVisibility(View.VISIBLE);
            	txtvCount.setText(StringHelper.cleanCount(cuCount));
            	txtvCount.setVisibility(View.VISIBLE);
            	flavorList.setVisibility(View.VISIBLE);
            	List<HashMap<String, Object>> flavorData = new ArrayList<HashMap<String, Object>>();
            	// Joins the flavor table with this dish's flavor links in ascending FlavorOrder;
            	// each map gets the two keys that FlovarAdapter reads.
            	Cursor flavor = dbHelper.Query("select * from ud_flavor a ,ud_dishesflavor b where a.FlavorId=b.FlavorId and b.DishesId="+did+" order by a.FlavorOrder ASC");
    			while(flavor.moveToNext())
    			{
    				HashMap<String, Object> hm = new HashMap<String, Object>();
    				hm.put("flovarname", flavor.getString(flavor.getColumnIndex("FlavorName")));
    				hm.put("flovarcode",flavor.getString(flavor.getColumnIndex("FlavorCode")));
    				flavorData.add(hm);
    			}	
    			flavor.close();
    			// A new adapter is set on each refresh, so the checkboxes are rebuilt from the
    			// stored DishesFlovar; with no linked flavors, any earlier adapter is kept.
    			if(flavorData.size()>0)//口味
    			{ 
    				flavorList.setVisibility(View.VISIBLE);
    				flavorList.setAdapter(new FlovarAdapter(this,flavorData,did,R.color.black));
    				((FlovarAdapter)flavorList.getAdapter()).notifyDataSetChanged();
    			}
            }
			else
			{
				// With nothing ordered, the remove button, the count and the flavor row all
				// disappear.
				btnRemove.setVisibility(View.GONE);
				imgvCount.setVisibility(View.GONE);
				txtvCount.setVisibility(View.GONE);
				flavorList.setVisibility(View.GONE);
            }
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mediaPlayer.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Back closes the screen directly, and the method returns false in every case.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish(); 
		}
		return false;
    }
}
