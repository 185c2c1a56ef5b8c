/*
 * Fetches a page of bazaar messages on one side of a given question and parses the reply into a
 * BizBazaarBackMsgListModel, or into a BizHSCErrorModel on failure. getAfterMsg and getBeforeMsg
 * build identical bodies and differ only in the path segment, back or front. Each one configures
 * the communicator and calls start(), and the overridden hooks then classify and parse the
 * ConnResponseModel. Both request methods reuse the same communicator setters, so the last call's
 * data is what start() works with.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarBackMsgListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizBazaarsBackMsg extends AbsCommunicator {

    /**
     * This tag matches the one in BizBazaarsMsg and BizBazaarsMyMsg, so filtering the log by tag
     * shows entries from all three classes together.
     */
    private final static String TAG = "BizBazaarsMsg";

    public BizBazaarsBackMsg(BizResultReceiver resultReceiver, int bizId, String sessionToken) {
        super(resultReceiver, bizId, sessionToken);
    }
    /**
     * Builds /bazaars/{topic_id}/back/{question_id}, so topic 7 and question 42 give
     * /bazaars/7/back/42. Java string concatenation turns a null id into the text null inside the
     * path.
     */
    public void getAfterMsg(String topic_id,String question_id,String token,String page, String per_page){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id +"/back/"+question_id);
        // Each optional field is put only when StringUtil.isStrEmpty reports it non-empty, so a
        // blank page leaves the page key out instead of sending it empty.
        if (!StringUtil.isStrEmpty(token))
            bizData.getBodyData().put("access_token", token);
        if (!StringUtil.isStrEmpty(page))
            bizData.getBodyData().put("page", page);
        if (!StringUtil.isStrEmpty(per_page))
            bizData.getBodyData().put("per_page", per_page);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }


    /**
     * Same body and styles as getAfterMsg, but the path uses front, so topic 7 and question 42
     * give /bazaars/7/front/42.
     */
    public void getBeforeMsg(String topic_id,String question_id,String token,String page, String per_page){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id +"/front/"+question_id);
        if (!StringUtil.isStrEmpty(token))
            bizData.getBodyData().put("access_token", token);
        if (!StringUtil.isStrEmpty(page))
            bizData.getBodyData().put("page", page);
        if (!StringUtil.isStrEmpty(per_page))
            bizData.getBodyData().put("per_page", per_page);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();

    }

    /**
     * The status is set before parsing, so it survives a JSONException, which is printed and
     * swallowed here.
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
        // 410 and 415 yield null with no log entry. Every other status builds an error model; for
        // example, 403 produces a model whose status code is 403.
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
        // Success means status 200 or 201 only. Any other value, 410 and 415 included, returns
        // false.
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
        // Headers are copied first, then the body is parsed. A JSONException from parsJson
        // propagates to the caller of this hook.
        BizBazaarBackMsgListModel bazaarMsgListModel = new BizBazaarBackMsgListModel();

        bazaarMsgListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        bazaarMsgListModel.setServer(result.getHeaderInfo().get("Server"));
        bazaarMsgListModel.parsJson(result.getBodyInfo());

        return bazaarMsgListModel;
    }
}
