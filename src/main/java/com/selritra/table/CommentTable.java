/*
 * Binds the comment table to the shared database and creates it with a local integer key and text
 * columns for a comment's site, counts, author and content. Its insert skips a row whose unique
 * id, or _id, is already stored.
 */
package com.selritra.table;

import static com.selritra.table.DBConst.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public class CommentTable extends AbstractTable {
	private static final String TAG = "CommentTable";
	protected CommentTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb, String tbName)
	{
		tableName = tbName;
		db = sdb;
		// The statement uses TABLE_COMMENT, not tbName, so the queries stay consistent only while
		// callers pass that same name. IF NOT EXISTS keeps an existing table as it is, so a column
		// added here never reaches a database that already has the table.
		db.execSQL( "create table IF NOT EXISTS "
				    + TABLE_COMMENT + " ("
				    + COLUMN_LOCAL_ID + " integer primary key,"
				    + COLUMN_COMMENTID + " text,"
				    + COLUMN_SITEID + " text,"
				    + COLUMN_TITLE + " text,"
				    + COLUMN_URL + " text,"
				    + COLUMN_TOTAL + " text,"
				    + COLUMN_SQUARE + " text,"
				    + COLUMN_ANTI + " text,"
				    + COLUMN_NEUTRAL + " text,"
				    + COLUMN_DISPLAY_TYPE + " text,"
				    + COLUMN_TABLEID + " text,"
				    + COLUMN_LASTUPDATE + " text,"
				    + COLUMN_ID + " text UNIQUE,"
				    + COLUMN_USERID + " text,"
				    + COLUMN_USERNAME + " text,"
				    + COLUMN_CREAT_AT + " text,"
				    + COLUMN_IP + " text,"
				    + COLUMN_STATUS + " text,"
				    + COLUMN_CONTENT + " text,"
				    + COLUMN_DIRECTION + " text,"
				    + COLUMN_SUPPORT + " text,"
				    + COLUMN_REPLY + " text,"
				    + COLUMN_OPPOSE + " text,"
				    + COLUMN_FORMAT_TIME + " text"
				    + ")");
	}
	
	public int update(ContentValues cv, String whereClause, String[] whereArgs)
	{
		return db.update(tableName, cv, whereClause, whereArgs);
	}
	
	/**
	 * CONFLICT_ABORT makes a duplicate id or _id throw SQLiteConstraintException. The exception is
	 * swallowed and uri stays 0, so the caller gets 0 for a skipped duplicate and the new row id
	 * otherwise.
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
