/*
 * Names shared by the table classes and TableCollection: the app and package names, file-system
 * paths, the three table names and every column name. Each column constant is the name actually
 * stored in the database file, so changing a value no longer matches tables that were already
 * created.
 */
package com.selritra.table;

import java.io.File;

public class DBConst {

	/**
	 * App's name.
	 */
	public static final String APP_NAME = "selritra";
	
	// Application package name
	public static final String PACKAGE_NAME = "com.selritra";

	/**
	 * Infrastructure path constants
	 */
	public static final String PATH_DB_DIR = "/data/data/" + PACKAGE_NAME
			+ "/databases";
	/**
	 * This resolves to "/data/data/com.selritra/databases/data.db", the same file TableCollection
	 * builds from PATH_DB_DIR and its DB_NAME.
	 */
	public static final String PATH_DB_FILE = PATH_DB_DIR + "/data.db";
	/**
	 * Resolves to "/data/app/com.selritra.apk".
	 */
	public static final String PATH_APK_FILE = "/data/app/" + PACKAGE_NAME
			+ ".apk";
	/**
	 * Built like PATH_DB_DIR and resolves to "/data/data/com.selritra/files".
	 */
	public static final String PATH_FILE_DIR = "/data/data/" + PACKAGE_NAME
			+ "/files";

	/**
	 * This is a relative path, "selritra/selritra image" where File.separator is "/". The caller
	 * chooses the base directory.
	 */
	public static final String PATH_IMAGE = DBConst.APP_NAME + File.separator
			+ "selritra image";
	/**
	 * A relative path like PATH_IMAGE, resolving to "selritra/selritra video".
	 */
	public static final String PATH_VIDEO = DBConst.APP_NAME + File.separator
			+ "selritra video";
	
	
	/**
	 * These three values also name the tables in the create statements. TableCollection's raw SQL
	 * spells "strategy", "favorite" and "comment" out, so renaming a table here alone breaks those
	 * queries.
	 */
	public static final String TABLE_COMMENT       = "comment";
	public static final String TABLE_STRATEGY       = "strategy";
	public static final String TABLE_FAVORITE       = "favorite";
	
	/**
	 * The integer primary key of all three tables, and the column name Android's cursor adapters
	 * look for.
	 */
	public static final String COLUMN_LOCAL_ID      = "_id";
	
	/**
	 * All of the following columns are declared as text. id, title, url, userid and username
	 * appear in both the strategy and comment tables.
	 */
	public static final String COLUMN_SPECIALID     = "specialid";
	public static final String COLUMN_STATUS        = "status";
	public static final String COLUMN_REPLY         = "reply";
	public static final String COLUMN_CREAT_AT      = "creat_at";
	public static final String COLUMN_TABLEID       = "tableid";
	public static final String COLUMN_TOTAL         = "total";
	public static final String COLUMN_DISPLAY_TYPE  = "display_type";
	public static final String COLUMN_UPDATETIME    = "updatetime";
	/**
	 * Declared unique in all three tables. The favorite list joins favorite to strategy on this
	 * column.
	 */
	public static final String COLUMN_ID            = "id";
	public static final String COLUMN_OPPOSE        = "oppose";
	public static final String COLUMN_USERNAME      = "username";
	public static final String COLUMN_THUMBPATH     = "thumbpath";
	public static final String COLUMN_SITEID        = "siteid";
	public static final String COLUMN_NEUTRAL       = "neutral";
	public static final String COLUMN_INPUTTIME     = "inputtime";
	public static final String COLUMN_SQUARE        = "square";
	/**
	 * typeid is text, yet TableCollection compares it with bare numbers such as typeid=67. Under
	 * SQLite's affinity rules the text column turns 67 into '67' before comparing, so the rows
	 * still match.
	 */
	public static final String COLUMN_TYPEID        = "typeid";
	public static final String COLUMN_USERID        = "userid";
	public static final String COLUMN_DESCRIPTION   = "description";
	public static final String COLUMN_IP            = "ip";
	public static final String COLUMN_SEARCHID      = "searchid";
	public static final String COLUMN_DATA          = "data";
	public static final String COLUMN_TITLE         = "title";
	public static final String COLUMN_CONTENT       = "content";
	public static final String COLUMN_SUPPORT       = "support";
	public static final String COLUMN_VIDEOID       = "videoid";
	public static final String COLUMN_KEYWORDS      = "keywords";
	public static final String COLUMN_CURL          = "curl";
	public static final String COLUMN_LISTORDER     = "listorder";
	public static final String COLUMN_STYLE         = "style";
	public static final String COLUMN_URL           = "url";
	public static final String COLUMN_LASTUPDATE    = "lastupdate";
	/**
	 * getComment matches this column against "special_content-" + id + "-1".
	 */
	public static final String COLUMN_COMMENTID     = "commentid";
	public static final String COLUMN_THUMB         = "thumb";
	public static final String COLUMN_DIRECTION     = "direction";
	public static final String COLUMN_ANTI          = "anti";
	public static final String COLUMN_ISLINK        = "islink";
	public static final String COLUMN_ISDATA        = "isdata";
    /**
     * The last column of the comment table.
     */
    public static final String  COLUMN_FORMAT_TIME    = "format_time";

}
