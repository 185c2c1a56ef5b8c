/*
 * Sends a text message to a community and resets message state over HTTP, by subclassing
 * AbsCommunicator. Each public request method builds a new CommunicatorModel with the address and
 * body fields. It then sets the connection and launch styles on this instance, passes the model to
 * setBizData and calls start(). On the response side there are three overrides: parsBizResult
 * decides success by status code, parsBizSuccess turns the body into a BizMessageModel, and
 * parsBizFailed builds a BizHSCErrorModel or returns null.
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

public class BizSendMessage extends AbsCommunicator {

    private static final String TAG = "BizSendMessage";

    public BizSendMessage(BizResultReceiver recevier, int bizCode,
                          String bizName) {
        super(recevier, bizCode, bizName);
    }

    /**
     * 发送消息
     */
    public void sendMsg(String access_token, String cid,
                        String content){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/community_messages/" + cid);
        // The token is added only when it is non-empty, but content is always put, even when it is
        // null or empty. The cid is joined into the path as given, so a cid of "7" gives
        // "/community_messages/7".
        if (!StringUtil.isStrEmpty(access_token)) {
            bizData.getBodyData().put("access_token", access_token);
        }
        bizData.getBodyData().put("content", content);
        setConnStyle(0);
        // sendMsg uses launch style 0, while clearMsg uses 1; both use connection style 0.
        setLaunchStyle(0);
        setBizData(bizData);
        start();
    }

    /**
     * 重置消息
     */
    public void clearMsg(String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/umsg/reset");
        // Unlike sendMsg, the token is put here without an emptiness check, so an empty token is
        // still sent.
        bizData.getBodyData().put("access_token", access_token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        // Only 200 and 201 count as success; any other code, such as 204 or 404, returns false.
        if (statusCode == 200 || statusCode == 201) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析失败结果
     */
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        BizHSCErrorModel bizErrorModel = null;
        // Codes 410 and 415 leave the model null, so the method returns null for them. Every other
        // code, for example 400, gets a model that dealFaild fills.
        switch (result.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
        }
        if (bizErrorModel != null) {
            dealFaild(bizErrorModel, result);
        }
        return bizErrorModel;
    }

    /**
     * 获取失败模型
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel,
                           ConnResponseModel result) {
        // The status code is set before parsing, so it stays on the model even when parsJson
        // throws and the exception is only printed.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e("BizSendMessage", "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析成功结果
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result)
            throws JSONException {
        BizMessageModel msgModel = new BizMessageModel();
        msgModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        msgModel.setServer(result.getHeaderInfo().get("Server"));
        // A JSONException from parsJson is not caught here and propagates out of parsBizSuccess,
        // unlike on the failure path.
        msgModel.parsJson(result.getBodyInfo());
        Log.e("[BizMessage BodyInfo()]", result.getBodyInfo());
        return msgModel;
    }
}
