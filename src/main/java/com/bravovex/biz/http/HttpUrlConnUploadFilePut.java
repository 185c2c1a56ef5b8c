/*
 * Builds a multipart/form-data body from the model's text fields and files and sends it with the
 * PUT verb over HttpURLConnection. excute acts only when launchStyle is 5. It converts the model's
 * body data to a string map and hands it, the target URL and the model's files to post. post
 * writes all field parts, then all file parts, then the closing delimiter. It records status code,
 * response text and headers in modelRtn, which excute returns. The setUp hooks are empty and the
 * per-verb excute methods return null.
 */
package com.bravovex.biz.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 
 * Multipart file upload sent with PUT to {@link ConnConfig#getRootPath()}
 * plus the biz address.
 * 
 */
public class HttpUrlConnUploadFilePut extends BaseConnection {

	/**
	 * Read once at class load; it gates the Log calls for the URL and the parameter map, while the
	 * System.out prints of parts and reply run every time.
	 */
	private static final boolean D = ConnConfig.getHttpDebug();
	/**
	 * Filled by post and returned from excute; when launchStyle is not 5 it is returned as
	 * constructed.
	 */
	private ConnResponseModel modelRtn = new ConnResponseModel();
	private String multipart_form_data = "multipart/form-data";// form text
																// model
	private String twoHyphens = "--";// boundary of the component models and two
										// hyphens
	private String boundary = "---------------------------"
			+ System.currentTimeMillis();// you can set any alphanumeric
											// combinations
	private String lineEnd = "\r\n";
	/**
	 * Source of body data, biz address and files for excute; the setUp overrides ignore their
	 * model argument.
	 */
	private CommunicatorModel model;

	public HttpUrlConnUploadFilePut(int launchStyle, CommunicatorModel model) {
		super(launchStyle);
		this.model = model;
	}

	@Override
	public ConnResponseModel excute() throws ClientProtocolException,
			IOException {
		if (launchStyle == 5) {
			Map<String, String> params = new HashMap<String, String>();
			Hashtable<String, Object> htData = model.getBodyData();
			Iterator<Map.Entry<String, Object>> iterator = htData.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> each = iterator.next();
				// Every body value must be a String or the cast throws ClassCastException before
				// any connection opens; the Hashtable source holds no nulls, so every later
				// params.get(key) is non-null.
				params.put(each.getKey(), (String) each.getValue());
			}
			post(ConnConfig.getRootPath() + model.getBizAdd(), params,
					model.getFiles());
		}
		return modelRtn;
	}

	public void post(String actionUrl, Map<String, String> params,
			ArrayList<FormFile> files) {
		URL uri = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		BufferedReader reader = null;
		try {
			if (D)
				Log.e("HttpUrlConnUploadFilePut", "Put--url=" + actionUrl);
			uri = new URL(actionUrl);
			conn = (HttpURLConnection) uri.openConnection();
			// 2 * 60 * 1000 = 120000 ms to connect; no read timeout is set, so reading the reply
			// is bounded only by the platform default.
			conn.setConnectTimeout(2 * 60 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			// The method has to be chosen before connect, because HttpURLConnection refuses to
			// change it once connected.
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Connection", "keep-alive");
			// With a boundary of ---------------------------123, the header is
			// multipart/form-data; boundary=---------------------------123, and each part and the
			// end tag add two hyphens in front.
			conn.setRequestProperty("Content-Type", multipart_form_data
					+ "; boundary=" + boundary);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());
			// All fields go first, in HashMap iteration order, then all files in list order.
			addFormField(params, dos);
			addImageContent(files, dos);

			// end tag
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			// Pushes any buffered bytes out before getResponseCode reads the reply.
			dos.flush();

			int code = conn.getResponseCode();
			modelRtn.setStatusCode(code);
			// Only 200 counts as success; 201 or 204 also throw, with the status code already
			// stored in modelRtn.
			if (code != 200) {
				throw new RuntimeException("请求‘" + actionUrl + "’失败！");
			}

			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			StringBuilder response = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// Every line gets CRLF appended, so replies a and b give a\r\nb\r\n; decoding uses
				// the platform default charset.
				response.append(line + lineEnd);
			}
			modelRtn.setBodyInfo(response.toString());
			Map<String, List<String>> header = conn.getHeaderFields();
			for (Map.Entry<String, List<String>> entry : header.entrySet()) {
				String key = entry.getKey();
				for (String value : entry.getValue()) {
					// The null key that carries the status line is skipped; a repeated header
					// calls put once per value, in the order returned.
					if (key != null)
						modelRtn.getHeaderInfo().put(key, value);
				}
			}
			System.out.println("返回结果：" + response);
			System.out.println("lineEnd："
					+ System.getProperty("line.separator"));

		} catch (IOException e) {
			System.out.println("upload error: " + e.toString());
			// IOExceptions from opening, writing or reading are rethrown unchecked, matching what
			// the helpers do with their own write failures.
			throw new RuntimeException(e);
		} finally {
			// Streams close before the connection is released; a close failure is rethrown
			// unchecked.
			try {
				if (dos != null) {
					dos.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 添加文件内容
	 * 
	 * @param files
	 * @param dos
	 */
	private void addImageContent(ArrayList<FormFile> files, DataOutputStream dos) {
		// With an empty list no file part is written, and the body holds just the fields and the
		// closing delimiter.
		for (FormFile formFile : files) {
			StringBuilder content = new StringBuilder();
			content.append(twoHyphens + boundary + lineEnd);
			content.append("Content-Disposition: form-data; name=\""
					+ formFile.getFormName() + "\"; filename=\""
					+ formFile.getFileName() + "\"" + lineEnd);
			content.append("Content-Type: " + formFile.getContentType()
					+ lineEnd);
			content.append(lineEnd);

			try {
				// Part headers pass through writeBytes, which keeps only the low eight bits of
				// each char; the file bytes follow unchanged, and a CRLF ends the part.
				dos.writeBytes(content.toString());
				dos.write(formFile.getData(), 0, formFile.getData().length);
				dos.writeBytes(lineEnd);
				System.out.print(content.toString());
				System.out.print(lineEnd);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 对于普通文本字段
	 * 
	 * @param params
	 * @param dos
	 */
	private void addFormField(Map<String, String> params, DataOutputStream dos) {
		// The log tag reads HttpUrlConnUploadFile rather than this class's name, so filtering logs
		// by this class's name will not show these lines.
		if (D)
			Log.i("HttpUrlConnUploadFile", "Post-Params: " + params);
		for (String key : params.keySet()) {
			try {
				// For key name, value abc and boundary B, this writes --B, CRLF,
				// Content-Disposition: form-data; name="name", CRLF, an empty CRLF line, abc and a
				// final CRLF.
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"" + key
						+ "\"" + lineEnd);
				dos.writeBytes(lineEnd);
				// Only the value uses getBytes with the platform default charset; the key is
				// written through writeBytes with the header text.
				dos.write(params.get(key).getBytes());
				dos.writeBytes(lineEnd);

				System.out.print(twoHyphens + boundary + lineEnd);
				System.out.print("Content-Disposition: form-data; name=\""
						+ key + "\"" + lineEnd);
				System.out.print(lineEnd);
				System.out.print(params.get(key));
				System.out.print(lineEnd);
			} catch (IOException e) {
				// A failed field write stops the upload.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * This class uploads only through excute: the setUp hooks below are empty and the per-verb
	 * excute methods return null.
	 */
	@Override
	public void setUpPostMesthod(CommunicatorModel model)
			throws UnsupportedEncodingException, JSONException {
	}

	@Override
	public void setUpGetMethod(CommunicatorModel model) {
	}

	@Override
	protected ConnResponseModel excutePost() throws ClientProtocolException,
			IOException {
		return null;
	}

	@Override
	protected ConnResponseModel excuteGet() throws ClientProtocolException,
			IOException {
		return null;
	}

	@Override
	public void setUpPutMesthod(CommunicatorModel model)
			throws UnsupportedEncodingException, JSONException {
	}

	@Override
	public void setUpDeleteMesthod(CommunicatorModel model)
			throws UnsupportedEncodingException, JSONException {
	}

	@Override
	protected ConnResponseModel excutePut() throws ClientProtocolException,
			IOException {
		return null;
	}

	@Override
	protected ConnResponseModel excuteDelete() throws ClientProtocolException,
			IOException {
		return null;
	}
}
