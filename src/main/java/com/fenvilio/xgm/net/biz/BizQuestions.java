/*
 * Builds the requests for joining a community: fetching its register form, posting text answers,
 * and uploading answer images, each keyed by a community id. Each request method fills a new
 * CommunicatorModel with a path and parameters. It then sets the connection style, launch style
 * and that model on this instance, and only then calls start(). The three overridden hooks judge a
 * ConnResponseModel by status code. A 200 or 201 is parsed into a BizQuestionListModel. Other
 * codes become a BizHSCErrorModel, except 410 and 415, which yield null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizQuestionListModel;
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

public class BizQuestions extends AbsCommunicator {
	private static final String TAG = "BizQuestions";
	
	public BizQuestions(BizResultReceiver receiver, int bizId,
			String session) {
		super(receiver, bizId, session);
	}
	
	public void getQuestion(String token,String cid) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		communicatorModel
				.setBizAdd("/communities/" + cid + "/register_form");
		communicatorModel.getBodyData().put("access_token", token);
		
		setConnStyle(0);
		// This form read uses launch style 1, the text-answer post below uses 0, and the image
		// upload uses 2.
		setLaunchStyle(1);
		setBizData(communicatorModel);
		start();
	}
	
	public void sendAnswer(String token,String cid,String answers) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		communicatorModel
				.setBizAdd("/communities/"+cid+"/register");
		communicatorModel.getBodyData().put("access_token", token);
		communicatorModel.getBodyData().put("answers", answers);
		
		setConnStyle(0);
		setLaunchStyle(0);
		setBizData(communicatorModel);
		start();
	}
	
	public void sendAnswerImg(String token,String cid,ArrayList<FormFile> images) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		communicatorModel
				.setBizAdd("/communities/"+cid+"/register/images?access_token="+token);
		// An empty list adds nothing and the request still starts; a null list makes addAll throw
		// before start() is reached.
		communicatorModel.getFiles().addAll(images);
		
		setConnStyle(0);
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
		// Only 200 and 201 count as success; 204 or 302, for example, return false.
		return code == HttpURLConnection.HTTP_OK
				|| code == HttpURLConnection.HTTP_CREATED;
	}
	
	/**
	 * 错误 HttpUrlConnection返回为300-
	 */
	@Override
	protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
		BizHSCErrorModel BizErrorModel = null;
		// For 410 and 415 no model is created, so dealFaild is skipped and null is returned; any
		// other code, such as 404 or 500, gets a fresh error model.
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
		// The status is set before parsing so the model carries it even when the body is not valid
		// JSON.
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
		BizQuestionListModel questionListModel=new BizQuestionListModel();
		questionListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
		questionListModel.setServer(result.getHeaderInfo().get("Server"));
		// A JSONException from parsing is not caught here and leaves this method.
		questionListModel.parsJson(result.getBodyInfo());
		return questionListModel;
	}


}
