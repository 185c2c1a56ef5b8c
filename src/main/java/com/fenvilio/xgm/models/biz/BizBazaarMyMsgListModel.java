/*
 * Parses a reply whose "data" object can hold a question, a standalone message and a "reply_mes"
 * array of replies, filling one field for each. A "QUESTION" entry becomes questionModel. When
 * both "QUESTION" and "items" are null, the whole data object becomes msgModel. Each element of
 * "reply_mes" is appended to bazaarReplyList. A non-"success" status fills the inherited error
 * fields. Every exception is caught and logged, so the caller only sees whichever fields were set
 * before the failure.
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

public class BizBazaarMyMsgListModel extends BizModel {

    private BazaarMsgModel msgModel;
    private BazaarMsgModel questionModel;

    /**
     * Never cleared, so parsing a second reply into the same instance appends its replies after
     * the earlier ones.
     */
    private ArrayList<BazaarMsgModel> bazaarReplyList = new ArrayList<>();

    public BazaarMsgModel getQuestion() {
        return questionModel;
    }

    public void setQuestion(BazaarMsgModel question) {
        this.questionModel = question;
    }

    public BazaarMsgModel getMsgModel() {
        return msgModel;
    }

    public void setMsgModel(BazaarMsgModel msgModel) {
        this.msgModel = msgModel;
    }

    public ArrayList<BazaarMsgModel> getBazaarReplyList() {
        return bazaarReplyList;
    }

    public void setBazaarReplyList(ArrayList<BazaarMsgModel> bazaarReplyList) {
        this.bazaarReplyList = bazaarReplyList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }
        try {
            JSONObject j = new JSONObject(json);
            if ("success".equals(j.getString("status"))) {
                if (!j.isNull("data")) {
                    JSONObject data = j.getJSONObject("data");
                    if (!data.isNull("QUESTION")) {
                        questionModel = new BazaarMsgModel();
                        // The question is built with the no-argument constructor and then filled
                        // by parsJson, while replies below use the JSONObject constructor
                        // directly.
                        questionModel.parsJson(data.getJSONObject("QUESTION"));
                    }

                    // Without a question or items, the data itself is the message
                    if (data.isNull("QUESTION") && data.isNull("items")) {
                        msgModel = new BazaarMsgModel();
                        msgModel.parsJson(data);
                    }
                    // This runs whichever of the branches above applied. If "reply_mes" is missing
                    // or is not an array, getJSONArray throws, the catch stops parsing, and any
                    // question or message already set is kept.
                    JSONArray array = data.getJSONArray("reply_mes");
                    for (int i = 0; i < array.length(); i++) {
                        BazaarMsgModel replyMsgModel = new BazaarMsgModel(array.getJSONObject(i));
                        bazaarReplyList.add(replyMsgModel);
                    }
                }
            } else {
                if (Constants.DEBUG_MODE) {
                    LDebug.o(this, "status is not success");
                }
                setErrorCode(String.valueOf(j.getInt("code")));
                setMsg(j.getString("message"));
                setError(j.getString("message"));
            }
        } catch (Exception e) {
            LDebug.o(this, "String is not json" + json + "error=" + e.getMessage());
        }
    }
}
