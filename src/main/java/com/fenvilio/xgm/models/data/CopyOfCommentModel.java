/*
 * Holds one comment with its author's profile, image links and a list of second-level replies. It
 * can be filled from a server JSON object or from a database cursor row. The JSON constructor
 * delegates to parsJson, so both paths go through the same setters. Fields the source lacks keep
 * their earlier values, which are null on a new object. The two paths fill different fields: only
 * the cursor sets publisher, and only JSON sets the author name, the large face image, the large
 * comment image and the replies.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfCommentModel {
	private String commId;
	private String createTime;
	private String createrUid;
	private String createrUname;
	private String createrFaceImg;
	private String createrFaceImgBig;
	private String content;
	private String publisher;
	private String commImg;
	private String commImgBig;
	private String createrUsex;
	private String createrUschool;
	private String createrUspecail;
	
	/**
	 * Starts empty and is only ever appended to, so parsing a second JSON object into the same
	 * instance adds its replies after the first ones. setReplies swaps the list reference itself.
	 */
	private ArrayList<ReplyMsgModel> replies =new ArrayList<ReplyMsgModel>();//二级评论
	
	public CopyOfCommentModel() {
		super();
	}
	
	public CopyOfCommentModel(JSONObject j) throws JSONException {
		super();
		parsJson(j);
	}

	public String getCommId() {
		return commId;
	}

	public void setCommId(String commId) {
		this.commId = commId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreaterUid() {
		return createrUid;
	}

	public void setCreaterUid(String createrUid) {
		this.createrUid = createrUid;
	}

	public String getCreaterUname() {
		return createrUname;
	}

	public void setCreaterUname(String createrUname) {
		this.createrUname = createrUname;
	}

	public String getCreaterFaceImg() {
		return createrFaceImg;
	}

	public void setCreaterFaceImg(String createrFaceImg) {
		this.createrFaceImg = createrFaceImg;
	}

	
	public String getCreaterFaceImgBig() {
		return createrFaceImgBig;
	}

	public void setCreaterFaceImgBig(String createrFaceImgBig) {
		this.createrFaceImgBig = createrFaceImgBig;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getCommImg() {
		return commImg;
	}

	public void setCommImg(String commImg) {
		this.commImg = commImg;
	}

	public String getCommImgBig() {
		return commImgBig;
	}

	public void setCommImgBig(String commImgBig) {
		this.commImgBig = commImgBig;
	}

	public String getCreaterUsex() {
		return createrUsex;
	}

	public void setCreaterUsex(String createrUsex) {
		this.createrUsex = createrUsex;
	}

	public String getCreaterUschool() {
		return createrUschool;
	}

	public void setCreaterUschool(String createrUschool) {
		this.createrUschool = createrUschool;
	}

	public String getCreaterUspecail() {
		return createrUspecail;
	}

	public void setCreaterUspecail(String createrUspecail) {
		this.createrUspecail = createrUspecail;
	}

	public ArrayList<ReplyMsgModel> getReplies() {
		return replies;
	}

	public void setReplies(ArrayList<ReplyMsgModel> replies) {
		this.replies = replies;
	}
	
	public void parsJson(JSONObject j) throws JSONException{
		if (!j.isNull("mid")) {
			setCommId(j.getString("mid"));
		}
		if (!j.isNull("created_at")) {
			setCreateTime(j.getString("created_at"));
		}
		if (!j.isNull("creater_uid")) {
			setCreaterUid(j.getString("creater_uid"));
		}
		// The nested publisher object supplies the author profile. Its uid is applied after
		// creater_uid, so when both exist the publisher's uid wins. nickname is read without a
		// null check, so a publisher object without nickname throws JSONException and stops
		// parsing before content, images and replies.
		if(!j.isNull("publisher")){
			JSONObject user = j.getJSONObject("publisher");
			setCreaterUname(user.getString("nickname"));
			if (!user.isNull("headthumbimg")) {
				setCreaterFaceImg(user.getString("headthumbimg"));	
			}
			if (!user.isNull("icon")) {
				setCreaterFaceImgBig(user.getString("icon"));
			}
			if (!user.isNull("uid")) {
				setCreaterUid(user.getString("uid"));
			}
			if (!user.isNull("sex")) {
				setCreaterUsex(user.getString("sex"));
			}
			if (!user.isNull("university")) {
				setCreaterUschool(user.getString("university"));
			}
			if (!user.isNull("major")) {
				setCreaterUspecail(user.getString("major"));
			}
		}

		if (!j.isNull("content")) {
			setContent(j.getString("content"));
		}
		// The full-size cover goes to commImgBig and the thumbnail goes to commImg.
		if (!j.isNull("cover")) {
			setCommImgBig(j.getString("cover"));
		}
		if (!j.isNull("thumbimage")) {
			setCommImg(j.getString("thumbimage"));
		}
		
		if (!j.isNull("replies")) {
			// getString returns the value's text, so this accepts either a real JSON array or a
			// string holding array text. Each element must be a JSON object, or getJSONObject
			// throws.
			JSONArray replyList = new JSONArray(j.getString("replies"));
			for (int i = 0; i < replyList.length(); i++) {
				ReplyMsgModel each = new ReplyMsgModel(replyList.getJSONObject(i));
				replies.add(each);
			}
		}else {
			return ;
		}
	}

	
	/**
	 * Reads a row by column position: 0 id, 1 time, 2 uid, 3 publisher, 4 content, 5 face image, 6
	 * comment image, 7 sex, 8 school, 9 major. The query must return its columns in exactly this
	 * order.
	 */
	public void parsCursor(Cursor c){
		setCommId(c.getString(0));
		setCreateTime(c.getString(1));
		setCreaterUid(c.getString(2));
		setPublisher(c.getString(3));
		setContent(c.getString(4));
		setCreaterFaceImg(c.getString(5));
		setCommImg(c.getString(6));
		setCreaterUsex(c.getString(7));
		setCreaterUschool(c.getString(8));
		setCreaterUspecail(c.getString(9));
		
	}

}
