/*
 * Holds one enrollment entry read from JSON; the JSON id becomes enroll_id, alongside topic id,
 * create time and a nested UserModel. parsJson logs the raw object when Constants.DEBUG_MODE is
 * on, then copies each key only when present and non-null, leaving the other fields unchanged.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BazaarEnrollListModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String enroll_id; // 报名id
	private String topic_id; // 话题id
	private UserModel user;
	private String create_time; 

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEnroll_id() {
		return enroll_id;
	}

	public void setEnroll_id(String enroll_id) {
		this.enroll_id = enroll_id;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public void parsCursor(Cursor cursor) {

	}

	public void parsJson(JSONObject jobj) throws JSONException {
		if (Constants.DEBUG_MODE) {
			LDebug.o(this, jobj.toString());
		}

		if (!jobj.isNull("create_time"))
			setCreate_time(jobj
					.getString("create_time"));
		
		if (!jobj.isNull("id"))
			setEnroll_id(jobj.getString("id"));
		
		if (!jobj.isNull("topic_id"))
			setTopic_id(jobj.getString("topic_id"));
		
		// A fresh UserModel replaces any earlier user only when the user key is present; otherwise
		// user keeps its previous value, null on a new object.
		if (!jobj.isNull("user")) {
			user = new UserModel();
			user.parsJson(jobj.getJSONObject("user"));
		}
	}

}
