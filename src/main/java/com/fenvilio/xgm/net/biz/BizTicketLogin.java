/*
 * Covers three password-related requests on one AbsCommunicator subclass: logging in to verify
 * tickets, logging in to redeem prizes, and checking in a ticket code. Each method builds a new
 * CommunicatorModel, sets the styles on this instance, passes the model to setBizData and then
 * calls start(). Because the response hooks are shared, every successful reply, from any of the
 * three methods, is parsed into a BizTicketLoginModel. Failures become a BizHSCErrorModel, or null
 * for 410 and 415.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizTicketLoginModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizTicketLogin extends AbsCommunicator {
    private static final String TAG = "BizTicket";

    public BizTicketLogin(BizResultReceiver recevier, int bizCode,
                    String bizName) {
        super(recevier, bizCode, bizName);
    }

    /**
     * 门票核销登录
     */
    public void ticketLogin(String password, String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        // The password is placed in the path itself, not in the body, so "abc" gives
        // "/tickets/verify_password/abc".
        bizData.setBizAdd("/tickets/verify_password/" + password);
        // The token is added only when it is non-empty.
        if (!StringUtil.isStrEmpty(access_token)) {
            bizData.getBodyData().put("access_token", access_token);
        }
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }


    /**
     * 兑换奖品登录
     */
    public void exchangeLogin(String password, String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        // This mirrors ticketLogin but targets the lottery path. The password again goes into the
        // address as given.
        bizData.setBizAdd("/lotteries/verify_password/"+password);
        if (!StringUtil.isStrEmpty(access_token)) {
            bizData.getBodyData().put("access_token", access_token);
        }
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }


    /**
     * 门票核销
     */
    public void checkin(String ticket_code, String password){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/tickets/checkin");
        // Here the password travels in the body. Each field is included only when it is non-empty,
        // so an empty ticket_code omits "code" entirely.
        if (!StringUtil.isStrEmpty(password)) {
            bizData.getBodyData().put("password", password);
        }
        if(!StringUtil.isStrEmpty(ticket_code)){
            bizData.getBodyData().put("code", ticket_code);
        }
        setConnStyle(0);
        // Check-in uses launch style 0, while both login methods use 1.
        setLaunchStyle(0);
        setBizData(bizData);
        start();
    }


    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        // 200 and 201 are the only success codes.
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
        // 410 and 415 give a null result; other codes, such as 401, build a model and fill it
        // through dealFaild.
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
        // The status code is stored before parsing so it remains when parsJson throws and the
        // error is only printed.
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
        BizTicketLoginModel ticketLoginModel = new BizTicketLoginModel();
        ticketLoginModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        ticketLoginModel.setServer(result.getHeaderInfo().get("Server"));
        // All three request methods share this model, and JSON errors propagate out of the method.
        ticketLoginModel.parsJson(result.getBodyInfo());
        return ticketLoginModel;
    }
}
