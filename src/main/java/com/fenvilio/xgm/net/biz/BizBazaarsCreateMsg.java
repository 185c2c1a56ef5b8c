/*
 * Sends the write requests for a bazaar topic: updating the topic with attached files, creating a
 * message, replying to a message, and replying to all. Each request method fills a fresh
 * CommunicatorModel with a path and the non-empty fields, sets the connection and launch styles,
 * and calls start(). The overridden hooks then map the ConnResponseModel to a BizBazaarMsgModel on
 * 200 or 201, or to an error model otherwise. Because every method writes through the same setters
 * on this communicator, the data used is whatever was set just before start().
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarMsgModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;
import com.bravovex.biz.http.FormFile;

import java.util.ArrayList;

import org.json.JSONException;

public class BizBazaarsCreateMsg extends AbsCommunicator {

    private final static String TAG = "BizBazaarsCreate";

    public BizBazaarsCreateMsg(BizResultReceiver resultReceiver, int bizId, String sessionToken) {
        super(resultReceiver, bizId, sessionToken);
    }
    /**
     * Only this method uses launch style 3 and adds files; the other three senders here use 0. The
     * type, topic, content and access_token fields are each skipped when StringUtil.isStrEmpty
     * reports them empty.
     */
    public void update(String topic_id,String type,String topic,String content,String token, ArrayList<FormFile> files){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id + "/update");
        if (!StringUtil.isStrEmpty(type))
            bizData.getBodyData().put("type", type);
        if (!StringUtil.isStrEmpty(topic))
            bizData.getBodyData().put("topic", topic);
        if (!StringUtil.isStrEmpty(content))
            bizData.getBodyData().put("content",content);
        if (!StringUtil.isStrEmpty(token))
            bizData.getBodyData().put("access_token", token);
        // Every FormFile in files is appended to the model's file list, so an empty list attaches
        // nothing while the text fields are still sent.
        bizData.getFiles().addAll(files);
        setConnStyle(0);
        setLaunchStyle(3);
        setBizData(bizData);
        start();
    }
    /**
     * The userid argument is sent under the key reply_user. With id 9, the path is
     * /bazaars/9/message/create.
     */
    public void createMessage(String id,String userid,String content,String token){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + id + "/message/create");
        if (!StringUtil.isStrEmpty(userid))
            bizData.getBodyData().put("reply_user", userid);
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
     * This uses the same reply_user, content and access_token keys as createMessage, but the
     * message id goes into the path, so topic 9 and message 3 give /bazaars/9/message/3/reply.
     */
    public void reply(String topic_id,String msg_id,String user_id,String content,String token){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id + "/message/" + msg_id+"/reply");
        if (!StringUtil.isStrEmpty(user_id))
            bizData.getBodyData().put("reply_user", user_id);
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
     * This sends only content and access_token, with no message or user id, to
     * /bazaars/{topic_id}/reply/all.
     */
    public void replyAll(String topic_id,String content,String token){

        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id + "/reply/all");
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
     * The status code is stored before parsing so it remains even when parsJson throws. The
     * exception is printed and not rethrown.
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
        // 410 and 415 return null without logging. Any other code, such as 422, gets an error
        // model holding that code and the parsed body.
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
        // Only 200 and 201 count as success. 410, 415 and all others return false.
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
        // All four request methods share this one success model type. Headers are copied before
        // the body is parsed, and a JSONException leaves the method.
        BizBazaarMsgModel msgModel = new BizBazaarMsgModel();

        msgModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        msgModel.setServer(result.getHeaderInfo().get("Server"));
        msgModel.parsJson(result.getBodyInfo());

        return msgModel;
    }
}
