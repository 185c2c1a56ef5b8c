/*
 * Parses a registration reply. On a "success" status, the "data" value is read as text and stored
 * as the token of the shared current-user object. Any other status copies "code" and "message"
 * into the inherited error fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizRegistModel extends BizModel {


    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                    // Writes into the object returned by CurrentUserInfo.getUserInfo(), so other
                    // code reading that user object sees the new token.
                    CurrentUserInfo.getUserInfo().setToken(jsonObject.getString("data"));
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
