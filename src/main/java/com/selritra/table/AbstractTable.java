/*
 * Wraps one SQLite table for its subclasses, forwarding queries, inserts, updates and deletes to a
 * shared database handle under the stored table name. A subclass's loadTable must set db and
 * tableName first, because every other method reads both. The column getters read a named column
 * from the cursor's current row.
 */
package com.selritra.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.service.SelritraService;

public abstract class AbstractTable {
	
	protected SelritraService mService;
	protected SQLiteDatabase db;
	protected String tableName;
	
	/**
	 * ct must be a SelritraService, or the cast throws ClassCastException.
	 */
	protected AbstractTable(Context ct)
	{
		mService = (SelritraService) ct;
	}
	
	public SQLiteDatabase getAdapter()
	{
		return db;
	}
	
	
	/**
	 * Implementations here store sdb and tbName in db and tableName and create the table if it is
	 * absent.
	 */
	abstract public void loadTable(SQLiteDatabase sdb, String tbName);
	
	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String orderBy)
	{
		return db.query(tableName, projection, selection, selectionArgs,
				null, null, orderBy);
	}
	
	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String orderBy, int limit)
	{
		// The int limit becomes the LIMIT text, so 20 becomes "20".
		return db.query(tableName, projection, selection, selectionArgs,
				null, null, orderBy, String.valueOf(limit));
	}
	
	public int delete(String whereClause, String[] whereArgs)
	{
		return db.delete(tableName, whereClause, whereArgs);
	}
	
	/**
	 * getColumnIndex gives -1 for a name the cursor lacks, so columnName must be one of the
	 * queried columns.
	 */
	public String getString(Cursor cur, String columnName)
	{
		return cur.getString(cur.getColumnIndex(columnName));
	}
	
	public long getLong(Cursor cur, String columnName)
	{
		return cur.getLong(cur.getColumnIndex(columnName));
	}
	
	public int getInt(Cursor cur, String columnName)
	{
		return cur.getInt(cur.getColumnIndex(columnName));
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(ContentValues pkt)
	{
		return db.insert(tableName, null, pkt);
	}
	
	public int update(ContentValues cv, String selection, String[] selectionArgs)
	{
		return db.update(tableName, cv, selection, selectionArgs);
	}
}
