/*
 * Parses a page of bazaar listings and their total count. On "success", data.items is required and
 * each entry becomes a BazaarModel appended to bazaarList; data.total is optional. Other statuses
 * fill the inherited error fields. Exceptions are logged and swallowed.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
& Bazaar == 集市
 */
public class BizBazaarListModel extends BizModel {

	/**
	 * Never cleared by parsJson, so parsing into one instance twice adds up both pages.
	 */
	private ArrayList<BazaarModel> bazaarList = new ArrayList<BazaarModel>();
	private String total;

	public ArrayList<BazaarModel> getBazaarList() {
		return bazaarList;
	}

	public void setBazaarList(ArrayList<BazaarModel> bazaarList) {
		this.bazaarList = bazaarList;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	@Override
	public void parsJson(String json) throws JSONException {
		if (Constants.DEBUG_MODE)
			LDebug.o(this, json.toString());
		try {
			JSONObject j = new JSONObject(json);
			if ("success".equals(j.getString("status"))) {

				if (!j.isNull("data")) {
					JSONObject data = j.getJSONObject("data");

					// A missing "items" throws here, before total is read, so total also keeps its
					// earlier value.
					JSONArray msgJsonArray = data.getJSONArray("items");
					for (int i = 0; i < msgJsonArray.length(); i++) {
						BazaarModel each = new BazaarModel();
						each.parsJson(msgJsonArray.getJSONObject(i));
						bazaarList.add(each);
					}

					// Read after the items loop, so a failure on any item leaves total unset for
					// this response.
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
		} catch (Exception e) {
			LDebug.o(this, "String is not json" + json + "error="
					+ e.getMessage());
		}

	}

}
