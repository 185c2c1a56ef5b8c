/*
 * Turns a bare JSON array of reply objects into ReplyMsgModel instances held in replyList; there
 * is no status envelope, so no error fields are set.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.models.data.ReplyMsgModel;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BizReplyListModel extends BizModel{
    private ArrayList<ReplyMsgModel> replyList = new ArrayList<ReplyMsgModel>();

    public ArrayList<ReplyMsgModel> getCommArrayList() {
        return replyList;
    }

    public void setCommArrayList(ArrayList<ReplyMsgModel> commArrayList) {
        this.replyList = commArrayList;
    }



    @Override
    public void parsJson(String json) throws JSONException {
       // Input that is not an array throws JSONException; repeated calls append to the same list.
       JSONArray msgJsonArray = new JSONArray(json);
                for (int i = 0; i < msgJsonArray.length(); i++) {
                    ReplyMsgModel replymsg = new ReplyMsgModel();
                    replymsg.parsJson(msgJsonArray.getJSONObject(i));
                    replyList.add(replymsg);
                }
    }

}
