/*
 * Parses the major-list reply. When "status" is "success", each element of the "data" array is
 * stored as a string in cityList; otherwise the integer "code" and the "message" are copied into
 * the error fields.
 */
package com.fenvilio.xgm.views.cityschool;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizMajorListModel extends BizModel {

    /**
     * parsJson appends to this list without clearing it first.
     */
    private ArrayList<String> cityList = new ArrayList<String>();

    public ArrayList<String> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<String> cityList) {
        this.cityList = cityList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }

        JSONObject j2String = new JSONObject(json);
        if ("success".equals(j2String.getString("status"))) {
            if (!j2String.isNull("data")) {
                // "data" is read as a string and re-parsed as an array, so data ["A","B"] yields a
                // list of size 2. Non-string elements are stored in their string form.
                JSONArray data = new JSONArray(j2String.getString("data"));
                for (int i = 0; i < data.length(); i++) {
                    cityList.add(data.getString(i));
                }
            }
        } else {
            // A missing "code" or "message" in a failed reply throws a JSONException out of
            // parsJson.
            if (Constants.DEBUG_MODE) {
                LDebug.o(this, "status is not success");
            }
            // 错误信息
            setErrorCode(String.valueOf(j2String.getInt("code")));
            setMsg(j2String.getString("message"));
            setError(j2String.getString("message"));

        }

    }

}
