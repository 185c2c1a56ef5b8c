/*
 * Reads a JSON reply whose "status" decides the outcome: on exactly "success" nothing is kept, and
 * otherwise the numeric "code" and the "message" text go into the inherited error fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizRegistCodeModel extends BizModel {

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                }
            } else {
                if (Constants.DEBUG_MODE) {
                    LDebug.o(this, "status is not success");
                }
                // A missing or non-numeric "code" throws JSONException here, before msg and error
                // are set.
                this.setErrorCode(String.valueOf(jsonObject.getInt("code")));
                this.setMsg(jsonObject.getString("message"));
                this.setError(jsonObject.getString("message"));
            }
        }

    }
}
