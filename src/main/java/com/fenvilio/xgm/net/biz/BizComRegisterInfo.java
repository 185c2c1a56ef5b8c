/*
 * Fetches one community's registration information and parses it into a BizComRegisterInfoModel.
 * getRegisterInfo fills a CommunicatorModel, sets the inherited styles, passes the model with
 * setBizData and calls start(). The overrides then judge the response. Status 200 or 201 is parsed
 * as success. Any other status except 410 and 415 becomes a BizHSCErrorModel carrying the status
 * and the parsed error body.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizComRegisterInfoModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * Description:获取社区注册信息
 */
public class BizComRegisterInfo extends AbsCommunicator {
    private static final String TAG = "BizComRegisterInfo";

    public BizComRegisterInfo(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    /**
     * Joins cId into the path, so "7" gives "/communities/7/register". The token is put into the
     * body unconditionally, even when it is empty or null.
     */
    public void getRegisterInfo(String token,String cId) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/communities/" + cId + "/register");
        model.getBodyData().put("access_token", token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(model);
        start();
    }

    /**
     * Returns true for status 200 or 201 and false for everything else.
     */
    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        if (statusCode == 200 || statusCode == 201) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for 410 and 415. For any other status it returns an error model that dealFaild
     * has filled.
     */
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        BizHSCErrorModel bizErrorModel = null;
        switch (result.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
        }
        if (bizErrorModel != null) {
            dealFaild(bizErrorModel, result);
        }
        return bizErrorModel;
    }

    /**
     * Logs the status and raw body, then parses the body. A malformed body is printed and ignored,
     * and the status code set first stays in the model.
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header values are copied before parsing, and a JSONException from parsJson propagates.
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        BizComRegisterInfoModel comRegisterInfoModel = new BizComRegisterInfoModel();
        comRegisterInfoModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        comRegisterInfoModel.setServer(result.getHeaderInfo().get("Server"));
        comRegisterInfoModel.parsJson(result.getBodyInfo());
        return comRegisterInfoModel;
    }
}
