/*
 * Requests that an auth code be sent to a phone number, either plainly or with a change_password
 * field, both through the same sendauthcode path. Each method builds a CommunicatorModel, sets
 * connection style 0, launch style 1 and the model, then calls start(). Responses of 200 or 201
 * are parsed into a BizRegistCodeModel. Other codes become a logged BizHSCErrorModel, except 410
 * and 415, which return null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizRegistCodeModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class BizRegistCode extends AbsCommunicator {
	/**
	 * Same tag as BizRegist, so log lines from the two cannot be told apart by tag.
	 */
	private static final String TAG = "BizRegist-Login_GetCode";
	
	public BizRegistCode(BizResultReceiver receiver, int bizId,
			String session) {
		super(receiver, bizId, session);
	}
	
	public void doRegistGetCode(String usid, String phone) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		// The phone text forms the final path segment; the request carries no body data.
		communicatorModel.setBizAdd("/users/sendauthcode/" + phone);
		
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(communicatorModel);
		start();
	}

	public void changePassword(String usid, String phone, String change_password) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		communicatorModel.setBizAdd("/users/sendauthcode/" + phone);
		// This body field is the only difference from doRegistGetCode; the path and styles are
		// identical.
		communicatorModel.getBodyData().put("change_password", change_password);
		
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(communicatorModel);
		start();
	}
	
	/**
	 * 成功 返回码为200或201
	 */
	@Override
	protected boolean parsBizResult(ConnResponseModel result) {
		int code = result.getStatusCode();
		// For example, 200 returns true and 202 returns false.
		return code == HttpURLConnection.HTTP_OK
				|| code == HttpURLConnection.HTTP_CREATED;
	}
	
	/**
	 * 错误 HttpUrlConnection返回为300-
	 */
	@Override
	protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
		BizHSCErrorModel BizErrorModel = null;
		// 410 and 415 leave the model null, so no log line is written and null is returned.
		switch (result.getStatusCode()) {
		case HttpURLConnection.HTTP_GONE:
		case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:

			break;

		default:
			BizErrorModel = new BizHSCErrorModel();
			break;
		}
		
		if (BizErrorModel != null) {
			dealFaild(BizErrorModel, result);
		}
		return BizErrorModel;
	}

	/**
	 * 错误的统一处理
	 */
	private void dealFaild(BizHSCErrorModel BizErrorModel,
			ConnResponseModel result) {
		BizErrorModel.setStatusCode(result.getStatusCode());
		try {
			Log.e(TAG,
					"parsBizFailed,StatusCode="+result.getStatusCode()+",getBodyInfo=" + result.getBodyInfo());
			BizErrorModel.parsJson(result.getBodyInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析成功后的实体解析 JSONException向上抛出
	 */
	@Override
	protected BizModel parsBizSuccess(ConnResponseModel result)
			throws JSONException {
		BizRegistCodeModel registModel=new BizRegistCodeModel();
		registModel.setContentType(result.getHeaderInfo().get("Content-Type"));
		registModel.setServer(result.getHeaderInfo().get("Server"));
		// A JSONException here is declared and passed up rather than caught.
		registModel.parsJson(result.getBodyInfo());
		return registModel;
	}


}
