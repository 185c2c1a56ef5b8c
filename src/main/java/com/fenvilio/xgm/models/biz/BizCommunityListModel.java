/*
 * Builds a list of CommunityInfoModel from a successful reply whose "data" array holds wrapper
 * objects. Each wrapper carries the community under a "community" key. Other statuses fill the
 * error fields from "code" and "message". Exceptions are not caught, so a malformed element throws
 * JSONException to the caller.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.CommunityInfoModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizCommunityListModel extends BizModel {
    private ArrayList<CommunityInfoModel> commList = new ArrayList<>();

    public ArrayList<CommunityInfoModel> getCommList() {
        return commList;
    }

    public void setCommList(ArrayList<CommunityInfoModel> commList) {
        this.commList = commList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }
        JSONObject j = new JSONObject(json);
        if ("success".equals(j.getString("status"))) {
            if (!j.isNull("data")) {
                JSONArray msgJsonArray = j.getJSONArray("data");
                // Clearing first makes each parse replace the list rather than append to it. A
                // null "data" skips this step and keeps the old entries.
                commList.clear();
                for (int i = 0; i < msgJsonArray.length(); i++) {
                    CommunityInfoModel each = new CommunityInfoModel();
                    // For example, the element {"community":{...}} hands the inner object to
                    // parseJson. An element without "community" throws, leaving only the entries
                    // added before it.
                    each.parseJson(msgJsonArray.getJSONObject(i).getJSONObject("community"));
                    commList.add(each);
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
