package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizCommunityListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * Lists the communities a given user has registered in, through an AbsCommunicator subclass.
 * getCommunities builds a new CommunicatorModel, sets connection style 0 and launch style 1,
 * passes the model to setBizData and calls start(). The overridden hooks treat 200 and 201 as
 * success and parse the body into a BizCommunityListModel. They turn other codes into a
 * BizHSCErrorModel, or into null for 410 and 415.
 */
public class BizUserCommunity extends AbsCommunicator {

    private static final String TAG = "BizUserCommunity";

    public BizUserCommunity(BizResultReceiver recevier, int bizCode,
                       String bizName) {
        super(recevier, bizCode, bizName);
    }

    /**
     * 获取用户所属圈子
     */
    public void getCommunities(String user_id, String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        // user_id is embedded in the path unchanged, so "5" gives
        // "/users/5/registered_communities".
        bizData.setBizAdd("/users/" + user_id + "/registered_communities");
        // The token is put without an emptiness check, so an empty token is still sent.
        bizData.getBodyData().put("access_token", access_token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }


    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        // Only 200 and 201 count as success.
        if (statusCode == 200 || statusCode == 201) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        BizHSCErrorModel bizErrorModel = null;
        // For 410 and 415 the model stays null and null is returned. Any other code, such as 404,
        // creates a model that dealFaild fills.
        switch (result.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
                break;
        }
        if (bizErrorModel != null) {
            dealFaild(bizErrorModel, result);
        }
        return bizErrorModel;
    }

    private void dealFaild(BizHSCErrorModel bizErrorModel,
                           ConnResponseModel result) {
        // Setting the status code before parsJson keeps it on the model when the body is not valid
        // JSON.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e("BizUserCommunity", "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result)
            throws JSONException {
        BizCommunityListModel communityListModel = new BizCommunityListModel();
        communityListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        communityListModel.setServer(result.getHeaderInfo().get("Server"));
        // A JSONException here propagates out of parsBizSuccess instead of being caught.
        communityListModel.parsJson(result.getBodyInfo());
        return communityListModel;
    }

}
