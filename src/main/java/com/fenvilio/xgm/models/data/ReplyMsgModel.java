/*
 * Holds one comment reply: its id, creation time, text, author and the user replied to, filled
 * from JSON by parsJson or the JSON constructor.
 */
package com.fenvilio.xgm.models.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生评论回复信息
 */
public class ReplyMsgModel {

	private String id;
	private String createTime;
	private UserModel user;
	private UserModel reply_to;
	private String content;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public UserModel getUser() {
		return user;
	}
	public void setUser(UserModel user) {
		this.user = user;
	}
	public UserModel getReply_to() {
		return reply_to;
	}
	public void setReply_to(UserModel reply_to) {
		this.reply_to = reply_to;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public ReplyMsgModel() {

	}

	/**
	 * json构造方法
	 * 
	 * @param obj josn
	 * @throws JSONException
	 */
	public ReplyMsgModel(JSONObject obj) throws JSONException {
		parsJson(obj);
	}

	/**
	 * json解析
	 * 
	 * @param j
	 *            json
	 * @throws JSONException
	 */
	public void parsJson(JSONObject j) throws JSONException {
		// Absent or JSON null keys leave fields unchanged, so user and reply_to stay null on a new
		// instance when missing.
		if (!j.isNull("id")) {
			setId(j.getString("id"));
		}
		if (!j.isNull("create_time")) {
			setCreateTime(j.getString("create_time"));
		}
		if (!j.isNull("content")) {
			setContent(j.getString("content"));
		}
		// This local shadows the user field, which is why the field is written through this.user
		// below. Each nested object that is present gets a fresh UserModel.
		JSONObject user ;
		if (!j.isNull("reply_to")) {
			user = j.getJSONObject("reply_to");
			reply_to = new UserModel();
			reply_to.parsJson(user);
		}
		if (!j.isNull("user")) {
			user = j.getJSONObject("user");
			this.user = new UserModel();
			this.user.parsJson(user);
		}
	}
	
}
