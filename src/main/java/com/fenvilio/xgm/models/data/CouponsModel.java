/*
 * Pairs a user with one owned coupon prize, filled from a server JSON object. The nested
 * gift_coupons_user_id object is parsed into a CouponsInfoModel. The scalar keys are copied only
 * when they are present and non-null.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsModel implements Serializable{
	/**
	 * 兑换券
	 * 
	 */
	private static final long serialVersionUID = 1L;

	private String user_id;
	private String id;
	private String owner_prize_id;
	/**
	 * Unlike the goods object inside CouponsInfoModel, this stays null after parsing when
	 * gift_coupons_user_id is missing or null, so callers must check it.
	 */
	private CouponsInfoModel couponsInfo;
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOwner_prize_id() {
		return owner_prize_id;
	}
	public void setOwner_prize_id(String owner_prize_id) {
		this.owner_prize_id = owner_prize_id;
	}
	public CouponsInfoModel getCouponsInfo() {
		return couponsInfo;
	}
	public void setCouponsInfo(CouponsInfoModel couponsInfo) {
		this.couponsInfo = couponsInfo;
	}
	
	public void parsCursor(Cursor cursor){
		
	}
	
	public void parsJson(JSONObject j) throws JSONException {
		if(Constants.DEBUG_MODE){
			LDebug.o(this, j.toString());
		}
		// The nested object is parsed first, so if it throws, id, owner_prize_id and user_id are
		// not set.
		if(!j.isNull("gift_coupons_user_id")){
			couponsInfo = new CouponsInfoModel();
			couponsInfo.parsJson(j.getJSONObject("gift_coupons_user_id"));
			
		}
		if(!j.isNull("id")){
			setId(j.getString("id"));
		}
		if(!j.isNull("owner_prize_id")){
			setOwner_prize_id(j.getString("owner_prize_id"));
		}
		if(!j.isNull("user_id")){
			setUser_id(j.getString("user_id"));
		}
	}
	
}
