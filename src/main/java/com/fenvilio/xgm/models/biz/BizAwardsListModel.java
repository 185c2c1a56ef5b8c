/*
 * Parses an awards-list response into GoodsAwardsModel entries and a total count. There is no
 * try/catch here, so bad JSON or missing envelope keys reach the caller as a JSONException.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizAwardsListModel extends BizModel{
	private String total;
	private List<GoodsAwardsModel> awardsList;
	
	public BizAwardsListModel() {
		super();
		// Created once; parsJson appends without clearing, so parsing two responses with one
		// instance keeps the entries of both.
		awardsList = new ArrayList<GoodsAwardsModel>();
	}
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<GoodsAwardsModel> getAwardsList() {
		return awardsList;
	}
	public void setAwardsList(List<GoodsAwardsModel> awardsList) {
		this.awardsList = awardsList;
	}
	@Override
	public void parsJson(String json) throws JSONException {
		if (Constants.DEBUG_MODE)
			LDebug.o(this, json.toString());
			JSONObject jj = new JSONObject(json);
			if ("success".equals(jj.getString("status"))) {
				if (!jj.isNull("data")) {
					JSONObject j = jj.getJSONObject("data");
					// Here "items" is optional: if it is absent or null, the list is left as it
					// was.
					if (!j.isNull("items")) {
						JSONArray jsonArray = j.getJSONArray("items");
						for(int i =0 ; i< jsonArray.length(); i++){
							GoodsAwardsModel each = new GoodsAwardsModel();
							each.parsJson(jsonArray.getJSONObject(i));
							awardsList.add(each);
						}	
					}
					if (!j.isNull("total")) {
						setTotal(j.getString("total"));
					}
				}
			}else{
				if (Constants.DEBUG_MODE) {
					LDebug.o(this, "status is not success");
				}
				// If "code" or "message" is missing, getInt or getString throws straight out of
				// parsJson.
				setErrorCode(String.valueOf(jj.getInt("code")));
				setMsg(jj.getString("message"));
				setError(jj.getString("message"));
			}			
	}
}
