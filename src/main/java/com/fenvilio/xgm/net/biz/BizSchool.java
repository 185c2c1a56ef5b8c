/*
 * Fetches university lists, either all of them or those under one given id, both read with launch
 * style 1. Each method builds a CommunicatorModel with the token as body data, sets connection
 * style 0, launch style 1 and the model, then calls start(). A 200 or 201 response is parsed into
 * a BizSchoolListModel. Other codes become a logged BizHSCErrorModel, except 410 and 415, which
 * give null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizSchoolListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class BizSchool extends AbsCommunicator {
	private static final String TAG = "BizSchool";
	
	public BizSchool(BizResultReceiver receiver, int bizId,
			String session) {
		super(receiver, bizId, session);
	}
	
	public void getSchools(String token) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		communicatorModel
				.setBizAdd("/universities");
		// The token is the only field; the path "/universities" takes no id.
		communicatorModel.getBodyData().put("access_token", token);
		
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(communicatorModel);
		start();
	}
	
	public void getSchoolsByCity(String token,String id) {
		CommunicatorModel communicatorModel = new CommunicatorModel();
		communicatorModel
				.setBizAdd("/university/"+id+"/universities");
		communicatorModel.getBodyData().put("access_token", token);
		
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
		// Only 200 and 201 return true.
		return code == HttpURLConnection.HTTP_OK
				|| code == HttpURLConnection.HTTP_CREATED;
	}
	
	/**
	 * 错误 HttpUrlConnection返回为300-
	 */
	@Override
	protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
		BizHSCErrorModel BizErrorModel = null;
		// 410 and 415 fall through to break, leaving null; for example 500 goes to default and
		// gets a model.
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
		// Setting the status before parsing keeps it even when the body is unreadable.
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
		BizSchoolListModel schoolListModel=new BizSchoolListModel();
		schoolListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
		schoolListModel.setServer(result.getHeaderInfo().get("Server"));
		// A JSONException is declared and propagates instead of being caught.
		schoolListModel.parsJson(result.getBodyInfo());
		return schoolListModel;
	}


}
