/*
 * Reads a topic's message list, posts a reply to one message, and reads the replies to one
 * message, parsing successful replies into a BizBazaarMsgListModel. Each request method fills a
 * new CommunicatorModel, sets the connection and launch styles, and calls start(). The overridden
 * hooks then classify and parse the ConnResponseModel. Because reply and getReply also use this
 * class, a reply's response goes through the same list-model parser as the reads.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarMsgListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizBazaarsMsg extends AbsCommunicator {

    private final static String TAG = "BizBazaarsMsg";

    public BizBazaarsMsg(BizResultReceiver resultReceiver, int bizId, String sessionToken) {
        super(resultReceiver, bizId, sessionToken);
    }

    /**
     * Topic 5 gives /bazaars/5/message. token, page and per_page are each sent only when
     * StringUtil.isStrEmpty reports them non-empty.
     */
    public void GetMsg(String topic_id, String token, String page, String per_page) {
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id+"/message");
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
     * This shares its path with getReply, such as /bazaars/5/message/8/reply, but sends content
     * with launch style 0, while getReply sends paging fields with launch style 1.
     */
    public void reply(String topic_id,String msg_id,String content,String token){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id+"/message/"+msg_id+"/reply");
        if (!StringUtil.isStrEmpty(content))
            bizData.getBodyData().put("content", content);
        if (!StringUtil.isStrEmpty(token))
            bizData.getBodyData().put("access_token", token);
        setConnStyle(0);
        setLaunchStyle(0);
        setBizData(bizData);
        start();
    }
    /**
     * This is the reading counterpart of reply on the same path. It sends token, page and
     * per_page, each omitted when empty, and uses launch style 1.
     */
    public void getReply(String topic_id,String msg_id,String token,String page,String per_page){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id+"/message/"+msg_id+"/reply");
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
     * Storing the status before parsing keeps it available if parsJson throws. The JSONException
     * is printed and dropped.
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
        // 410 and 415 return null without a log line. Any other code, such as 404, gets an error
        // model with that code and the parsed body.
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
        // Returns true only for 200 and 201. 410, 415 and every other status return false.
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
        // Used for all three request methods, including reply. Headers are copied before the body
        // is parsed, and parse errors propagate.
        BizBazaarMsgListModel bazaarMsgListModel = new BizBazaarMsgListModel();

        bazaarMsgListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        bazaarMsgListModel.setServer(result.getHeaderInfo().get("Server"));
        bazaarMsgListModel.parsJson(result.getBodyInfo());

        return bazaarMsgListModel;
    }
}
