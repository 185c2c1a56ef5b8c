/*
 * Loads the announcements of one activity through an AbsCommunicator subclass. getTrends builds a
 * new CommunicatorModel, sets connection style 0 and launch style 1, hands the model to setBizData
 * and calls start(). The overridden hooks parse a 200 or 201 body into a BizTrendListModel. Other
 * codes produce a BizHSCErrorModel, except 410 and 415, which produce null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizTrendListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizTrends extends AbsCommunicator {
    private static final String TAG = "BizTrends";

    public BizTrends(BizResultReceiver recevier, int bizCode,
                    String bizName) {
        super(recevier, bizCode, bizName);
    }

    /**
     * 获取活动动态
     */
    public void getTrends(String aid){
        CommunicatorModel bizData = new CommunicatorModel();
        // aid appears both in the path and as a body field, so aid "9" gives
        // "/activities/9/announcements" plus aid=9. No access token is sent by this request.
        bizData.setBizAdd("/activities/" + aid + "/announcements");
        bizData.getBodyData().put("aid", aid);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }


    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        // Only 200 and 201 are treated as success.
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
        // 410 and 415 return null with no model; every other failing code, for example 500,
        // returns a filled model.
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
        // The status code is set first so it is kept even when the body fails to parse as JSON.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e("BizTrends", "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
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
        BizTrendListModel commListModel = new BizTrendListModel();
        commListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        commListModel.setServer(result.getHeaderInfo().get("Server"));
        // A JSONException from parsing is not caught and leaves this method.
        commListModel.parsJson(result.getBodyInfo());
        return commListModel;
    }
}
