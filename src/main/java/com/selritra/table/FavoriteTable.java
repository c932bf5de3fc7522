/*
 * Keeps the ids of favorite entries, one row per id, in a table with a unique id column.
 * TableCollection joins it with strategy on id to list favorites and deletes from it by id.
 */
package com.selritra.table;

import static com.selritra.table.DBConst.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.log.MyLog;

public class FavoriteTable extends AbstractTable {
	private static final String TAG = "FavoriteTable";
	
	protected FavoriteTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb, String tbName)
	{
		tableName = tbName;
		db = sdb;
		db.execSQL( "create table IF NOT EXISTS "
			    + TABLE_FAVORITE + " ("
			    + COLUMN_LOCAL_ID + " integer primary key,"
			    + COLUMN_ID + " text unique"
			    + ")");
		// Logs on every load, because IF NOT EXISTS also succeeds when the table is already there.
		MyLog.d(TAG,"favorite db create success");
	}
	
	public int update(ContentValues cv, String whereClause, String[] whereArgs)
	{
		return db.update(tableName, cv, whereClause, whereArgs);
	}
	
	/**
	 * Adding the same id twice leaves one row and returns 0 for the second call.
	 */
	public long insert(ContentValues cv)
	{
		long uri = 0;	
		try {
				uri = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_ABORT);
	        } catch(SQLiteConstraintException ex) {
	        }
        return uri;
	}

}
