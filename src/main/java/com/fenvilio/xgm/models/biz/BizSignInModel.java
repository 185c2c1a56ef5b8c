/*
 * Parses a sign-in reply: on "success" the "data" object is handed to a fresh SigninDetailModel,
 * which getSign then returns; otherwise "code" and "message" fill the inherited error fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.SigninDetailModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizSignInModel extends BizModel{
    /**
     * Stays null until a successful reply with non-null data is parsed, so callers must check for
     * null after an error reply or an empty data.
     */
    private SigninDetailModel sign ;

    public SigninDetailModel getSign() {
        return sign;
    }

    public void setSign(SigninDetailModel sign) {
        this.sign = sign;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    // A new object is made on each call, so an earlier result is replaced rather
                    // than merged.
                    sign = new SigninDetailModel();
                    sign.parsJson(jsonObject1);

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
