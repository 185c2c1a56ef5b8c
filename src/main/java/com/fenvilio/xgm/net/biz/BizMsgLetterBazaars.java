/*
 * Talks to the bazaar message endpoints. Each public method builds a fresh CommunicatorModel with
 * an address and body fields, sets the connection and launch styles, hands the model over with
 * setBizData and calls start(). The three overridden hooks then handle the ConnResponseModel.
 * parsBizResult counts only 200 and 201 as success, parsBizSuccess turns the body into a
 * BizLetterCommListModel, and parsBizFailed builds a BizHSCErrorModel for any other code except
 * 410 and 415.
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

public class BizMsgLetterBazaars extends AbsCommunicator {
    private static final String TAG = "BizMsgLetterBazaars";

    public BizMsgLetterBazaars(BizResultReceiver listener, int reqCode, String token) {
        super(listener, reqCode, token);
    }

    /**
     * 获取新回复的市集帖子
     */
    public void GetMsg(String token){
        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/bazaars/new/message/me");
        // The token is added only when non-empty, so an empty token leaves access_token out of the
        // body rather than storing an empty value.
        if (!StringUtil.isStrEmpty(token))
            commModel.getBodyData().put("access_token",token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    /**
     * 回复市集帖子
     */
    public void reply(String topic_id,String msg_id,String content,String token){
        CommunicatorModel commModel = new CommunicatorModel();
        // IDs are joined as plain text: topic_id "7" and msg_id "3" give
        // /bazaars/7/message/3/reply, and a null id becomes the word null in the path.
        commModel.setBizAdd("/bazaars/"+topic_id+"/message/"+msg_id+"/reply");
        if (!StringUtil.isStrEmpty(content))
            commModel.getBodyData().put("content",content);
        if (!StringUtil.isStrEmpty(token))
            commModel.getBodyData().put("access_token",token);
        setConnStyle(0);
        // Launch style 0 here, while GetMsg and getReply use 1. getReply targets this same
        // address.
        setLaunchStyle(0);
        setBizData(commModel);
        start();
    }

    /**
     * 获取市集帖子回复列表
     */
    public void getReply(String topic_id,String msg_id,String token,String page_id,String per_page){
        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/bazaars/"+topic_id+"/message/"+msg_id+"/reply");
        if (!StringUtil.isStrEmpty(token))
            commModel.getBodyData().put("access_token",token);
        // Paging fields are optional and checked one by one. Page "2" with per_page "" puts only
        // page into the body.
        if (!StringUtil.isStrEmpty(page_id))
            commModel.getBodyData().put("page",page_id);
        if (!StringUtil.isStrEmpty(per_page))
            commModel.getBodyData().put("per_page",per_page);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    private void dealFaild(BizHSCErrorModel bizFailedModel,
                           ConnResponseModel netResult) {
        // The status code is set before parsing, so the error model keeps it even when the body is
        // not valid JSON. A JSONException is only printed and goes no further.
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
        // 410 and 415 yield no error model at all, so this hook returns null for those codes.
        // Every other code gets a logged and parsed BizHSCErrorModel.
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
        // Only 200 and 201 count as success. 204, any 3xx and everything else return false.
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
        BizLetterCommListModel bizMsgModel = new BizLetterCommListModel();
        // The Content-Type and Server header values are copied onto the model. A JSONException
        // from parsJson is not caught here and propagates to the caller.
        bizMsgModel.setContentType(netResult.getHeaderInfo().get("Content-Type"));
        bizMsgModel.setServer(netResult.getHeaderInfo().get("Server"));
        bizMsgModel.parsJson(netResult.getBodyInfo());
        return bizMsgModel;
    }
}
