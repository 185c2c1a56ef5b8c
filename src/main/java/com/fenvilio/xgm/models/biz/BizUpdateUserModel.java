package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies an updated user profile to the shared current user and also stores that user through
 * DBManager.
 */
public class BizUpdateUserModel extends BizModel {
    private String resultCode;
    private String photoUrl;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());

        // Every exception is caught here, logged and passed on to the caller as a JSONException.
        // The log line is written even outside debug mode.
        try {
            JSONObject jsonObject = new JSONObject(json);
            {
                if ("success".equals(jsonObject.getString("status"))) {
                    if (!jsonObject.isNull("data")) {
                        // The shared user is updated first, so addUser receives the new fields. If
                        // parsing "data" throws, the catch skips addUser.
                        CurrentUserInfo.getUserInfo().parsJson(new JSONObject(
                                jsonObject.getString("data")));
                        DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
                    }
                } else {
                    if (Constants.DEBUG_MODE) {
                        LDebug.o(this, "status is not success");
                    }
                    // Set in this order. If "message" is missing, the error code is already set
                    // but msg and error are not, and a JSONException reaches the caller.
                    this.setErrorCode(String.valueOf(jsonObject.getInt("code")));
                    this.setMsg(jsonObject.getString("message"));
                    this.setError(jsonObject.getString("message"));
                }
            }
        }catch (Exception e)
        {
            LDebug.o(this,"String is not json"+json+"error="+e.getMessage());
            throw new JSONException("error=" + e.getMessage());
        }

    }
}
