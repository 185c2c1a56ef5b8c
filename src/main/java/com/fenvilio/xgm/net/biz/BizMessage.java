/*
 * Reads one user message by id and resets the user's messages, with both replies parsed into a
 * BizMessageModel. getMsg adds access_token only when it is non-empty and always adds mid.
 * clearMsg adds access_token without a check. Both calls use connection style 0 and launch style 1
 * and differ only in path and body.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizMessageModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * 功能描述:
 * 1.消息
 */
public class BizMessage extends AbsCommunicator {
    private static final String TAG = "BizDetail";

    public BizMessage(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    public void getMsg(String access_token,String mid) {

        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/umsg/read");

        //如果access_token非空，则设置之
        if(!StringUtil.isStrEmpty(access_token)){
            commModel.getBodyData().put("access_token",access_token);
        }
        // mid is put with no empty check, so it is sent whatever its value.
        commModel.getBodyData().put("mid", mid);
        this.setConnStyle(0);
        this.setLaunchStyle(1);
        this.setBizData(commModel);
        this.start();

    }

    public void clearMsg(String access_token) {
        CommunicatorModel commModel = new CommunicatorModel();
        // Both calls share the same styles, so the path alone separates read from reset.
        commModel.setBizAdd("/umsg/reset");
        commModel.getBodyData().put("access_token", access_token);
        this.setConnStyle(0);
        this.setLaunchStyle(1);
        this.setBizData(commModel);
        this.start();

    }

    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        // The status code is set first, so a non-JSON body still leaves it in the model; the
        // exception is printed and dropped.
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
        // For example, 201 returns true and 204 returns false.
        if (statusCode == 200 || statusCode == 201) {
            bResult = true;
        }
        return bResult;
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel modelData) {
        BizHSCErrorModel bizErrorModel = null;
        // 410 and 415 give null; any other status gets a new error model that dealFaild fills.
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
        BizMessageModel bizMessageModel = new BizMessageModel();
        bizMessageModel.setContentType(modelData.getHeaderInfo().get("Content-Type"));
        bizMessageModel.setServer(modelData.getHeaderInfo().get("Server"));
        // The body is parsed before it is logged, so a JSONException escapes before the log line
        // runs.
        bizMessageModel.parsJson(modelData.getBodyInfo());

        Log.e("[BizMessage BodyInfo()]", modelData.getBodyInfo());
        return bizMessageModel;
    }
}
