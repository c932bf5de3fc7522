/*
 * Maps a request type number to an HttpRequestBuilder. Only 4 yields a GetHomeListBuilder; any
 * other value is logged and null is returned, so callers must check for null.
 */
package com.selritra.service.bodybuilder;

import com.selritra.log.MyLog;

public class BodyBuilderFactory
{
	private static final String TAG = "BodyBuilderFactory";

	public static HttpRequestBuilder createHttpRequestBuilder( int type )
	{
		HttpRequestBuilder hrb = null;
		switch( type )
		{
		case 4:
			hrb = new GetHomeListBuilder();
			break;
		default:
			MyLog.e( TAG, "BodyBuilderFactory - createHttpRequestBuilder(): unsolved type number: " + type );
			break;
		}
		
		return hrb;
	}

}
