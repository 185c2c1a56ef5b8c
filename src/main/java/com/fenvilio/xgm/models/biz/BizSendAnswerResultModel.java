/*
 * Parses a reply whose "data" is an array of values and keeps each one as a string in resultList;
 * a status other than "success" instead copies "code" and "message" into the inherited error
 * fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizSendAnswerResultModel extends BizModel {
    private  ArrayList<String> resultList = new ArrayList<>();

    public ArrayList<String> getResultList() {
        return resultList;
    }

    public void setResultList(ArrayList<String> resultList) {
        this.resultList = resultList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                    // "data" is fetched as text and parsed again as an array; a null data leaves
                    // the list as it was.
                    JSONArray dateArray= new JSONArray(jsonObject.getString("data"));
                    for (int i = 0; i < dateArray.length(); i++) {
                        // Entries are appended in array order, so when the list started empty,
                        // resultList index i matches data index i.
                        String result = dateArray.getString(i);
                        resultList.add(result);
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
