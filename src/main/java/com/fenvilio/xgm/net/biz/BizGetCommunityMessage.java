/*
 * Requests the messages of one community and parses the reply into a BizCommunityMsgListModel.
 * getCommunityMsg builds the path from the id, adds access_token when it is non-empty, and starts
 * this communicator with connection style 0 and launch style 1. The overridden hooks then classify
 * the reply by status code.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizCommunityMsgListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizGetCommunityMessage extends AbsCommunicator {

    private static final String TAG = "BizGetCommunityMessage";

    public BizGetCommunityMessage(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    public void getCommunityMsg(String access_token,String communityId) {

        CommunicatorModel commModel = new CommunicatorModel();
        // The id is concatenated unchecked; for example, id 12 gives /community_messages/12, and a
        // null id becomes the text null in the path.
        commModel.setBizAdd("/community_messages/" + communityId);

        //如果access_token非空，则设置之
        if(!StringUtil.isStrEmpty(access_token)){
            commModel.getBodyData().put("access_token",access_token);
        }

        this.setConnStyle(0);
        this.setLaunchStyle(1);
        this.setBizData(commModel);
        this.start();

    }

    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        // The status code is kept even if parsJson throws, since the JSONException is caught and
        // printed.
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
        // For 410 and 415 the method returns null; other codes produce a parsed error model.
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
        BizCommunityMsgListModel bizCommunityMsgListModel = new BizCommunityMsgListModel();
        bizCommunityMsgListModel.setContentType(modelData.getHeaderInfo().get("Content-Type"));
        bizCommunityMsgListModel.setServer(modelData.getHeaderInfo().get("Server"));
        // The body is parsed before it is logged, so a parse failure throws out of this method
        // without the raw body being logged.
        bizCommunityMsgListModel.parsJson(modelData.getBodyInfo());

        Log.e("[BizGetCommunityMessage BodyInfo()]", modelData.getBodyInfo());
        return bizCommunityMsgListModel;
    }
}
