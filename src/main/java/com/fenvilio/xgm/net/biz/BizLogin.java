/*
 * Logs a user in with phone, password and device id and parses the reply into a BizLoginModel.
 * doLogin puts all three fields in the body, uses connection and launch style 0, and starts the
 * request. Status 200 or 201 counts as success, and any other code except 410 and 415 becomes a
 * parsed BizHSCErrorModel.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizLoginModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * 功能描述:
 * 1.登陆信息
 */
public class BizLogin extends AbsCommunicator {

    private static final String TAG = "BizLogin";

    public BizLogin(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    public void doLogin(String phone,String password,String device_id) {
        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/users/login");
        // None of the three values gets an empty check, unlike the optional fields in the list
        // requests.
        commModel.getBodyData().put("device_id", device_id);
        commModel.getBodyData().put("phone", phone);
        commModel.getBodyData().put("password", password);
        this.setConnStyle(0);
        this.setLaunchStyle(0);
        this.setBizData(commModel);
        this.start();
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel modelData) {
        boolean bResult = false;
        int statusCode = modelData.getStatusCode();
        // For example, 200 returns true and 401 returns false.
        if (statusCode == 200 || statusCode == 201) {
            bResult = true;
        }
        return bResult;
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel modelData) {
        BizHSCErrorModel bizErrorModel = null;
        // 410 and 415 leave the model null, so the method returns null without reading the body.
        switch (modelData.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
                break;
        }
        //解析返回结果
        if (bizErrorModel != null) {
            // dealFaild is declared below, but it is called the same way as in the other request
            // classes.
            dealFaild(bizErrorModel, modelData);
        }

        return bizErrorModel;
    }

    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        // The status code is stored before parsing, so it stays set even when the body is not JSON
        // and the exception is only printed.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel modelData) throws JSONException {
        BizLoginModel bizLoginModel = new BizLoginModel();
        bizLoginModel.setContentType(modelData.getHeaderInfo().get("Content-Type"));
        bizLoginModel.setServer(modelData.getHeaderInfo().get("Server"));
        // Unlike dealFaild, this parse lets a JSONException propagate to the caller.
        bizLoginModel.parsJson(modelData.getBodyInfo());
        return bizLoginModel;
    }

}
