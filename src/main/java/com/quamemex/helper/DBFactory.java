/*
 * Keeps one shared DBFactory for the whole process, built on first request, whose database file
 * name and schema version are read from string resources.
 */
package com.quamemex.helper;

import android.content.Context;

import com.cyrito.R;

//sql帮助类单例
public class DBFactory extends SqLiteHelper{

	private static DBFactory sqlHelper = null;

	private DBFactory(Context context) {
		super(context, context.getString(R.string.sqlite_db), Integer.parseInt(context
				.getString(R.string.db_versions)));
	}

	public static DBFactory getSqlHelper(Context context) {
		if (sqlHelper == null) {
			sqlHelper = new DBFactory(context);
		}
		return sqlHelper;
	}

}
