/*
 * Uploads the model's body fields and files as one multipart/form-data POST over
 * HttpURLConnection. excute acts only when launchStyle is 2. It copies the model's body data into
 * a string map and calls post with root path plus biz address. post opens the connection and lets
 * addFormField write every text part, then addImageContent every file part. It then closes the
 * body with the final delimiter and fills the shared modelRtn with status code, response text and
 * headers. The per-verb setUp and excute overrides do nothing or return null, so excute is the
 * entry point.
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

public class HttpUrlConnUploadFile extends BaseConnection {

	/**
	 * Filled by post and returned from excute; when launchStyle is not 2 it is returned as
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
	 * Supplies body data, biz address and files to excute; the setUp overrides ignore their own
	 * model argument.
	 */
	private CommunicatorModel model;

	public HttpUrlConnUploadFile(int launchStyle, CommunicatorModel model) {
		super(launchStyle);
		this.model = model;
	}

	@Override
	public ConnResponseModel excute() throws ClientProtocolException,
			IOException {
		if (launchStyle == 2) {
			Map<String, String> params = new HashMap<String, String>();
			Hashtable<String, Object> htData = model.getBodyData();
			Iterator<Map.Entry<String, Object>> iterator = htData.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> each = iterator.next();
				// The cast requires every body value to be a String, or ClassCastException is
				// thrown before any connection opens; a Hashtable holds no null keys or values, so
				// none reach the writers.
				params.put(each.getKey(), (String) each.getValue());
			}
			post(ConnConfig.getRootPath() + model.getBizAdd(), params,
					model.getFiles());
		}
		return modelRtn;
	}

	public void post(String actionUrl, Map<String, String> params,
			ArrayList<FormFile> files) {
		System.out.println("post url: " + actionUrl);
		URL uri = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		BufferedReader reader = null;
		try {
			uri = new URL(actionUrl);
			conn = (HttpURLConnection) uri.openConnection();
			// 2 * 60 * 1000 = 120000 ms, two minutes to connect; no read timeout is set here.
			conn.setConnectTimeout(2 * 60 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			// The boundary is fixed when the object is built: with ---------------------------123
			// the header reads multipart/form-data; boundary=---------------------------123, and
			// each part line starts with two more hyphens in front of it.
			conn.setRequestProperty("Content-Type", multipart_form_data
					+ "; boundary=" + boundary);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());
			// Text fields are written before files; field order follows HashMap iteration, not the
			// model's order.
			addFormField(params, dos);
			addImageContent(files, dos);

			// end tag
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();

			// getResponseCode finishes sending the body and waits for the reply; any code but 200,
			// other 2xx codes included, throws an unchecked exception naming the URL after the
			// code is stored in modelRtn.
			int code = conn.getResponseCode();
			modelRtn.setStatusCode(code);
			if (code != 200) {
				throw new RuntimeException("请求‘" + actionUrl + "’失败！");
			}

			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			StringBuilder response = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// Each line, the last included, gets CRLF appended, so a reply of lines a and b
				// becomes a\r\nb\r\n; the reader decodes with the platform default charset.
				response.append(line + lineEnd);
			}
			modelRtn.setBodyInfo(response.toString());
			Map<String, List<String>> header = conn.getHeaderFields();
			for (Map.Entry<String, List<String>> entry : header.entrySet()) {
				String key = entry.getKey();
				for (String value : entry.getValue()) {
					// HttpURLConnection lists the status line under a null key, which is skipped
					// here; a header with several values calls put once per value.
					if (key != null)
						modelRtn.getHeaderInfo().put(key, value);
				}
			}
			System.out.println("返回结果：" + response);
			System.out.println("lineEnd："
					+ System.getProperty("line.separator"));

		} catch (IOException e) {
			System.out.println("upload error: " + e.toString());
			// IOExceptions raised in post are rethrown wrapped in RuntimeException, as the helpers
			// already do for their write failures, so callers only see unchecked exceptions from
			// an upload.
			throw new RuntimeException(e);
		} finally {
			// The output stream is closed before the reader, then the connection is released; a
			// close failure is rethrown unchecked.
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

	private void addImageContent(ArrayList<FormFile> files, DataOutputStream dos) {
		// An empty list adds no file parts, leaving just the field parts and the closing
		// delimiter.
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
				// writeBytes keeps only the low eight bits of each char of the part headers, so
				// the file name goes out that way, while the file data below is written byte for
				// byte.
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

	private void addFormField(Map<String, String> params, DataOutputStream dos) {
		Log.i("HttpUrlConnUploadFile", "Post-Params: " + params);
		for (String key : params.keySet()) {
			try {
				// For key name and value abc, with boundary B, the part is --B, CRLF,
				// Content-Disposition: form-data; name="name", CRLF, an empty CRLF line, abc,
				// CRLF.
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"" + key
						+ "\"" + lineEnd);
				dos.writeBytes(lineEnd);
				// The value alone is encoded with getBytes in the platform default charset; keys
				// go through writeBytes like the other header text.
				dos.write(params.get(key).getBytes());
				dos.writeBytes(lineEnd);

				System.out.print(twoHyphens + boundary + lineEnd);
				System.out.print("Content-Disposition: form-data; name=\""
						+ key + "\"" + lineEnd);
				System.out.print(lineEnd);
				System.out.print(params.get(key));
				System.out.print(lineEnd);
			} catch (IOException e) {
				// A failed field write ends the upload instead of sending a partial body.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The per-verb hooks are not used by this upload: the setUp methods are empty and the excute
	 * variants return null.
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
