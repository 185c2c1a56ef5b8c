/*
 * Builds up to three parts of a bazaar reply from one JSON object with no status wrapper: the new
 * reply from "new_mes", the replied message from "replied_mes" and the topic from "topic". Each
 * key is read only when present and non-null, so a missing part leaves its field as it was. Parse
 * errors are caught and logged here instead of reaching the caller.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizMsgBazaarModel extends BizModel {



    private BazaarMsgModel newReplyMsg;

    private BazaarMsgModel myComment;

    private BazaarModel topic;

    public BazaarMsgModel getNewReplyMsg() {
        return newReplyMsg;
    }

    public void setNewReplyMsg(BazaarMsgModel newReplyMsg) {
        this.newReplyMsg = newReplyMsg;
    }

    public BazaarMsgModel getMyComment() {
        return myComment;
    }

    public void setMyComment(BazaarMsgModel myComment) {
        this.myComment = myComment;
    }

    public BazaarModel getTopic() {
        return topic;
    }

    public void setTopic(BazaarModel topic) {
        this.topic = topic;
    }

    @Override
    public void parsJson(String jsonData) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, jsonData.toString());
        }

        try {
            JSONObject json = new JSONObject(jsonData);
            // add new reply message data
            if(!json.isNull("new_mes")) {
                // Each message model is built from its own "new_mes" or "replied_mes" value.
                newReplyMsg = new BazaarMsgModel(json.getJSONObject("new_mes"));
                this.setNewReplyMsg(newReplyMsg);
            }
            // add message of my comments
            if(!json.isNull("replied_mes")) {
                myComment = new BazaarMsgModel(json.getJSONObject("replied_mes"));
                this.setMyComment(myComment);
            }
            // add topic data
            if(!json.isNull("topic")) {
                // Unlike the two message models, the topic is created empty and then filled by its
                // own parsJson.
                topic = new BazaarModel();
                topic.parsJson(json.getJSONObject("topic"));
            }
        } catch (Exception ex) {
            // If parsing stops partway, fields set from earlier keys stay set, so a caller may see
            // newReplyMsg filled while topic is still null.
            LDebug.o(this, "String is not json" + jsonData + "error=" + ex.getMessage());
        }

    }
}
