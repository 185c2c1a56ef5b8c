package com.fenvilio.xgm.models.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity announcement (动态/公告): its text and creation time in ms.
 */
public class TrendsModel {
	private String content;
	private String created_at;

	public TrendsModel() {
	}

	public TrendsModel(JSONObject obj) throws JSONException {
		parsJson(obj);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	/**
	 * Only keys that are present and not JSON null are copied.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		if (!j.isNull("content")) {
			setContent(j.getString("content"));
		}
		if (!j.isNull("created_at")) {
			setCreated_at(j.getString("created_at"));
		}
	}

}
