/*
 * Handles three ticket requests through one AbsCommunicator subclass: claiming a community ticket,
 * listing the users of a ticket, and listing the current user's tickets. Each request method
 * builds a new CommunicatorModel, sets the styles, calls setBizData and then start(). All three
 * share the same response hooks, so every successful reply, whichever method started it, is parsed
 * into a BizTicketListModel. Failures give a BizHSCErrorModel, or null for 410 and 415.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizTicketListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizTicket extends AbsCommunicator {
    private static final String TAG = "BizTicket";

    public BizTicket(BizResultReceiver recevier, int bizCode,
                               String bizName) {
        super(recevier, bizCode, bizName);
    }

    /**
     * 领取门票
     */
    public void claimTicket(String cid, String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        // The cid is appended directly, so "3" gives "/tickets/claim/3". The token is the only
        // body field this request sends.
        bizData.setBizAdd("/tickets/claim/" + cid);
        if (!StringUtil.isStrEmpty(access_token)) {
            bizData.getBodyData().put("access_token", access_token);
        }
        setConnStyle(0);
        // Claiming uses launch style 0, while the two listing methods use 1.
        setLaunchStyle(0);
        setBizData(bizData);
        start();
    }


    /**
     * 获取门票用户
     */
    public void ticketUsers(String tid, String access_token,
                             String page, String per_page){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/tickets/" + tid + "/users");
        if (!StringUtil.isStrEmpty(access_token)) {
            // page and per_page are put only inside this check, so they are sent only together
            // with a non-empty token. With no token, the body stays empty.
            bizData.getBodyData().put("access_token", access_token);
            bizData.getBodyData().put("page", page);
            bizData.getBodyData().put("per_page", per_page);
        }
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }


    /**
     * 获取用户门票
     */
    public void getUserTicket(String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        // This path takes no id; the token alone identifies which user's tickets are requested.
        bizData.setBizAdd("/users/me/tickets");
        if (!StringUtil.isStrEmpty(access_token)) {
            bizData.getBodyData().put("access_token", access_token);
        }
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        // Success means exactly 200 or 201; every other code returns false.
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
        // 410 and 415 fall through with a null model, so null is returned. A code such as 403
        // creates a model, which dealFaild fills.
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
        // The status code is set before parsing so it survives a JSONException, which is printed
        // and not rethrown.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e("BizTicket", "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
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
        BizTicketListModel ticketListModel = new BizTicketListModel();
        ticketListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        ticketListModel.setServer(result.getHeaderInfo().get("Server"));
        // The same list model parses the replies from claimTicket, ticketUsers and getUserTicket,
        // and any JSONException propagates to the caller.
        ticketListModel.parsJson(result.getBodyInfo());
        return ticketListModel;
    }
}
