/*
 * Requests unread counts from the community and bazaar message endpoints, and makes a
 * launch-style-3 request on a single community message. Each request method builds a
 * CommunicatorModel with an address and access_token, sets connection style 0 and a launch style,
 * passes it to setBizData and calls start(). Responses go through the overridden hooks. 200 and
 * 201 are success and parsed into a BizMsgNumModel, 410 and 415 give a null error model, and other
 * codes give a BizHSCErrorModel with the status and parsed body. parsBizSuccess builds a
 * BizMsgNumModel whichever method started the request, so the readMsg response is parsed as that
 * model too.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizMsgNumModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizMsgNum extends AbsCommunicator {


    private static final String TAG = "BizMsgNum";

    public BizMsgNum(BizResultReceiver listener, int reqCode, String token) {
        super(listener, reqCode, token);
    }

    public void getMsgNum(String token){
        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/community_messages/new_count");
        // Unlike the StringUtil-guarded methods elsewhere in this package, the token is put with
        // no emptiness check.
        commModel.getBodyData().put("access_token",token);

        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    //市集
    public void getBazaarMsgNum(String token){
        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/bazaars/new/message/count");
        commModel.getBodyData().put("access_token",token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    public void  readMsg(String token,String Cid){
        CommunicatorModel commModel = new CommunicatorModel();
        // Cid "42" gives /community_messages/42. Launch style 3 differs from the two count
        // requests, which use 1.
        commModel.setBizAdd("/community_messages/"+Cid);
        commModel.getBodyData().put("access_token",token);
        setConnStyle(0);
        setLaunchStyle(3);
        setBizData(commModel);
        start();
    }

    private void dealFaild(BizHSCErrorModel bizFailedModel,
                           ConnResponseModel netResult) {
        // The status code is set first, so a body that fails to parse still leaves the code on the
        // model. The exception is only printed.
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
        // Codes 410 and 415 return null without logging. Any other failing code is logged at error
        // level and parsed.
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
        // Only 200 and 201 pass. Any other code, including other 2xx values, is treated as
        // unsuccessful.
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
        // One result type serves all three requests. The Content-Type and Server headers are
        // copied, and a JSONException from parsJson propagates out.
        BizMsgNumModel bizMsgModel = new BizMsgNumModel();
        bizMsgModel.setContentType(netResult.getHeaderInfo().get("Content-Type"));
        bizMsgModel.setServer(netResult.getHeaderInfo().get("Server"));
        bizMsgModel.parsJson(netResult.getBodyInfo());
        return bizMsgModel;
    }
}
