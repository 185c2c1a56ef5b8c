/*
 * Sends a request to an address the caller supplies and fetches /signs/{id}/receipt, parsing both
 * replies into a BizPluginCheckInModel. Each method builds a CommunicatorModel and sets connection
 * style 0 and a launch style: 0 for signin, 1 for getMySignin. It then hands the model over with
 * setBizData and calls start(). The overridden hooks treat 200 and 201 as success, give null for
 * 410 and 415, and build a logged BizHSCErrorModel for other codes.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizPluginCheckInModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizPluginCheckIn extends AbsCommunicator {
    private static final String TAG = "BizPluginCheckIn";

    public BizPluginCheckIn(BizResultReceiver listener, int reqCode, String token) {
        super(listener, reqCode, token);
    }

    public void signin(String url,String token){
        CommunicatorModel commModel = new CommunicatorModel();
        // The address is used exactly as passed, with no prefix or id added, so the caller must
        // supply the whole path.
        commModel.setBizAdd(url);
        if (!StringUtil.isStrEmpty(token))
            commModel.getBodyData().put("access_token",token);
        setConnStyle(0);
        // Launch style 0, the same value reply in BizMsgLetterBazaars uses, while getMySignin uses
        // 1.
        setLaunchStyle(0);
        setBizData(commModel);
        start();
    }

    public void getMySignin(String signinId,String token){
        CommunicatorModel commModel = new CommunicatorModel();
        // signinId "9" gives /signs/9/receipt. An empty token leaves access_token out of the body.
        commModel.setBizAdd("/signs/"+signinId+"/receipt");
        if (!StringUtil.isStrEmpty(token))
            commModel.getBodyData().put("access_token",token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    private void dealFaild(BizHSCErrorModel bizFailedModel,
                           ConnResponseModel netResult) {
        // The status code is stored before parsing, so it survives a body that is not valid JSON.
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
        // 410 and 415 get no model. Every other code is logged and parsed.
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
        // Success is 200 or 201 and nothing else.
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
        // Both requests share this result type. A JSONException from parsJson leaves this method
        // uncaught.
        BizPluginCheckInModel checkInModel = new BizPluginCheckInModel();
        checkInModel.setContentType(netResult.getHeaderInfo().get("Content-Type"));
        checkInModel.setServer(netResult.getHeaderInfo().get("Server"));
        checkInModel.parsJson(netResult.getBodyInfo());
        return checkInModel;
    }
}
