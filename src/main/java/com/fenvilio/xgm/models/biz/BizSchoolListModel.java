/*
 * Parses a school list reply. On "success", the "data" value is read as text, parsed again as a
 * JSON array, and each element becomes a SchoolModel appended to the list the getter returns. Any
 * other status fills the inherited error code, msg and error from "code" and "message".
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.SchoolModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizSchoolListModel extends BizModel{
    /**
     * Starts empty and is only appended to, so parsing twice accumulates entries;
     * setSchoolArrayList replaces the list object itself.
     */
    private ArrayList<SchoolModel> schoolArrayList = new ArrayList<SchoolModel>();

    public ArrayList<SchoolModel> getSchoolArrayList() {
        return schoolArrayList;
    }

    public void setSchoolArrayList(ArrayList<SchoolModel> schoolArrayList) {
        this.schoolArrayList = schoolArrayList;
    }
    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                    // An element that is not an object throws JSONException partway through the
                    // loop, leaving the earlier schools already in the list.
                    JSONArray contJsonArray = new JSONArray(jsonObject.getString("data"));
                    for (int i = 0; i < contJsonArray.length(); i++) {
                       SchoolModel school = new SchoolModel();
                        school.parsJson(contJsonArray.getJSONObject(i));
                        schoolArrayList.add(school);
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
