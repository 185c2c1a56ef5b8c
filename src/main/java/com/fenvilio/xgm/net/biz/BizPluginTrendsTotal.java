/*
 * Requests one page from /activities/{aid}/comments_edit and parses the reply into a
 * BizPluginTrendTotalModel. It differs from BizPluginTrends only in the address suffix and the
 * result model. getTrendsTotal sets the body and styles and calls start(). The overridden hooks
 * treat 200 and 201 as success, give null for 410 and 415, and build a BizHSCErrorModel otherwise.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizPluginTrendTotalModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizPluginTrendsTotal extends AbsCommunicator {
    /**
     * This is the same tag BizPluginTrends uses, so log lines from both classes appear under one
     * name.
     */
    private static final String TAG = "BizPluginTrends";
    public BizPluginTrendsTotal(BizResultReceiver listener, int reqCode, String token) {
        super(listener, reqCode, token);
    }

    public void getTrendsTotal(String aid,String type,String token,String page){
        CommunicatorModel commModel = new CommunicatorModel();
        // aid "5" gives /activities/5/comments_edit.
        commModel.setBizAdd("/activities/"+aid+"/comments_edit");
        // Token and page are put unconditionally, with no emptiness check.
        commModel.getBodyData().put("access_token",token);
        commModel.getBodyData().put("page",page);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    private void dealFaild(BizHSCErrorModel bizFailedModel,
                           ConnResponseModel netResult) {
        // The status code is stored before parsing, so it remains even when the body is not valid
        // JSON. The exception is only printed.
        bizFailedModel.setStatusCode(netResult.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed="+netResult.getStatusCode()+",content"+netResult.getBodyInfo());
            bizFailedModel.parsJson(netResult.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel netResult) {
        BizHSCErrorModel bizFailedModel;
        // 410 and 415 return null and skip logging. Other codes are logged and parsed.
        switch (netResult.getStatusCode()) {
            case 410:
            case 415:
                bizFailedModel = null;
                break;
            default:
                bizFailedModel = new BizHSCErrorModel();
                break;
        }
        if (bizFailedModel != null)
            dealFaild(bizFailedModel, netResult);
        return bizFailedModel;
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel netResult) {
        // Any code other than 200 and 201 is a failure.
        switch (netResult.getStatusCode()) {
            case 200:
            case 201:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel netResult) throws JSONException {
        // The header values are copied onto the model. A JSONException from parsJson is thrown on
        // to the caller.
        BizPluginTrendTotalModel commTotalModel = new BizPluginTrendTotalModel();
        commTotalModel.setContentType(netResult.getHeaderInfo().get("Content-Type"));
        commTotalModel.setServer(netResult.getHeaderInfo().get("Server"));
        commTotalModel.parsJson(netResult.getBodyInfo());
        return commTotalModel;
    }
}
