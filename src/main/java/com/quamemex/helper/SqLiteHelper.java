/*
 * Wraps one SQLiteOpenHelper database for the app, and onCreate builds seven tables: server and
 * account settings, dish categories, dishes, ordered items, flavors, return reasons and the
 * dish-to-flavor link. The other methods run SQL built by the caller. Writes go through
 * getWritableDatabase and reads through getReadableDatabase, and the first such call opens or
 * creates the file and triggers onCreate or onUpgrade. Query and GetScrollData return open cursors
 * that the caller must close, while the count helpers close their own.
 */
package com.quamemex.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class SqLiteHelper extends SQLiteOpenHelper{
	
	/**
	 * Filled by SqlStr. onUpgrade executes sqlUpdate, so SqlStr must be called before the first
	 * open at a newer version.
	 */
	String sqlCreate = "";
	String sqlUpdate = "";
	
	public SqLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
	}

	public SqLiteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * The CREATE test is case-sensitive, so a lowercase "create table" lands in sqlUpdate. Each
	 * call replaces the earlier string.
	 */
	public void SqlStr(String sql){
		if(sql.contains("CREATE"))
			sqlCreate = sql;
		else 
			sqlUpdate = sql;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One builder is reused and emptied between tables, because execSQL takes exactly one
		// statement per call.
		StringBuilder sbStr = new StringBuilder();
		sbStr.append("CREATE TABLE ud_pad(");
		sbStr.append("Id integer PRIMARY KEY autoincrement,IsValidate integer DEFAULT 0,DspType integer DEFAULT 3,");
		sbStr.append("ServerIp varchar(50),ServerPort varchar(50),AccountNo varchar(50),AccountName varchar(50),");
		sbStr.append("AccountPwd varchar(50),PadCode varchar(50))");		
		db.execSQL(sbStr.toString());
		
		sbStr.delete(0, sbStr.length());	//清空可变字符串
		sbStr.append("CREATE TABLE ud_dishecategory(");
		sbStr.append("CategoryId integer PRIMARY KEY,CategoryName varchar(500) NOT NULL,");
		sbStr.append("CategoryOrder integer NOT NULL,ParentId interger DEFAULT 0,CategoryCode varchar(20) NOT NULL)");		
		db.execSQL(sbStr.toString());
		
		sbStr.delete(0, sbStr.length());	//清空可变字符串
		sbStr.append("CREATE TABLE ud_dishes(");
		sbStr.append("DishesId integer PRIMARY KEY,CategoryCode varchar(20) NOT NULL,DishesName varchar(500) NOT NULL,");
		sbStr.append("DishesCode varchar(50) NOT NULL,DishesPrice float NOT NULL,DishesIsHalf integer,");
		sbStr.append("DishesPic varchar(500) NOT NULL,DishesOrder integer,DishesUnit varchar(10),DishesState integer,");
		sbStr.append("DishesUpLoadTime datetime,DishesIsWeight integer,DishesZjCode varchar(20),DishesWeightUnit varchar(20),");
		sbStr.append("Dishes2DcodeContent varchar(200),Dishes2DcodeText varchar(50),DishesLadu integer)");		
		db.execSQL(sbStr.toString());
		
		sbStr.delete(0, sbStr.length());	//清空可变字符串
		sbStr.append("CREATE TABLE ud_alreadyorder(");
		sbStr.append("DishesId integer NOT NULL,DishesCount float NOT NULL,");
		sbStr.append("DishesPrice float NOT NULL,DishesFlovar varchar(200))");		
		db.execSQL(sbStr.toString());
		
		//创建口味表
		db.execSQL("CREATE TABLE ud_flavor" +
				"(FlavorId integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"FlavorName varchar(50) NOT NULL," +
				"FlavorOrder integer," +
				"FlavorCode varchar(20)," +
				"FlavorZjCode varchar(20))");
		//创建退菜理由表
		db.execSQL("CREATE TABLE ud_dishesback" +
				"(BackId integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"BackCode varchar(20) NOT NULL," +
				"BackContent  varchar(20) NOT NULL)");    
		//创建菜品与口味的关系表
		db.execSQL("CREATE TABLE ud_dishesflavor" +
				"(DishesFlavorId integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"DishesId integer NOT NULL ," +
				"FlavorId integer NOT NULL)");

		
	}

	/**
	 * Runs the single stored statement whatever oldVersion and newVersion are, so a jump over
	 * several versions still applies only that one statement.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(sqlUpdate);
	}
	
	//插入方法
	public void Insert(String sql){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
	}
	
	//查询方法
	public Cursor Query(String sql){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	//查询方法(整型参数)
	public Cursor Query(String sql,Integer id){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{id.toString()});
		return cursor;
	}
	
	//查询方法（字符串参数）
	public Cursor Query(String sql,String WhereStr){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{WhereStr});
		return cursor;
	}
	
	//更新方法
	public void Update(String sql){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
	}
	
	//删除方法
	public void Delete(String sql){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
	}
	
	//执行求总量操作
	public int GetCount(String sql){
		// Reads column 0 of the first row, as from SELECT COUNT(*). With no rows the cursor sits
		// on no row, and getInt throws.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		cursor.close();
		return result;
	}
	
	//执行求总量操作
	public float GetFCount(String sql){
		// Same as GetCount but reads a float, for example from a SUM over prices.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		float result = cursor.getFloat(0);
		cursor.close();
		return result;
	}
	
	//获取滚动数据
	public Cursor GetScrollData(String sql,int offset,int maxResult){
		// Binds offset first and then maxResult, so sql needs two ? placeholders in that order.
		// For example, "LIMIT ?,?" with offset 20 and maxResult 10 returns rows 21 to 30.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(offset), String.valueOf(maxResult) });
		return cursor;
	}
	
	//执行自定义sql语句list
	public boolean execSQLList(List<String> lstr){
		// All statements share one transaction. If any statement throws, setTransactionSuccessful
		// is skipped, endTransaction rolls back the earlier statements, and the method returns
		// false. An empty list returns true.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		boolean flag = true;
		try{
			for(String sql : lstr){
				db.execSQL(sql);
			}
		
		db.setTransactionSuccessful();
		}catch(Exception e){
			flag = false;
		}finally{
			if(db.inTransaction())			
				db.endTransaction();
		}
		return flag;
	}
}
