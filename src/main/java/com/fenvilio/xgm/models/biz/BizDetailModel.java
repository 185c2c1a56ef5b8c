/*
 * Parses the "data" object of a successful reply into an ActivityModel held as currentAct. Other
 * statuses fill the error fields from "code" and "message". JSON errors propagate to the caller.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizDetailModel extends BizModel {
    /**
     * Only reassigned inside the non-null "data" branch. A success with null data keeps the
     * previous activity.
     */
    private ActivityModel currentAct;
    private String isFav;

    public ActivityModel getCurrentAct() {
        return currentAct;
    }

    public void setCurrentAct(ActivityModel currentAct) {
        this.currentAct = currentAct;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }
        JSONObject j = new JSONObject(json);
        if ("success".equals(j.getString("status"))) {
            if (!j.isNull("data")) {
                currentAct = new ActivityModel();
                currentAct.parsJson(j.getJSONObject("data"));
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
