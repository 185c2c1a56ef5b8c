/*
 * Parses a single vote candidate reply: on "success" the "data" object fills a new
 * VoteCandidateModel returned by getVote; otherwise "code" and "message" fill the inherited error
 * code, msg and error.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.VoteCandidateModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizVoteCandidateModel extends BizModel {
    /**
     * Null until a successful reply with non-null data is parsed; an error reply keeps any earlier
     * candidate.
     */
    private VoteCandidateModel vote ;

    public VoteCandidateModel getVote() {
        return vote;
    }

    public void setVote(VoteCandidateModel vote) {
        this.vote = vote;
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
                    vote = new VoteCandidateModel();
                    vote.parsJson(jsonObject1);

                }
            } else {
                if (Constants.DEBUG_MODE) {
                    LDebug.o(this, "status is not success");
                }
                // A missing or non-numeric "code" throws here, leaving msg and error unset for
                // this call.
                this.setErrorCode(String.valueOf(jsonObject.getInt("code")));
                this.setMsg(jsonObject.getString("message"));
                this.setError(jsonObject.getString("message"));
            }
        }

    }
}
