/*
 * Fetches the details of a single ticket by id through an AbsCommunicator subclass. getTicketInfo
 * builds a new CommunicatorModel, sets connection style 0 and launch style 1, hands the model to
 * setBizData and calls start(). The overridden hooks treat 200 and 201 as success and parse the
 * body into a BizTicketInfoModel. They turn other codes into a BizHSCErrorModel, or into null for
 * 410 and 415.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizTicketInfoModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizTicketInfo extends AbsCommunicator {
    private static final String TAG = "BizTicketInfo";

    public BizTicketInfo(BizResultReceiver recevier, int bizCode,
                    String bizName) {
        super(recevier, bizCode, bizName);
    }

    /**
     * 获取门票信息
     */
    public void getTicketInfo(String tid, String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        // tid is concatenated as given, so "45" gives "/tickets/45".
        bizData.setBizAdd("/tickets/" + tid);
        // The token is sent only when it is non-empty, so an anonymous request has an empty body.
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
        // Only 200 and 201 are success; a 404 returns false.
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
        // 410 and 415 produce no error model and the method returns null; any other failing code
        // gets a filled model.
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
        // Setting the status code before parsJson keeps it on the model even when the body is not
        // JSON.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e("BizTicketInfo", "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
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
        BizTicketInfoModel ticketInfoModel = new BizTicketInfoModel();
        ticketInfoModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        ticketInfoModel.setServer(result.getHeaderInfo().get("Server"));
        // A JSONException is thrown out of this method, not caught.
        ticketInfoModel.parsJson(result.getBodyInfo());
        return ticketInfoModel;
    }
}
