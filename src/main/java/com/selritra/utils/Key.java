/*
 * Holds string keys and four int codes as static final constants. Each value is a compile-time
 * constant, so Java copies it into any class that uses it, and changing a value takes effect there
 * only once that class is recompiled. The string names come in two groups: bare names, and JSON_
 * names in the second block. Where a bare name and a JSON_ name hold the same text, the two are
 * interchangeable as keys.
 */
package com.selritra.utils;

public class Key {
	
	/**
	 * CONTENT and JSON_CONTENT are both "content", and ID and JSON_ID are both "id". Because equal
	 * strings match as keys, two names with the same value cannot both be case labels in one
	 * string switch; that would be a compile error.
	 */
	public static final String CONTENT = "content";
	public final static String STYLE = "style";
	public static final String DESCRIPTION = "description";
	public static final String CURL = "curl";
	public static final String THUMB = "thumb";
	public static final String TITLE = "title";
	public static final String KEYWORDS = "keywords";
	public static final String ID = "id";
	public static final String URL = "url";
	public static final String UPDATETIME = "updatetime";
	public static final String INPUTTIME = "inputtime";
	public static final String LISTORDER = "listorder";
	public static final String TYPEID = "typeid";
	public static final String USERNAME = "username";
	public static final String USERID = "userid";
	public static final String VIDEOID = "videoid";
	public static final String SPECIALID = "specialid";
	public static final String SEARCHID = "searchid";
	public static final String THUMBPATH = "thumbpath";
	public static final String ISDATA = "isdata";
	public static final String ISLINK = "islink";
	/**
	 * From PAGE through VIDEOTYPE the values start with a capital letter, unlike the lowercase
	 * keys above. String keys compare with case, so "Page" and a lowercase "page" are two
	 * different keys.
	 */
	public static final String PAGE = "Page";
	public static final String CONTENT_SIZE = "ContentSize";
	public static final String IS_FINISH = "IsFinish";
	public static final String ACTION_TYPE = "ActionType";
	public static final String SMS_BODY = "SmsBody";
	public static final String SMS_PROGRESS = "SmsProgress";
	/**
	 * Portrait is named in mixed case, unlike the constants around it, so it must be referenced
	 * exactly as Key.Portrait.
	 */
	public static final String Portrait = "Portrait";
	public static final String VIEW = "View";
	public static final String VIDEOTYPE = "Videotype";

	/**
	 * These two values use an underscore between words, while the keys above run the words
	 * together, as in "updatetime".
	 */
	public static final String TARGET_URL = "target_url";
	public static final String TARGET_ID = "target_id";

	/**
	 * The four member-type codes are the distinct ints 1 through 4. A value outside that range,
	 * such as 0 or 5, equals none of them.
	 */
	public static final int MEMBERS_TYPE_PERIPHERY = 1;
	public static final int MEMBERS_TYPE_POI_CHECKIN = 2;
	public static final int MEMBERS_TYPE_POI = 3;
	public static final int MEMBERS_TYPE_TOPIC = 4;

	/**
	 * JSON_STRING_RESULT starts with a capital letter, unlike every other JSON_ value in this
	 * block.
	 */
	public static final String JSON_STRING_RESULT = "JsonStringResult";
	public static final String JSON_STATUS = "status";
	public static final String JSON_ID = "id";
	public final static String JSON_USERNAME = "username";
	public final static String JSON_USERID = "userid";
	public final static String JSON_REPLY = "reply";
	public final static String JSON_COMMENTID = "commentid";
	public final static String JSON_IP = "ip";
	public final static String JSON_SUPPORT = "support";
	public final static String JSON_ANTI = "anti";
	public final static String JSON_NEUTRAL = "neutral";
	public final static String JSON_OPPOSE = "oppose";
	public final static String JSON_CONTENT = "content";
	public final static String JSON_CREAT_AT = "creat_at";
	public static final String JSON_DESCRIPTION = "description";
	public static final String JSON_CURL = "curl";
	public static final String JSON_THUMB = "thumb";
	public static final String JSON_TITLE = "title";
	public static final String JSON_KEYWORDS = "keywords";
	public static final String JSON_URL = "url";
	public static final String JSON_UPDATETIME = "updatetime";
	public static final String JSON_INPUTTIME = "inputtime";
	public static final String JSON_LISTORDER = "listorder";
	public static final String JSON_TYPEID = "typeid";
	public static final String JSON_SPECIALID = "specialid";
	public static final String JSON_VIDEOID = "videoid";
	/**
	 * tableid, square, format_time, data, total, siteid, direction, lastupdate and display_type
	 * have no bare-named counterpart in the first block.
	 */
	public static final String JSON_TABLEID = "tableid";
	public static final String JSON_STYLE = "style";
	public static final String JSON_SQUARE = "square";
	public static final String JSON_SEARCHID = "searchid";
	public static final String JSON_ISDATA = "isdata";
	public static final String JSON_ISLINK = "islink";
	public static final String JSON_FORMAT_TIME = "format_time";
	public static final String JSON_DATA = "data";
	public static final String JSON_TOTAL = "total";
	public static final String JSON_SITEID = "siteid";
	public static final String JSON_DIRECTION = "direction";
	public static final String JSON_LASTUPDATE = "lastupdate";
	public static final String JSON_DISPLAY_TYPE = "display_type";

}
