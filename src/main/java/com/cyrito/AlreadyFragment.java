/*
 * Keeps a running count of dishes already ordered on a button and, on tap, opens a popup listing
 * each ordered dish from the local table ud_alreadyorder joined with ud_dishes, with add and
 * reduce buttons per row, per-category counts and the order total. Each change is written to
 * ud_alreadyorder first, and the labels and totals then re-read that table. DatasNotFinish holds
 * the rows the adapter draws: setListNotSource rebuilds it from the table, and execUpdateCount
 * patches or removes single entries. The popup height comes from occupyHeight, which
 * setListViewHeight raises or lowers, so showPopupWindow zeroes it before loading. The public
 * addRecordCount changes a dish's count by any amount and refreshes the same views, and
 * DesktopActivity is told which dish id changed.
 */
package com.cyrito;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.StringHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Views are looked up in onActivityCreated, and the popup content MyLayout is inflated once there
 * and reused by every popup this fragment opens.
 */
public class AlreadyFragment extends Fragment{
	private Button BtnAlreadyRecord;// 表体 记录按钮
	private TextView DishesCountBottom; // 表体 点餐数量
	private TextView DishesCountTop; // 表头 点餐数量
	private ImageView ImgViewCountTop; // 表头 菜的图标

	private PopupWindow popupWindow; // 添加到底层的弹出框
	private View mMainView;
	private RelativeLayout MyLayout; // 底层视图
	private RelativeLayout BottomLayout; // 底部视图

	private Button btnSub; // 提交点餐按钮
	private TextView idSumDishesPrice; // 点餐总价
	private ListView ListViewNotFinish; // 未完成的点餐列表
	RelativeLayout IdLinLayout;
	TextView txtvAccountName;

	private TextView TextViewFlavorNotAttr; // 点餐明细

	private ScrollView scrollView;
	/**
	 * Running pixel height of the dish list as set by setListViewHeight; reset to 0 on each popup
	 * opening, raised when rows load and lowered after a delete.
	 */
	private int occupyHeight;

	private List<HashMap<String, Object>> DatasNotFinish; // 未完成的点餐信息
	private NotFinishAdapter notFinishAdapter;// 未完成的listviewadapter

	private int showWidth; // 宽度
	private int showHeight; // 总高度
	/**
	 * Fixed pixel sizes for the popup height math: top, bottom and rows must fit within
	 * showHeight, otherwise the scroll view gets what is left.
	 */
	private int topHeight = 100; // 顶部总高度
	private int bottomHeight = 340; // 底部总高度
	private int listViewRowHeight = 94; // ListView 中的一行高度
	

	String tableCode = "0";
	String alreadyCount = "0";
	int WaiterId = 0; // 服务员Id
	private Typeface face;
	private MediaPlayer mediaPlayer;
	private MediaPlayer mediaPlayerPop;
	private Dialog zhDialog = null;

	private SqLiteHelper dbHelper = DBFactory.getSqlHelper(getActivity()); // 数据库

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.activity_already, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainView = getView();
		BtnAlreadyRecord = (Button) mMainView.findViewById(R.id.idAlreadyRecord);
		DishesCountBottom = (TextView) mMainView.findViewById(R.id.idRecordCountBottom);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Popup is half the screen wide and 90% of it high; on a 1280 by 800 screen that is 640 by
		// 720 pixels.
		showWidth = (int) (dm.widthPixels * 0.5); // 弹出框宽度
		showHeight = (int) (dm.heightPixels * 0.9); // 弹出框高度 取90%
		// Both players are created once here, restarted on each click and released in onDestroy.
		mediaPlayerPop=MediaPlayer.create(getActivity(),R.raw.movemenu);
		mediaPlayer = MediaPlayer.create(getActivity(), R.raw.open);
		AppConfig config=(AppConfig) getActivity().getApplicationContext();
		// Sum of DishesCount over the whole table, turned into text for the bottom counter before
		// any popup opens.
		alreadyCount = String.valueOf(dbHelper.GetCount("select sum(DishesCount) as DishesCount from ud_alreadyorder"));
		DishesCountBottom.setText(alreadyCount);
		DishesCountBottom.setTypeface(config.getTypeface());
		DatasNotFinish = new ArrayList<HashMap<String, Object>>();

