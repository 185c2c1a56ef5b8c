/*
 * Holds one message posted under a bazaar topic, filled either through its setters or from a JSON
 * object by parsJson. parsJson copies each plain key into a string field only when the key is
 * present and not null, so missing keys leave fields unchanged. Nested objects get their own model
 * types. The "user" and "reply_user" objects become UserModel and "topic" becomes BazaarModel.
 * Each element of "reply_mes" and the "last_mes" object become further BazaarMsgModel instances,
 * so one JSON object can produce a tree of messages.
 */
package com.fenvilio.xgm.models.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集市页面的评论对象的数据结构
 */
public class BazaarMsgModel implements Serializable {

	/**
	 * Fixed serialization version; changing field types while keeping 1 can make previously
	 * serialized instances fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every scalar field, ids included, is kept as the String that parsJson reads with getString.
	 */
	private String content;
	private String create_time;
	private String id;
	private String message_type;
	private String reply_id;
	private String show;
	private String topic_id;
	private String user_id;
	private String reply_user_id;
	private String question_id;
	// 标识上一次跟该回复之前的回复，如果没有，则为空
	private BazaarMsgModel lastMesModel;

	private UserModel lastMsgUser;

	private UserModel user;

	private UserModel reply_user;

	// 封装对应的回复
	private ArrayList<BazaarMsgModel> msgModelList = new ArrayList<BazaarMsgModel>();
	// topic对象
	private BazaarModel bazaarModel;

	public BazaarMsgModel() {
		super();
	}

	/**
	 * Delegates to parsJson, so a JSONException from any nested object aborts construction.
	 */
	public BazaarMsgModel(JSONObject jb) throws JSONException {
		parsJson(jb);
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getReply_id() {
		return reply_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public UserModel getLastMsgUser() {
		return lastMsgUser;
	}

	public void setLastMsgUser(UserModel lastMsgUser) {
		this.lastMsgUser = lastMsgUser;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public UserModel getReply_user() {
		return reply_user;
	}

	public void setReply_user(UserModel reply_user) {
		this.reply_user = reply_user;
	}

	/**
	 * Returns the live list, so changes made by callers show in this message.
	 */
	public ArrayList<BazaarMsgModel> getMsgModelList() {
		return msgModelList;
	}

	public void setMsgModelList(ArrayList<BazaarMsgModel> msgModelList) {
		this.msgModelList = msgModelList;
	}

	public BazaarModel getBazaarModel() {
		return bazaarModel;
	}

	public void setBazaarModel(BazaarModel bazaarModel) {
		this.bazaarModel = bazaarModel;
	}

	public BazaarMsgModel getLastMesModel() {
		return lastMesModel;
	}

	public void setLastMesModel(BazaarMsgModel lastMesModel) {
		this.lastMesModel = lastMesModel;
	}

	/**
	 * isNull is true both for an absent key and for a JSON null, so either case skips the setter
	 * and keeps the current value.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		if (!j.isNull("content")) {
			setContent(j.getString("content"));
		}
		if (!j.isNull("create_time")) {
			setCreate_time(j.getString("create_time"));
		}
		if (!j.isNull("id")) {
			setId(j.getString("id"));
		}
		if (!j.isNull("message_type")) {
			setMessage_type(j.getString("message_type"));
		}
		if (!j.isNull("reply_id")) {
			setReply_id(j.getString("reply_id"));
		}
		if (!j.isNull("show")) {
			setShow(j.getString("show"));
		}
		if (!j.isNull("topic_id")) {
			setTopic_id(j.getString("topic_id"));
		}
		if (!j.isNull("user_id")) {
			setUser_id(j.getString("user_id"));
		}
		if (!j.isNull("reply_user_id")) {
			setReply_user_id(j.getString("reply_user_id"));
		}
		if (!j.isNull("question_id")) {
			setQuestion_id(j.getString("question_id"));
		}
		if (!j.isNull("user")) {
			// A fresh UserModel replaces any earlier one, and its own parsJson fills it from the
			// nested object.
			user = new UserModel();
			user.parsJson(j.getJSONObject("user"));
		}
		if (!j.isNull("reply_user")) {
			// 读取用户基本信息
			reply_user = new UserModel();
			reply_user.parsJson(j.getJSONObject("reply_user"));
		}
		if (!j.isNull("reply_mes")) {
			// getJSONArray throws if "reply_mes" is present but not an array. Replies are appended
			// to the existing list, so a second parsJson call on the same object adds them again.
			JSONArray jarray = j.getJSONArray("reply_mes");
			for (int i = 0; i < jarray.length(); i++) {
				// Each reply goes through the JSON constructor, so a reply that has its own
				// "reply_mes" builds a deeper level of the tree.
				BazaarMsgModel msgModel = new BazaarMsgModel(
						jarray.getJSONObject(i));
				msgModelList.add(msgModel);
			}
		}
		if (!j.isNull("topic")) {
			bazaarModel = new BazaarModel();
			bazaarModel.parsJson(j.getJSONObject("topic"));
		}

		if (!j.isNull("last_mes")) {
			// The previous message is parsed as a full message and may carry its own "last_mes",
			// which gives a chain that ends where the key is absent or null.
			lastMesModel = new BazaarMsgModel(j.getJSONObject("last_mes"));
		}
	}
}
