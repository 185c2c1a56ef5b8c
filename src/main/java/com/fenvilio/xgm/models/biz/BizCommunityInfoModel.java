/*
 * Parses the "data" object of a successful reply into a CommunityInfoModel through parseJson, or
 * fills the error fields otherwise. The raw reply is logged on every call, without checking
 * DEBUG_MODE.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.models.data.CommunityInfoModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizCommunityInfoModel extends BizModel {
    private CommunityInfoModel currentComm;

    public CommunityInfoModel getCurrentCmt() {
        return currentComm;
    }

    public void setCurrentComm(CommunityInfoModel currentComm) {
        this.currentComm = currentComm;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        LDebug.o(this, "CommunityInfoModel-JSON:" + json);
        JSONObject j = new JSONObject(json);
        if ("success".equals(j.getString("status"))) {
            currentComm = new CommunityInfoModel();
            // There is no null check on "data". A missing or null value makes getJSONObject throw
            // out of parsJson after currentComm has already been replaced by a fresh, unfilled
            // model.
            currentComm.parseJson(j.getJSONObject("data"));
        } else {
            setErrorCode(String.valueOf(j.getInt("code")));
            setMsg(j.getString("message"));
            setError(j.getString("message"));
        }
    }
}
