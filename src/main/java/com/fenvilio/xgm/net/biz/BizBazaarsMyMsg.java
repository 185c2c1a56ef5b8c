/*
 * Fetches a page of messages under one question of a bazaar topic and parses it into a
 * BizBazaarMyMsgListModel, or into a BizHSCErrorModel on failure. getMyMsg builds the path and
 * optional paging fields, configures the communicator and starts it. The overridden hooks then
 * judge the status and parse the ConnResponseModel.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarMyMsgListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizBazaarsMyMsg extends AbsCommunicator {

    /**
     * This tag matches BizBazaarsMsg, so log lines from both classes appear under one tag.
     */
    private final static String TAG = "BizBazaarsMsg";

    public BizBazaarsMyMsg(BizResultReceiver resultReceiver, int bizId, String sessionToken) {
        super(resultReceiver, bizId, sessionToken);
    }
    /**
     * Topic 5 and question 8 give /bazaars/5/message/8. The page_id argument is sent under the key
     * page, and each field is skipped when StringUtil.isStrEmpty reports it empty.
     */
    public void getMyMsg(String topic_id,String question_id,String token,String page_id, String per_page){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id +"/message/"+question_id);
        if (!StringUtil.isStrEmpty(token))
            bizData.getBodyData().put("access_token", token);
        if (!StringUtil.isStrEmpty(page_id))
            bizData.getBodyData().put("page", page_id);
        if (!StringUtil.isStrEmpty(per_page))
            bizData.getBodyData().put("per_page", per_page);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }
    /**
     * The status is set first so it survives a JSONException, which is only printed.
     */
    private void dealFaild(BizHSCErrorModel faild,ConnResponseModel result){
        faild.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG,"parsBizFailed="+ result.getStatusCode()+",content"+result.getBodyInfo());
            faild.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        // 410 and 415 give null and no log. Every other code builds and fills an error model.
        BizHSCErrorModel faild = null;
        int errorCode = result.getStatusCode();
        switch (errorCode) {
            case 410:{

            }
            break;
            case 415:{

            }
            break;
            default:{
                faild = new BizHSCErrorModel();
            }
            break;
        }
        if (faild != null)
            dealFaild(faild,result);
        return faild;
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        // Only 200 or 201 returns true. Any other status returns false.
        boolean isSuccess = false;
        int code = result.getStatusCode();
        switch (code) {
            case 200:
            case 201: {
                isSuccess = true;
            }
            break;
            case 415: {

            }
            break;
            case 410: {

            }
            break;
        }
        return isSuccess;
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        // Content-Type and Server are stored before body parsing. A JSONException from parsJson
        // leaves this method uncaught.
        BizBazaarMyMsgListModel bazaarMsgListModel = new BizBazaarMyMsgListModel();

        bazaarMsgListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        bazaarMsgListModel.setServer(result.getHeaderInfo().get("Server"));
        bazaarMsgListModel.parsJson(result.getBodyInfo());

        return bazaarMsgListModel;
    }
}
