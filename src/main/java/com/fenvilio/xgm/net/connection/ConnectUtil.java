/*
 * Sends one multipart/form-data POST built by hand on an HttpURLConnection. It writes each params
 * entry as a text part, then the file as the part "images", streamed in 4096-byte chunks, then the
 * closing boundary. The outcome reaches the caller twice: a Handler message, and any IOException
 * or RuntimeException is rethrown after UPLOAD_FAIL is sent. All network and file I/O is blocking
 * on the calling thread.
 */
package com.fenvilio.xgm.net.connection;

import android.os.Handler;
import android.util.Log;

import com.bravovex.biz.http.ConnConfig;
import com.fenvilio.xgm.common.Constants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Multipart upload of one file (the user icon) with HttpURLConnection.
 */
public class ConnectUtil {

	private static final String TAG = "ConnectUtil";
	/** Handler message on success. */
	public static final int UPLOAD_OK = 10;
	/** Handler message on failure. */
	public static final int UPLOAD_FAIL = 11;

	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String TWO_HYPHENS = "--";
	private static final String LINE_END = "\r\n";

	/**
	 * Posts params and the file at filePath as multipart/form-data, the file in
	 * the part "images". A null url means the user icon address with the token.
	 * The handler gets what=10 on a 200 reply and what=11 otherwise.
	 */
	public static void post(String url, String token,
			Map<String, String> params, String filePath, Handler handler)
			throws IOException {
		if (url == null) {
			// The token is appended as it is, with no encoding, directly after the upload path.
			url = ConnConfig.getRootPath() + Constants.V_URL_USER_UPLOAD_IMG
					+ token;
		}
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
			conn.setReadTimeout(Constants.READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);

			dos = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> each : params.entrySet()) {
					// Each part is a boundary line, a Content-Disposition line, a blank line, the
					// value and CRLF.
					dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
					dos.writeBytes("Content-Disposition: form-data; name=\""
							+ each.getKey() + "\"" + LINE_END);
					dos.writeBytes(LINE_END);
					// writeBytes keeps only the low byte of each char, so keys and the filename
					// must be single-byte text, while values are written as real UTF-8 bytes.
					dos.write(String.valueOf(each.getValue()).getBytes("UTF-8"));
					dos.writeBytes(LINE_END);
				}
			}
			// A null path throws NullPointerException and a missing file makes FileInputStream
			// throw FileNotFoundException. Both happen after the connection is opened, so both
			// take the UPLOAD_FAIL path.
			File file = new File(filePath);
			dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
			dos.writeBytes("Content-Disposition: form-data; name=\"images\"; filename=\""
					+ file.getName() + "\"" + LINE_END);
			// The file part is always labelled image/jpeg, whatever the file holds.
			dos.writeBytes("Content-Type: image/jpeg" + LINE_END);
			dos.writeBytes(LINE_END);
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				dos.write(buffer, 0, len);
			}
			dos.writeBytes(LINE_END);
			// The closing delimiter is the boundary with two extra hyphens; without it the server
			// cannot find the end of the last part.
			dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
			dos.flush();

			// This call completes the request and waits for the reply. Only 200 counts as success,
			// so 201 or any other code gives UPLOAD_FAIL.
			int code = conn.getResponseCode();
			if (Constants.DEBUG_MODE) {
				Log.e(TAG, "upload " + url + " -> " + code);
			}
			handler.sendEmptyMessage(code == HttpURLConnection.HTTP_OK ? UPLOAD_OK
					: UPLOAD_FAIL);
		} catch (IOException e) {
			// The caller receives UPLOAD_FAIL and the same exception, so it must not treat both as
			// separate failures.
			handler.sendEmptyMessage(UPLOAD_FAIL);
			throw e;
		} catch (RuntimeException e) {
			handler.sendEmptyMessage(UPLOAD_FAIL);
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			if (dos != null) {
				dos.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
