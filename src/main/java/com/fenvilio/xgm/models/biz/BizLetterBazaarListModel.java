/*
 * Parses a successful reply whose "data" array holds objects. Each element is turned back into
 * text with toString and given to a new BizMsgBazaarModel's parsJson(String), then appended in
 * order. Other statuses fill the error fields from "code" and "message". Nothing is caught, so
 * errors propagate.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizLetterBazaarListModel extends BizModel {

    /**
     * Never cleared, so a second parse appends after earlier entries.
     */
    private ArrayList<BizMsgBazaarModel> bazaarMsgList = new ArrayList<>();

    public ArrayList<BizMsgBazaarModel> getLetterCommList() {
        return bazaarMsgList;
    }

    public void setLetterCommList(ArrayList<BizMsgBazaarModel> letterCommList) {
        this.bazaarMsgList = letterCommList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        LDebug.o(this, "bazaar message-JSON:" + json);
        JSONObject j = new JSONObject(json);
        if ("success".equals(j.getString("status"))) {
            //状态正常
            if (!j.isNull("data")) {
                JSONArray data = j.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    BizMsgBazaarModel each = new BizMsgBazaarModel();
                    each.parsJson(data.getJSONObject(i).toString());
                    bazaarMsgList.add(each);
                }
            }
        } else {
            LDebug.o(this, "获取发现私信失败");
            setErrorCode(String.valueOf(j.getInt("code")));
            setMsg(j.getString("message"));
            setError(j.getString("message"));
        }
    }
}
