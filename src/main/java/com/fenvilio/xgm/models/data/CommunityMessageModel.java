package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the chat between the user and a community. direction is FROM_USER or
 * FROM_COMMUNITY; create_time is in ms.
 */
public class CommunityMessageModel {
	private String id;
	private String content;
	private String create_time;
	private String direction;
	private String status;
	private String user_id;
	private String community_id;
	private String logo;
	private String name;

	public CommunityMessageModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads a CommunityMessages row by position: 0 id, 1 content, 2 create_time, 3 direction,
	 * 4 status, 5 user_id, 6 cid, 7 logo, 8 name.
	 */
	public void parsCursor(Cursor cursor) {
		setId(cursor.getString(0));
		setContent(cursor.getString(1));
		setCreate_time(cursor.getString(2));
		setDirection(cursor.getString(3));
		setStatus(cursor.getString(4));
		setUser_id(cursor.getString(5));
		setCommunity_id(cursor.getString(6));
		setLogo(cursor.getString(7));
		setName(cursor.getString(8));
	}

	/**
	 * Only keys that are present and not JSON null are copied. The logo is stored as its
	 * thumbnail URL, BASE_URL + logo + "/thumbnail".
	 */
	public void parsJson(JSONObject j) throws JSONException {
		if (!j.isNull("id")) {
			setId(j.getString("id"));
		}
		if (!j.isNull("content")) {
			setContent(j.getString("content"));
		}
		if (!j.isNull("create_time")) {
			setCreate_time(j.getString("create_time"));
		}
		if (!j.isNull("direction")) {
			setDirection(j.getString("direction"));
		}
		if (!j.isNull("status")) {
			setStatus(j.getString("status"));
		}
		if (!j.isNull("user_id")) {
			setUser_id(j.getString("user_id"));
		}
		if (!j.isNull("community_id")) {
			setCommunity_id(j.getString("community_id"));
		}
		if (!j.isNull("logo")) {
			setLogo(Constants.BASE_URL + j.getString("logo") + "/thumbnail");
		}
		if (!j.isNull("name")) {
			setName(j.getString("name"));
		}
	}

}
