/*
 * Parses a vote candidate list: on "success" the "data" array is walked and each object becomes a
 * VoteCandidateModel appended to voteCandidateList; any other status copies "code" and "message"
 * into the inherited error fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.VoteCandidateModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizVoteCandidateListModel extends BizModel {
    /**
     * Starts empty and is never cleared, so parsing two replies into one instance yields both sets
     * of candidates.
     */
    private ArrayList<VoteCandidateModel> voteCandidateList = new ArrayList<>();

    public ArrayList<VoteCandidateModel> getVoteCandidateList() {
        return voteCandidateList;
    }

    public void setVoteCandidateList(ArrayList<VoteCandidateModel> voteCandidateList) {
        this.voteCandidateList = voteCandidateList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                    // "data" is taken directly with getJSONArray, so it must already be an array;
                    // a string holding array text throws JSONException.
                    JSONArray jsonArray= jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VoteCandidateModel  voteModel = new VoteCandidateModel();
                        voteModel.parsJson(jsonArray.getJSONObject(i));
                        voteCandidateList.add(voteModel);
                    }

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
