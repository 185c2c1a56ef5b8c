/*
 * Fetches one page of comments for an activity from /activities/{aid}/comments and parses it into
 * a BizPluginTrendListModel. getTrends builds a CommunicatorModel, sets connection style 0 and
 * launch style 1, hands it over and calls start(). The overridden hooks treat 200 and 201 as
 * success, return null for 410 and 415, and build a logged BizHSCErrorModel for other codes.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizPluginTrendListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizPluginTrends extends AbsCommunicator {
    private static final String TAG = "BizPluginTrends";
    public BizPluginTrends(BizResultReceiver listener, int reqCode, String token) {
        super(listener, reqCode, token);
    }

    public void getTrends(String aid,String type,String token,String page){
        CommunicatorModel commModel = new CommunicatorModel();
        // aid "5" gives /activities/5/comments. A null aid becomes the text null.
        commModel.setBizAdd("/activities/"+aid+"/comments");
        // Token and page are both put with no emptiness check, unlike the StringUtil-guarded
        // methods elsewhere in this package.
        commModel.getBodyData().put("access_token",token);
        commModel.getBodyData().put("page",page);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    private void dealFaild(BizHSCErrorModel bizFailedModel,
                           ConnResponseModel netResult) {
        // The status code is set first, so it stays on the model even if the body fails to parse.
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
        // 410 and 415 produce null, with no logging or parsing.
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
        // Only 200 or 201 is success.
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
        // A JSONException from parsJson is not caught and leaves this method.
        BizPluginTrendListModel commListModel = new BizPluginTrendListModel();
        commListModel.setContentType(netResult.getHeaderInfo().get("Content-Type"));
        commListModel.setServer(netResult.getHeaderInfo().get("Server"));
        commListModel.parsJson(netResult.getBodyInfo());
        return commListModel;
    }
}
