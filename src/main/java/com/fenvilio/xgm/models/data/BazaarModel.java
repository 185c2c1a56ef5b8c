/*
 * Holds one market post, built from a JSON object by parsJson. parsJson logs the raw JSON in debug
 * mode, then copies each scalar key only when present and non-null. Nested objects go to their own
 * models: bazaar_type to BazaarTypeModel, university_id to SchoolModel, user to UserModel, and
 * each enroll_user element to BazaarEnrollModel. Image paths are expanded into two URL lists kept
 * index-aligned. The lists start empty and are only appended to, so a second parsJson call on one
 * instance adds duplicates.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so serializing a post also requires the type, school, user and enrollment models
 * held in its fields to be serializable.
 */
public class BazaarModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private BazaarTypeModel bazaarType;
	private String browsers;
	private String content;
	private String create_time;
	private String favorites;
	private String id;
	private String is_delete;
	private String is_done;
	private String is_enroll;
	private String messages;
	private String nickname;
	private String participators;
	private String phone;
	private String price;
	private String publicity;
	private String topic;
	private String update_time;
	private String enroll_total;
	private String favotited;
	/**
	 * imageSmall and imageBig share indexes: entry i of each comes from the same images element,
	 * so the thumbnail at i pairs with the full image at i.
	 */
	private ArrayList<String> imageSmall = new ArrayList<String>();
	private ArrayList<String> imageBig = new ArrayList<String>();
	private SchoolModel school;
	private UserModel user;
	/**
	 * Appended in enroll_user order and never cleared.
	 */
	private ArrayList<BazaarEnrollModel> enrollUsers = new ArrayList<BazaarEnrollModel>();

	public BazaarTypeModel getBazaarType() {
		return bazaarType;
	}

	public void setBazaarType(BazaarTypeModel bazaarType) {
		this.bazaarType = bazaarType;
	}

	public String getBrowsers() {
		return browsers;
	}

	public void setBrowsers(String browsers) {
		this.browsers = browsers;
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

	public String getFavorites() {
		return favorites;
	}

	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public String getIs_done() {
		return is_done;
	}

	public void setIs_done(String is_done) {
		this.is_done = is_done;
	}

	public String getIs_enroll() {
		return is_enroll;
	}

	public void setIs_enroll(String is_enroll) {
		this.is_enroll = is_enroll;
	}

	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getParticipators() {
		return participators;
	}

	public void setParticipators(String participators) {
		this.participators = participators;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPublicity() {
		return publicity;
	}

	public void setPublicity(String publicity) {
		this.publicity = publicity;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getEnroll_total() {
		return enroll_total;
	}

	public void setEnroll_total(String enroll_total) {
		this.enroll_total = enroll_total;
	}

	public String getFavotited() {
		return favotited;
	}

	public void setFavotited(String favotited) {
		this.favotited = favotited;
	}

	public ArrayList<String> getImageSmall() {
		return imageSmall;
	}

	public void setImageSmall(ArrayList<String> imageSmall) {
		this.imageSmall = imageSmall;
	}

	public ArrayList<String> getImageBig() {
		return imageBig;
	}

	public void setImageBig(ArrayList<String> imageBig) {
		this.imageBig = imageBig;
	}

	public SchoolModel getSchool() {
		return school;
	}

	public void setSchool(SchoolModel school) {
		this.school = school;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public ArrayList<BazaarEnrollModel> getEnrollUsers() {
		return enrollUsers;
	}

	public void setEnrollUsers(ArrayList<BazaarEnrollModel> enrollUsers) {
		this.enrollUsers = enrollUsers;
	}

	public void parsCursor(Cursor cursor) {

	}

	/**
	 * The debug log runs before any parsing, so the raw JSON is printed even when a later call
	 * throws. A throw keeps the fields set so far and leaves the rest unchanged.
	 */
	public void parsJson(JSONObject jobj) throws JSONException {
		if (Constants.DEBUG_MODE) {
			LDebug.o(this, jobj.toString());
		}

		// 解析二手市场类型
		if (!jobj.isNull("bazaar_type")) {
			JSONObject jo = jobj.getJSONObject("bazaar_type");
			bazaarType = new BazaarTypeModel();
			bazaarType.parsJson(jo);
		}

		if (!jobj.isNull("browsers"))
			setBrowsers(jobj.getString("browsers"));
		
		if (!jobj.isNull("content"))
			setContent(jobj.getString("content"));
		
		if (!jobj.isNull("create_time"))
			setCreate_time(jobj.getString("create_time"));
		
		if (!jobj.isNull("favorites"))
			setFavorites(jobj.getString("favorites"));
		
		if (!jobj.isNull("id"))
			setId(jobj.getString("id"));
		
		if (!jobj.isNull("is_delete"))
			setIs_delete(jobj.getString("is_delete"));
		
		if (!jobj.isNull("is_done"))
			setIs_done(jobj.getString("is_done"));
		
		if (!jobj.isNull("is_enroll"))
			setIs_enroll(jobj.getString("is_enroll"));
		
		if (!jobj.isNull("messages"))
			setMessages(jobj.getString("messages"));
		
		if (!jobj.isNull("nickname"))
			setNickname(jobj.getString("nickname"));
		
		if (!jobj.isNull("participators"))
			setParticipators(jobj.getString("participators"));
		
		if (!jobj.isNull("phone"))
			setPhone(jobj.getString("phone"));
		
		if (!jobj.isNull("price"))
			setPrice(jobj.getString("price"));
		
		if (!jobj.isNull("publicity"))
			setPublicity(jobj.getString("publicity"));
		
		if (!jobj.isNull("topic"))
			setTopic(jobj.getString("topic"));
		
		if (!jobj.isNull("update_time"))
			setUpdate_time(jobj.getString("update_time"));
		
		if (!jobj.isNull("enroll_total"))
			setEnroll_total(jobj.getString("enroll_total"));
		
		// The JSON key is favorited while the field is favotited; only this key fills it.
		if (!jobj.isNull("favorited"))
			setFavotited(jobj.getString("favorited"));

		// Example: images ["/u/1.jpg"] gives imageSmall BASE_URL + "/u/1.jpg/thumbnail" and
		// imageBig BASE_URL + "/u/1.jpg". Non-string elements are turned into text by getString.
		if (!jobj.isNull("images")) {
			JSONArray imageJa = jobj.getJSONArray("images");
			for (int i = 0; i < imageJa.length(); i++) {
				imageSmall.add(Constants.BASE_URL
						+ imageJa.getString(i) + "/thumbnail");
				imageBig.add(Constants.BASE_URL
						+ imageJa.getString(i));
			}
		}
		
		// 解析学校
		if (!jobj.isNull("university_id")) {
			// university_id must hold an object, not a bare id. getJSONObject throws JSONException
			// for a number or string, and by then school has already been replaced by an empty
			// SchoolModel.
			school = new SchoolModel();
			JSONObject schoolJO = jobj.getJSONObject("university_id");
			school.parsJson(schoolJO);
		}

		// A new UserModel replaces any earlier user only when the key is present.
		if (!jobj.isNull("user")) {
			JSONObject userJO;
			userJO = jobj.getJSONObject("user");
			user = new UserModel();
			user.parsJson(userJO);
		}

		// Each element becomes its own BazaarEnrollModel, which logs it again in debug mode. A
		// non-object element throws and stops the loop, keeping the entries already added.
		if (!jobj.isNull("enroll_user")) {
			JSONArray enrollUserJA = jobj.getJSONArray("enroll_user");

			for (int i = 0; i < enrollUserJA.length(); i++) {
				BazaarEnrollModel bem = new BazaarEnrollModel();
				bem.parsJson(enrollUserJA.getJSONObject(i));
				enrollUsers.add(bem);
			}
		}
	}

}
