/*
 * Serves as an abstract Thread base for network tasks. Each instance keeps its own
 * DefaultHttpClient and a reference to the service that created it. Subclasses implement setProxy
 * and removeProxy, with an mProxy field available to them. The helpers build GET and POST
 * requests, each with its own timeouts.
 */
package com.selritra.net;

import com.selritra.service.SelritraService;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpConn extends Thread{

	protected DefaultHttpClient mHttpclient = new DefaultHttpClient();
	protected HttpHost mProxy = null;
	protected SelritraService mService = null; 
	public abstract void setProxy();
	public abstract void removeProxy();
	
   protected HttpConn(SelritraService ct)
   {
	   this.mService = ct;
	
   } 
	/**
	 * Both timeouts are set as Apache HttpClient parameters in milliseconds; a value of zero means
	 * no timeout.
	 */
	public HttpPost generateHttpPost(String url, int socketTimeout,
			int connectionTimeout) {
		HttpPost p = new HttpPost(url);
		p.getParams()
				.setParameter("http.socket.timeout", socketTimeout)
				.setParameter("http.connection.timeout", connectionTimeout);
		return p;
	}

	public HttpGet generateHttpGet(String url, int socketTimeout,
			int connectionTimeout) {
		HttpGet p = new HttpGet(url);
		p.getParams()
				.setParameter("http.socket.timeout", socketTimeout)
				.setParameter("http.connection.timeout", connectionTimeout);
		return p;
	}
}
