/*
 * Parses a successful reply's "data" into a list of CommunityMessageModel, one per array element
 * and in order. Other statuses copy "code" and "message" into the error fields. Nothing is caught,
 * so malformed text, a missing key or a non-object element throws JSONException to the caller.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.CommunityMessageModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizCommunityMsgListModel extends BizModel {
    /**
     * Never cleared, so each parse appends to entries from earlier parses.
     */
    private ArrayList<CommunityMessageModel> commArrayList = new ArrayList<>();

    public ArrayList<CommunityMessageModel> getCommArrayList() {
        return commArrayList;
    }

    public void setCommArrayList(ArrayList<CommunityMessageModel> commArrayList) {
        this.commArrayList = commArrayList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }
        JSONObject j = new JSONObject(json);
        if ("success".equals(j.getString("status"))) {
            if (!j.isNull("data")) {
                // "data" is read as text and parsed again with the JSONArray constructor. This
                // accepts a JSON string that itself encodes the array, such as "[{...}]".
                JSONArray msgJsonArray = new JSONArray(j.getString("data"));
                for (int i = 0; i < msgJsonArray.length(); i++) {
                    CommunityMessageModel each = new CommunityMessageModel();
                    each.parsJson(msgJsonArray.getJSONObject(i));
                    commArrayList.add(each);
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
    }
}
