/*
 * Owns the one SQLite connection to data.db in the app's databases directory and the three table
 * wrappers built on it. openDatabase creates the directory and file when needed, opens the file,
 * then loadMapAndTable binds and creates each table on that connection. Most query methods call
 * checkDB first, which reopens when the handle is null or closed, then run raw SQL and hand back
 * cursors on the shared connection. closeDataBase closes the connection and nulls it, so the next
 * checked call reopens.
 */
package com.selritra.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.selritra.log.MyLog;
import com.selritra.receiver.UIActionReceiver;
import com.selritra.service.SelritraService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TableCollection {
	private static final String TAG = "TableCollection";
	/**
	 * Passed to each table wrapper, whose constructor casts it back to SelritraService.
	 */
	private SelritraService mService;
	
	private static final String DB_NAME = "data.db";
	public SQLiteDatabase db = null;
	public StrategyTable strategyTable = null;
	public FavoriteTable favoriteTable = null;
	public CommentTable commentTable = null;

	public TableCollection(Context ct)
	{
		mService = (SelritraService) ct;
	}

	/**
	 * Returns null on any failure, such as mkdirs failing. openDatabase then skips loading the
	 * tables.
	 */
	private SQLiteDatabase createAndOpenDbFile()
	{
		SQLiteDatabase db = null;
		File dbDir = new File(DBConst.PATH_DB_DIR);
		File dbFile = new File(DBConst.PATH_DB_DIR, DB_NAME);
		try {
			boolean isExist = true;
			if (! dbDir.exists())
			{
				if (! dbDir.mkdirs())
				{
					throw new IOException("database directory create failes!");
				}
				MyLog.d(TAG, "Create Directory " + dbDir.getAbsolutePath() + " success!");
			}
			if (! dbFile.exists())
			{
				if (! dbFile.createNewFile())
				{
					throw new IOException("database file create failes!");
				}
				MyLog.d(TAG, "Create File " + dbFile.getAbsolutePath() + " success!");
				// isExist turns false only for a file created empty just now.
				isExist = false;
			}
			db = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
			if (isExist == false)
			{
				// Only a newly created file gets user_version -1. An existing file keeps its
				// stored version.
				db.setVersion(-1);
			}
			return db;
		} catch (IOException e) {
			MyLog.e(TAG, "TableCollection - createDbFile(): " + e);
			e.printStackTrace();
		}
		catch(Throwable t)
		{
			MyLog.e(TAG,"createDbFile",t);
		}

		return null;
	}
	
	/**
	 * Copies the data.db asset to the root of external storage when no file exists there. It
	 * returns that path in every case, including when the copy throws, since exceptions are only
	 * printed.
	 */
	private String GetDataBasePath(Context context)
	{
		context.getPackageName();
		String DB_PATH = Environment.getExternalStorageDirectory()+File.separator+DB_NAME;
		boolean exist = new File(DB_PATH).exists();
		try
		{
			if (!exist)
			{
				
				File f = new File(DB_PATH);
				if(!f.exists())
				{
					f.mkdir();
				}
				InputStream is = context.getAssets().open(DB_NAME);
				OutputStream os = new FileOutputStream(DB_PATH);
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, so the loop stops there. A 2500-byte asset is
				// written in three passes of 1024, 1024 and 452 bytes.
				while( (length = is.read(buffer))>0)
				{
					os.write(buffer, 0, length);
				}
				os.flush();
				os.close();
				is.close();
				return DB_PATH;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return DB_PATH;
	}

	public void openDatabase()
	{
		db = createAndOpenDbFile();
		if (db != null)
		{
			loadMapAndTable();
		}
	}
	
	/**
	 * Nulling db lets checkDB see the closed state and reopen on the next query.
	 */
	public void closeDataBase()
	{
		if (db!=null)
		{
			db.close();
			db=null;
		}
	}
	/**
	 * db must already be open. Each call builds new wrappers, so a reopen replaces the old ones
	 * bound to the closed handle.
	 */
	public void loadMapAndTable()
	{
		strategyTable = new StrategyTable(mService);
		strategyTable.loadTable(db, DBConst.TABLE_STRATEGY);
		favoriteTable = new FavoriteTable(mService);
		favoriteTable.loadTable(db, DBConst.TABLE_FAVORITE);
		commentTable  = new CommentTable(mService);
		commentTable.loadTable(db, DBConst.TABLE_COMMENT);
	}
	private void checkDB()
	{
		// When opening fails, db stays null and the caller's rawQuery then throws
		// NullPointerException.
		if(db == null || db.isOpen()==false)
		{
			MyLog.d(TAG, "openDatabase in checkDB");
			openDatabase();
		}
	}
	public Cursor getPlantGrid() 
	{
		checkDB();
		Cursor cursor = db.rawQuery("select * from strategy where typeid=67" , null);  
		return cursor;
	}
	
	public Cursor getCorpseGrid() 
	{   
		checkDB();
				         
	    Cursor cursor = db.rawQuery("select * from strategy where typeid=69" , null);  
	    return cursor;
	}
	
	/**
	 * key must be one of the six UIActionReceiver types. Any other value is logged and returns a
	 * null cursor, which callers must check.
	 */
	public Cursor getList(int key)
	{
		checkDB();
		Cursor cursor = null;
		switch(key)
		{
		case UIActionReceiver.TYPE_GET_VIDEO1:
			cursor = db.rawQuery("select * from strategy where typeid=68", null);
			break;
		case UIActionReceiver.TYPE_GET_VIDEO2:
			cursor = db.rawQuery("select * from strategy where typeid=177", null);
			break;
		case UIActionReceiver.TYPE_GET_VIDEO3:
			cursor = db.rawQuery("select * from strategy where typeid=178", null);
			break;
		case UIActionReceiver.TYPE_GET_PASS1:
			cursor = db.rawQuery("select * from strategy where typeid=66", null);
			break;
		case UIActionReceiver.TYPE_GET_PASS2:
			cursor = db.rawQuery("select * from strategy where typeid=175", null);
			break;
		case UIActionReceiver.TYPE_GET_PASS3:
			cursor = db.rawQuery("select * from strategy where typeid=176",null);
			break;
		default:
			MyLog.d(TAG, "type error");
			break;
		}
		 return cursor;
	}
	
	public Cursor getHomeList()
	{
		checkDB();
		Cursor cursor = db.rawQuery("select * from strategy where typeid=174", null);
		return cursor;
	}
	
	public Cursor getFavoriteList() 
	{
		checkDB();
		// An inner join, so a favorite id without a matching strategy row is left out. Both tables
		// contribute _id and id columns to each result row.
		Cursor cursor = db.rawQuery("select * from strategy,favorite where favorite.id= strategy.id",null);
		return cursor;
	}
	
	public void delete(final String id) 
	{ 
		// The connection stays open: it is shared with the other queries and their cursors.
		checkDB();
		// An id with no row deletes nothing and raises no error.
		String Squery = "delete from favorite where id=?";
		db.execSQL(Squery, new Object[] { id }); 
		return; 
	}
	
	public Cursor getComment(final String Id)
	{
		checkDB();
		// commentid is matched as "special_content-" + Id + "-1", so Id "42" gives
		// "special_content-42-1". id is stored as text, so it is ordered as a number: "10" comes
		// before "9".
		Cursor cursor = db.rawQuery("select * from comment where commentid=? order by cast(id as integer) DESC", new String[] { "special_content-" + Id + "-1" });
		return cursor;
	}
	// Clears the whole comment table; the arguments are not used.
	public int delete(final String whereClause, final String[] whereArgs)
	{       
        // Unlike the other methods this skips checkDB, so db must already be open.
        return db.delete(DBConst.TABLE_COMMENT, null, null);
	}
}
