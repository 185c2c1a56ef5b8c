/*
 * Fetches a page of users for one sign-in from /signs/{signinId}/users and parses the reply into a
 * BizPluginCheckInListModel. getSignUsers adds each of token, page and per_page only when that
 * value is non-empty, sets the styles and data, and calls start(). The overridden hooks decide the
 * result: 200 and 201 are success, 410 and 415 give a null error model, and other codes give a
 * BizHSCErrorModel with the status and parsed body.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizPluginCheckInListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizPluginCheckInList extends AbsCommunicator {
    private static final String TAG = "BizPluginCheckInList";

    public BizPluginCheckInList(BizResultReceiver listener, int reqCode, String token) {
        super(listener, reqCode, token);
    }

    /**
     * Parameter order is signinId, page, per_page, token, so the token comes last here, unlike
     * most request methods in this package.
     */
    public void getSignUsers(String signinId,String page, String per_page,String token){
        CommunicatorModel commModel = new CommunicatorModel();
        // signinId "9" with page "3" and per_page "" gives /signs/9/users with only access_token
        // and page in the body.
        commModel.setBizAdd("/signs/"+signinId+"/users");
        if (!StringUtil.isStrEmpty(token))
            commModel.getBodyData().put("access_token",token);
        if (!StringUtil.isStrEmpty(page))
            commModel.getBodyData().put("page",page);
        if (!StringUtil.isStrEmpty(per_page))
            commModel.getBodyData().put("per_page",per_page);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    private void dealFaild(BizHSCErrorModel bizFailedModel,
                           ConnResponseModel netResult) {
        // Setting the status code first keeps it on the model even when parsJson throws, which is
        // only printed.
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
        // Returning null for 410 and 415 also skips the error log.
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
        // Any code besides 200 and 201 counts as a failure.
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
        // The Content-Type and Server headers are copied before the body is parsed. A
        // JSONException propagates to the caller.
        BizPluginCheckInListModel signinList = new BizPluginCheckInListModel();
        signinList.setContentType(netResult.getHeaderInfo().get("Content-Type"));
        signinList.setServer(netResult.getHeaderInfo().get("Server"));
        signinList.parsJson(netResult.getBodyInfo());
        return signinList;
    }
}
