/*
 * Reads a reply with a different envelope: a missing or null "error_code" means success. On
 * success, a "res" value equal to "1" sets isFeedback to "true", any other non-null value sets it
 * to "false", and the whole reply object is passed to FeedbackModel.parsJson. Otherwise
 * "error_code", "error" and "request" are copied into the inherited fields. A missing key throws
 * JSONException.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.models.data.FeedbackModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizFeedbackModel extends BizModel {
    private FeedbackModel feModel;
    private String isFeedback;

    public FeedbackModel getFeModel() {
        return feModel;
    }

    public void setFeModel(FeedbackModel feModel) {
        this.feModel = feModel;
    }

    public String getIsFeedback() {
        return isFeedback;
    }

    public void setIsFeedback(String isFeedback) {
        this.isFeedback = isFeedback;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        LDebug.o(this, "Register-JSON:" + json);
        JSONObject j = new JSONObject(json);
        if (j.isNull("error_code")) {
            // When "res" is null or absent, isFeedback keeps its previous value, but feModel is
            // still rebuilt.
            if (!j.isNull("res")) {
                if ("1".equals(j.getString("res"))) {
                    setIsFeedback("true");
                } else {
                    setIsFeedback("false");
                }
            }
            feModel = new FeedbackModel();
            feModel.parsJson(j);
        } else {
            LDebug.o(this, "获取详情出错");
            setErrorCode(j.getString("error_code"));
            setError(j.getString("error"));
            setRequest(j.getString("request"));
        }
    }
}
