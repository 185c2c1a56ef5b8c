/*
 * Sends comment requests for activities and communities: reading a message timeline, posting a
 * comment with images, posting to a community and replying to a comment. Every request method
 * fills a new CommunicatorModel, sets the inherited styles, passes the model with setBizData and
 * calls start(). Whatever the request was, a response with status 200 or 201 is parsed into a
 * BizReplyListModel. Any other status except 410 and 415 becomes a BizHSCErrorModel.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizReplyListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;
import com.bravovex.biz.http.FormFile;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 评论
 */
public class BizComment extends AbsCommunicator {
    private static final String TAG = "BizComment";

    public BizComment(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    /**
     * Reads the timeline for activity aid using launch style 1. The address holds no id; aid and
     * token both travel as body fields.
     */
    public void getComments(String token, String aid) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/activity/msgtimeline");
        //requst entity  item
        model.getBodyData().put("aid", aid);
        model.getBodyData().put("access_token", token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(model);
        start();
    }

    /**
     * Posts a comment on activity aid with launch style 2. The token goes in the query string, not
     * the body, so aid "5" and token "t" give "/activities/5/comments?access_token=t". A null
     * token would appear as the text "null" through string concatenation.
     */
    public void getComment(String token, String aid, String cnt, ArrayList<FormFile> images) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/activities/" + aid + "/comments?access_token=" + token);
        //requst entity  item
        model.getBodyData().put("content", cnt);
        // Appends every given image to the model's file list alongside the content field.
        model.getFiles().addAll(images);
        setConnStyle(0);
        setLaunchStyle(2);
        setBizData(model);
        start();
    }
    /**
     * Posts content to the community identified by id. Token, id and content are all sent as body
     * fields with launch style 2.
     */
    public void getOrgCmt(String token, String id, String cnt) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/community/pubmsg");
        //requst entity  item
        model.getBodyData().put("access_token", token);
        model.getBodyData().put("id", id);
        model.getBodyData().put("content", cnt);
        setConnStyle(0);
        setLaunchStyle(2);
        setBizData(model);
        start();
    }
    /**
     * Replies to comment cid on activity aid, with uid sent as reply_to. As in getComment, the
     * token is in the query string, for example "/activities/5/comments/9/reply?access_token=t",
     * and launch style 0 is used.
     */
    public void replyMsg(String uid, String cid, String aid, String cnt, String token) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/activities/" + aid + "/comments/" + cid + "/reply?access_token=" + token);
        //requst entity  item
        model.getBodyData().put("content", cnt);
        model.getBodyData().put("reply_to", uid);
        setConnStyle(0);
        setLaunchStyle(0);
        setBizData(model);
        start();
    }
    /**
     * Treats only 200 and 201 as success.
     */
    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        if (statusCode == 200 || statusCode == 201) {
            return true;
        }
        return false;
    }

    /**
     * Skips 410 and 415 by returning null. Any other status is turned into an error model through
     * dealFaild.
     */
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        BizHSCErrorModel bizErrorModel = null;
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
     * Keeps the status code even when the error body fails to parse, because the JSONException is
     * printed and swallowed.
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every successful response handled by this class, including the posts, is parsed as a
     * BizReplyListModel.
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        BizReplyListModel commListModel = new BizReplyListModel();
        commListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        commListModel.setServer(result.getHeaderInfo().get("Server"));
        commListModel.parsJson(result.getBodyInfo());
        return commListModel;
    }
}