		// 底层视图
		MyLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.record_list, null, false);
		// MyLayout has no parent here and becomes the content of each new PopupWindow, so every
		// view found from it stays valid across openings.
		ListViewNotFinish = (ListView) MyLayout.findViewById(R.id.idRecordListNotFinish);
		idSumDishesPrice = (TextView) MyLayout.findViewById(R.id.idSumDishesPrice);
		btnSub = (Button) MyLayout.findViewById(R.id.btnSub);
		txtvAccountName = (TextView) MyLayout.findViewById(R.id.txtvAccountName);
		DishesCountTop = (TextView) MyLayout.findViewById(R.id.idRecordCountTop);
		BottomLayout = (RelativeLayout) MyLayout.findViewById(R.id.idBottomLayout);
		scrollView = (ScrollView) MyLayout.findViewById(R.id.idScrollViewList);
		ImgViewCountTop = (ImageView) MyLayout.findViewById(R.id.idImgViewRecordTop);
		TextViewFlavorNotAttr = (TextView) MyLayout.findViewById(R.id.idRecordNotFinishAttr);
		TextViewFlavorNotAttr.setTypeface(face);
		btnSub.setTypeface(face);
		DishesCountTop.setTypeface(face);
		IdLinLayout = (RelativeLayout) MyLayout.findViewById(R.id.IdLinLayout);
		IdLinLayout.setBackgroundResource(R.drawable.record_popstyle);

		// With no divider drawable the divider height is 0, so setListViewHeight's formula comes
		// down to rows times listViewRowHeight.
		ListViewNotFinish.setDivider(null);

		// 记录按钮点击事件
		BtnAlreadyRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View V) {
				mediaPlayerPop.start();
				showPopupWindow();
			}
		});

		// 提交已点按钮
		btnSub.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				mediaPlayer.start();
				// The popup is closed before the dialog is shown, so the two never appear
				// together.
				if (popupWindow != null){
					popupWindow.dismiss();
				}
				zhDialog = new ZhuohaoDialog(mMainView.getContext(), R.style.myDialogTheme);
				zhDialog.setContentView(R.layout.activity_zhuohao_dialog);
				zhDialog.show();
			}
		});

		ImgViewCountTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayerPop.start();
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
		mediaPlayerPop.release();
	}

	// 实例化弹出框
	private void showPopupWindow() {
		// A new PopupWindow is built on every opening; occupyHeight must start at 0 because
		// setListViewHeight adds to it, and isAnim is cleared so a delete state left from an
		// earlier opening does not block rows.
		popupWindow = null;
		occupyHeight = 0;
		isAnim = false;
		DishesCountTop.setText(DishesCountBottom.getText());
		DishesCountTop.bringToFront();

		// 设置顶层高度
		ViewGroup.LayoutParams rlParams = BottomLayout.getLayoutParams();
		// The bottom area is fixed at bottomHeight so its real size matches the figure used in the
		// height sum below.
		rlParams.height = bottomHeight;
		BottomLayout.setLayoutParams(rlParams);

		popupWindow = new PopupWindow(getActivity());// 新建弹窗
		popupWindow.setWidth(showWidth);// 加载宽度
		popupWindow.setHeight(showHeight);// 加载高度
		setListNotSource(""); // 显示未完成的菜单列表
		setControlShow(); // 设置控件显示
		// Example with 3 rows on a 900-pixel showHeight: occupyHeight is 282, so height is 282 +
		// 340 + 100 = 722, which is under 900 and becomes the popup height.
		int height = occupyHeight + bottomHeight + topHeight;
		if (height < showHeight) {
			popupWindow.setHeight(height); // 重新设置popupwindow高度

		} else {
			// Too tall: with 15 rows the sum is 1410 + 440, over 900, so the popup keeps
			// showHeight and the scroll view is capped at 900 − 340 − 100 = 460, letting the rows
			// scroll inside it.
			ViewGroup.LayoutParams params = scrollView.getLayoutParams();
			int scrollHeight = showHeight - bottomHeight - topHeight;
			params.height = scrollHeight;
			scrollView.setLayoutParams(params);
		}

		scrollView.post(new Runnable() { // 显示最后一条信息
					@Override
					public void run() {
						// Posted so it runs after the new sizes are laid out; with 15 rows y is
						// 1410 − 658 − 45 = 707, which brings the last rows into view.
						int y = occupyHeight - listViewRowHeight * 7 - 45;
						scrollView.scrollTo(0, y);
					}
				});

		// A background drawable is set so that touches outside the popup reach it and close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置按钮透明可点击
		popupWindow.setOutsideTouchable(true); // 设置点击弹出框外部,关闭弹出框
		popupWindow.setFocusable(true); // menu菜单获得焦点
		popupWindow.setContentView(MyLayout);
		// Anchored in the record button's window at its bottom-left corner with no offset.
		popupWindow.showAtLocation((View) mMainView.findViewById(R.id.idAlreadyRecord), Gravity.LEFT
				| Gravity.BOTTOM, 0, 0);
		// A new reset thread starts with each opening and loops while a popup is showing.
		new RestThread().start();
	}

	/**
	 * 获取绑定点餐未完成的数据源
	 */
	private void setListNotSource(String par) {
		// The list is rebuilt from scratch: one map per ud_alreadyorder row that has a matching
		// dish, since the inner join drops rows whose DishesId is not in ud_dishes.
		DatasNotFinish.clear();
		StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("select a.DishesId,a.DishesCount,a.DishesPrice,a.DishesFlovar,b.CategoryCode,b.DishesName,b.DishesCode,b.DishesPrice,b.DishesIsHalf,b.DishesUnit");
		sqlStr.append(" from ud_alreadyorder a join ud_dishes b on a.DishesId=b.DishesId ");
		Cursor cursorNot = dbHelper.Query(sqlStr.toString());
		while (cursorNot.moveToNext()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			String count = cursorNot.getString(cursorNot.getColumnIndex("DishesCount"));
			String price = cursorNot.getString(cursorNot.getColumnIndex("DishesPrice"));
			// Line total is count times price, rounded half-up to one place through its string
			// form; for example 3 × 4.25 = 12.75 becomes "12.8".
			float totalOld = Float.parseFloat(count) * Float.parseFloat(price);
			String total = String.valueOf(new BigDecimal(String.valueOf(totalOld)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
			String dishesName = cursorNot.getString(cursorNot.getColumnIndex("DishesName"));
			String dishesUnit =cursorNot.getString(cursorNot.getColumnIndex("DishesUnit"));
			// Names longer than 9 characters are cut to their first 9 followed by "...".
			if (dishesName.length() > 9)
				dishesName = dishesName.substring(0, 9)+"...";
			
			item.put("dishesId", cursorNot.getString(cursorNot.getColumnIndex("DishesId")));
			item.put("name", dishesName); // 菜名
			item.put("priceSingle", price); // 单价
			item.put("price", "￥" + total); // 总价
			item.put("count", count); // 数量
			item.put("countUnit", dishesUnit); //单位
			DatasNotFinish.add(item);
		}
		cursorNot.close();

		// An adapter is set and the height counted only when rows exist; with none, occupyHeight
		// stays where showPopupWindow left it.
		if (DatasNotFinish.size() > 0) {
			notFinishAdapter = new NotFinishAdapter(getActivity());
			ListViewNotFinish.setAdapter(notFinishAdapter);
			setListViewHeight(ListViewNotFinish, par);
		}
	}

	/**
	 * Height is rows × listViewRowHeight plus divider height between rows; par "del" subtracts the
	 * list's new height from occupyHeight, and any other value adds it.
	 */
	private void setListViewHeight(ListView listView, String par) {
		// 设置列表的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Count comes from the adapter, so it is the size of DatasNotFinish at the time of the
		// call.
		int count = listView.getCount();
		params.height = (listViewRowHeight * count)
				+ (listView.getDividerHeight() * (count - 1));

		if (par.equals("del"))
			occupyHeight -= params.height;
		else
			occupyHeight += params.height;
		listView.setLayoutParams(params);

		// Under 10 rows the scroll view is sized to the rows, at most the cap showPopupWindow
		// gives it, and an open popup is made one row height shorter.
		if (count < 10) {
			ViewGroup.LayoutParams params2 = scrollView.getLayoutParams();
			params2.height = Math.min(listViewRowHeight * count, showHeight - bottomHeight - topHeight);
			scrollView.setLayoutParams(params2);
			if (popupWindow != null)
				popupWindow.setHeight(popupWindow.getHeight()
						- listViewRowHeight);
		}

	}

	/**
	 * Builds the summary line: per-category sums of DishesCount in descending CategoryOrder,
	 * leaving out categories whose sum is not above 0, each formatted by StringHelper.cleanCount,
	 * with the grand total as a prefix.
	 */
	private String getDishesCountStr() {
		StringBuilder rtnStr = new StringBuilder();
		StringBuilder sqlAttr = new StringBuilder();
		sqlAttr.append("select b.CategoryName,sum(a.DishesCount) as dishesCount  from ud_alreadyorder a ");
		sqlAttr.append("join ud_dishes c on a.DishesId=c.DishesId ");
		// Left join, so a dish whose CategoryCode matches no category is still counted, under a
		// null CategoryName.
		sqlAttr.append("left join ud_dishecategory b on b.CategoryCode=c.CategoryCode ");
		sqlAttr.append("group by b.CategoryName  order by b.CategoryOrder DESC");
		Cursor cursor = dbHelper.Query(sqlAttr.toString());

		float count = 0;
		while (cursor.moveToNext()) {
			float dishesCount = cursor.getFloat(cursor.getColumnIndex("dishesCount"));
			String categoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
			if (dishesCount > 0) {
				rtnStr.append("  ");
				rtnStr.append(categoryName);
				rtnStr.append(StringHelper.cleanCount(dishesCount));
				count += dishesCount;
			}
		}
		cursor.close();

		// Each insert goes to index 0, so they run in reverse and the text reads "共 ", the total,
		// then " 道菜", followed by the category parts.
		rtnStr.insert(0, " 道菜").insert(0, StringHelper.cleanCount(count)).insert(0, "共 ");
		return rtnStr.toString();
	}

	/**
	 * Order total is the sum of count times stored price over all rows, shown without the
	 * one-place rounding used for single rows.
	 */
	private String getOrderPrice() {
		String rtnStr = "0";
		StringBuilder sqlAttr = new StringBuilder();
		sqlAttr.append(" select sum(b.DishesCount*b.DishesPrice) as price\tfrom ud_dishes a ");
		sqlAttr.append(" join ud_alreadyorder b on a.DishesId=b.DishesId");
		Cursor cursor = dbHelper.Query(sqlAttr.toString());

		// SUM over an empty table gives one row holding null, which the null check turns into
		// "￥0".
		if (cursor.moveToFirst() && cursor.getString(0) != null){
			rtnStr = String.valueOf(cursor.getFloat(0));
		}
		cursor.close();
		return ("￥" + rtnStr);
	}

	/**
	 * Fills the summary and total, then sets the submit button from the pad account and from
	 * DatasNotFinish, so callers refresh that list first.
	 */
	private void setControlShow() {
		TextViewFlavorNotAttr.setText(getDishesCountStr());
		idSumDishesPrice.setText(getOrderPrice());
		
		Cursor pad=dbHelper.Query("select * from ud_pad");
		if(pad.moveToFirst()){
			String name=pad.getString(pad.getColumnIndex("AccountName"));
			// An empty account name disables submit and returns before list visibility is set;
			// with no ud_pad row the account check is skipped.
			if(name.equals(""))
			{
				btnSub.setText("未登录");
				btnSub.setBackgroundResource(R.drawable.diancan_xiaohuibutbg);
				btnSub.setEnabled(false);
				pad.close();
				return;
			}
			else{
				txtvAccountName.setText(name);
			}
		}	
		pad.close();
		
		// Rows present enables submit and shows the list; none hides the list and disables submit.
		if (DatasNotFinish.size()>0) {
			btnSub.setEnabled(true);
			btnSub.setText("提交已点");
			btnSub.setBackgroundResource(R.drawable.getbtn_small);
			ListViewNotFinish.setVisibility(View.VISIBLE);
		} else {
			ListViewNotFinish.setVisibility(View.GONE);
			btnSub.setEnabled(false);
			btnSub.setText("暂无已点");
			btnSub.setBackgroundResource(R.drawable.diancan_xiaohuibutbg);
		}
	}

	/**
	 * This is true while a delete animation runs. It blocks a second delete of the same or another
	 * row until the animation ends or RestThread clears it, from its own thread.
	 */
	private volatile boolean isAnim; // 删除动画是否在进行
	
	//执行数量更新操作
	private void execUpdateCount(String type,float dishesCount,
							int alreadyOrderDetailsId,final TextView countView,
							float priceSingle,final TextView priceView,
							final View itemView)
	{
		// "add" raises the count by one and "reduce" lowers it by one; any other type keeps it.
		if(type.equals("add"))
			dishesCount++;
		else if(type.equals("reduce"))
			dishesCount=dishesCount-1;
		
		// Example: count 2 reduced to 1 stays here; the row, the matching map entry and the table
		// are updated, then the header texts re-read the table.
		if (dishesCount > 0) { // 如果数量大于0 更新数量
		
			//点餐数量
			countView.setText(StringHelper.cleanCount(dishesCount));
			//单价*数量
			float price =  dishesCount * priceSingle;
			// BigDecimal is built from the float's string so rounding works on the printed digits,
			// e.g. 3 × 4.25 shows "￥12.8".
			BigDecimal b = new BigDecimal(String.valueOf(price));
			priceView.setText("￥" + String.valueOf(b.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()));

			for (HashMap<String, Object> item : DatasNotFinish) {
				// Entries store DishesId as the text read from the cursor, so the int id is turned
				// into a string to match.
				if (item.get("dishesId").equals(String.valueOf(alreadyOrderDetailsId))) {
					item.put("count", StringHelper.cleanCount(dishesCount));
					item.put("price", priceView.getText().toString());
					break;
				}
			}
			
			// The table is written before the header texts are refreshed, because those queries
			// read the new count.
			dbHelper.Update("update ud_alreadyorder set DishesCount="+dishesCount+" where DishesId="+alreadyOrderDetailsId);
			// 表头 点餐描述
			TextViewFlavorNotAttr.setText(getDishesCountStr());
			// 表头 需支付费用
			idSumDishesPrice.setText(getOrderPrice());
			// 修改已点菜 图标
			DesktopActivity.dsktAtc.setNowPageYidian(String.valueOf(alreadyOrderDetailsId));
			//修改其他点的已点数量和提交按钮显示
			updateDishesCount();
			return;
		} else {
			// Count reached 0 or less: the row fades out and is deleted when the animation ends;
			// while another delete animates, this reduce does nothing, so the count stays
			// unchanged on screen and in the table.
			if (isAnim == false) {// 数量减到0时,删除
				// Copy of the final count, captured so the listener can run after this method
				// returns.
				final float dCount=dishesCount;
				isAnim = true;
				// 设置一个渐变过程的效果.就是说随着该过程的进行，逐渐的或退入或退出场景
				itemView.setBackgroundColor(Color.BLACK);
				Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.itemdelete);
				itemView.setAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Order matters here: the table delete runs before updateDishesCount and
						// setControlShow re-read totals, and the map is removed before notify and
						// setListViewHeight so the row count is already one less.
						isAnim = false; // 减一可以执行
						// 为0 则,执行删除
						countView.setText(StringHelper.cleanCount(dCount));
						// 餐品详情
						HashMap<String, Object> row = null;
						for (HashMap<String, Object> item : DatasNotFinish) {
							if (item.get("dishesId").equals(String.valueOf(alreadyOrderDetailsId))) {
								item.put("count",StringHelper.cleanCount(dCount));
								row = item;
								break;
							}
						}
						dbHelper.Delete("delete from ud_alreadyorder where DishesId="+ alreadyOrderDetailsId);
						//修改其他点的已点数量和提交按钮显示
						updateDishesCount();
						//删除缓存数据: the dish's own row, since a delete that ended first may have moved it
						DatasNotFinish.remove(row);
						notFinishAdapter.notifyDataSetChanged();
						//修改已点数量明细描述和总价
						setControlShow();
						//修改已点图标显示
						DesktopActivity.dsktAtc.setNowPageYidian(String.valueOf(alreadyOrderDetailsId));
						//重新设置ListView高度
						setListViewHeight(ListViewNotFinish, "del");
						
						// The finished delete animation is replaced by a fully transparent one and
						// then cleared, so no animation stays on itemView.
						AlphaAnimation alphaAnim = new AlphaAnimation(0f, 0f); // 透明度设置为0
						itemView.setAnimation(alphaAnim);
						itemView.clearAnimation();
					}
				});
				itemView.startAnimation(anim);
			}
		}
	}
	
	/**
	 * Re-reads the table sum and writes it to both the popup and bottom counters; an empty table
	 * gives null, shown as "0".
	 */
	private void updateDishesCount()
	{
		String count="0";
		//更新底部已点数量
		Cursor cursor =dbHelper.Query("select sum(DishesCount) DishesCount from ud_alreadyorder");     
	    if(cursor.moveToFirst())
	    {
	    	    count=cursor.getString(cursor.getColumnIndex("DishesCount"));     
	    	    if(count==null || count.equals(""))
	    	    	count="0";
	    	    
	    }
	    cursor.close();
	    DishesCountTop.setText(count);
	    //底部已点数量
	    DishesCountBottom.setText(count);
	    
	}

	//添加一个点餐数量
	public void addRecordCount(int dishesId) {
		addRecordCount(dishesId,1);
	}
	
	//添加点餐数量 每次加个或者几个
	public void addRecordCount(int dishesId,float addCount) {
		Cursor alreadyorder =dbHelper.Query("select * from ud_alreadyorder where dishesId="+dishesId);
		
		if(alreadyorder.moveToFirst())//如果已点已经存在，更新
		{
			float dCount=alreadyorder.getFloat(alreadyorder.getColumnIndex("DishesCount"));
			dCount+=addCount; //更新已点数量
			if(dCount<=0){
				dbHelper.Delete("delete from ud_alreadyorder where dishesId="+dishesId); //删除已点
			}
			else{ //修改已点数量
				dbHelper.Update("update ud_alreadyorder set DishesCount="+dCount+" where DishesId="+dishesId);
			}
			
		}
		else if(addCount>0){//如果已点没有存在，并且数量大于0，新建已点
			
			Cursor dishes =dbHelper.Query("select * from ud_dishes where dishesId="+dishesId);
			if(dishes.moveToFirst())
			{
				float price=dishes.getFloat(dishes.getColumnIndex("DishesPrice")); //菜品单价
				// Count and price are written as quoted values and the flavor text starts empty.
				dbHelper.Insert("insert into ud_alreadyorder (DishesId,DishesCount,DishesPrice,DishesFlovar) values('"+dishesId+"','"+addCount+"','"+price+"','')");
			}
			dishes.close();
		}
		alreadyorder.close();
		setListNotSource(""); // 显示未完成的菜单列表
		setControlShow(); // 设置控件显示
		// The labels show a fresh SUM from the table, so they match what is ordered.
		updateDishesCount();
		DesktopActivity.dsktAtc.setNowPageYidian(String.valueOf(dishesId));
	}
	
	/**
	 * Reads DatasNotFinish directly; getItem and getItemId return fixed placeholders, so rows are
	 * found by their dish id instead.
	 */
	class NotFinishAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public NotFinishAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return DatasNotFinish.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused: every call inflates a fresh row, so its listeners capture
			// only this row's values.
			ViewHolder holder = new ViewHolder();
			final View itemView = inflater.inflate(R.layout.record_text, null);
			holder.dishesId = (TextView) itemView.findViewById(R.id.idRecordTextId);
			holder.dishesName = (TextView) itemView.findViewById(R.id.idRecordTextName);
			holder.dishesPrice = (TextView) itemView.findViewById(R.id.idRecordTextPrice);
			holder.dishesPriceSingle = (TextView) itemView.findViewById(R.id.idRecordTextPriceSingle);
			holder.dishesCountReduce = (ImageButton) itemView.findViewById(R.id.idRecordCountReduce);
			holder.dishesCountAdd = (ImageButton) itemView.findViewById(R.id.idRecordCountAdd);
			holder.dishesCount = (TextView) itemView.findViewById(R.id.idRecordTextCount);
			holder.dishesCountUnit=(TextView) itemView.findViewById(R.id.idRecordTextCountUnit);
			
			holder.dishesId.setText((String) DatasNotFinish.get(position).get("dishesId"));
			holder.dishesName.setText((String) DatasNotFinish.get(position).get("name"));
			holder.dishesPriceSingle.setText((String) DatasNotFinish.get(position).get("priceSingle"));
			holder.dishesPrice.setText((String) DatasNotFinish.get(position).get("price"));
			holder.dishesCount.setText((String) DatasNotFinish.get(position).get("count"));
			holder.dishesCountUnit.setText((String) DatasNotFinish.get(position).get("countUnit"));
			holder.dishesName.setTypeface(face);
			holder.dishesPrice.setTypeface(face);
			holder.dishesCount.setTypeface(face);
			holder.dishesCountUnit.setTypeface(face);
			// The buttons are not focusable, so the row itself can still take list clicks.
			holder.dishesCountAdd.setFocusable(false);
			holder.dishesCountReduce.setFocusable(false);

							
			//绑定菜品ID，单价，价格，数量
			holder.dishesCountAdd.setVisibility(View.VISIBLE);
			holder.dishesCountReduce.setVisibility(View.VISIBLE);

			//动态绑定数据
			final int dishesId=Integer.parseInt((String)holder.dishesId.getText());
			final float priceSingle=Float.parseFloat((String)holder.dishesPriceSingle.getText());
			final TextView countView=holder.dishesCount;
			final TextView priceView=holder.dishesPrice;
			itemView.setOnLongClickListener(new View.OnLongClickListener() { //listitem 长按
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			//增加一个
			holder.dishesCountAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View V) {
					mediaPlayer.start();
				    // Current count is read from the view that execUpdateCount updates, so each
				    // tap builds on the shown count.
				    float currentCount = Float.parseFloat((String) countView.getText()); // 当前数量
					// A count at zero or above ends above zero after "add". The delete branch that
					// needs itemView is never reached, so null is passed.
					execUpdateCount("add",currentCount,dishesId,countView,priceSingle,priceView,null);
				}
			});
			
			///减少一个
			holder.dishesCountReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mediaPlayer.start();
					float currentCount = Float.parseFloat((String) countView.getText()); // 当前数量
					// Counts of 0 or less are ignored; a count of 1 leads into the delete branch
					// of execUpdateCount.
					if(currentCount>0) 
					{
						execUpdateCount("reduce",currentCount,dishesId,countView,priceSingle,priceView,itemView);
					}
				}

			});
			///菜品名称点击
			holder.dishesName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mediaPlayer.start();
					// Opens the dish detail screen with the dish id as the int extra "did".
					Intent intent = new Intent(getActivity(),DishesDetailActivity.class);
					getActivity().startActivity(intent.putExtra("did", dishesId));
				}
			});
			return itemView;
		}

	}
	
	/**
	 * Holds one row's views only during getView, since it is not stored on the row.
	 */
	private final class ViewHolder {
		public TextView dishesId;
		public TextView dishesName;
		public TextView dishesPrice;
		public TextView dishesPriceSingle;
		public ImageButton dishesCountReduce;
		public ImageButton dishesCountAdd;
		public TextView dishesCount;
		public TextView dishesCountUnit;
	}

	// 弹出框显示期间每秒重置删除动画状态
	public class RestThread extends Thread {
		@Override
		public void run() {
			// The popupWindow field is read on each pass, so a thread started for an earlier popup
			// keeps looping while any later popup stays open.
			while (popupWindow != null && popupWindow.isShowing()) {
				try {
					sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Cleared after each one-second sleep, whether or not a delete animation is
				// running.
				isAnim = false;
			}
		}
	}

}
