/*
 * Fetches one sign-in record by id with a single GET-style request built on AbsCommunicator.
 * getSignInfo builds a new CommunicatorModel, sets the styles on this instance, hands the model to
 * setBizData and calls start(). The overridden hooks then read the response: a 200 or 201 is
 * parsed into a BizSignInModel. Other codes become a BizHSCErrorModel, except 410 and 415, which
 * yield null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizSignInModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizSign extends AbsCommunicator {

    private static final String TAG = "BizSign";

    public BizSign(BizResultReceiver recevier, int bizCode,
                        String bizName) {
        super(recevier, bizCode, bizName);
    }

    /**
     * 获取签到信息
     */
    public void getSignInfo(String sign_id, String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        // sign_id is concatenated unchanged, so "12" becomes "/signs/12". A null id becomes the
        // text "null" in the path.
        bizData.setBizAdd("/signs/" + sign_id);
        // An empty or missing token is left out of the body instead of being sent blank.
        if (!StringUtil.isStrEmpty(access_token)) {
            bizData.getBodyData().put("access_token", access_token);
        }
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        // 200 and 201 are the only codes treated as success.
        if (statusCode == 200 || statusCode == 201) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析失败结果
     */
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        BizHSCErrorModel bizErrorModel = null;
        // For 410 and 415 no error model is created and null is returned; for any other code, such
        // as 500, a model is built and filled.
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
     * 获取失败模型
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel,
                           ConnResponseModel result) {
        // The status code is stored first so the model still carries it if the body is not valid
        // JSON and parsJson throws.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e("BizSign", "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析成功结果
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result)
            throws JSONException {
        BizSignInModel signModel = new BizSignInModel();
        signModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        signModel.setServer(result.getHeaderInfo().get("Server"));
        // A parse failure throws JSONException out of this method rather than being swallowed.
        signModel.parsJson(result.getBodyInfo());
        return signModel;
    }

}
