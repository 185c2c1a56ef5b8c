/*
 * Adds or removes a like on one comment of an activity and parses the reply into a
 * BizPluginTrendModel. addGood and noGood build the same path and body and differ only in launch
 * style, 0 versus 4. Replies with status 200 or 201 count as success; 410 and 415 yield no error
 * model, and any other failure yields a parsed one.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizPluginTrendModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizGood extends AbsCommunicator {

    private static final String TAG = "BizGood";

    public BizGood(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    /**
     * 点赞
     */
    public void addGood(String access_token, String activityId, String commentId) {
        CommunicatorModel commModel = new CommunicatorModel();
        // For example, activityId 5 and commentId 9 give /activities/5/comments/9/like; neither id
        // is checked.
        commModel.setBizAdd("/activities/" + activityId + "/comments/" + commentId + "/like");
        // The token is put without an empty check, unlike the list requests that skip empty
        // values.
        commModel.getBodyData().put("access_token", access_token);

        this.setConnStyle(0);
        this.setLaunchStyle(0);
        this.setBizData(commModel);
        this.start();
    }

    /**
     * 取消赞
     */
    public void noGood(String access_token, String activityId,String commentId) {
        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/activities/" + activityId + "/comments/" + commentId + "/like");
        commModel.getBodyData().put("access_token", access_token);

        this.setConnStyle(0);
        // This value is the only difference from addGood; the path and body are identical.
        this.setLaunchStyle(4);
        this.setBizData(commModel);
        this.start();
    }

    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        // The code is stored before parsing, so the error model keeps it even when the body is not
        // JSON; the exception is printed and dropped.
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
        if (statusCode == 200 || statusCode == 201) {
            bResult = true;
        }
        return bResult;
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel modelData) {
        BizHSCErrorModel bizErrorModel = null;
        // 410 and 415 return null; every other status, such as 404, gets a new, filled error
        // model.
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
        BizPluginTrendModel model = new BizPluginTrendModel();
        model.setContentType(modelData.getHeaderInfo().get("Content-Type"));
        model.setServer(modelData.getHeaderInfo().get("Server"));
        // A JSONException here is not caught and propagates to the caller.
        model.parsJson(modelData.getBodyInfo());
        return model;
    }

}
