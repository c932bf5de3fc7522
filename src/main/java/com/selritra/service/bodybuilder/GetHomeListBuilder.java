/*
 * Implements HttpRequestBuilder for BodyBuilderFactory's type 4, but buildHttpUriRequest returns
 * null for every input.
 */
package com.selritra.service.bodybuilder;

import android.content.ContentValues;

import org.apache.http.client.methods.HttpUriRequest;

public class GetHomeListBuilder implements HttpRequestBuilder
{
	@Override
	public HttpUriRequest buildHttpUriRequest( ContentValues par )
	{
		return null;
	}

}
