/*
 * Requests per-community counts from a fixed path and parses the reply into a
 * BizLetterCommListModel. getLetterComm sends only access_token, skipped when empty, with
 * connection style 0 and launch style 1. The overridden hooks treat status 200 or 201 as success
 * and turn other statuses into an error model, except 410 and 415, which give null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizLetterCommListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizLetterCommunity extends AbsCommunicator {

    private static final String TAG = "BizDetail";

    public BizLetterCommunity(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    public void getLetterComm(String access_token) {

        CommunicatorModel commModel = new CommunicatorModel();
        // The path is fixed, and the token is the only input sent.
        commModel.setBizAdd("/community_messages/new_count_by_community");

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
        // The status code is set before parsing, so it survives a JSONException, which is printed
        // and swallowed.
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
        // Any status other than 200 or 201, such as 204, returns false.
        if (statusCode == 200 || statusCode == 201) {
            bResult = true;
        }
        return bResult;
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel modelData) {
        BizHSCErrorModel bizErrorModel = null;
        // 410 and 415 skip creating the model, so the method returns null for them.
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
        BizLetterCommListModel bizLCListModel = new BizLetterCommListModel();
        bizLCListModel.setContentType(modelData.getHeaderInfo().get("Content-Type"));
        bizLCListModel.setServer(modelData.getHeaderInfo().get("Server"));
        // Parsing comes before the log call, so a malformed body throws before anything is logged.
        bizLCListModel.parsJson(modelData.getBodyInfo());
        Log.e("[BizMessage BodyInfo()]", modelData.getBodyInfo());
        return bizLCListModel;
    }
}
