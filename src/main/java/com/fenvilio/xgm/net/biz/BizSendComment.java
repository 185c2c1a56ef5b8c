/*
 * Posts a comment on an activity, sending its text with attached image files in one request.
 * sendComment builds the model, sets connection style 0, launch style 2 and the model, then calls
 * start(). A 200 or 201 response is parsed into a BizCommentModel. Other codes become a logged
 * BizHSCErrorModel, except 410 and 415, which return null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizCommentModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;
import com.bravovex.biz.http.FormFile;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;

public class BizSendComment extends AbsCommunicator {
	private static final String TAG = "BizSendComment";
	
	public BizSendComment(BizResultReceiver receiver, int bizId,
			String session) {
		super(receiver, bizId, session);
	}
	
	public void sendComment(String token,String aid,String cnt,ArrayList<FormFile> images) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		communicatorModel
				.setBizAdd("/activities/"+aid+"/comments?access_token="+token);
		communicatorModel.getBodyData().put("content", cnt);
		// The same cnt text fills both the title and the content fields.
		communicatorModel.getBodyData().put("title", cnt);
		// An empty list sends the comment with no files; a null list makes addAll throw before
		// start().
		communicatorModel.getFiles().addAll(images);
		
		setConnStyle(0);
		// Launch style 2 is used here, as in the other requests in this package that attach files.
		setLaunchStyle(2);
		setBizData(communicatorModel);
		start();
	}
	

	/**
	 * 成功 返回码为200或201
	 */
	@Override
	protected boolean parsBizResult(ConnResponseModel result) {
		int code = result.getStatusCode();
		// Only 200 or 201 is treated as success.
		return code == HttpURLConnection.HTTP_OK
				|| code == HttpURLConnection.HTTP_CREATED;
	}
	
	/**
	 * 错误 HttpUrlConnection返回为300-
	 */
	@Override
	protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
		BizHSCErrorModel BizErrorModel = null;
		// For 410 and 415 no model is built, so null is returned without logging; e.g. 401 yields
		// a populated model.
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
		BizCommentModel commentModel=new BizCommentModel();
		commentModel.setContentType(result.getHeaderInfo().get("Content-Type"));
		commentModel.setServer(result.getHeaderInfo().get("Server"));
		// A JSONException here is not caught and leaves this method.
		commentModel.parsJson(result.getBodyInfo());
		return commentModel;
	}


}
