/*
 * Reads, creates, updates and deletes bazaar posts through AbsCommunicator. Each public method
 * builds a CommunicatorModel for its own "/bazaars…" endpoint and sets connection style 0. The
 * launch style depends on the operation: 1 for detail, 2 for create, 5 for update and 4 for
 * delete. Each then calls setBizData and start. All four operations share one set of response
 * hooks, so any successful reply is parsed as a BizBazaarModel, and any failure yields a parsed
 * error model that is never null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;
import com.bravovex.biz.http.FormFile;

import java.util.ArrayList;

import org.json.JSONException;

public class BizBazaarDetail extends AbsCommunicator {
	/**
	 * This tag labels failure logs from every operation in the class, not only create.
	 */
	private static final String TAG = "BizBazaarsCreate";
	public BizBazaarDetail(BizResultReceiver resultReciever, int bizType, String bizNo) {
		super(resultReciever, bizType, bizNo);
	}

	public void getDetail(String  id,String token) {
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/bazaars/"+id);
		if (!StringUtil.isStrEmpty(token)){
			cmod.getBodyData().put("access_token", token);
		}
		setConnStyle(0);
		setLaunchStyle(1);
		setBizData(cmod);
		start();
	}

	/**
	 * The token goes into the endpoint's query string, joined without encoding, and not into the
	 * body. Text fields are added only when not empty. The images are attached as files.
	 */
	public void create(String type,String topic,
						   String content, String price,String publicity,String phone,String code,String token, ArrayList<FormFile> images) {
		CommunicatorModel cmod = new CommunicatorModel();	
		cmod.setBizAdd("/bazaars/create?access_token="+token);
		System.out.println("/bazaars/create");
		if (!StringUtil.isStrEmpty(type)){
			cmod.getBodyData().put("type", type);
		}
		if (!StringUtil.isStrEmpty(topic)){
			cmod.getBodyData().put("topic", topic);
		}
		if (!StringUtil.isStrEmpty(content)){
			cmod.getBodyData().put("content", content);
		}
		if (!StringUtil.isStrEmpty(price)){
			cmod.getBodyData().put("price", price);
		}
		if (!StringUtil.isStrEmpty(publicity)){
			cmod.getBodyData().put("publicity", publicity);
		}
		if (!StringUtil.isStrEmpty(phone)){
			cmod.getBodyData().put("phone", phone);
		}
		if (!StringUtil.isStrEmpty(code)){
			cmod.getBodyData().put("code", code);
		}
		cmod.getFiles().addAll(images);
	setConnStyle(0);
	setLaunchStyle(2);
	setBizData(cmod);
		start();


	}
	/**
	 * When img_path is not empty, it is sent as "old_images" next to the newly attached files. The
	 * token goes in the query string, as in create.
	 */
	public void update(String topic_id,String type,String topic,
						   String content, String price,String publicity,String phone,String code,String token,String img_path, ArrayList<FormFile> images) {
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/bazaars/"+topic_id+"/update?access_token="+token);
		if (!StringUtil.isStrEmpty(type)){
			cmod.getBodyData().put("type", type);
		}
		if (!StringUtil.isStrEmpty(topic)){
			cmod.getBodyData().put("topic", topic);
		}
		if (!StringUtil.isStrEmpty(content)){
			cmod.getBodyData().put("content", content);
		}
		if (!StringUtil.isStrEmpty(price)){
			cmod.getBodyData().put("price", price);
		}
		if (!StringUtil.isStrEmpty(publicity)){
			cmod.getBodyData().put("publicity", publicity);
		}
		if (!StringUtil.isStrEmpty(phone)){
			cmod.getBodyData().put("phone", phone);
		}
		if (!StringUtil.isStrEmpty(code)){
			cmod.getBodyData().put("code", code);
		}
		if (!StringUtil.isStrEmpty(img_path)){
			cmod.getBodyData().put("old_images", img_path);}
		cmod.getFiles().addAll(images);
		setConnStyle(0);
		setLaunchStyle(5);
		setBizData(cmod);
		start();


	}
	/**
	 * Unlike create and update, delete sends the token in the body, and only when it is not empty.
	 */
	public void delete(String topic_id,String token) {
		CommunicatorModel cmod = new CommunicatorModel();
		cmod.setBizAdd("/bazaars/"+topic_id+"/delete");
		if (!StringUtil.isStrEmpty(token)){
			cmod.getBodyData().put("access_token", token);
		}
        setConnStyle(0);
		setLaunchStyle(4);
		setBizData(cmod);
		start();
	}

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
	protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
		// Both branches create a model, so this hook always returns a non-null error model with
		// the status code set, 410 and 415 included.
		BizHSCErrorModel bizErrorModel = null;
		switch (result.getStatusCode()) {
			case 410:
			case 415:
				bizErrorModel = new BizHSCErrorModel();
				break;
			default:
				bizErrorModel = new BizHSCErrorModel();
				break;
		}
		dealFaild(bizErrorModel, result);

		return bizErrorModel;
	}

	@Override
	protected boolean parsBizResult(ConnResponseModel result) {
		if (result.getStatusCode() == 200 || result.getStatusCode() == 201) {
			return true;
		}
		return false;
	}

	@Override
	protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
		// The response of every operation is parsed into the same model type.
		BizBazaarModel bazaarModel = new BizBazaarModel();
		bazaarModel.setContentType(result.getHeaderInfo().get("Content-Type"));
		bazaarModel.setServer(result.getHeaderInfo().get("Server"));
		bazaarModel.parsJson(result.getBodyInfo());

		return bazaarModel;
	}
}
