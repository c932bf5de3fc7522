/*
 * Defines one method that turns a ContentValues parameter set into an HttpUriRequest, implemented
 * by the builders BodyBuilderFactory returns.
 */
package com.selritra.service.bodybuilder;

import android.content.ContentValues;

import org.apache.http.client.methods.HttpUriRequest;

public interface HttpRequestBuilder
{
	/**
	 * 根据参数构造请求
	 * @return 请求
	 */
	public HttpUriRequest buildHttpUriRequest( ContentValues par );
}
