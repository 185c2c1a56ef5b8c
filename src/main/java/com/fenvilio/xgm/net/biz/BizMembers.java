/*
 * Lists the users of one community and parses the reply into a BizMembersListModel. getMembers
 * puts no body fields, not even an access token, and sends only the path built from the id, with
 * connection style 0 and launch style 1. The overridden hooks treat 200 or 201 as success, and
 * other statuses except 410 and 415 become a parsed error model.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizMembersListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizMembers extends AbsCommunicator {

    private static final String TAG = "BizActivity";

    public BizMembers(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    public void getMembers(String community_id) {
        CommunicatorModel commModel = new CommunicatorModel();
        // For example, community_id 3 gives /communities/3/users; the id is not checked.
        commModel.setBizAdd("/communities/" +community_id + "/users");
        this.setConnStyle(0);
        this.setLaunchStyle(1);
        this.setBizData(commModel);
        this.start();
    }

    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        // The code is kept even if the body fails to parse, because the JSONException is caught
        // and printed.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel modelData) {
        boolean bResult = false;
        int statusCode = modelData.getStatusCode();
        // Only 200 and 201 count as success.
        if (statusCode == 200 || statusCode == 201) {
            bResult = true;
        }
        return bResult;
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel modelData) {
        BizHSCErrorModel bizErrorModel = null;
        // 410 and 415 return null; other codes get a filled error model.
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
            dealFaild(bizErrorModel, modelData);
        }

        return bizErrorModel;
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel modelData) throws JSONException {
        BizMembersListModel bizModel = new BizMembersListModel();
        bizModel.setContentType(modelData.getHeaderInfo().get("Content-Type"));
        bizModel.setServer(modelData.getHeaderInfo().get("Server"));
        // A JSONException from this parse propagates to the caller.
        bizModel.parsJson(modelData.getBodyInfo());
        return bizModel;
    }
}
