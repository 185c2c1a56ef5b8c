/*
 * Requests /users/{uid} and parses the reply into a BizOtherInfoModel. getUserInfo builds a
 * CommunicatorModel, sets connection style 0 and launch style 1, hands it over and calls start().
 * The overridden hooks treat 200 and 201 as success, return null for 410 and 415, and build a
 * BizHSCErrorModel for other codes.
 */
package com.fenvilio.xgm.net.biz;

import com.fenvilio.xgm.models.biz.BizOtherInfoModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizOtherInfo extends AbsCommunicator {

    private static final String TAG = "BizUpdateUser";

    public BizOtherInfo(BizResultReceiver listener, int reqCode, String token) {
        super(listener, reqCode, token);
    }

    public void getUserInfo(String uid,String token){
        CommunicatorModel commModel = new CommunicatorModel();
        // uid "15" gives /users/15. A null uid turns into the text null in the path.
        commModel.setBizAdd("/users/"+uid);
        // The token is stored with no emptiness check.
        commModel.getBodyData().put("access_token",token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    /**
     * Unlike the sibling classes, failures are not logged here. The status code is set and the
     * body parsed, and a JSONException is only printed.
     */
    private void dealFaild(BizHSCErrorModel bizFailedModel,
                           ConnResponseModel netResult) {
        bizFailedModel.setStatusCode(netResult.getStatusCode());
        try {
            bizFailedModel.parsJson(netResult.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel netResult) {
        BizHSCErrorModel bizFailedModel;
        // 410 and 415 give null, so no status or body reaches the caller for those codes.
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
        // Only 200 and 201 count as success.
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
        BizOtherInfoModel otherInfoModel = new BizOtherInfoModel();
        // Header values come from getHeaderInfo. A JSONException from parsJson is thrown on to the
        // caller.
        otherInfoModel.setContentType(netResult.getHeaderInfo().get("Content-Type"));
        otherInfoModel.setServer(netResult.getHeaderInfo().get("Server"));
        otherInfoModel.parsJson(netResult.getBodyInfo());
        return otherInfoModel;
    }
}
