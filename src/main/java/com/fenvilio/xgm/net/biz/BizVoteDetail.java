/*
 * Fetches the details of one vote and turns the reply into a BizVoteDetailModel or an error model.
 * getVoteDetail() builds the request, sets the styles and calls start(). parsBizResult treats only
 * 200 and 201 as success, and parsBizFailed builds no model for 410 and 415.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizVoteDetailModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * 投票详情业务类
 *
 * @Classify 通信业务类
 */

public class BizVoteDetail extends AbsCommunicator {
    private static final String TAG = "BizVote";

    public BizVoteDetail(BizResultReceiver aBizResultReceiver, int bizType, String bizName) {
        super(aBizResultReceiver, bizType, bizName);
    }

    /**
     * 查询指定投票的详情
     */
    public void getVoteDetail(String voteId, String auth_token){
        CommunicatorModel model = new CommunicatorModel();
        // Unlike the other vote requests, the token goes in the query string and no body fields
        // are set. For example, voteId "7" and token "abc" give "/votes/7?access_token=abc", with
        // both values joined as given.
        model.setBizAdd("/votes/" + voteId + "?access_token=" + auth_token);

        this.setConnStyle(0);
        this.setLaunchStyle(1);

        this.setBizData(model);
        start();

    }



    /**
     * 处理错误返回
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel,ConnResponseModel aConnResp){
        // The code is stored first, so the model keeps it if parsJson throws; that exception is
        // printed and swallowed.
        bizErrorModel.setStatusCode(aConnResp.getStatusCode());
        try {
            Log.e(TAG,"parsBizFailed=" + aConnResp.getStatusCode() + ",content" + aConnResp.getBodyInfo());
            bizErrorModel.parsJson(aConnResp.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析不成功的业务错误
     * @param aConnResp 响应数据对象
     * @return 解析后数据模型
     */
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel aConnResp) {
        BizHSCErrorModel bizErrorModel = null;
        // A null return for 410 and 415 means there is no error model at all, while every other
        // code gets one.
        switch (aConnResp.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
                break;
        }

        if (bizErrorModel != null) {
            dealFaild(bizErrorModel,aConnResp);
        }

        return bizErrorModel;
    }

    /**
     * 解析本次业务请求的结果，业务结果比协议结果更抽象，它可能是成功的协议数据，但可能是业务上的失败
     * @param aConnResp 协议
     * @return 业务是否成功
     */
    @Override
    protected boolean parsBizResult(ConnResponseModel aConnResp) {
        boolean bizResult = false;

        // For example, 200 returns true, while 204 or 404 return false.
        if(   aConnResp.getStatusCode() == 200
                || aConnResp.getStatusCode() == 201){
            bizResult = true;
        }

        return bizResult;
    }

    /**
     * 解析成功后的业务结果数据
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel aConnResp) throws JSONException {
        BizVoteDetailModel bizModel = new BizVoteDetailModel();
        // Header values are copied before the body is parsed; JSON errors in the body are not
        // caught here.
        bizModel.setContentType(aConnResp.getHeaderInfo().get("Content-Type"));
        bizModel.setServer(aConnResp.getHeaderInfo().get("Server"));
        bizModel.parsJson(aConnResp.getBodyInfo());
        return bizModel;
    }





}
