/*
 * Abstract base for a connection that sends one request. AbsCommunicator.request() picks a
 * subclass by launchStyle, calls one setUp method with the CommunicatorModel (multipart styles
 * instead pass the model to the constructor), then calls excute(), which returns a
 * ConnResponseModel. Subclasses supply the per-method setUp and excute methods. The helpers here
 * turn body data into a GET/DELETE query string or a POST/PUT JSON body, and copy an HttpResponse
 * into the model that the parse hooks read.
 */
package com.bravovex.biz.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A connection that sends one request. launchStyle: 0 POST, 1 GET, 2
 * multipart POST, 3 PUT, 4 DELETE, 5 multipart PUT.
 */
public abstract class BaseConnection {

	protected int launchStyle;
	protected HttpParams params;

	public BaseConnection(int launchStyle) {
		this.launchStyle = launchStyle;
	}

	/**
	 * AbsCommunicator calls this only after the matching setUp method, so an implementation can
	 * rely on the request already being prepared.
	 */
	public abstract ConnResponseModel excute() throws ClientProtocolException,
			IOException;

	protected abstract ConnResponseModel excuteGet()
			throws ClientProtocolException, IOException;

	protected abstract ConnResponseModel excutePost()
			throws ClientProtocolException, IOException;

	protected abstract ConnResponseModel excutePut()
			throws ClientProtocolException, IOException;

	protected abstract ConnResponseModel excuteDelete()
			throws ClientProtocolException, IOException;

	public abstract void setUpGetMethod(CommunicatorModel model);

	public abstract void setUpPostMesthod(CommunicatorModel model)
			throws UnsupportedEncodingException, JSONException;

	public abstract void setUpPutMesthod(CommunicatorModel model)
			throws UnsupportedEncodingException, JSONException;

	public abstract void setUpDeleteMesthod(CommunicatorModel model)
			throws UnsupportedEncodingException, JSONException;

	/**
	 * Query string for GET and DELETE: "" without body data, otherwise
	 * "?k=v&k=v" (or "&k=v.." when the biz address already has a query), each
	 * value URL-encoded in UTF-8.
	 */
	protected String dataToAdd(CommunicatorModel model) {
		// bodyData is created with CommunicatorModel and has no setter, so it is never null here;
		// an empty map adds nothing to the address.
		if (model.getBodyData().isEmpty()) {
			return "";
		}
		String bizAdd = model.getBizAdd();
		StringBuilder sb = new StringBuilder();
		// A null bizAdd counts as having no query. Example: bizAdd "/list?p=1" with body {n=2}
		// gives "&n=2", while "/list" gives "?n=2".
		sb.append(bizAdd != null && bizAdd.contains("?") ? "&" : "?");
		Iterator<Map.Entry<String, Object>> iterator = model.getBodyData()
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> each = iterator.next();
			// Only values are encoded and keys go in as they are. Example: {q="a b"} gives
			// "?q=a+b". Hashtable iteration order is not defined, so the order of pairs may vary
			// between runs.
			try {
				sb.append(each.getKey()).append("=").append(URLEncoder
						.encode(String.valueOf(each.getValue()), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this wrapper only keeps
				// the checked exception out of the signature.
				throw new RuntimeException(e);
			}
			if (iterator.hasNext()) {
				sb.append("&");
			}
		}
		return sb.toString();
	}

	/**
	 * JSON body for POST and PUT.
	 */
	protected String dataToJsonObj(CommunicatorModel model)
			throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> each : model.getBodyData().entrySet()) {
			// Values are put as objects, so a nested JSONObject or JSONArray stays structured
			// instead of becoming a string; an empty body yields "{}".
			json.put(each.getKey(), each.getValue());
		}
		return json.toString();
	}

	/**
	 * Copies status, UTF-8 body and headers of the response.
	 */
	protected ConnResponseModel getResponseInfo(HttpResponse httpResponse)
			throws IOException {
		ConnResponseModel model = new ConnResponseModel();
		model.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			model.setBodyInfo(EntityUtils.toString(entity, "UTF-8"));
		} else {
			// A response with no entity gets "" instead of null, so parsers and
			// BizHSCErrorModel.parsJson see an empty body rather than null.
			model.setBodyInfo("");
		}
		for (Header header : httpResponse.getAllHeaders()) {
			// The map keeps one value per name, so a repeated header such as two Set-Cookie lines
			// keeps only the last one.
			model.getHeaderInfo().put(header.getName(), header.getValue());
		}
		return model;
	}
}
