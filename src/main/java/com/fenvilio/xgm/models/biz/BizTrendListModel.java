/*
 * Parses a trend list reply. On "success", the "data" value is read as text, parsed again as a
 * JSON array, and each element becomes a TrendsModel appended to commArrayList. Otherwise "code"
 * and "message" fill the inherited error code, msg and error.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.TrendsModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizTrendListModel extends BizModel {
    /**
     * Only appended to by parsing, so the same instance collects entries from every call until
     * setCommArrayList swaps in another list.
     */
    private ArrayList<TrendsModel> commArrayList = new ArrayList<TrendsModel>();

    public ArrayList<TrendsModel> getCommArrayList() {
        return commArrayList;
    }

    public void setCommArrayList(ArrayList<TrendsModel> commArrayList) {
        this.commArrayList = commArrayList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                    JSONArray contJsonArray = new JSONArray(jsonObject.getString("data"));
                    for (int i = 0; i < contJsonArray.length(); i++) {
                        TrendsModel trend = new TrendsModel();
                        // An element that is not an object throws JSONException mid-loop, leaving
                        // the earlier trends in the list.
                        trend.parsJson(contJsonArray.getJSONObject(i));
                        commArrayList.add(trend);
                    }

                }
            } else {
                if (Constants.DEBUG_MODE) {
                    LDebug.o(this, "status is not success");
                }
                this.setErrorCode(String.valueOf(jsonObject.getInt("code")));
                this.setMsg(jsonObject.getString("message"));
                this.setError(jsonObject.getString("message"));
            }
        }

    }
}
