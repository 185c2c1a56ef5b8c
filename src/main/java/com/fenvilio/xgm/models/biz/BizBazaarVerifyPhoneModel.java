/*
 * Reads the "data" value of a successful reply as text into code, or fills the error fields for
 * any other status. This parser has no try block, so malformed text or a missing "status", "code"
 * or "message" key throws JSONException to the caller.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizBazaarVerifyPhoneModel extends BizModel {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }
        JSONObject j = new JSONObject(json);
        if ("success".equals(j.getString("status"))) {
            if (!j.isNull("data")) {
                setCode(j.getString("data"));
            }
        } else {
            if (Constants.DEBUG_MODE) {
                LDebug.o(this, "status is not success");
            }
            // The integer code becomes text, for example 401 is stored as "401".
            setErrorCode(String.valueOf(j.getInt("code")));
            setMsg(j.getString("message"));
            setError(j.getString("message"));
        }
    }
}
