/*
 * Parses a bare JSON array, with no status wrapper, into CopyOfCommentModel entries, one per
 * element and in order. No error fields are set. Text that is not an array, or an element that is
 * not an object, throws JSONException to the caller.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.models.data.CopyOfCommentModel;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BizCommentListModel extends BizModel {
    private ArrayList<CopyOfCommentModel> commArrayList = new ArrayList<CopyOfCommentModel>();

    /**
     * Returns the field itself, so changes made through the returned List reach this model.
     */
    public List<CopyOfCommentModel> getCommArrayList() {
        return commArrayList;
    }

    public void setCommArrayList(ArrayList<CopyOfCommentModel> commArrayList) {
        this.commArrayList = commArrayList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        JSONArray msgJsonArray = new JSONArray(json);
        for (int i = 0; i < msgJsonArray.length(); i++) {
            CopyOfCommentModel each = new CopyOfCommentModel();
            each.parsJson(msgJsonArray.getJSONObject(i));
            commArrayList.add(each);
        }
    }
}
