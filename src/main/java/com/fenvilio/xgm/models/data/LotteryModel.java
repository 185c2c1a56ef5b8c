/*
 * Holds one lottery draw result, its id, is_win and state, copied as text from a JSON object.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖抽到奖的Model
 */
public class LotteryModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;//中奖id
	private String is_win;
	private String state;//中奖：true/未中奖：false
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_win() {
		return is_win;
	}
	public void setIs_win(String is_win) {
		this.is_win = is_win;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void parsCursor(Cursor cursor){
		
	}
	public void parsJson(JSONObject j) throws JSONException{
		// The raw JSON is logged only when Constants.DEBUG_MODE is on.
		if (Constants.DEBUG_MODE) {
			LDebug.o(this, j.toString());
		}
		// Keys that are absent or JSON null leave the matching field unchanged, which is null on a
		// new instance.
		if (!j.isNull("id")) {
			setId(j.getString("id"));
		}
		if (!j.isNull("is_win")) {
			setIs_win(j.getString("is_win"));
		}
		if (!j.isNull("state")) {
			setState(j.getString("state"));
		}
	}
}
