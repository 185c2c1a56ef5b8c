/*
 * Holds one bazaar category: its alias, creation time, id and name. parsJson fills these from the
 * JSON keys "alias", "create_time", "id" and "name", and it skips any key that is missing or null.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集市的类型
 */
public class BazaarTypeModel implements Serializable {

	/**
	 * Fixed serialization version for instances that are serialized whole.
	 */
	private static final long serialVersionUID = 1L;
	private String type_alias;

	private String type_create_time;
	private String type_id;
	private String type_name;

	public String getType_alias() {
		return type_alias;
	}

	public void setType_alias(String type_alias) {
		this.type_alias = type_alias;
	}

	public String getType_create_time() {
		return type_create_time;
	}

	public void setType_create_time(String type_create_time) {
		this.type_create_time = type_create_time;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public void parsCursor(Cursor cursor) {

	}

	/**
	 * 从JSON对象中读取字段
	 * 
	 * @param jo
	 * @throws JSONException
	 *             如果json对象转化错误
	 */
	public void parsJson(JSONObject jo) throws JSONException {
		// In debug mode the raw JSON is logged before any field is read, so it is logged even if
		// parsing then fails.
		if (Constants.DEBUG_MODE) {
			LDebug.o(this, jo.toString());
		}
		// JSON keys lack the "type_" prefix the fields carry, so "alias" lands in type_alias and
		// so on.
		if (!jo.isNull("alias")) {
			setType_alias(jo.getString("alias"));
		}
		if (!jo.isNull("create_time")) {
			setType_create_time(jo.getString("create_time"));
		}
		if (!jo.isNull("id")) {
			setType_id(jo.getString("id"));
		}
		if (!jo.isNull("name")) {
			setType_name(jo.getString("name"));
		}
	}

}
