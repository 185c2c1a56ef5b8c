/*
 * Turns a reply whose "data" is a JSON array into a list of BazaarTypeModel, one per element and
 * in array order, each filled by its own parsJson. A non-"success" status copies the integer
 * "code", as text, and "message" into the inherited error fields. Exceptions are caught and
 * logged, so malformed input leaves the list holding whatever elements were added before the
 * failure.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarTypeModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizBazaarTypeListModel extends BizModel {

    /**
     * Never cleared, so repeated parsJson calls on one instance keep appending.
     */
    private ArrayList<BazaarTypeModel> bazaarTypeList = new ArrayList<>();

    public ArrayList<BazaarTypeModel> getBazaarTypeList() {
        return bazaarTypeList;
    }

    public void setBazaarTypeList(ArrayList<BazaarTypeModel> bazaarTypeList) {
        this.bazaarTypeList = bazaarTypeList;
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
                    // Here "data" must be an array. An object makes getJSONArray throw, and the
                    // catch below swallows that.
                    JSONArray msgJsonArray = j.getJSONArray("data");
                    for (int i = 0; i < msgJsonArray.length(); i++) {
                        BazaarTypeModel bazaarTypeModel = new BazaarTypeModel();
                        bazaarTypeModel.parsJson(msgJsonArray.getJSONObject(i));
                        bazaarTypeList.add(bazaarTypeModel);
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
