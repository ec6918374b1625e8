/*
 * Shows a grid of dishes whose ids come from the "dids" fragment argument. The first initInfo call
 * queries ud_dishes for those ids, turns each row into a map and pads the list with nulls up to 12
 * entries. GridAdapter then builds one cell per entry. Each filled cell shows the dish, looks up
 * its ordered quantity in ud_alreadyorder, and wires its +/- buttons to
 * DesktopActivity.dsktAtc.addRecordCount and its picture to DishesDetailActivity. One MediaPlayer,
 * created in onActivityCreated and released in onDestroy, plays on every tap, and setYidian
 * rebuilds the adapter so the counts are queried again.
 */
package com.cyrito;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.ImageHelper;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Page3Fragment extends PageBaseFragment
{
	TextView txtCount;
	ImageView imgvCount;
	FrameLayout flMain;
	RelativeLayout poprlCount;
	TextView poptxtvCount; 
    ImageView popimgYiDian;
    private MediaPlayer mediaPlayer;
	private View mMainView;
	/**
	 * Shared by initInfo and every getView call for the dish and order queries.
	 */
	final SqLiteHelper dbHelper = DBFactory.getSqlHelper(getActivity());
	Context con;
	AppConfig appConfig;
	/**
	 * Filled once by initInfo and kept across later calls; null entries stand for empty
	 * placeholder cells.
	 */
	List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	public GridView gridView;
	public GridAdapter pageAdapter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        return inflater.inflate(R.layout.activity_page3, container, false);
    }

	@SuppressLint("HandlerLeak")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout that onCreateView inflated, which holds the gridView looked
        // up below.
        mMainView = getView();
        
        con = this.getActivity();
        // The cast requires the application object to be an AppConfig, whose typeface the adapter
        // applies to the +/- buttons.
        appConfig = (AppConfig)con.getApplicationContext();
        
        // A single player for the open sound, shared by every click listener in the grid.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.open);
        
        gridView = (GridView) mMainView.findViewById(R.id.gridView);

        // Runs last because it uses con and gridView, both set above.
        initInfo();
    }

	@Override
    public void onDestroy()
    {
        super.onDestroy();
        mediaPlayer.release();
    }
	
	@Override
	public void initInfo() 
    {
        // Only the first call reads the database; later calls reuse data and just build a fresh
        // adapter, so each cell re-reads its order count.
        if (data.size() == 0) {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("select * from ud_dishes where dishesid in(");
            // Ids are joined with commas, e.g. [3,7,9] gives "select * from ud_dishes where
            // dishesid in(3,7,9) order by DishesOrder ASC".
            ArrayList<Integer> dids = getArguments().getIntegerArrayList("dids");
            for (int i = 0; i < dids.size(); i++) {
                if (i > 0) {
                    sbSql.append(",");
                }
                sbSql.append(dids.get(i));
            }
            sbSql.append(") order by DishesOrder ASC");

            Cursor dishes = dbHelper.Query(sbSql.toString());
            while (dishes.moveToNext()) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("id", dishes.getString(dishes.getColumnIndex("DishesId")));
                hm.put("ladu", dishes.getString(dishes.getColumnIndex("DishesLadu")));
                hm.put("name", dishes.getString(dishes.getColumnIndex("DishesName")));
                hm.put("price", StringHelper.getCastFloat1(dishes.getString(dishes.getColumnIndex("DishesPrice"))));
                hm.put("unit", dishes.getString(dishes.getColumnIndex("DishesUnit")));
                hm.put("pic", dishes.getString(dishes.getColumnIndex("DishesPic")));
                data.add(hm);
            }

            // 不足12项时用空项补齐
            if (data.size() < 12) {
                for (int i = data.size(); i < 12; i++) {
                    data.add(null);
                }
            }
            dishes.close();
        }

        // The adapter holds the same list object, so it sees every entry added above.
        pageAdapter = new GridAdapter(con, data);
        gridView.setAdapter(pageAdapter);
    }
	
	@Override
	public void loadImg() 
	{
		
	}
	
	class AppItem 
	{
		TextView id;
		TextView name;
		TextView price;
		TextView txtvDw;
		TextView txtfh;
		TextView txtCount1;
		ImageView imgDishesPic;
		Button btnAdd;
		Button btnRemove;
		ImageView imgYiDian1;
		ImageView imgvCount;
		RelativeLayout rlyPic;
		TextView state;
		LinearLayout lyLadu;
	}
	
	/**
	 * Builds one grid cell per entry of the shared list, drawing a null entry as an empty picture
	 * cell.
	 */
	private class GridAdapter extends BaseAdapter 
	{
		LayoutInflater inflater;
		List<HashMap<String, Object>> data;
		
		public GridAdapter(Context c,List<HashMap<String, Object>> data) 
		{
			this.data = data;
			inflater=LayoutInflater.from(c);
		}
		
		public void notifyDataSetChanged()
	    {
			super.notifyDataSetChanged();
	    }
		
		public int getCount()
		{
			return data.size();
		}

		public Object getItem(int position) 
		{
			return data.get(position);
		}

		public long getItemId(int position) 
		{
			// The position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// convertView is ignored: each call inflates and binds a new cell, so views are never
			// recycled.
			final AppItem appitem = new AppItem();
			View view = inflater.inflate(R.layout.activity_page3_item, null);

			appitem.id = (TextView)view.findViewById(R.id.dishesId);
			appitem.name = (TextView)view.findViewById(R.id.dishesName);
			appitem.price = (TextView)view.findViewById(R.id.dishesPrice);
            appitem.txtvDw = (TextView) view.findViewById(R.id.txtvDw);
            appitem.txtfh = (TextView) view.findViewById(R.id.txtfh);
            appitem.txtCount1 = (TextView) view.findViewById(R.id.txtCount1);
            appitem.imgDishesPic = (ImageView) view.findViewById(R.id.imgDishesPic);
            appitem.rlyPic = (RelativeLayout) view.findViewById(R.id.rlyPic);
            appitem.imgvCount = (ImageView) view.findViewById(R.id.imgvCount);
            appitem.btnAdd = (Button)view.findViewById(R.id.btnAdd);
            appitem.btnRemove = (Button)view.findViewById(R.id.btnRemove);
            appitem.lyLadu = (LinearLayout) view.findViewById(R.id.lyLadu);

            // Placeholder cell: the counters, buttons and unit text are hidden, and it returns
            // before any listener is attached.
            if (data.get(position) == null) {
                appitem.imgDishesPic.setBackgroundResource(R.drawable.nopicture);
                appitem.imgvCount.setVisibility(View.GONE);
                appitem.btnRemove.setVisibility(View.GONE);
                appitem.txtCount1.setVisibility(View.GONE);
                appitem.btnAdd.setVisibility(View.GONE);
                appitem.txtvDw.setVisibility(View.GONE);
                appitem.txtfh.setVisibility(View.GONE);

                return view;
            }

            appitem.id.setText(data.get(position).get("id").toString());
            appitem.name.setText(data.get(position).get("name").toString());
            appitem.price.setText(data.get(position).get("price").toString());
            appitem.txtvDw.setText("/" + data.get(position).get("unit").toString());
            appitem.btnAdd.setTypeface(appConfig.getTypeface());
            appitem.btnRemove.setTypeface(appConfig.getTypeface());
            
            // The dish id is parsed back from the text set above, so DishesId must hold integer
            // text.
            final int id = Integer.parseInt((String)appitem.id.getText());
            // Sums DishesCount over every ud_alreadyorder row for this dish. A positive total
            // shows the count and the remove button; zero or less hides them.
            float yDcount = dbHelper.GetFCount("select sum(DishesCount) from ud_alreadyorder where DishesId=" + id);
            if (yDcount > 0) {
                appitem.txtCount1.setVisibility(View.VISIBLE);
                appitem.txtCount1.setText(StringHelper.cleanCount(yDcount));
                appitem.btnRemove.setVisibility(View.VISIBLE);
            }
            else {
                appitem.imgvCount.setVisibility(View.GONE);
                appitem.btnRemove.setVisibility(View.GONE);
                appitem.txtCount1.setVisibility(View.GONE);
            }
            
            final String pic = data.get(position).get("pic").toString();
            // The picture name from DishesPic is turned into a bitmap by ImageHelper.decodeSmall.
            Bitmap bpDishesPic = ImageHelper.decodeSmall(getActivity(), pic);
            appitem.imgDishesPic.setImageBitmap(bpDishesPic);
            
            appitem.btnAdd.setOnClickListener(new View.OnClickListener() 
            {     
                @Override
                public void onClick(View v) 
                {
                	mediaPlayer.start();
                    // Adds one unit through the static DesktopActivity.dsktAtc; this cell does not
                    // change its own count here.
                    DesktopActivity.dsktAtc.addRecordCount(id, 1.0F);
                }
            });
            
            appitem.btnRemove.setOnClickListener(new View.OnClickListener() 
            {     
                @Override
                public void onClick(View v) 
                {
                	mediaPlayer.start();
                	// Same path as add, with -1.0 to take one unit away.
                	DesktopActivity.dsktAtc.addRecordCount(id, -1.0F);
                }
            });
            
            appitem.imgDishesPic.setOnClickListener(new View.OnClickListener() 
            {     
                @Override
                public void onClick(View v) 
                {
                	// isFastDoubleClick keeps quick repeated taps from opening the detail screen
                	// twice.
                	if(!StringHelper.isFastDoubleClick())
         	        {
                		mediaPlayer.start();
                        // The dish id is passed to the detail screen under the "did" extra.
                        getActivity().startActivity(new Intent(getActivity(), DishesDetailActivity.class).putExtra("did", id));
         	        }
                }
            });
            
            // Adds one lajiao icon per ladu unit, e.g. ladu 3 adds three icons and 0 adds none;
            // each new cell starts with no icons.
            int ladu = Integer.parseInt(data.get(position).get("ladu").toString());
            for(int i=0;i<ladu;i++)
    		{
            	ImageView imgvLadu = new ImageView(getActivity());
            	imgvLadu.setImageResource(R.drawable.lajiao);
    			appitem.lyLadu.addView(imgvLadu);
    		}
            
			return view;
		
		}
	}

    @Override
    public void setYidian() 
    {
        // Since data is already loaded, this only rebuilds the adapter so that the ordered counts
        // are refreshed.
        initInfo();    
    }
	
}
