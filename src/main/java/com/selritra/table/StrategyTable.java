/*
 * Binds the strategy table, holding entries with title, type, thumbnail, keywords, links, author,
 * times and video id, to the shared database. Rows are keyed locally by _id and kept unique by id.
 * TableCollection reads them filtered by typeid. Its insert logs and skips a row whose id or _id
 * already exists.
 */
package com.selritra.table;

import static com.selritra.table.DBConst.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.log.MyLog;

public class StrategyTable extends AbstractTable {
	private static final String TAG = "StrategyTable";
	
	protected StrategyTable(Context ct) {
		super(ct);
	}

	public void loadTable(SQLiteDatabase sdb, String tbName)
	{
		tableName = tbName;
		db = sdb;
		// Every column except _id is text, so ordering by listorder or the time columns compares
		// strings, and "10" sorts before "9".
		db.execSQL( "create table IF NOT EXISTS "
			    + TABLE_STRATEGY + " ("
			    + COLUMN_LOCAL_ID + " integer primary key,"
			    + COLUMN_ID + " text unique,"
			    + COLUMN_SPECIALID + " text,"
			    + COLUMN_TITLE + " text,"
			    + COLUMN_STYLE + " text,"
			    + COLUMN_TYPEID + " text,"	+ COLUMN_THUMB + " text,"
			    + COLUMN_THUMBPATH + " text," + COLUMN_KEYWORDS + " text," + COLUMN_DESCRIPTION + " text," + COLUMN_URL + " text," + COLUMN_CURL + " text,"
			    + COLUMN_LISTORDER + " text,"
			    + COLUMN_USERID + " text,"
			    + COLUMN_USERNAME + " text,"
			    + COLUMN_INPUTTIME + " text,"
			    + COLUMN_UPDATETIME + " text,"
			    + COLUMN_SEARCHID + " text,"
			    + COLUMN_ISLINK + " text,"
			    + COLUMN_ISDATA + " text,"
			    + COLUMN_VIDEOID + " text"
			    + ")");
	}
	
	public int update(ContentValues cv, String whereClause, String[] whereArgs)
	{
		return db.update(tableName, cv, whereClause, whereArgs);
	}
	
	/**
	 * On a duplicate, SQLiteConstraintException is logged rather than rethrown, and 0 is returned
	 * instead of a row id.
	 */
	public long insert(ContentValues cv)
	{
		long uri = 0;	
		try {
				uri = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_ABORT);
	        } catch(SQLiteConstraintException ex) {
	        	MyLog.e(TAG, "insert exception");
	        }
        return uri;
	}
}
