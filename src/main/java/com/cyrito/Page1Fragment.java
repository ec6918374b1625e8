/*
 * Shows one dish read from ud_dishes by the "dishesId" argument: its name, price per unit,
 * picture, an optional code image and text, a half-portion button and one chili icon per
 * DishesLadu level. onCreateView inflates the layout, then onActivityCreated binds the views and
 * creates the click sound before calling initInfo, which sets dId, fills the views and wires the
 * listeners. The order, half and remove buttons pass dId to DesktopActivity.addRecordCount, and
 * ordering also plays a fly-away animation of the picture. setYidian reads the ordered amount from
 * ud_alreadyorder to show the count, the remove button and the flavor list, and flavor taps
 * rewrite that table's DishesFlovar column.
 */
package com.cyrito;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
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

public class Page1Fragment extends PageBaseFragment {

	private TextView txtDishesName1, txtPrice1,txtvCount,txtvDw,txtvCode;
	private BroderImageView imgDishesPic1;
	private ImageView img2Dcode;
	private FrameLayout flYidian;

	private HorizontialListView flavorList;
	private MediaPlayer mediaPlayer;
	AppConfig appConfig;
	LinearLayout lyLadu;

	/**
	 * Set by loadImg after its first decode, so later calls do not decode the picture again.
	 */
	private boolean isLoad = false;

	private View mMainView;
	/**
	 * Picture path from DishesPic; initInfo derives the code image path from it, and createAnim
	 * decodes it again for the flying copy.
	 */
	private String imgPicUrl1;
	private Button btnHalf, btnOkOrder1, btnRemove;

	/**
	 * One helper instance serves the dish query, the flavor query and the flavor update.
	 */
	final SqLiteHelper dbHelper = DBFactory
			.getSqlHelper(getActivity());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.activity_page1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainView = getView();

		txtDishesName1 = (TextView) mMainView.findViewById(R.id.txtDishesName1);
		txtPrice1 = (TextView) mMainView.findViewById(R.id.txtPrice1);
		txtvCount = (TextView) mMainView.findViewById(R.id.txtvCount);
		txtvDw = (TextView) mMainView.findViewById(R.id.txtvDw);
		txtvCode = (TextView) mMainView.findViewById(R.id.txtvCode);
		// The code text and image start hidden; initInfo shows them only when the dish row has
		// non-empty code content.
		txtvCode.setVisibility(View.GONE);
		imgDishesPic1 = (BroderImageView) mMainView
				.findViewById(R.id.imgDishesPic1);
		imgDishesPic1.setColour(Color.GRAY);
		imgDishesPic1.setBorderWidth(2);// 设置img边框宽度

		img2Dcode = (ImageView) mMainView.findViewById(R.id.img2Dcode);
		img2Dcode.setVisibility(View.GONE);
		btnOkOrder1 = (Button) mMainView.findViewById(R.id.btnOkOrder1);

		// The application context is cast to AppConfig to reach the shared typeface applied to the
		// buttons.
		appConfig = (AppConfig) getActivity().getApplicationContext();
		Typeface face = appConfig.getTypeface(); // 字体

		lyLadu=(LinearLayout)mMainView.findViewById(R.id.lyLadu);
		btnOkOrder1.setTypeface(face);

