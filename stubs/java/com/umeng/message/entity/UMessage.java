// Plain stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): a push message as the SDK
// parses it from the message JSON ({"msg_id", "display_type", "body": {"title", "text", "custom",
// "builder_id"}}).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

	public static final String DISPLAY_TYPE_CUSTOM = "custom";

	public String msg_id;
	public String display_type;
	public String title;
	public String text;
	public String custom;
	public int builder_id;

	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.optString("msg_id");
		display_type = json.optString("display_type");
		JSONObject body = json.getJSONObject("body");
		title = body.optString("title");
		text = body.optString("text");
		custom = body.optString("custom");
		builder_id = body.optInt("builder_id", 0);
	}
}
