/*
 * Sends activity list requests through AbsCommunicator. Each public method builds a
 * CommunicatorModel with the "/activities…" endpoint and the parameters it was given, then sets
 * connection style 0 and launch style 1. It passes the model on with setBizData and calls start
 * last, after that configuration. The overridden hooks handle the response: parsBizResult decides
 * success from the status code, parsBizSuccess parses a BizActListModel and saves its activities
 * through DBManager, and parsBizFailed builds an error model.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizActivity extends AbsCommunicator {

	private static final String TAG = "BizActivity";

	public BizActivity(BizResultReceiver resultReciever, int bizType, String bizNo) {
		super(resultReciever, bizType, bizNo);
	}

	/**
	 * A parameter is added only when StringUtil.isStrEmpty rejects it. since_id is sent under the
	 * "page" key and count under "per_page".
	 */
	public void getActs(String scId,String token,String since_id, String count) {
		CommunicatorModel cmod = new CommunicatorModel();	
		cmod.setBizAdd("/activities");
		if (!StringUtil.isStrEmpty(scId)) {
			cmod.getBodyData().put("university", scId);
		}
		if (!StringUtil.isStrEmpty(token)) {
			cmod.getBodyData().put("access_token", token);
		}
		if (!StringUtil.isStrEmpty(since_id)) {
			cmod.getBodyData().put("page", since_id);
		}
		if (!StringUtil.isStrEmpty(count)) {
			cmod.getBodyData().put("per_page", count);
		}
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(cmod);
		start();
	}

	/**
	 * The page is sent as an int with no check, so page 0 or a negative value goes out as it is.
	 * The string parameters keep the emptiness checks.
	 */
	public void getActsPullUp(String scId,String token, int page_id,String count) {
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/activities");
		if (!StringUtil.isStrEmpty(token)) {
			cmod.getBodyData().put("access_token", token);
		}
		if (!StringUtil.isStrEmpty(scId)) {
			cmod.getBodyData().put("university", scId);
		}
		cmod.getBodyData().put("page", page_id);

		if (!StringUtil.isStrEmpty(count)) {
			cmod.getBodyData().put("per_page", count);
		}
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(cmod);
		start();
	}

	/**
	 * Sends only keyword and paging values, with no access_token or university.
	 */
	public void getSearchActs(String text,String page_id,String count) {
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/activities");
		if (!StringUtil.isStrEmpty(text)) {
			cmod.getBodyData().put("keyword", text);
		}
		if (!StringUtil.isStrEmpty(page_id)) {
			cmod.getBodyData().put("page", page_id);
		}

		if (!StringUtil.isStrEmpty(count)) {
			cmod.getBodyData().put("per_page", count);
		}
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(cmod);
		start();
	}

	/**
	 * The token is put into the body with no emptiness check, unlike the page.
	 */
	public void getFavs(String token,String page_id){
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/activities/favorites");
		cmod.getBodyData().put("access_token", token);
		if (!StringUtil.isStrEmpty(page_id)) {
			cmod.getBodyData().put("page", page_id);
		}
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(cmod);
		start();
	}

	/**
	 * userId is joined into the path by string concatenation, so a null userId becomes the text
	 * "null". Token and page are both added without checks.
	 */
	public void getOtherFavs(String userId, String token,String page_id){
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/activities/favorites/" + userId);
		cmod.getBodyData().put("access_token", token);
		cmod.getBodyData().put("page", page_id);
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(cmod);
		start();
	}

	/**
	 * Calls the same endpoint as getActs but filters by "community" instead of "university".
	 */
	public void getByCreatorActs(String page_id,String token,String cid) {
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/activities");
		if (!StringUtil.isStrEmpty(page_id)) {
			cmod.getBodyData().put("page", page_id);
		}
		if (!StringUtil.isStrEmpty(token)) {
			cmod.getBodyData().put("access_token", token);
		}
		if (!StringUtil.isStrEmpty(cid)){
			cmod.getBodyData().put("community", cid);
		}
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(cmod);
		start();
	}

	/**
	 * Uses the keys "page_id" and "cid", not the "page" and "community" used by the "/activities"
	 * calls.
	 */
	public void getJoinAct(String page_id,String token,String cid) {
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/activity/joincreator");
		if (!StringUtil.isStrEmpty(page_id)) {
			cmod.getBodyData().put("page_id", page_id);
		}
		if (!StringUtil.isStrEmpty(token)) {
			cmod.getBodyData().put("access_token", token);
		}
		if (!StringUtil.isStrEmpty(cid)){
			cmod.getBodyData().put("cid", cid);
		}
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(cmod);
		start();
	}


	/**
	 * The status code is copied before the body is parsed, so it is kept even when the body is not
	 * valid JSON. A JSONException is only printed.
	 */
	private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
		bizErrorModel.setStatusCode(result.getStatusCode());
		try {
			Log.e(TAG, "parsBizFailed="+result.getStatusCode()+",content" + result.getBodyInfo());
			bizErrorModel.parsJson(result.getBodyInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean parsBizResult(ConnResponseModel result) {
		// Only 200 and 201 count as success; any other code, 204 included, returns false.
		if (result.getStatusCode() == 200 || result.getStatusCode() == 201) {
			return true;
		}
		return false;
	}

	@Override
	protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
		BizHSCErrorModel bizErrorModel = null;
		// 410 and 415 leave the error model null and skip body parsing. Every other code gets a
		// parsed model.
		switch (result.getStatusCode()) {
		case 410:
		case 415:
			break;
		default:
			bizErrorModel = new BizHSCErrorModel();
			break;
		}
		if (bizErrorModel != null) {
			dealFaild(bizErrorModel, result);
		}

		return bizErrorModel;
	}

	@Override
	protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
		BizActListModel actListModel = new BizActListModel();
		actListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
		actListModel.setServer(result.getHeaderInfo().get("Server"));
		actListModel.parsJson(result.getBodyInfo());
		// The activities are stored before the model is returned. If parsJson throws, nothing is
		// stored.
		DBManager.getInstance().addActs(actListModel.getActArrayList());
		return actListModel;
	}

}
