/*
 * Holds one message, filled from server JSON through parsJson or the JSON constructor, or from a
 * local database row through parsCursor. The two sources name things differently. The JSON keys
 * mid, uid, id1, subject, mtype, ishandle, sendTime, time and name1 map onto the fields, while the
 * cursor reads eleven columns by position. updatedDate comes only from the cursor.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息Model
 */
public class MessageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mailId;// 主键，自带索引
	private String userId;// 用户id
	private String fromUid;// 消息发送者唯一ID
	private String title;// 消息标题
	private String msg;// 消息类容
	private String type;// 消息类型
	private String isHandle;// 消息是否最新
	private String sendTime;// 发送时间
	private String receiveTime;// 接受时间
	private String updatedDate;// 存入数据库的时间
	private String name1;

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getIsHandle() {
		return isHandle;
	}

	public void setIsHandle(String isHandle) {
		this.isHandle = isHandle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public MessageModel() {
	}

	/**
	 * json构造方法
	 * 
	 * @param obj josn
	 * @throws JSONException
	 */
	public MessageModel(JSONObject obj) throws JSONException {
		// Any JSONException from parsJson propagates, so no half-built instance is returned from
		// this constructor.
		parsJson(obj);
	}

	/**
	 * json解析
	 * 
	 * @param j json
	 * @throws JSONException
	 */
	public void parsJson(JSONObject j) throws JSONException {
		// Logs the full JSON on every call.
		LDebug.o(this, j.toString());
		// Each key is copied only when present and not JSON null; a missing key leaves the field
		// as it was.
		if (!j.isNull("mid")) {
			setMailId(j.getString("mid"));
		}
		if (!j.isNull("uid")) {// 消息发送用户ID 当前用户id//
			setUserId(j.getString("uid"));
		}
		if (!j.isNull("id1")) {
			setFromUid(j.getString("id1"));
		}
		if (!j.isNull("subject")) {
			setTitle(j.getString("subject"));
		}
		if (!j.isNull("msg")) {
			setMsg(j.getString("msg"));
		}
		if (!j.isNull("mtype")) {
			setType(j.getString("mtype"));
		}
		if (!j.isNull("ishandle")) {
			setIsHandle(j.getString("ishandle"));
		}
		if (!j.isNull("sendTime")) {
			setSendTime(j.getString("sendTime"));
		}
		// The JSON key time fills receiveTime, not sendTime.
		if (!j.isNull("time")) {
			setReceiveTime(j.getString("time"));
		}
		if (!j.isNull("name1")) {
			setName1(j.getString("name1"));
		}
	}

	/**
	 * 数据库游标
	 * @param c
	 */
	public void parsCursor(Cursor c) {
		// Columns are read by position, so the query must return them in this order: mailId,
		// userId, fromUid, title, msg, type, isHandle, sendTime, receiveTime, updatedDate, name1.
		this.setMailId(c.getString(0));
		this.setUserId(c.getString(1));
		this.setFromUid(c.getString(2));
		this.setTitle(c.getString(3));
		this.setMsg(c.getString(4));
		this.setType(c.getString(5));
		this.setIsHandle(c.getString(6));
		this.setSendTime(c.getString(7));
		this.setReceiveTime(c.getString(8));
		this.setUpdatedDate(c.getString(9));
		this.setName1(c.getString(10));
	}

}
