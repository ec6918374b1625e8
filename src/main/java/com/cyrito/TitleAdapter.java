/*
 * Binds a list of maps, each with "id" and "title", to views inflated from activity_desktop_title.
 * Child views are kept in an AppItem holder stored as the view's tag, so recycled views skip the
 * lookups. The item whose id equals DesktopActivity.titleIndex shows imgTitle2 instead of
 * imgTitle. The separator imgFgf is hidden after the last item, and only the first item loses the
 * 15-pixel left margin.
 */
package com.cyrito;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class TitleAdapter extends BaseAdapter {
	final Context con;
	List<HashMap<String, Object>> data;
	LayoutInflater inflater;

	AppConfig appConfig;

	public TitleAdapter(Context con, List<HashMap<String, Object>> data) {
		this.data = data;
		this.con = con;
		inflater = LayoutInflater.from(this.con);
		appConfig = (AppConfig)con.getApplicationContext();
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
		// The id is just the position, not the map's "id" value.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem appitem = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_desktop_title,
					null);
			appitem = new AppItem();
			appitem.imgTitle = (ImageView) convertView
					.findViewById(R.id.imgTitle);
			appitem.imgTitle2 = (ImageView) convertView
					.findViewById(R.id.imgTitle2);
			appitem.imgFgf = (ImageView) convertView.findViewById(R.id.imgFgf);
			appitem.txtvId = (TextView) convertView.findViewById(R.id.txtvId);
			appitem.txtvTitle = (TextView) convertView
					.findViewById(R.id.txtvTitle);
			// Size and typeface are set only when a view is first inflated, and recycled views
			// keep them.
			appitem.txtvTitle.setTextSize(26);
			appitem.txtvTitle.setTypeface(appConfig.getTypeface());
			appitem.rlyTitle = (RelativeLayout) convertView
					.findViewById(R.id.rlyTitle);

			convertView.setTag(appitem);
		} else {
			appitem = (AppItem) convertView.getTag();
		}
		// The comparison below is on text, so titleIndex must hold the id's string form.
		String id = data.get(position).get("id").toString();
		appitem.txtvId.setText(id);
		if (id.equals(DesktopActivity.titleIndex)) {
			appitem.imgTitle.setVisibility(View.GONE);
			appitem.imgTitle2.setVisibility(View.VISIBLE);
		} else {
			appitem.imgTitle.setVisibility(View.VISIBLE);
			appitem.imgTitle2.setVisibility(View.GONE);
		}
		appitem.txtvTitle.setText(data.get(position).get("title").toString());

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(15, 0, 0, 0);
		// Visibility is reset on every call because a recycled view may come from the last item,
		// where it was hidden.
		appitem.imgFgf.setVisibility(View.VISIBLE);
		// In a one-item list this first branch wins, so the lone item has no separator and keeps
		// the 15-pixel margin.
		if (position == data.size() - 1) {
			appitem.imgFgf.setVisibility(View.GONE);
		} else if (position == 0) {
			lp.setMargins(0, 0, 0, 0);
		}
		appitem.rlyTitle.setLayoutParams(lp);

		return convertView;
	}

	class AppItem {
		TextView txtvId, txtvTitle;
		RelativeLayout rlyTitle;
		ImageView imgTitle, imgTitle2, imgFgf;
	}

}
