/*
 * Sends one HTTP request with the Apache client and passes the reply to the inherited
 * getResponseInfo. A caller first runs the setUp method for the wanted verb. That method builds
 * the request from ConnConfig's root path, the model's biz address and the default headers, and
 * stores it in a field. The caller then calls excute, which picks the verb from launchStyle. Each
 * execute builds a fresh client with 15-second timeouts and redirects turned off, and shuts its
 * connection manager down in finally, whether the request returned or threw.
 */
package com.bravovex.biz.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

/**
 * 
 * Simple HTTP connection for Post, Get, Put and Delete, without extra handling.
 * 
 */
public class HttpConn extends BaseConnection {

	/**
	 * Each request field is built by its setUp method and read by the matching excute method, so
	 * it holds the last request set up for that verb.
	 */
	private HttpGet httpGet = null;
	private HttpPost httpPost = null;
	private HttpPut httpPut = null;
	private HttpDelete httpDelete = null;
	/**
	 * Read once when the class loads; when true, every setUp method logs its data and the final
	 * URI.
	 */
	private static final boolean D = ConnConfig.getHttpDebug();

	public HttpConn(int launchStyle) {
		super(launchStyle);
	}

	@Override
	public ConnResponseModel excute() throws ClientProtocolException,
			IOException {
		// A launchStyle other than 0, 1, 3 or 4 matches no case, so null is returned and no
		// request is sent.
		ConnResponseModel modelRtn = null;
		switch (launchStyle) {
		case 0: // post
			modelRtn = excutePost();
			break;
		case 1: // get
			modelRtn = excuteGet();
			break;
		case 3: // put
			modelRtn = excutePut();
			break;
		case 4: // delete
			modelRtn = excuteDelete();
			break;
		}
		return modelRtn;
	}

	@Override
	protected ConnResponseModel excuteGet() throws ClientProtocolException,
			IOException {
		// A new client is made per call and shut down in finally, so nothing is reused between
		// requests; httpGet must already have been built by setUpGetMethod.
		DefaultHttpClient client = setupBasicHttp();
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			return getResponseInfo(httpResponse);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected ConnResponseModel excutePost() throws ClientProtocolException,
			IOException {
		DefaultHttpClient client = setupBasicHttp();
		try {
			HttpResponse httpResponse = client.execute(httpPost);
			return getResponseInfo(httpResponse);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected ConnResponseModel excutePut() throws ClientProtocolException,
			IOException {
		DefaultHttpClient client = setupBasicHttp();
		try {
			HttpResponse httpResponse = client.execute(httpPut);
			return getResponseInfo(httpResponse);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected ConnResponseModel excuteDelete() throws ClientProtocolException,
			IOException {
		DefaultHttpClient client = setupBasicHttp();
		try {
			HttpResponse httpResponse = client.execute(httpDelete);
			return getResponseInfo(httpResponse);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void setUpGetMethod(CommunicatorModel model) {
		// GET data travels in the URL: root path + biz address + whatever dataToAdd produces from
		// the model, with no body.
		httpGet = new HttpGet(ConnConfig.getRootPath() + model.getBizAdd()
				+ dataToAdd(model));
		httpGet.setHeaders(ConnConfig.getDefaultHeader());
		if (D)
			Log.e("HTTP-CONN", "httpGet--->" + dataToAdd(model) + "[url=]"
					+ String.valueOf(httpGet.getURI()));
	}

	@Override
	public void setUpPostMesthod(CommunicatorModel model)
			throws UnsupportedEncodingException, JSONException {
		httpPost = new HttpPost(ConnConfig.getRootPath() + model.getBizAdd());
		httpPost.setHeaders(ConnConfig.getDefaultHeader());
		// The body is the model's JSON text encoded as UTF-8; when D is true, dataToJsonObj runs a
		// second time for the log line.
		httpPost.setEntity(new StringEntity(dataToJsonObj(model), "UTF-8"));
		if (D)
			Log.e("HTTP-CONN", "httpPost--->" + dataToJsonObj(model) + "[url=]"
					+ String.valueOf(httpPost.getURI()));
	}

	@Override
	public void setUpPutMesthod(CommunicatorModel model)
			throws UnsupportedEncodingException, JSONException {
		httpPut = new HttpPut(ConnConfig.getRootPath() + model.getBizAdd());
		httpPut.setHeaders(ConnConfig.getDefaultHeader());
		httpPut.setEntity(new StringEntity(dataToJsonObj(model), "UTF-8"));
		if (D)
			Log.e("HTTP-CONN", "httpPut--->" + dataToJsonObj(model) + "[url=]"
					+ String.valueOf(httpPut.getURI()));
	}

	@Override
	public void setUpDeleteMesthod(CommunicatorModel model) {
		// Like GET, DELETE carries its data in the URL rather than in a body.
		httpDelete = new HttpDelete(ConnConfig.getRootPath()
				+ model.getBizAdd() + dataToAdd(model));
		httpDelete.setHeaders(ConnConfig.getDefaultHeader());
		if (D)
			Log.e("HTTP-CONN", "httpDelete--->" + dataToAdd(model) + "[url=]"
					+ String.valueOf(httpDelete.getURI()));

	}

	private DefaultHttpClient setupBasicHttp() {
		// The params object is replaced on every call, so each request starts from these two
		// timeouts only.
		params = new BasicHttpParams();
		// 15000 ms = 15 s, both for opening the connection and for waiting on data from the
		// socket.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);

		DefaultHttpClient client = new DefaultHttpClient(params);
		// redirects are not followed
		client.setRedirectHandler(new RedirectHandler() {
			public boolean isRedirectRequested(HttpResponse paramHttpResponse,
					HttpContext paramHttpContext) {
				// Returning false makes a 3xx reply reach getResponseInfo as it is, without being
				// followed; getLocationURI is then never needed, so it returns null.
				return false;
			}

			public URI getLocationURI(HttpResponse paramHttpResponse,
					HttpContext paramHttpContext) throws ProtocolException {
				return null;
			}
		});
		return client;
	}

}
