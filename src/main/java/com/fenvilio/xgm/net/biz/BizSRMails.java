/*
 * Fetches one page of user messages through a single request that carries token, page, page size
 * and max id as body fields. doGetMsg sets connection style 0, launch style 1 and the model, then
 * calls start(). A 200 or 201 response is parsed into a BizMailListModel. Other codes become a
 * logged BizHSCErrorModel, except 410 and 415, which return null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizMailListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class BizSRMails extends AbsCommunicator {
	private static final String TAG = "BizSRMails";
	
	public BizSRMails(BizResultReceiver receiver, int bizId,
			String session) {
		super(receiver, bizId, session);
	}
	
	public void doGetMsg(String token,String since_id,String max_id,String count) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		communicatorModel
				.setBizAdd("/umsg/get");
		communicatorModel.getBodyData().put("access_token", token);
		// The since_id argument is sent under the key "page" and count under "per_page"; all four
		// values go out as the strings passed.
		communicatorModel.getBodyData().put("page", since_id);
		communicatorModel.getBodyData().put("per_page", count);
		communicatorModel.getBodyData().put("max_id", max_id);
		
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
		// A 200 or 201 means success; any other status, such as 304, does not.
		return code == HttpURLConnection.HTTP_OK
				|| code == HttpURLConnection.HTTP_CREATED;
	}
	
	/**
	 * 错误 HttpUrlConnection返回为300-
	 */
	@Override
	protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
		BizHSCErrorModel BizErrorModel = null;
		// For 410 and 415 no model is built, so dealFaild is skipped and null comes back.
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
		// The status is stored before parsing so it is present even if parsing fails.
		BizErrorModel.setStatusCode(result.getStatusCode());
		try {
			Log.e(TAG,
					"parsBizFailed="+result.getStatusCode()+",content" + result.getBodyInfo());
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
		BizMailListModel mailModel=new BizMailListModel();
		mailModel.setContentType(result.getHeaderInfo().get("Content-Type"));
		mailModel.setServer(result.getHeaderInfo().get("Server"));
		// A JSONException from the body is passed to the caller of this hook.
		mailModel.parsJson(result.getBodyInfo());
		return mailModel;
	}


}
