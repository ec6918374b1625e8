/*
 * Talks to the ordering server over TcpClient using JSON-shaped text messages, each with an
 * "action" key and usually the pad code. The server address and pCode are read from AppConfig
 * once, in the constructor, so later changes there reach only instances built afterwards; this
 * includes the PadCode that GetPadData stores. GetPadData is the sync step. It fetches six
 * sections of reference data and queues delete, insert and update statements for the local SQLite
 * tables. Along the way it fetches dish pictures and writes 2D code images, then runs all the
 * statements in one execSQLList call. The other methods each send one request and hand the raw
 * reply to ReturnInfo; some of them add the AccountNo that GetAccountNo reads from ud_pad.
 */
package com.cyrito;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.google.zxing.WriterException;
import com.quamemex.helper.DBFactory;
import com.quamemex.helper.ImageHelper;
import com.quamemex.helper.SqLiteHelper;
import com.quamemex.helper.TcpClient;
import com.quamemex.helper.TowDCodeHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
	Context con;
	/**
	 * These defaults never survive construction, since the constructor always assigns all three
	 * from AppConfig.
	 */
	String ip = "";
	int port = 0;
	String pCode = "";
	SqLiteHelper dbHelper;
	public ServerApi(Context c)
	{
		this.con=c;
		dbHelper=DBFactory.getSqlHelper(con);
		// The application object must be an AppConfig, or this cast fails.
		AppConfig config=(AppConfig)con.getApplicationContext();
			
			  ip = config.getServerIp();
			  port = config.getServerPort();
			  pCode=config.getPCode();
		
	}
	
	
	
	/**
	* 获取Pad初始数据
	*/
	@SuppressLint("SimpleDateFormat") 
	public String GetPadData()
	{
		// Only two results are possible: "-1" for failure and "" for success.
		String ret="-1";
		//获得Mac
		WifiManager wifi = (WifiManager) con.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo info = wifi.getConnectionInfo();
		// The Wi-Fi MAC address is the only value sent with the action.
		String mac = info.getMacAddress(); 
		String msg="{\"action\":\"getpaddata\",\"mac\":\""+mac+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		
		// A reply line that is missing, of another shape, or stored nowhere leaves "-1", the failure.
		if(dataStr!=null&&!dataStr.equals("-1"))
		{
			// The six sections must come in this order: category, dishes, flavor, dishesback, pad,
			// dishesflavor. Each is parsed as its own JSON object below.
			String dataStrs[]=dataStr.split("※");
			AppConfig appconfig = (AppConfig) con.getApplicationContext();
			JSONArray jsonCategorys;
			JSONObject jsonCategory;
			JSONArray jsonDishes;
			JSONObject jsonDishe;
			JSONArray jsonFlavors;
			JSONObject jsonFlavor;
			JSONArray jsonBacks;
			JSONObject jsonBack;
			JSONArray jsonPads;
			JSONObject jsonPad;
			JSONArray jsondishesflavors;
			JSONObject jsondishesflavor;
			// Statements are only queued here, and no table changes until execSQLList at the end.
			// A JSONException in any section therefore leaves the database as it was, but pictures
			// and code images already written stay on disk.
			List<String> sqldata=new ArrayList<String>();
			StringBuilder sbStr=new StringBuilder();
			
			int length=dataStrs.length;
			try {
				if(length==6)
					{
					//1
					sqldata.add("delete FROM ud_dishecategory");
					jsonCategorys=new JSONObject(dataStrs[0]).getJSONArray("category");
					
					for(int i=0;i<jsonCategorys.length();i++)
					{
						jsonCategory=(JSONObject) jsonCategorys.opt(i);
						sbStr.delete(0, sbStr.length());
						sbStr.append("insert into ud_dishecategory(CategoryId,CategoryName,CategoryOrder,");
						sbStr.append("ParentId,CategoryCode) values(");
						// getString throws JSONException when a key is absent, which abandons the
						// whole sync and returns "-1". Each value goes through sqlEscapeString,
						// which wraps it in single quotes, so even numeric fields such as
						// CategoryOrder are written as quoted literals.
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonCategory.getString("CategoryId")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonCategory.getString("CategoryName")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonCategory.getString("CategoryOrder")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonCategory.getString("ParentId")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonCategory.getString("CategoryCode")));
						sbStr.append(")");
						
						sqldata.add(sbStr.toString());
						
					}
					//2
					sqldata.add("delete FROM ud_dishes");
					jsonDishes=new JSONObject(dataStrs[1]).getJSONArray("dishes");
					for(int i=0;i<jsonDishes.length();i++)
					{
						jsonDishe=(JSONObject) jsonDishes.opt(i);
						sbStr.delete(0, sbStr.length());
						StringBuilder dishesPath = new StringBuilder();
						
						//更新菜品图片
						Cursor cdishes=dbHelper.Query("select * from ud_dishes where DishesId="
								+ DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesId")));
						
						String dishesPic = Environment
								.getExternalStorageDirectory()
								+ "/Udie/Pic/";// 图片存储路径
						String picPath=jsonDishe.getString("DishesPic");
						// An empty or "null" DishesPic means the dish has no picture. Nothing is
						// downloaded, dishesPath stays empty, and the DishesPic column gets ''.
						if(!picPath.equals("") && !picPath.equals("null")){
							dishesPath.append(dishesPic);
							dishesPath.append(picPath);
						}
						
						File file = new File(dishesPic);
						if (!file.exists())
						{
							file.mkdirs();
						}
						
						// The picture is requested by DishesId, with dishesPath as the target,
						// which is the same full local path later stored in DishesPic.
						String imgMsg="{\"action\":\"getpic\",\"dishesId\":\""
								+ jsonDishe.getString("DishesId")
								+ "\"}";
						
						// A known dish is fetched again only if the server's upload time is
						// strictly later than the stored one, so equal times skip the download. A
						// dish not yet stored is always fetched when it has a picture.
						if(cdishes.moveToFirst()){
							
							//若服务器的图片更新时间晚于SQLite中的，
							//更新菜品图片
							SimpleDateFormat sDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							
							try {
								// If the stored upload time is NULL, the dish gets no download,
								// even if its file is missing.
								if(cdishes.getString(cdishes.getColumnIndex("DishesUpLoadTime")) != null){
									if(sDate.parse(jsonDishe.getString("DishesUpLoadTime")).compareTo(
											sDate.parse(cdishes.getString(cdishes
													.getColumnIndex("DishesUpLoadTime")))) > 0)
									{
										if(!picPath.equals("") && !picPath.equals("null")){
											
											TcpClient.DownloadImg(ip, port, imgMsg, dishesPath.toString());
										}
			
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}else{
							
							//否则下载
							if(!picPath.equals("") && !picPath.equals("null")){
								TcpClient.DownloadImg(ip, port, imgMsg, dishesPath.toString());
							}
						}	
						
						// Closed on each pass so that cursors do not pile up over a long dish
						// list.
						cdishes.close();							
						
																		
						sbStr.append("insert into ud_dishes([DishesId],[CategoryCode],");
						sbStr.append("[DishesName],[DishesCode],[DishesPrice],[DishesIsHalf],[DishesPic],");
						sbStr.append("[DishesOrder],[DishesUnit],[DishesState],[DishesUpLoadTime],");
						sbStr.append("[DishesIsWeight],[DishesZjCode],[DishesWeightUnit],[DishesLadu],[Dishes2DcodeContent],[Dishes2DcodeText]) values(");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesId")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("CategoryCode")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesName")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesCode")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesPrice")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesIsHalf")));
						sbStr.append(",");
						// The stored value is the local path, not the server's name. For example,
						// a DishesPic of "a.jpg" becomes the external storage directory plus
						// "/Udie/Pic/a.jpg".
						sbStr.append(DatabaseUtils.sqlEscapeString(dishesPath.toString()));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesOrder")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesUnit")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesState")));
						sbStr.append(",");
						// strftime rewrites the time as 'YYYY-MM-DD HH:MM:SS', matching the
						// pattern parsed above. If SQLite cannot read the value it yields NULL,
						// and at the next sync that dish falls into the no-download case.
						sbStr.append("(select strftime('%Y-%m-%d %H:%M:%S',");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesUpLoadTime")));
						sbStr.append("))");
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesIsWeight")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesZjCode")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesWeightUnit")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("DishesLadu")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("Dishes2DcodeContent")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonDishe.getString("Dishes2DcodeText")));
						sbStr.append(")");
						
						//数据库写入二维码
						sqldata.add(sbStr.toString());
						//写入二维码照片
						String dCodeContent=jsonDishe.getString("Dishes2DcodeContent");
						// Only a non-empty content gets an image: a 200 by 200 bitmap saved as
						// CodePic/<DishesId>.jpg. Encoding or write errors are printed and the
						// sync goes on.
						if(!dCodeContent.equals(""))
						{
							try {
								Bitmap bmpCode=TowDCodeHelper.Create2DCode(dCodeContent, 200, 200);
								try {
									String codePath=Environment.getExternalStorageDirectory()+"/Udie/CodePic/";
									File cfile=new File(codePath);
									if(!cfile.exists())
									{
										cfile.mkdirs();
									}
									ImageHelper.saveBitmap(codePath+jsonDishe.getString("DishesId")+".jpg", bmpCode);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (WriterException e) {
								e.printStackTrace();
							}

						}						
					}
					
					//3
					sqldata.add("delete FROM ud_flavor");
					jsonFlavors=new JSONObject(dataStrs[2]).getJSONArray("flavor");
					for(int i=0;i<jsonFlavors.length();i++)
					{
						jsonFlavor=(JSONObject) jsonFlavors.opt(i);		
						sbStr.delete(0, sbStr.length());
						sbStr.append("insert into ud_flavor([FlavorId],[FlavorName],[FlavorOrder],[FlavorCode],[FlavorZjCode]) values(");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonFlavor.getString("FlavorId")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonFlavor.getString("FlavorName")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonFlavor.getString("FlavorOrder")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonFlavor.getString("FlavorCode")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonFlavor.getString("FlavorZjCode")));
						sbStr.append(")");
						
						sqldata.add(sbStr.toString());
					}
					//4
					sqldata.add("delete FROM ud_dishesback");
					jsonBacks=new JSONObject(dataStrs[3]).getJSONArray("dishesback");
					for(int i=0;i<jsonBacks.length();i++)
					{
						jsonBack=(JSONObject) jsonBacks.opt(i);		
						sbStr.delete(0, sbStr.length());
						sbStr.append("insert into ud_dishesback([BackCode],[BackContent]) values(");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonBack.getString("BackCode")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonBack.getString("BackContent")));
						sbStr.append(")");
						
						sqldata.add(sbStr.toString());
					}
					//5
					jsonPads=new JSONObject(dataStrs[4]).getJSONArray("pad");
					for(int i=0;i<jsonPads.length();i++)
					{
						jsonPad=(JSONObject) jsonPads.opt(i);		
						sbStr.delete(0, sbStr.length());
						sbStr.append("update ud_pad set PadCode=");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsonPad.getString("PadCode")));
						
						sqldata.add(sbStr.toString());
						// AppConfig gets the new code at once, before execSQLList runs, so it
						// changes even if the database write fails later. This object's pCode
						// keeps its old value.
						appconfig.setPCode(jsonPad.getString("PadCode"));
					}
					//6
					sqldata.add("delete FROM ud_dishesflavor");
					jsondishesflavors=new JSONObject(dataStrs[5]).getJSONArray("dishesflavor");
					for(int i=0;i<jsondishesflavors.length();i++)
					{
						jsondishesflavor=(JSONObject) jsondishesflavors.opt(i);		
						sbStr.delete(0, sbStr.length());
						sbStr.append("insert into ud_dishesflavor([DishesId],[FlavorId]) values(");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsondishesflavor.getString("DishesId")));
						sbStr.append(",");
						sbStr.append(DatabaseUtils.sqlEscapeString(jsondishesflavor.getString("FlavorId")));
						sbStr.append(")");
						
						sqldata.add(sbStr.toString());
					}
					
					// The result becomes "" only if execSQLList returns true.
					if(dbHelper.execSQLList(sqldata))
						ret="";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return ret;		
	}
	
	//<editor-fold desc="Settings相关">
	/**
	* 用户登录
	*/
	public ReturnInfo UserLogin(String userName,String userPwd)
	{
		// Whatever SendToServer returns goes to ReturnInfo unparsed, including the null or "-1"
		// that GetPadData treats as failure. The same holds for every request method below.
		String msg="{\"action\":\"userlogin\",\"userNo\":\""+userName+"\",\"userPwd\":\""+userPwd+"\","
				+ "\"padCode\":\""+pCode+"\"}";
		
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//</editor-fold>

	//<editor-fold desc="台子相关">
	/*
	*开台
	 */
	public ReturnInfo Kaitai(String zh,String count)
	{
		// accountNo is "" when ud_pad has no row, and the request is still sent.
		String accountNo=GetAccountNo();
		String msg="{\"action\":\"kaitai\",\"zh\":\""+zh+"\",\"count\":\""+count+"\",\"accountNo\":\""+accountNo+"\"," +
				"\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//修改开台台头
	public ReturnInfo Xiugaitaitou(String zh,String count)
	{
		String accountNo=GetAccountNo();
		String msg="{\"action\":\"xiugaitaitou\",\"zh\":\""+zh+"\",\"count\":\""+count+"\",\"accountNo\":\""+accountNo+"\"," +
				"\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//换台
	public ReturnInfo Huantai(String zh,String nzh)
	{
		String accountNo=GetAccountNo();
		String msg="{\"action\":\"huantai\",\"zh\":\""+zh+"\",\"nzh\":\""+nzh+"\",\"accountNo\":\""+accountNo+"\"," +
				"\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//并台
	public ReturnInfo Bingtai(String zh,String nzh)
	{
		// Bingtai and Chetai send no accountNo, unlike Kaitai, Xiugaitaitou and Huantai.
		String msg="{\"action\":\"bingtai\",\"zh\":\""+zh+"\",\"nzh\":\""+nzh+"\","
				+ "\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//撤台
	public ReturnInfo Chetai(String zh)
	{
		String msg="{\"action\":\"chetai\",\"zh\":\""+zh+"\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//催菜
	public ReturnInfo Cuicai(String zh,String dCode)
	{

		String msg="{\"action\":\"cuicai\",\"zh\":\""+zh+"\",\"dCode\":\""+dCode+"\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//退菜
	public ReturnInfo Tuicai(String zh,String dCode,String num,String reason)
	{
		String msg="{\"action\":\"tuicai\",\"zh\":\""+zh+"\",\"dCode\":\""+dCode+"\",\"num\":\""+num+"\","
				+ "\"reason\":\""+reason+"\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	
	//重量确认
	public ReturnInfo Zhongliangqueren(String zh,String dCode,String num)
	{
		String msg="{\"action\":\"zhongliangqueren\",\"zh\":\""+zh+"\",\"dCode\":\""+dCode+"\",\"num\":\""+num+"\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}

	//查询沽清列表
	public ReturnInfo Guqingliebiao()
	{
		String msg="{\"action\":\"guqingliebiao\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}

	//查询餐桌
	public ReturnInfo Cantaichaxun()
	{
		String msg="{\"action\":\"cantaichaxun\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//</editor-fold>

	//<editor-fold desc="账单相关">
	
	//查询账单信息
	public ReturnInfo Zhangdanchaxun(String zh)
	{
		String msg="{\"action\":\"zhangdanchaxun\",\"zh\":\""+zh+"\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	
	//预打账单
	public ReturnInfo Yudazhangdan(String zh)
	{
		String msg="{\"action\":\"yudazhangdan\",\"zh\":\""+zh+"\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//打印结帐单
	public ReturnInfo Dayinjiezhang(String zh)
	{
		String msg="{\"action\":\"dayinjiezhang\",\"zh\":\""+zh+"\",\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//</editor-fold>
	
	/**
	* 修改密码
	*/
	public ReturnInfo Xiugaimima(String oldPwd,String newPwd1,String newPwd2)
	{
		String msg="{\"action\":\"xiugaimima\",\"old\":\""+oldPwd+"\",\"new1\":\""+newPwd1+"\",\"new2\":\""+newPwd2+"\","
				+ "\"padCode\":\""+pCode+"\"}";
		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	
	//<editor-fold desc="点菜">
	public ReturnInfo Diancai(String zh)
	{
		
		// The message is left open inside the "dishes" string value. The array built below is
		// embedded as text, so its quotes are written as \", and the closing append finishes both
		// the string and the object. For example, one ordered row with count 2, code A1 and flavor
		// "x,y" yields
		// "dishes":"[{\"DishesCount\":\"2\",\"DishesCode\":\"A1\",\"DishesFlovar\":\"xy\"}]"}.
		String msg="{\"action\":\"diancai\",\"zh\":\""+zh+"\",\"padCode\":\""+pCode+"\",\"dishes\":\"";
		StringBuilder sbDishes = new StringBuilder("[");
		// Only ordered rows whose DishesId matches a row in ud_dishes are sent, each carrying the
		// dish code from ud_dishes.
		Cursor dishes=dbHelper.Query("select a.dishescount,a.dishesflovar,b.dishescode from ud_alreadyorder a,ud_dishes b where a.DishesId=b.DishesId");
		while(dishes.moveToNext())
		{
			sbDishes.append("{");
			
			sbDishes.append("\\\"DishesCount\\\":\\\"");
			sbDishes.append(dishes.getString(dishes.getColumnIndex("DishesCount")));
			sbDishes.append("\\\",");
			
			sbDishes.append("\\\"DishesCode\\\":\\\"");
			sbDishes.append(dishes.getString(dishes.getColumnIndex("DishesCode")));
			sbDishes.append("\\\",");
			
			sbDishes.append("\\\"DishesFlovar\\\":\\\"");
			// Commas are dropped from the flavor text, so "x,y" is sent as "xy".
			sbDishes.append(dishes.getString(dishes.getColumnIndex("DishesFlovar")).replace(",", ""));
			sbDishes.append("\\\"},");
		}
		dishes.close();
		// Removes the comma after the last entry. With no rows nothing is removed, and "[]" is
		// sent.
		if(sbDishes.length()>1)
			sbDishes.delete(sbDishes.length()-1, sbDishes.length());
		sbDishes.append("]");
		
		msg+=sbDishes.toString();
		
		msg+="\"}";

		String dataStr = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(dataStr);
	}
	//</editor-fold>
	
	//<editor-fold desc="获取AccountNo">
	private String GetAccountNo()
	{
		String accountNo="";
		// Only the first row returned is read, although GetPadData's update sets PadCode on every
		// ud_pad row.
		Cursor pads=dbHelper.Query("select * from ud_pad");
		if(pads.moveToFirst())
			accountNo=pads.getString(pads.getColumnIndex("AccountNo"));
		pads.close();
		return accountNo;
	}
	//</editor-fold>
}
