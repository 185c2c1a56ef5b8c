/*
 * Parses an activity-list server response into three activity lists plus a total and a since_time
 * value. parsJson reads a JSON envelope and branches on "status". On "success" it fills
 * actArrayList from data.items, and it splits data.top into adminTopAct or topAct by each entry's
 * admin-top flag. Any other status copies "code" and "message" into the inherited error fields.
 * All exceptions are logged and swallowed, so a failed parse can leave lists partly updated.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizActListModel extends BizModel {

	/**
	 * Cleared and refilled on each successful parse, so it reflects only the latest response.
	 */
	private ArrayList<ActivityModel> actArrayList = new ArrayList<ActivityModel>();
	private String favNum;
	/**
	 * Only overwritten when the response carries since_time, so a response without it keeps the
	 * earlier value.
	 */
	private String since_time;
	
	private ArrayList<ActivityModel> topAct = new ArrayList<ActivityModel>();
	private ArrayList<ActivityModel> adminTopAct = new ArrayList<ActivityModel>();
	
	public ArrayList<ActivityModel> getActArrayList() {
		return actArrayList;
	}

	public void setActArrayList(ArrayList<ActivityModel> actArrayList) {
		this.actArrayList = actArrayList;
	}

	public String getFavNum() {
		return favNum;
	}

	public void setFavNum(String favNum) {
		this.favNum = favNum;
	}

	public String getSince_time() {
		return since_time;
	}

	public void setSince_time(String since_time) {
		this.since_time = since_time;
	}

	

	public ArrayList<ActivityModel> getTopAct() {
		return topAct;
	}
	

	public void setTopAct(ArrayList<ActivityModel> topAct) {
		this.topAct = topAct;
	}

	public ArrayList<ActivityModel> getAdminTopAct() {
		return adminTopAct;
	}

	public void setAdminTopAct(ArrayList<ActivityModel> adminTopAct) {
		this.adminTopAct = adminTopAct;
	}

	@Override
	public void parsJson(String json) throws JSONException {
		if(Constants.DEBUG_MODE)
			LDebug.o(this, json.toString());
		try {
			JSONObject j = new JSONObject(json);
			// A missing "status" key makes getString throw; the catch below logs it and nothing is
			// set.
			if("success".equals(j.getString("status"))){
				
				if(!j.isNull("data")){
					JSONObject data = j.getJSONObject("data");
					
					if(!data.isNull("total")){
						setFavNum(data.getString("total"));
						LDebug.o(this, "TotalNum=" + favNum);
					}
						// When data is present, both "items" and "top" must exist. A missing items
						// throws before the clear, so the old list stays; a missing top throws
						// after actArrayList is refilled, so the two top lists keep their old
						// contents.
						JSONArray msgJsonArray = data.getJSONArray("items");
						actArrayList.clear();
						for(int i = 0; i < msgJsonArray.length(); i++)
					    {
					        ActivityModel each = new ActivityModel();
					        each.parsJson(msgJsonArray.getJSONObject(i));
					        actArrayList.add(each);
					    }
						
						JSONArray msgJsonArray2 = data.getJSONArray("top");
						topAct.clear();
						adminTopAct.clear();
						for(int i = 0; i < msgJsonArray2.length(); i++)
					    {
					        ActivityModel each = new ActivityModel();
					        each.parsJson(msgJsonArray2.getJSONObject(i));
					        // A top entry flagged admin-top is added unchanged to adminTopAct; any
					        // other entry gets inSquare set to "y" and goes to topAct.
					        if (each.isAdmin_top()) {
								adminTopAct.add(each);
							} else {
								each.setInSquare("y");
								topAct.add(each);
							}
					    }
					
						
					if(!data.isNull("since_time")){
						setSince_time(data.getString("since_time"));
						LDebug.o(this, "since_time= " + since_time);
					}	
				}
				
			}else{
				if (Constants.DEBUG_MODE) {
					LDebug.o(this, "status is not success");
				}
				// The numeric code is stored as a string, e.g. 1001 becomes "1001".
				setErrorCode(String.valueOf(j.getInt("code")));
				setMsg(j.getString("message"));
				setError(j.getString("message"));
			}			
		} catch (Exception e) {
			// Non-JSON input and missing keys end here and are only logged; nothing is rethrown to
			// the caller despite the throws clause.
			LDebug.o(this, "String is not json" + json + "error=" +e.getMessage());
		}
		
	}
}
