/*
 * Builds the main menu dialog, which switches between a login form and a logged-in menu according
 * to the account stored in the ud_pad row. onCreate reads that row, fills groupArray and
 * childArray with menu titles, wires the list and buttons, then shows the matching panel; the list
 * gets its ExpandableAdapter only through showLogin, so its rows appear after login. Menu clicks
 * open other themed dialogs on the same context. Logging in checks the pad, then the credentials,
 * on a worker thread; logging out blanks the stored account. The context must be an Activity.
 */
package com.cyrito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.MediaHelper;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单Dialog
 * */
public class LoginDialog extends Dialog {
	Button btnClose, btnLogin, btnLogOut;
	EditText etxtNo, etxtPwd;
	TextView txtvName;
	RelativeLayout rlLogin, rlLogOut;
	ExpandableListView exdList;
	BingtaiDialog btDialog;
	ChetaiDialog ctDialog;
	GuqingliebiaoDialog gqlbDialog;
	HuantaiDialog htDialog;
	JiaoqiDialog jqDialog;
	KaitaiDialog ktDialog;
	TuicaiDialog tcDialog;
	XiugaimimaDialog xgmmDialog;
	ZhangdanchaxunDialog zdDialog;
	ZhongliangquerenDialog zlqrDialog;
	/**
	 * Group titles in list order; the positions tested by the group click handler and the indexes
	 * of childArray both depend on this order.
	 */
	ArrayList<String> groupArray = new ArrayList<String>();
	/**
	 * Holds one child list per group at the same index; an empty list makes its group a direct
	 * action rather than an expandable one.
	 */
	ArrayList<List<String>> childArray = new ArrayList<List<String>>();
	SqLiteHelper dbHelper;
	Context con;
	/**
	 * Created in the constructor, started on every click in this dialog, and handed to MediaHelper
	 * in onStop.
	 */
	private MediaPlayer mediaPlayer;

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		con = context;
		dbHelper = DBFactory.getSqlHelper(con);
		mediaPlayer = MediaPlayer.create(con, R.raw.open);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				dismiss();
			}
		});
		etxtNo = (EditText) findViewById(R.id.etxtNo);
		etxtPwd = (EditText) findViewById(R.id.etxtPwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		txtvName = (TextView) findViewById(R.id.txtvName);
		btnLogOut = (Button) findViewById(R.id.btnKaitai);
		rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);
		rlLogOut = (RelativeLayout) findViewById(R.id.rlLogOut);
		// Only the first ud_pad row is read; with no row, accountNo stays empty and the login form
		// is shown.
		Cursor pad = dbHelper.Query("select * from ud_pad");
		String accountNo = "";
		if (pad.moveToFirst()) {
			accountNo = pad.getString(pad.getColumnIndex("AccountNo"));
			txtvName.setText(pad.getString(pad.getColumnIndex("AccountName")));
		}
		pad.close();
		//列表加载数据
		groupArray.add("     开换台");
		groupArray.add("     催起");
		groupArray.add("     退菜");
		groupArray.add("     查账单");
		groupArray.add("     空闲餐台汇总");
		groupArray.add("     其他");
		// Only groups 0 and 5 get children; the four empty lists for groups 1 to 4 keep childArray
		// index-aligned with groupArray, so getChildrenCount never reads past its end.
		List<String> tempArray1 = new ArrayList<String>();
		tempArray1.add("     开台");
		tempArray1.add("     换台");
		tempArray1.add("     并台");
		tempArray1.add("     撤台");
		childArray.add(tempArray1);
		List<String> tempArray2 = new ArrayList<String>();
		childArray.add(tempArray2);
		List<String> tempArray3 = new ArrayList<String>();
		childArray.add(tempArray3);
		List<String> tempArray4 = new ArrayList<String>();
		childArray.add(tempArray4);
		List<String> tempArray5 = new ArrayList<String>();
		childArray.add(tempArray5);
		List<String> tempArray6 = new ArrayList<String>();
		tempArray6.add("     沽清列表");
		tempArray6.add("     预打账单");
		tempArray6.add("     打印结帐");
		tempArray6.add("     修改台头");
		tempArray6.add("     重量确认");
		tempArray6.add("     修改密码");
		childArray.add(tempArray6);
		exdList = (ExpandableListView) findViewById(R.id.exdList);
		exdList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				mediaPlayer.start();
				// Groups 1 to 4 have no children, so a click on them opens a dialog directly,
				// while groups 0 and 5 only expand; returning false lets the list carry on with
				// its default expand or collapse.
				if (groupPosition == 1) {
					jqDialog = new JiaoqiDialog(con, R.style.myDialogTheme);	//加载催起Dialog界面
					jqDialog.setContentView(R.layout.activity_jiaoqi_dialog);
					jqDialog.show();
				} else if(groupPosition == 2) {
					tcDialog = new TuicaiDialog(con, R.style.myDialogTheme);	//加载退菜Dialog界面
					tcDialog.setContentView(R.layout.activity_tuicai_dialog);
					tcDialog.show();
				} else if(groupPosition == 3) {
					zdDialog = new ZhangdanchaxunDialog(con, R.style.myDialogTheme, 0);	//跳转查账单Dialog界面
					zdDialog.setContentView(R.layout.activity_zhangdanchaxun_dialog);
					zdDialog.show();
				} else if(groupPosition == 4) {
					gqlbDialog = new GuqingliebiaoDialog(con, R.style.myDialogTheme, 1);//跳转估清列表
					gqlbDialog.setContentView(R.layout.activity_guqingliebiao_dialog);
					gqlbDialog.show();
				}
				return false;
			}
		});
		exdList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				mediaPlayer.start();
				//根据ID值获取控件TextView对象，并得到Text值（标题）
				TextView txtvTitle = (TextView) v.findViewById(9);
				// Every row is built with five leading spaces, so trimming is what lets the text
				// match, e.g. "     开台" becomes "开台"; the id 9 looked up above is the one
				// getGenericView gives every row, so the two must stay in step.
				String title = txtvTitle.getText().toString().trim();
				// Matching goes by title, not position, so a child renamed in childArray must be
				// renamed here too; a title that matches nothing opens nothing.
				if (title.equals("开台")) {
					ktDialog = new KaitaiDialog(con, R.style.myDialogTheme, 0);	//加载开台Dialog界面
					ktDialog.setContentView(R.layout.activity_kaitai_dialog);
					ktDialog.show();
				} else if(title.equals("换台")) {
					htDialog = new HuantaiDialog(con, R.style.myDialogTheme);	//加载换台Dialog界面
					htDialog.setContentView(R.layout.activity_huantai_dialog);
					htDialog.show();
				} else if(title.equals("并台")) {
					btDialog = new BingtaiDialog(con, R.style.myDialogTheme);	//加载并台Dialog界面
					btDialog.setContentView(R.layout.activity_bingtai_dialog);
					btDialog.show();
				} else if(title.equals("撤台")) {
					ctDialog = new ChetaiDialog(con, R.style.myDialogTheme);	//加载撤台Dialog界面
					ctDialog.setContentView(R.layout.activity_chetai_dialog);
					ctDialog.show();
				} else if(title.equals("沽清列表")) {
					gqlbDialog = new GuqingliebiaoDialog(con, R.style.myDialogTheme, 0);//加载沽清列表Dialog界面
					gqlbDialog.setContentView(R.layout.activity_guqingliebiao_dialog);
					gqlbDialog.show();
				} else if(title.equals("预打账单")) {
					// One dialog class and layout serve both 预打账单 and 打印结帐, told apart only by the
					// third argument, 1 or 2, while the group 3 click passes 0.
					zdDialog = new ZhangdanchaxunDialog(con, R.style.myDialogTheme, 1);	//打开预打账单
					zdDialog.setContentView(R.layout.activity_zhangdanchaxun_dialog);
					zdDialog.show();
				} else if(title.equals("打印结帐")) {
					zdDialog = new ZhangdanchaxunDialog(con, R.style.myDialogTheme, 2);	//打开打印结账
					zdDialog.setContentView(R.layout.activity_zhangdanchaxun_dialog);
					zdDialog.show();
				} else if(title.equals("修改台头")) {
					ktDialog = new KaitaiDialog(con, R.style.myDialogTheme, 1);	//打开修改台头
					ktDialog.setContentView(R.layout.activity_kaitai_dialog);
					ktDialog.show();
				} else if(title.equals("修改密码")) {
					xgmmDialog = new XiugaimimaDialog(con, R.style.myDialogTheme);	//加载修改密码Dialog界面
					xgmmDialog.setContentView(R.layout.activity_xiugaimima_dialog);
					xgmmDialog.show();
				} else if(title.equals("重量确认")) {
					zlqrDialog = new ZhongliangquerenDialog(con, R.style.myDialogTheme);//加载重量确认Dialog界面
					zlqrDialog.setContentView(R.layout.activity_zhongliangqueren_dialog);
					zlqrDialog.show();
				} 
				return false;
			}
		});
		// An account number left by an earlier login shows the menu at once, without asking again.
		if (!accountNo.equals("")) {
			showLogin();		//加载已登入界面
		} else {
			rlLogOut.setVisibility(View.GONE);//加载登入界面
			rlLogin.setVisibility(View.VISIBLE);
		}
		btnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaPlayer.start();//退出
				// Blanking all three account columns is what makes the next onCreate of this
				// dialog show the login form.
				dbHelper.Update("update ud_pad set AccountNo='',AccountName='',AccountPwd=''");
				rlLogOut.setVisibility(View.GONE);//隐藏菜单界面
				rlLogin.setVisibility(View.VISIBLE);//加载登入界面
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaPlayer.start();
				final ValidatePad vPad = new ValidatePad();
				final AppConfig config = (AppConfig) con.getApplicationContext();
				final String no = etxtNo.getText().toString();
				final String pwd = etxtPwd.getText().toString();
				final ServerApi api = new ServerApi(con);
				// Stays disabled until the worker's answer reaches the UI thread, so a second tap
				// cannot start a parallel login.
				btnLogin.setEnabled(false);
				// The server is asked off the UI thread, and its answers are shown back on it.
				new Thread() {
					public void run() {
						// The pad check runs first; only when its getSucc() is "0" is UserLogin
						// called, otherwise info stays null and the branch below never reads it.
						final ReturnInfo vinfo = vPad.ValidatePadMac((Activity) con,
								config.getServerIp(), config.getServerPort());
						final ReturnInfo info = vinfo.getSucc().equals("0") ? api.UserLogin(no, pwd) : null;
						((Activity) con).runOnUiThread(new Runnable() {
							public void run() {
								btnLogin.setEnabled(true);
								// A failed pad check opens ValidateActivity and finishes the
								// hosting activity, which must be a DesktopActivity for this cast
								// to hold.
								if (!vinfo.getSucc().equals("0")) {
									con.startActivity(new Intent(con,
											ValidateActivity.class));
									((DesktopActivity) con).finish();
								} else {
									if (info.getSucc().equals("0")) {// 登录服务
										// 值作参数绑定；密码只存摘要
										dbHelper.getWritableDatabase().execSQL(
												"update ud_pad set AccountNo=?,AccountName=?,AccountPwd=?",
												new Object[]{no, String.valueOf(info.getInfo()), StringHelper.sha256(pwd)});
										// The name shown is the server's info text, the same value
										// just stored as AccountName.
										txtvName.setText(info.getInfo());
										showLogin();//加载显示登入界面
										// The keyboard is hidden because the login form it served
										// has just been replaced by the menu.
										InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(btnLogin.getWindowToken(), 0);
									} else {
										// On failure the server's info text is the message, shown
										// centred and shifted up by 550 pixels.
										Toast toast = Toast.makeText(con, info.getInfo(),
												Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, -550);
										toast.show();
									}
								}
							}
						});
					}
				}.start();
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The player is released once the sound of the button that closed the dialog has played.
		MediaHelper.releaseAfterPlaying(mediaPlayer);
	}

	/**
	 * Swaps to the menu panel and attaches a new adapter on every call; this is the first point at
	 * which the list gets any rows.
	 */
	private void showLogin() {
		rlLogOut.setVisibility(View.VISIBLE);
		rlLogin.setVisibility(View.GONE);
		exdList.setAdapter(new ExpandableAdapter((Activity) con));
	}

	/**
	 * Reads groupArray and childArray directly, so those lists must not change while it is
	 * attached; ids are simply the positions.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		Activity activity;
		public ExpandableAdapter(Activity a) {
			activity = a;
		}
		public Object getChild(int groupPosition, int childPosition) {
			return childArray.get(groupPosition).get(childPosition);
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public int getChildrenCount(int groupPosition) {
			return childArray.get(groupPosition).size();
		}
		/**
		 * A new TextView is built for every row; convertView is not reused.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String string = childArray.get(groupPosition).get(childPosition);
			return getGenericView(string);
		}

		public Object getGroup(int groupPosition) {
			return groupArray.get(groupPosition);
		}
		public int getGroupCount() {
			return groupArray.size();
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = groupArray.get(groupPosition);
			return getGenericView(string);
		}

		/**
		 * Every row, group or child, is a single TextView with id 9 and a height of 64 pixels; the
		 * child click handler finds its title through that id.
		 */
		public TextView getGenericView(String string) {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);

			TextView text = new TextView(activity);
			text.setId(9);
			text.setLayoutParams(layoutParams);
			// Center the text vertically
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			text.setPadding(36, 0, 0, 0);
			text.setText(string);
			return text;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return false;
		}

	}

}