		btnRemove = (Button) mMainView.findViewById(R.id.btnRemove);
		btnRemove.setTypeface(face);
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1f passed with dId takes one portion off this dish's order.
				mediaPlayer.start();
				((DesktopActivity) getActivity()).addRecordCount(dId, -1f);
			}
		});

		btnHalf = (Button) mMainView.findViewById(R.id.btnHalf);
		btnHalf.setTypeface(face);
		btnHalf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0.5f adds half a portion; the button is only visible when DishesIsHalf is 1.
				mediaPlayer.start();
				((DesktopActivity) getActivity()).addRecordCount(dId, 0.5f);
			}
		});
		flYidian = (FrameLayout) getView().findViewById(R.id.flYidian);
		// Created before initInfo because every click listener plays this sound; onDestroy
		// releases it.
		mediaPlayer = MediaPlayer.create(getActivity(), R.raw.open);
		flavorList = (HorizontialListView) getView().findViewById(
				R.id.flavorList);
		// Runs last because it fills and wires every view bound above.
		initInfo();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}

	//初始化信息
	@SuppressLint("NewApi")
	@Override 
	public void initInfo() {
		// dId comes from the "dishesId" argument; setYidian, the buttons and the flavor listener
		// all key their queries on it.
		dId = getArguments().getInt("dishesId");
		Cursor dishes = dbHelper
				.Query("select * from ud_dishes where DishesId=" + dId);
		// With no matching row the views keep their layout defaults, but the order and flavor
		// listeners below are still attached.
		if (dishes.moveToFirst()) {
			String name = dishes.getString(dishes.getColumnIndex("DishesName"));
			// The unit is prefixed with the price label, e.g. unit "份" gives "元/份".
			String pUnit = "元/"
					+ dishes.getString(dishes.getColumnIndex("DishesUnit"));

			txtPrice1.setText(StringHelper.getCastFloat1(dishes.getString(dishes
					.getColumnIndex("DishesPrice"))));
			txtvDw.setText(pUnit);
			txtDishesName1.setText(name);
			imgPicUrl1=dishes.getString(dishes.getColumnIndex("DishesPic"));
			imgDishesPic1.setImageBitmap(ImageHelper
					.decodeSampledBitmapFromResource(getActivity(),
							imgPicUrl1));
			
			// The code image is loaded from the picture path with "/Pic/" swapped for "/CodePic/",
			// e.g. ".../Pic/a.jpg" becomes ".../CodePic/a.jpg"; the text line appears only when
			// Dishes2DcodeText is also non-empty.
			if(!dishes.getString(dishes.getColumnIndex("Dishes2DcodeContent")).equals("")){
				img2Dcode.setImageBitmap(ImageHelper
						.decodeSampledBitmapFromResource(getActivity(),
								imgPicUrl1.replace("/Pic/","/CodePic/")));
				img2Dcode.setVisibility(View.VISIBLE);
				String codeTxt=dishes.getString(dishes.getColumnIndex("Dishes2DcodeText"));
				if(!codeTxt.equals("")){
					txtvCode.setText(codeTxt);
					txtvCode.setVisibility(View.VISIBLE);
				}
			}
			// 判断是否含有半份

			if (dishes
					.getInt(dishes.getColumnIndex("DishesIsHalf")) == 1) {
				btnHalf.setVisibility(View.VISIBLE);
			} else {
				btnHalf.setVisibility(View.GONE);
			}
			// One icon is appended per level, e.g. DishesLadu 3 adds three chili images to lyLadu
			// and 0 adds none.
			int ladu=dishes.getInt(dishes.getColumnIndex("DishesLadu"));
			for(int i=0;i<ladu;i++){
				ImageView imgvLadu=new ImageView(getActivity());
				imgvLadu.setImageResource(R.drawable.lajiao);
				lyLadu.addView(imgvLadu);
			}
			
			setYidian();//设置已点信息
		}
		dishes.close();
		btnOkOrder1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				((DesktopActivity) getActivity()).addRecordCount(Page1Fragment.this.dId);
				createAnim();
			}
		});
		// 口味列表点击事件
		final int dishesId=dId;
		flavorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				mediaPlayer.start();
				// 口味点击事件
				CheckBox chkFlovar = (CheckBox) view
						.findViewById(R.id.chkFlovar);

				// Local view that shadows the field of the same name; it holds the flavor code
				// shown in the tapped row.
				TextView txtvCode = (TextView) view.findViewById(R.id.txtvCode);
				String flavorStr = "";
				// Flavors already stored for this dish are read from the first matching
				// ud_alreadyorder row, or stay empty when there is none.
				Cursor dishes = dbHelper
						.Query("select * from ud_alreadyorder where dishesId="
								+ dishesId);
				if (dishes.moveToFirst()) {
					flavorStr = dishes.getString(dishes
							.getColumnIndex("DishesFlovar"));
				}
				dishes.close();
				String chkText = txtvCode.getText().toString();
				// A checked box means the code is already stored, so it is removed; otherwise it
				// is appended, e.g. "A,B" with B checked becomes "A", and "A" with C unchecked
				// becomes "A,C".
				if (chkFlovar.isChecked()) {
					if (flavorStr.length() <= 0 || flavorStr.equals("")) {
						flavorStr = chkText;

					} else {
						// Rebuilds the comma list, skipping every entry equal to the tapped code
						// and any empty entries left by stray commas.
						String[] flavors = flavorStr.split(",");
						flavorStr = "";
						for (int i = 0; i < flavors.length; i++) {
							if (!flavors[i].equals(chkText) && !flavors[i].equals("")) {
								flavorStr += ((flavorStr.length() > 0) ? "," : "") + flavors[i];
							}
						}
					}
					// The checkbox is flipped by hand so it matches the list just computed.
					chkFlovar.setChecked(false);
				} else {
					flavorStr += ((flavorStr.length() > 0 && !flavorStr.equals("")) ? "," : "")
							+ chkText;
					chkFlovar.setChecked(true);
				}
				// Single quotes are doubled so a quote inside a code cannot end the SQL literal;
				// every ud_alreadyorder row of the dish gets the same list.
				dbHelper.Update("update ud_alreadyorder set DishesFlovar='"
						+ flavorStr.replace("'", "''") + "'  where dishesId=" + dishesId);
			}
		});
	}

	// 加入购物车动画效果
	@SuppressLint("NewApi")
	public void createAnim() {
		// 动画效果
		final FrameLayout flMain = (FrameLayout) getView()
				.findViewById(R.id.flMain);
		// A second copy of the dish picture flies off while the real image stays in place.
		final ImageView img = new ImageView(getActivity());
		img.setImageBitmap(ImageHelper.decodeSampledBitmapFromResource(
				getActivity(), imgPicUrl1));
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		int marginLeft = 0;
		int marginTop = 0;

		int width = imgDishesPic1.getWidth();
		int height = imgDishesPic1.getHeight();
		final LinearLayout linearLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.width = width;// 设置图片的宽度
		lp.height = height;// 设置图片的高度
		lp.setMargins(marginLeft, marginTop, 0, 0);// 设置左上右下的距离
		linearLayout.addView(img, lp);
		// Index 1 puts the overlay just above flMain's first child.
		flMain.addView(linearLayout,1); // 插入到第二层
		float toXvalue = -2500;// 向左滑动的距离
		float toYvalue = 2000;// 向下滑动的距离
		AnimatorSet animatorSet = new AnimatorSet();
		int timeLongsf=500;
		int timeLong=750;
		// Each axis first holds at scale 1 for the default animator duration, then shrinks to 0.1
		// over 500 ms.
		ObjectAnimator animator1f = ObjectAnimator.ofFloat(img, "scaleX", 1f);
		ObjectAnimator animator1b = ObjectAnimator.ofFloat(img, "scaleX", 0.1f);
		animator1b.setDuration(timeLongsf);
		ObjectAnimator animator2f = ObjectAnimator.ofFloat(img, "scaleY", 1f);
		ObjectAnimator animator2b = ObjectAnimator.ofFloat(img, "scaleY", 0.1f);
		animator2b.setDuration(timeLongsf);
		AnimatorSet animatorSetsubzoom = new AnimatorSet();
		animatorSetsubzoom.play(animator1f).before(animator1b);
		AnimatorSet animatorSetsuby = new AnimatorSet();
		animatorSetsuby.play(animator2f).before(animator2b);
		AnimatorSet animatorSetzoom = new AnimatorSet();
		animatorSetzoom.play(animatorSetsubzoom).with(animatorSetsuby);

		// The 0-to-0 moves last 750 ms and only delay the real slide, so the picture travels to
		// (-2500, 2000) during the following 750 ms.
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(img,
				"translationX", 0, 0);
		animator3.setDuration(timeLong);
		ObjectAnimator animator4 = ObjectAnimator.ofFloat(img,
				"translationX", 0, toXvalue);
		animator4.setDuration(timeLong);
		ObjectAnimator animator5 = ObjectAnimator.ofFloat(img,
				"translationY", 0, 0);
		animator5.setDuration(timeLong);
		ObjectAnimator animator6 = ObjectAnimator.ofFloat(img,
				"translationY", 0, toYvalue);
		animator6.setDuration(timeLong);
		// 组合动画
		AnimatorSet animatorSetupx = new AnimatorSet();
		animatorSetupx.play(animator3).before(animator4);
		AnimatorSet animatorSetdowny = new AnimatorSet();
		animatorSetdowny.play(animator5).before(animator6);

		AnimatorSet animatorSetdownup = new AnimatorSet();
		animatorSetdownup.play(animatorSetupx).with(
				animatorSetdowny);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(img, "alpha", 1f, 0.7f);
		alpha.setDuration(timeLong);
		// Both calls play alongside animatorSetzoom, so the zoom, the 0.7 fade and the move all
		// start together.
		animatorSet.play(animatorSetzoom).with(alpha);
		animatorSet.play(animatorSetzoom).with(animatorSetdownup);

		animatorSet.start();
		// 设置监听 执行完销毁图片
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				img.setImageBitmap(null);
				// Removing the wrapper on end keeps repeated taps from piling overlays into
				// flMain.
				flMain.removeView(linearLayout);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	@Override
	public void loadImg() {
		// isLoad stays true after the first call, so later calls keep the bitmap already set.
		if (!isLoad) {
			imgDishesPic1.setImageBitmap(ImageHelper
					.decodeSampledBitmapFromResource(getActivity(),
							imgPicUrl1));
			isLoad = true;
		}
	}

	@Override
	public void setYidian() {
		// The sum of DishesCount over the dish's ordered rows decides whether the ordered badge,
		// remove button and flavors are shown.
		float yDcount = DBFactory
				.getSqlHelper(getActivity())
				.GetFCount(
						"select sum(DishesCount) as dCount from ud_alreadyorder where DishesId="
								+ dId);
		if (yDcount > 0) {
			flYidian.setVisibility(View.VISIBLE);
			btnRemove.setVisibility(View.VISIBLE);
			txtvCount.setText(StringHelper.cleanCount(yDcount));
			// ---查询口味信息
			final List<HashMap<String, Object>> flavorData = new ArrayList<HashMap<String, Object>>();
			// The flavors offered for this dish come from joining ud_flavor with ud_dishesflavor,
			// sorted by FlavorOrder.
			Cursor flavor = dbHelper
					.Query("select * from ud_flavor a ,ud_dishesflavor b where a.FlavorId=b.FlavorId and b.DishesId="
							+ dId + " order by a.FlavorOrder ASC");
			while (flavor.moveToNext()) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("flovarname",
						flavor.getString(flavor.getColumnIndex("FlavorName")));
				hm.put("flovarcode",
						flavor.getString(flavor.getColumnIndex("FlavorCode")));
				flavorData.add(hm);
			}

			flavor.close();
			// With no flavors the list's visibility is left unchanged.
			if (flavorData.size() > 0) {
				flavorList.setVisibility(View.VISIBLE);
				flavorList.setAdapter(new FlovarAdapter(getActivity(),
						flavorData, dId, R.color.white));
				((FlovarAdapter) flavorList.getAdapter())
						.notifyDataSetChanged();
			}
		} else {
			flYidian.setVisibility(View.GONE);
			btnRemove.setVisibility(View.GONE);
			flavorList.setVisibility(View.GONE);
		}
	}
}
