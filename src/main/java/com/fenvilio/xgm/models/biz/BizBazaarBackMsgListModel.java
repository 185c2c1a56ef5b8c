/*
 * Parses a response carrying bazaar reply messages into msgList. On "success" each object in
 * data.items becomes a BazaarMsgModel built by its JSON constructor. Any other status fills the
 * inherited error fields. Exceptions are logged, not rethrown.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizBazaarBackMsgListModel extends BizModel {
	private ArrayList<BazaarMsgModel> msgList = new ArrayList<BazaarMsgModel>();

	public ArrayList<BazaarMsgModel> getMsgList() {
		return msgList;
	}

	public void setMsgList(ArrayList<BazaarMsgModel> msgList) {
		this.msgList = msgList;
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
					// When data is present, "items" is required; if it is missing, the exception
					// is caught and the list is left unchanged.
					JSONArray msgListArray = data.getJSONArray("items");

					for (int i = 0; i < msgListArray.length(); i++) {
						BazaarMsgModel msgModel = new BazaarMsgModel(
								msgListArray.getJSONObject(i));
						// Appends without clearing, so a reused instance keeps entries from
						// earlier parses.
						msgList.add(msgModel);
						// Prints the running size to standard output once per entry, whatever
						// DEBUG_MODE is.
						System.out.println("msgList size:  "+msgList.size());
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
