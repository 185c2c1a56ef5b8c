/*
 * Parses the city-list reply, a JSON object whose "status" field picks the branch. On "success"
 * the "data" array is read into CityModel entries; otherwise the "code" and "message" fields are
 * copied into the error fields.
 */
package com.fenvilio.xgm.views.cityschool;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizCityListModel extends BizModel {

    /**
     * parsJson appends to this list without clearing it, so parsing a second reply adds to the
     * cities from the first.
     */
    private ArrayList<CityModel> cityList = new ArrayList<CityModel>();

    public ArrayList<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<CityModel> cityList) {
        this.cityList = cityList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }

        // A missing "status" key makes getString throw a JSONException out to the caller.
        JSONObject j2String = new JSONObject(json);
        if ("success".equals(j2String.getString("status"))) {
            if (!j2String.isNull("data")) {
                // "data" is read as a string and re-parsed, so it has to hold a JSON array. A null
                // or absent "data" leaves the list empty.
                JSONArray data = new JSONArray(j2String.getString("data"));
                for (int i = 0; i < data.length(); i++) {
                    CityModel model = new CityModel();
                    model.parsJson(data.getJSONObject(i));
                    cityList.add(model);
                }
            }
        } else {
            // The error path needs an integer "code" and a "message". For example,
            // {"status":"fail","code":401,"message":"x"} gives error code "401", with "x" as both
            // msg and error.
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
