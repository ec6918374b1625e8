/*
 * Shows a grid of the dishes whose ids come in the "dids" argument, sorted by DishesOrder and
 * padded with empty cells up to 24. onActivityCreated binds the grid and creates the click sound,
 * then initInfo queries the dishes and installs a new GridAdapter. Each filled cell shows id,
 * underlined name, price per unit, chili icons and the ordered count from ud_alreadyorder; its
 * buttons call DesktopActivity.addRecordCount, and tapping the name opens DishesDetailActivity
 * with the dish id. setYidian refreshes counts by rebuilding the whole grid through initInfo.
 */
package com.cyrito;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Page2Fragment extends PageBaseFragment {

	AppConfig appConfig;
	private MediaPlayer mediaPlayer;

	// 菜
	private GridView gvDishes;

	/**
	 * One helper serves the dish query and the per-cell count queries.
	 */
	SqLiteHelper dbHelper = DBFactory.getSqlHelper(getActivity());
	private View mMainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_page2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainView = getView();
		gvDishes = (GridView) mMainView.findViewById(R.id.gvDishes);
		appConfig = (AppConfig) getActivity().getApplicationContext();
		// Created before initInfo because every cell listener plays this sound; onDestroy releases
		// it.
		mediaPlayer = MediaPlayer.create(getActivity(), R.raw.open);
		initInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}

	@Override
	public void initInfo() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("select * from ud_dishes where dishesid in(");

		ArrayList<Integer> dids = getArguments()
				.getIntegerArrayList("dids");
		for (int i = 0; i < dids.size(); i++) {
			// Ids are joined with commas, e.g. 3, 7 and 9 give "in(3,7,9)".
			sbSql.append(((i > 0) ? "," : "") + dids.get(i));
		}
		sbSql.append(") order by DishesOrder ASC");
		Cursor dishes = dbHelper.Query(sbSql.toString());
		while (dishes.moveToNext()) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("id", dishes.getString(dishes.getColumnIndex("DishesId")));
			hm.put("ladu", dishes.getString(dishes.getColumnIndex("DishesLadu")));
			hm.put("name", dishes.getString(dishes.getColumnIndex("DishesName")));
			hm.put("price", StringHelper.getCastFloat1(dishes.getString(dishes
					.getColumnIndex("DishesPrice"))));
			hm.put("unit", "元/" + dishes.getString(dishes.getColumnIndex("DishesUnit")));
			data.add(hm);
		}
		dishes.close();

		// 不足24项时用空项补齐
		if (data.size() < 24) {
			for (int i = data.size(); i < 24; i++) {
				data.add(null);
			}
		}

		gvDishes = (GridView) mMainView.findViewById(R.id.gvDishes);

		// A new adapter on every call makes setYidian redraw every cell with fresh counts.
		gvDishes.setAdapter(new GridAdapter(getActivity(), data));
	}

	/**
	 * Adapter over the padded list; a null entry renders as a blank cell.
	 */
	public class GridAdapter extends BaseAdapter {
		List<HashMap<String, Object>> data;
		LayoutInflater inflater;

		public GridAdapter(Context context,
				List<HashMap<String, Object>> lData) {
			data = lData;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppItem appitem = new AppItem();
			// A fresh item view is inflated on every call, so chili icons are added to an empty
			// lyLadu each time.
			View view = inflater.inflate(R.layout.activity_page2_item, null);
			appitem.id = (TextView) view.findViewById(R.id.txtvId);
			appitem.name = (TextView) view.findViewById(R.id.txtvName);
			appitem.price = (TextView) view.findViewById(R.id.txtvPrice);
			appitem.btnOkOrder = (Button) view.findViewById(R.id.btnOkOrder);
			appitem.btnRemove = (Button) view.findViewById(R.id.btnRemove);
			appitem.ryCount = (RelativeLayout) view.findViewById(R.id.rlCount);
			appitem.txtCount = (TextView) view.findViewById(R.id.txtCount);
			appitem.unit = (TextView) view.findViewById(R.id.txtvDw1);
			appitem.lyName = (LinearLayout) view.findViewById(R.id.lyName);
			appitem.lyLadu = (LinearLayout) view.findViewById(R.id.lyLadu);	
			
			// Null entries hide the count, buttons, price and unit, leaving an empty slot.
			if (data.get(position) != null) {
				appitem.id.setText(data.get(position).get("id").toString());

				appitem.name.setText(data.get(position).get("name").toString());
				appitem.name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
				appitem.price.setText(data.get(position).get("price")
						.toString());

				appitem.unit.setText(data.get(position).get("unit")
						.toString());
				appitem.btnOkOrder.setTypeface(appConfig.getTypeface());
				appitem.btnRemove.setTypeface(appConfig.getTypeface());
				// The ordered amount is queried per cell at bind time, so each redraw shows
				// current counts.
				float yDcount = dbHelper
						.GetFCount(
								"select sum(DishesCount) from ud_alreadyorder where DishesId="
										+ data.get(position).get("id")
												.toString());
				if (yDcount > 0) {
					appitem.ryCount.setVisibility(View.VISIBLE);
					appitem.txtCount.setText(StringHelper.cleanCount(yDcount));
					appitem.btnRemove.setVisibility(View.VISIBLE);
				} else {
					appitem.ryCount.setVisibility(View.GONE);
					appitem.btnRemove.setVisibility(View.GONE);
				}
				// The id string is parsed back to int for the order, remove and detail listeners.
				final int dishesId = Integer.parseInt(data.get(position).get("id")
						.toString());
				appitem.btnOkOrder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mediaPlayer.start();
						((DesktopActivity) getActivity()).addRecordCount(dishesId);
					}
				});
				// 菜品移除
				appitem.btnRemove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mediaPlayer.start();
						((DesktopActivity) getActivity()).addRecordCount(dishesId, -1f);
					}
				});

				appitem.lyName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Rapid repeat taps are filtered so one tap opens one detail screen.
						if (!StringHelper.isFastDoubleClick()) { // 过滤按钮
							mediaPlayer.start();
							getActivity().startActivity(
									new Intent(getActivity(),
											DishesDetailActivity.class)
											.putExtra("did", dishesId));
						}
					}
				});

				// One chili icon per level, e.g. "2" adds two icons.
				int ladu=Integer.parseInt(data.get(position).get("ladu").toString());
				for(int i=0;i<ladu;i++){
					ImageView imgvLadu=new ImageView(getActivity());
					imgvLadu.setImageResource(R.drawable.lajiao);
					appitem.lyLadu.addView(imgvLadu);
				}
			} else {
				appitem.ryCount.setVisibility(View.GONE);
				appitem.btnRemove.setVisibility(View.GONE);
				appitem.btnOkOrder.setVisibility(View.GONE);
				appitem.price.setVisibility(View.GONE);
				appitem.unit.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Groups one cell's views; getView creates a new instance on every call.
	 */
	class AppItem {
		TextView id, name, price,unit;
		Button btnOkOrder, btnRemove;
		RelativeLayout ryCount;
		TextView txtCount;
		ImageView imgBgLine;
		LinearLayout lyName,lyLadu;
	}

	@Override
	public void loadImg() {

	}

	@Override
	public void setYidian() {

		// Rebuilds the grid so every cell's ordered count is queried again.
		initInfo();

	}

}
