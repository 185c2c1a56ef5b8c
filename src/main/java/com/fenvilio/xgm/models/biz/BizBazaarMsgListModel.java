/*
 * Parses a bazaar message response into two lists and a total. On "success" it reads data.total if
 * present, then appends each data.items entry to bazaarMsgList and each data.reply_all entry to
 * bazaarReplyList, each built by the BazaarMsgModel JSON constructor. Other statuses copy code and
 * message into the inherited error fields. Exceptions are logged and swallowed. Neither list is
 * cleared, so reusing one instance keeps adding to both.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizBazaarMsgListModel extends BizModel {

    private ArrayList<BazaarMsgModel> bazaarReplyList = new ArrayList<BazaarMsgModel>();
    private ArrayList<BazaarMsgModel> bazaarMsgList = new ArrayList<BazaarMsgModel>();
    /**
     * Kept as the server's string; it is set only when data.total is present.
     */
    private String total;

    public ArrayList<BazaarMsgModel> getBazaarReplyList() {
        return bazaarReplyList;
    }

    public void setBazaarReplyList(ArrayList<BazaarMsgModel> bazaarReplyList) {
        this.bazaarReplyList = bazaarReplyList;
    }

    public ArrayList<BazaarMsgModel> getBazaarMsgList() {
        return bazaarMsgList;
    }

    public void setBazaarMsgList(ArrayList<BazaarMsgModel> bazaarMsgList) {
        this.bazaarMsgList = bazaarMsgList;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }


    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        try {
            JSONObject j = new JSONObject(json);
            if ("success".equals(j.getString("status"))) {

                if (!j.isNull("data")) {
                    JSONObject data = j.getJSONObject("data");

                    // Read first, so total is set even if a later array is missing or malformed.
                    if (!data.isNull("total")) {
                        setTotal(data.getString("total"));
                    }

                    // A missing "items" throws here, after total is set but before either list
                    // changes.
                    JSONArray msgJsonArray = data.getJSONArray("items");
                    for (int i = 0; i < msgJsonArray.length(); i++) {
                        BazaarMsgModel replyMsgModel = new BazaarMsgModel(msgJsonArray.getJSONObject(i));
                        bazaarMsgList.add(replyMsgModel);
                    }

                    // "reply_all" is also required. If it is missing, bazaarMsgList already holds
                    // this response's items while bazaarReplyList gets nothing.
                    JSONArray array = data.getJSONArray("reply_all");
                    for (int i = 0; i < array.length(); i++) {
                        BazaarMsgModel replyMsgModel = new BazaarMsgModel(array.getJSONObject(i));
                        bazaarReplyList.add(replyMsgModel);
                    }

                }
            } else {
                if (Constants.DEBUG_MODE) {
                    LDebug.o(this, "status is not success");
                }
                // Error responses must carry both "code" and "message"; if either is missing, the
                // exception is caught below and the error fields set so far stay set.
                setErrorCode(String.valueOf(j.getInt("code")));
                setMsg(j.getString("message"));
                setError(j.getString("message"));
            }
        } catch (Exception e) {
            LDebug.o(this, "String is not json" + json + "error="
                    + e.getMessage());
        }
    }
}
