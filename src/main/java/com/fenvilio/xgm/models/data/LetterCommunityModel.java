/*
 * Holds a community's id, name, logo URLs, badge count, latest reply, own comment and topic,
 * filled from a database cursor or from JSON. parsCursor reads four plain columns. parsCursor2
 * reads the id and a stored JSON string, then hands the JSON to parseJson.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 书信圈Model 只包含基础数据
 */
public class LetterCommunityModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;//社团id
	private String logoPath;//logo路径
	private String name;//名称
	private String logoPathBig;//logo大图路径
	private String count;//圈子红点数
	private BazaarMsgModel newReplyMsg;//最新回复
	private BazaarMsgModel myComment;//我回复的
	private BazaarModel topic;//帖子详情
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLogoPath() {
		return logoPath;
	}
	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogoPathBig() {
		return logoPathBig;
	}
	public void setLogoPathBig(String logoPathBig) {
		this.logoPathBig = logoPathBig;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * 解析数据库关联模型
	 * @param cursor
	 */
	public void parsCursor(Cursor cursor){
		// Column order must match the query: 0 id, 1 logo path, 2 name, 3 count. logoPathBig and
		// the nested models are not set here.
		this.setId(cursor.getString(0));
		this.setLogoPath(cursor.getString(1));
		this.setName(cursor.getString(2));
		this.setCount(cursor.getString(3));
	}
	
	/**
	 * 解析数据库Json
	 * @param cursor
	 */
	public void parsCursor2(Cursor cursor){
		this.setId(cursor.getString(0));
		// If column 1 is not valid JSON, the exception is printed and only the id from column 0
		// remains. Otherwise a community_id in the JSON overwrites that id.
		try {
			JSONObject jsonObject = new JSONObject(cursor.getString(1));
			parseJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public BazaarMsgModel getNewReplyMsg() {
		return newReplyMsg;
	}
	public void setNewReplyMsg(BazaarMsgModel newReplyMsg) {
		this.newReplyMsg = newReplyMsg;
	}
	public BazaarMsgModel getMyComment() {
		return myComment;
	}
	public void setMyComment(BazaarMsgModel myComment) {
		this.myComment = myComment;
	}
	
	public BazaarModel getTopic() {
		return topic;
	}
	
	/**解析Json
	 * @param j
	 * @throws JSONException
	 */
	public void parseJson(JSONObject j) throws JSONException{
		if (!j.isNull("community_id")) {
			setId(j.getString("community_id"));
		}
		if (!j.isNull("community_logo")) {
			// Both logo fields come from community_logo prefixed with Constants.BASE_URL. For a
			// logo of a/b.png, the small path ends in a/b.png/thumbnail and the big one in
			// a/b.png.
			setLogoPath(Constants.BASE_URL+j.getString("community_logo")+"/thumbnail");
		}
		if (!j.isNull("community_logo")) {
			setLogoPathBig(Constants.BASE_URL+j.getString("community_logo"));
		}
		if (!j.isNull("community_name")) {
			setName(j.getString("community_name"));
		}
		if (!j.isNull("count")) {
			setCount(j.getString("count"));
		}
		if (!j.isNull("new_mes")) {
			newReplyMsg = new BazaarMsgModel(j.getJSONObject("new_mes"));
		}
		// newReplyMsg stays null when new_mes is absent. myComment and topic are always non-null
		// after this method, falling back to empty models.
		if (!j.isNull("replied_mes")) {
			myComment = new BazaarMsgModel(j.getJSONObject("replied_mes"));
		}else{
			myComment = new BazaarMsgModel();
		}
		if (!j.isNull("topic")) {
			topic = new BazaarModel();
			topic.parsJson(j.getJSONObject("topic"));
		}else{
			topic = new BazaarModel();
		}
	}
}
