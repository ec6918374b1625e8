/*
 * Adapter for a dish's flavor row: each entry is a map with "flovarname" and "flovarcode", shown
 * as a checkbox labelled with the name and a hidden text holding the code. Each getView call
 * re-reads the dish's DishesFlovar from ud_alreadyorder and ticks the box when the row's code is
 * in that comma-separated list. A newly set adapter therefore shows what DishesDetailActivity last
 * stored.
 */
package com.cyrito;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;

import java.util.HashMap;
import java.util.List;

public class FlovarAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	Context con;
	List<HashMap<String, Object>> data;
	ColorStateList csl;
	private int dishesId=0;
	/**
	 * Kept between getView calls; when no order row is found, it still holds the value read for an
	 * earlier row.
	 */
	String flavorStr="";

	public FlovarAdapter(Context c, List<HashMap<String, Object>> d,int did,int color)
	{
		dishesId=did;
		data = d;
		con = c;
		inflater = LayoutInflater.from(con);
		Resources resource=con.getResources();
		// The color argument is a resource id, turned into the text color used for every checkbox.
		csl=resource.getColorStateList(color);
		
	}
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.flavor_item, null);
		CheckBox chkFlovar=(CheckBox)view.findViewById(R.id.chkFlovar);
		TextView txtvCode=(TextView)view.findViewById(R.id.txtvCode);
		// Hidden but filled, because the click listener in DishesDetailActivity reads the flavor
		// code from it.
		txtvCode.setVisibility(View.GONE);
		txtvCode.setText(data.get(position).get("flovarcode").toString());
		chkFlovar.setTextColor(csl);
		chkFlovar.setText(data.get(position).get("flovarname").toString());
		final SqLiteHelper dbHelper = DBFactory.getSqlHelper(con);
		Cursor order = dbHelper.Query("select * from ud_alreadyorder where dishesId="+dishesId);
        if(order.moveToFirst())
        	flavorStr=order.getString(order.getColumnIndex("DishesFlovar")); 
        order.close();
        if(flavorStr.length()>0)//已选口味
        {
        	String[] flas=flavorStr.split(",");
            for(int i=0;i<flas.length;i++)
            {
                	// Each entry must match exactly, so "A,B" ticks rows whose code is "A" or "B"
                	// but not one whose code is "AB".
                	if(data.get(position).get("flovarcode").toString().equals(flas[i]))
                	{
                		chkFlovar.setChecked(true);
                		break;
                	}
            }  
        }		
		return view;
	}
}
