/*
 * Parses a successful reply whose "data" object holds an "items" array of GoodsAwardsModel and an
 * optional "total". Each element is filled by its own parsJson and appended in order. Other
 * statuses copy "code" and "message" into the error fields. Nothing is caught, so missing keys or
 * malformed elements throw JSONException to the caller.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizGoodsAwardsListModel extends BizModel {

    /**
     * Never cleared, so repeated parses on one instance append.
     */
    private ArrayList<GoodsAwardsModel> goodsAwardList = new ArrayList<>();
    private String total;

    public ArrayList<GoodsAwardsModel> getGoodsAwardList() {
        return goodsAwardList;
    }

    public void setGoodsAwardList(ArrayList<GoodsAwardsModel> goodsAwardList) {
        this.goodsAwardList = goodsAwardList;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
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
                // "items" is required whenever "data" is non-null. If it is missing, getJSONArray
                // throws before any element or the total is read.
                JSONArray msgJsonArray = data.getJSONArray("items");
                for (int i = 0; i < msgJsonArray.length(); i++) {
                    GoodsAwardsModel each = new GoodsAwardsModel();
                    each.parsJson(msgJsonArray.getJSONObject(i));
                    goodsAwardList.add(each);
                }
                // "total" is optional. When it is absent or null, total keeps its previous value,
                // null on a fresh instance.
                if (!data.isNull("total")) {
                    setTotal(data.getString("total"));
                }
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
