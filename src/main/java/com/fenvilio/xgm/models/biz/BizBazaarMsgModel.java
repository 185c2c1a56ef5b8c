/*
 * Parses a server reply into one BazaarMsgModel built from the "data" object when "status" equals
 * "success". Any other status fills the inherited error code, message and error fields instead.
 * Every exception raised while reading, such as a missing "status" key or malformed text, is
 * caught and logged, so parsJson returns normally with msgModel left unchanged.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizBazaarMsgModel extends BizModel {

    /**
     * Null until a successful reply with non-null "data" has been parsed.
     */
    private BazaarMsgModel msgModel;

    public BazaarMsgModel getMsgModel() {
        return msgModel;
    }

    public void setMsgModel(BazaarMsgModel msgModel) {
        this.msgModel = msgModel;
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
                    JSONObject data = j.getJSONObject("data");
                    msgModel = new BazaarMsgModel(data);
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
