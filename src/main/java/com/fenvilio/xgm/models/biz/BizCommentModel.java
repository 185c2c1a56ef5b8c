/*
 * Parses the "data" object of a successful reply into a CommentModel and keeps it as currentCmt.
 * It also passes that model to addComment on the shared DBManager instance, so each successful
 * parse with data makes one such call. Other statuses fill the error fields. Nothing is caught, so
 * JSON errors propagate.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.data.CommentModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizCommentModel extends BizModel {
    private CommentModel currentCmt;

    public CommentModel getCurrentCmt() {
        return currentCmt;
    }

    public void setCurrentCmt(CommentModel currentCmt) {
        this.currentCmt = currentCmt;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE) {
            LDebug.o(this, json.toString());
        }
        JSONObject j = new JSONObject(json);
        if ("success".equals(j.getString("status"))) {
            if (!j.isNull("data")) {
                JSONObject data = j.getJSONObject("data");
                currentCmt = new CommentModel();
                currentCmt.parsJson(data);
                // Runs after parsJson, so addComment receives the already filled model.
                DBManager.getInstance().addComment(currentCmt);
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
