/*
 * Parses the "data" object of a successful reply into a ComRegisterInfoModel through its parsJson,
 * or copies "code" and "message" into the error fields otherwise. Nothing is caught, so malformed
 * input or missing keys throw JSONException to the caller.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.ComRegisterInfoModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizComRegisterInfoModel extends BizModel {
    /**
     * Null until a successful reply with non-null data arrives. A later success with null data
     * leaves the earlier model in place.
     */
    private ComRegisterInfoModel registerInfoModel;

    public ComRegisterInfoModel getRegisterInfoModel() {
        return registerInfoModel;
    }

    public void setRegisterInfoModel(ComRegisterInfoModel registerInfoModel) {
        this.registerInfoModel = registerInfoModel;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }
        JSONObject j = new JSONObject(json);
        if ("success".equals(j.getString("status"))) {
            if (!j.isNull("data")) {
                registerInfoModel = new ComRegisterInfoModel();
                registerInfoModel.parsJson(j.getJSONObject("data"));
            }
        } else {
            if (Constants.DEBUG_MODE) {
                LDebug.o(this, "status is not success");
            }
            setErrorCode(String.valueOf(j.getInt("code")));
            setMsg(j.getString("message"));
            setError(j.getString("message"));
        }
    }
}
