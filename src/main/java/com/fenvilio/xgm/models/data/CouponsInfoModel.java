/*
 * Holds one exchange coupon record, with its times, code, status, owner and goods, and fills it
 * from a server JSON object. parsJson copies each present, non-null key as a string into the field
 * of the same name, then builds the nested goods object. parsCursor reads nothing from the cursor.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsInfoModel implements Serializable{

	private static final long serialVersionUID = 1L;

	private String activity_id;
	private String code;
	private String create_time;
	private String exchange_end_time;
	private String exchange_start_time;
	private String id;
	private String is_divert;
	private String number;
	private String status;
	private String update_time;
	private String user_id;
	/**
	 * After parsJson this is never null, because an empty GoodsInfoModel is created when
	 * goods_info is missing or null. Before any parse, or after setGoodsInfo(null), it can be
	 * null.
	 */
	private GoodsInfoModel goodsInfo;
	
	public String getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getExchange_end_time() {
		return exchange_end_time;
	}
	public void setExchange_end_time(String exchange_end_time) {
		this.exchange_end_time = exchange_end_time;
	}
	public String getExchange_start_time() {
		return exchange_start_time;
	}
	public void setExchange_start_time(String exchange_start_time) {
		this.exchange_start_time = exchange_start_time;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_divert() {
		return is_divert;
	}
	public void setIs_divert(String is_divert) {
		this.is_divert = is_divert;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public GoodsInfoModel getGoodsInfo() {
		return goodsInfo;
	}
	public void setGoodsInfo(GoodsInfoModel goodsInfo) {
		this.goodsInfo = goodsInfo;
	}
	
	
	public void parsCursor(Cursor cursor){
		
	}

	public void parsJson(JSONObject j) throws JSONException {
		// The whole input is logged only when Constants.DEBUG_MODE is set.
		if(Constants.DEBUG_MODE){
			LDebug.o(this, j.toString());
		}
		// Every value is read with getString, so a numeric id of 12 is stored as "12". Keys that
		// are absent or JSON null leave the field as it was.
		if(!j.isNull("activity_id")){
			setActivity_id(j.getString("activity_id"));
		}
		if(!j.isNull("code")){
			setCode(j.getString("code"));
		}
		if(!j.isNull("create_time")){
			setCreate_time(j.getString("create_time"));
		}
		if(!j.isNull("exchange_end_time")){
			setExchange_end_time(j.getString("exchange_end_time"));
		}
		if(!j.isNull("exchange_start_time")){
			setExchange_start_time(j.getString("exchange_start_time"));
		}
		if(!j.isNull("id")){
			setId(j.getString("id"));
		}
		if(!j.isNull("is_divert")){
			setIs_divert(j.getString("is_divert"));
		}
		if(!j.isNull("number")){
			setNumber(j.getString("number"));
		}
		if(!j.isNull("status")){
			setStatus(j.getString("status"));
		}
		if(!j.isNull("update_time")){
			setUpdate_time(j.getString("update_time"));
		}
		if(!j.isNull("user_id")){
			setUser_id(j.getString("user_id"));
		}
		// A goods_info value that is present but is not a JSON object makes getJSONObject throw
		// JSONException. By then all the earlier fields have already been set.
		if(!j.isNull("goods_info")){
			goodsInfo = new GoodsInfoModel();
			goodsInfo.parsJson(j.getJSONObject("goods_info"));
		}else{
			goodsInfo = new GoodsInfoModel();
		}
	}
}
