package com.bravovex.biz.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;

/**
 * Base of every request. A subclass fills a CommunicatorModel, sets the
 * styles and calls start(); it parses the response in the three hooks.
 * start() calls bizStarted on the calling thread, sends the request and runs
 * the hooks on a worker thread, and hands the outcome to the receiver on the
 * main thread.
 */
public abstract class AbsCommunicator {

	private static final String TAG = "AbsCommunicator";

	protected BizResultReceiver receiver;
	protected int bizId;
	protected String session;
	protected int connStyle = 0;
	/** 0 POST, 1 GET, 2 multipart POST, 3 PUT, 4 DELETE, 5 multipart PUT */
	protected int launchStyle = 0;
	protected CommunicatorModel bizData;

	public AbsCommunicator(BizResultReceiver receiver, int bizId, String session) {
		this.receiver = receiver;
		this.bizId = bizId;
		this.session = session;
	}

	public void setConnStyle(int connStyle) {
		this.connStyle = connStyle;
	}

	public void setLaunchStyle(int launchStyle) {
		this.launchStyle = launchStyle;
	}

	public void setBizData(CommunicatorModel bizData) {
		this.bizData = bizData;
	}

	/**
	 * true when the response counts as a success (usually 200 and 201).
	 */
	protected abstract boolean parsBizResult(ConnResponseModel result);

	/**
	 * Error model for a rejected response. May return null.
	 */
	protected abstract BizHSCErrorModel parsBizFailed(ConnResponseModel result);

	protected abstract BizModel parsBizSuccess(ConnResponseModel result)
			throws JSONException;

	public void start() {
		final Handler handler = new Handler(Looper.getMainLooper());
		receiver.bizStarted(bizId);
		new Thread() {
			@Override
			public void run() {
				try {
					ConnResponseModel result = request();
					if (result == null) {
						postConnectError(handler, new ConnError(
								"no response", null));
						return;
					}
					if (parsBizResult(result)) {
						final BizModel bizModel = parsBizSuccess(result);
						handler.post(new Runnable() {
							public void run() {
								receiver.bizSuccess(bizId, bizModel);
							}
						});
					} else {
						BizHSCErrorModel errorModel = parsBizFailed(result);
						if (errorModel == null) {
							errorModel = new BizHSCErrorModel();
							errorModel.setStatusCode(result.getStatusCode());
							try {
								errorModel.parsJson(result.getBodyInfo());
							} catch (JSONException e) {
								// not a JSON body, the status code is enough
							}
						}
						final BizHSCErrorModel failed = errorModel;
						handler.post(new Runnable() {
							public void run() {
								receiver.bizFailed(bizId, failed);
							}
						});
					}
				} catch (IOException e) {
					postConnectError(handler, new ConnError(e.getMessage(), e));
				} catch (JSONException e) {
					postConnectError(handler, new ConnError(e.getMessage(), e));
				} catch (RuntimeException e) {
					postConnectError(handler, new ConnError(e.getMessage(), e));
				}
			}
		}.start();
	}

	/**
	 * Sends bizData with the connection class that launchStyle needs.
	 */
	private ConnResponseModel request() throws IOException, JSONException {
		BaseConnection conn;
		switch (launchStyle) {
		case 2:
			conn = new HttpUrlConnUploadFile(launchStyle, bizData);
			break;
		case 5:
			conn = new HttpUrlConnUploadFilePut(launchStyle, bizData);
			break;
		case 1:
			conn = new HttpConn(launchStyle);
			conn.setUpGetMethod(bizData);
			break;
		case 3:
			conn = new HttpConn(launchStyle);
			conn.setUpPutMesthod(bizData);
			break;
		case 4:
			conn = new HttpConn(launchStyle);
			conn.setUpDeleteMesthod(bizData);
			break;
		case 0:
		default:
			conn = new HttpConn(launchStyle);
			conn.setUpPostMesthod(bizData);
			break;
		}
		return conn.excute();
	}

	private void postConnectError(Handler handler, final ConnError error) {
		if (ConnConfig.getHttpDebug()) {
			Log.e(TAG, "connectError bizId=" + bizId + " " + error);
		}
		handler.post(new Runnable() {
			public void run() {
				receiver.connectError(bizId, error);
			}
		});
	}
}
