/*
 * Holds a posted comment with its text, images, replies and author, built from JSON by parsJson or
 * from a database row by parsCursor. In parsJson the "user" object picks the author mode. If it
 * has "managed_community", the post counts as a manager's and the creator id, name and avatar come
 * from that community. Otherwise they come from the user's own profile. Image and avatar paths
 * become full URLs by prefixing Constants.BASE_URL, with "/thumbnail" appended for the small
 * version. parsCursor reads fixed column positions, so the query feeding it must return columns in
 * that order.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentModel {

	/**
	 * liked and like_count stay as the text read from JSON and are never converted to numbers
	 * here.
	 */
	private String content, liked;
	private String createTime;
	private String commId;
	private String title;
	

	private String userId;

	private String like_count;
	/**
	 * For manager posts this is the community id and userId holds the person's id. For ordinary
	 * posts both hold the user id.
	 */
	private String createrUid;// user id/communtiy id;
	private String createrUname;// 用户名. 如果创建者是社团,这里是社团名
	private String createrFaceImgBig;

	/**
	 * 用户类型
	 */
	private String creatorType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 修改版的comment对象，包含上User对象
	 */
	private UserModel user;
	private CommunityInfoModel community;
	/**
	 * 如果用户不是管理员，这是用户真是名称
	 */
	private String createrRealName;
	private String phone;

	/**
	 * 昵称
	 */
	private String publisher;
	/**
	 * 小图片
	 */
	private String commImg;
	/**
	 * 大图片
	 */
	private String commImgBig;
	private String createrUsex;
	private String createrUschool;
	private String createrUspecail;

	private String createrFaceImg;
	/**
	 * These lists start empty, and parsJson only appends to them, so parsing twice into one object
	 * doubles their entries.
	 */
	private ArrayList<ReplyMsgModel> replies = new ArrayList<>();
	private ArrayList<String> picturessmall = new ArrayList<>();
	private ArrayList<String> picturesbig = new ArrayList<>();

	public CommentModel() {
		super();
	}

	/**
	 * Delegates to parsJson; a malformed nested value throws JSONException out of the constructor.
	 */
	public CommentModel(JSONObject jobj) throws JSONException {
		parsJson(jobj);
	}

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public ArrayList<String> getPicturessmall() {
		return picturessmall;
	}

	public void setPicturessmall(ArrayList<String> picturessmall) {
		this.picturessmall = picturessmall;
	}

	public ArrayList<String> getPicturesbig() {
		return picturesbig;
	}

	public void setPicturesbig(ArrayList<String> picturesbig) {
		this.picturesbig = picturesbig;
	}

	public CommunityInfoModel getCommunity() {
		return community;
	}

	public void setCommunity(CommunityInfoModel community) {
		this.community = community;
	}

	public String getCreatorType() {
		return creatorType;
	}

	public void setCreatorType(String creatorType) {
		this.creatorType = creatorType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCreaterRealName() {
		return createrRealName;
	}

	public void setCreaterRealName(String createrRealName) {
		this.createrRealName = createrRealName;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	/**
	 * Each key is read only when isNull is false, so missing or null keys leave the field as it
	 * was.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		if (!j.isNull("id")) {
			setCommId(j.getString("id"));
		}

		if (!j.isNull("create_time")) {
			setCreateTime(j.getString("create_time"));
		}

		if (!j.isNull("liked")) {
			setLiked(j.getString("liked"));
		}
		if (!j.isNull("like_count")) {
			setLike_count(j.getString("like_count"));
		}

		if (!j.isNull("title")) {
			setTitle(j.getString("title"));
		}
		if (!j.isNull("user")) {

			JSONObject user = j.getJSONObject("user");

			// The presence of a non-null "managed_community" is the only test choosing between the
			// manager branch and the ordinary-user branch.
			if (!user.isNull("managed_community")) {

				// creatorType becomes "manager" here or "user" in the other branch, and stays
				// unset when there is no "user" object.
				setCreatorType("manager");// 标识为这是一个管理员
				
				if (!user.isNull("id")) {
					setUserId(user.getString("id"));// 用户id
				}
				
				// getJSONObject throws if "managed_community" exists but is not an object.
				JSONObject jsonCom = user.getJSONObject("managed_community");
				if (!jsonCom.isNull("id")) {
					setCreaterUid(jsonCom.getString("id"));// 管理员所管理的community的id
				}


				if (!jsonCom.isNull("name")) {
					setCreaterUname(jsonCom.getString("name"));// 社团的名字
				} else {
					// A missing community name falls back to a fixed placeholder text, so
					// createrUname is never left empty in this branch.
					setCreaterUname("木有昵称~i微校也是醉了");
				}
				if (!jsonCom.isNull("logo")) {
					// For a logo "img/a.png" the small avatar is BASE_URL + "img/a.png/thumbnail"
					// and the big one is BASE_URL + "img/a.png".
					setCreaterFaceImg(Constants.BASE_URL
							+ jsonCom.getString("logo") + "/thumbnail");// 管理员所管理社团的logo
				}
				if (!jsonCom.isNull("logo")) {
					setCreaterFaceImgBig(Constants.BASE_URL
							+ jsonCom.getString("logo"));// 管理员所管理社团的logo的有原图resize后的大图
				}
				
			} else {

				
				setCreatorType("user");// 标识为这是一个普通用户,这是普通用户发的说说
				
				if (!user.isNull("id")) {
					// The same user id is written to both createrUid and userId, unlike the
					// manager branch.
					setCreaterUid(user.getString("id"));
					setUserId(user.getString("id"));// 用户id
				}

				if (!user.isNull("name")) {
					// The real name is kept apart from createrUname, which shows the nickname or
					// the placeholder.
					setCreaterRealName(user.getString("name"));
				}

				if (!user.isNull("nickname")) {
					setCreaterUname(user.getString("nickname")); // 说说的主人用的nickname
				} else {
					setCreaterUname("木有昵称~i微校也是醉了"); // 说说的主人用的nickname
				}
                  
			

				if (!user.isNull("icon")) {
					setCreaterFaceImg(Constants.BASE_URL
							+ user.getString("icon") + "/thumbnail");
				}
				if (!user.isNull("icon")) {
					setCreaterFaceImgBig(Constants.BASE_URL
							+ user.getString("icon"));
				}

				if (!user.isNull("sex")) {
					setCreaterUsex(user.getString("sex")); // 性别
				}

				if (!user.isNull("university")) {

					setCreaterUschool(user.getString("university"));// 大学
				}
				if (!user.isNull("major")) {
					// 读取用户个人资料中的专业
					setCreaterUspecail(user.getString("major"));
				}
				if (!user.isNull("phone")) {
					setPhone(user.getString("phone"));
				}
			}

		}
		if (!j.isNull("content")) {
			setContent(j.getString("content"));

		}

		if (!j.isNull("images")) {
			// The value is fetched as text and parsed again, so it must be valid JSON array text
			// or a JSONException is thrown.
			JSONArray images = new JSONArray(j.getString("images"));

			for (int i = 0; i < images.length(); i++) {
				// Each image adds one big URL here and one thumbnail URL below in the same order.
				// Two images give two entries in each list, with index i matching across both.
				picturesbig.add(Constants.BASE_URL + images.getString(i));
			}
		}
		if (!j.isNull("images")) {
			JSONArray images = new JSONArray(j.getString("images"));

			for (int i = 0; i < images.length(); i++) {
				picturessmall.add(Constants.BASE_URL + images.getString(i)
						+ "/thumbnail");
			}
		}
		if (!j.isNull("replies")) {
			// Each reply element is parsed into a ReplyMsgModel by its JSON constructor and
			// appended in array order.
			JSONArray repliesArray = new JSONArray(j.getString("replies"));
			for (int i = 0; i < repliesArray.length(); i++) {
				ReplyMsgModel each = new ReplyMsgModel(
						repliesArray.getJSONObject(i));
				replies.add(each);
			}
		}
		if (!j.isNull("user")) {
			// Besides the flattened creator fields above, the whole "user" object is also kept as
			// a UserModel, whichever branch ran.
			user = new UserModel();
			user.parsJson(j.getJSONObject("user"));
		}
	}

	/**
	 * 按列的顺序从游标中读取字段
	 * 
	 * @param c
	 */
	public void parsCursor(Cursor c) {
		// Columns 0 to 9 map in order to id, create time, creator id, publisher, content, avatar,
		// image, sex, school and major. publisher and commImg are set only here, never by
		// parsJson.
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
