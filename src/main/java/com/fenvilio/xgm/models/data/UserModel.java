/*
 * Serializable user record filled key by key by parsJson, mapping server keys to differently named
 * fields: id to userId, name to userName, phone to phoneNum, admission_date to admissionTime and
 * major to specialty. One "icon" path produces two absolute URLs, the full image and its
 * thumbnail. University and managed community are nested objects handed to SchoolModel and
 * CommunityInfoModel. Serializing an instance also serializes those nested models when they are
 * set.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as embedded in other objects (commenters, members, ticket holders...). Same JSON keys as
 * CurrentUserInfo.parsJson.
 */
public class UserModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled from the JSON key "id", not "userId".
	 */
	private String userId;
	private String userName;
	private String nickName;
	private String sex;
	private String phoneNum;
	private SchoolModel university;
	private String specialty;
	private String admissionTime;
	private String icon;
	/**
	 * Never set on its own by parsJson; it is derived from the same "icon" value as icon.
	 */
	private String iconThum;
	private CommunityInfoModel managed_community;

	public UserModel() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public SchoolModel getUniversity() {
		return university;
	}

	public void setUniversity(SchoolModel university) {
		this.university = university;
	}

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getAdmissionTime() {
		return admissionTime;
	}

	public void setAdmissionTime(String admissionTime) {
		this.admissionTime = admissionTime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconThum() {
		return iconThum;
	}

	public void setIconThum(String iconThum) {
		this.iconThum = iconThum;
	}

	public CommunityInfoModel getManaged_community() {
		return managed_community;
	}

	public void setManaged_community(CommunityInfoModel managed_community) {
		this.managed_community = managed_community;
	}

	/**
	 * Only keys that are present and not JSON null are copied.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		// Android's getString also accepts a JSON number, so a numeric id such as 42 is stored as
		// "42".
		if (!j.isNull("id")) {
			setUserId(j.getString("id"));
		}
		if (!j.isNull("name")) {
			setUserName(j.getString("name"));
		}
		if (!j.isNull("nickname")) {
			setNickName(j.getString("nickname"));
		}
		if (!j.isNull("sex")) {
			setSex(j.getString("sex"));
		}
		if (!j.isNull("phone")) {
			setPhoneNum(j.getString("phone"));
		}
		// University is a nested object, as in CommunityInfoModel.
		if (!j.isNull("university")) {
			// Each parse builds a new SchoolModel, so a previous university object is replaced,
			// not merged.
			SchoolModel school = new SchoolModel();
			school.parsJson(j.getJSONObject("university"));
			setUniversity(school);
		}
		if (!j.isNull("admission_date")) {
			setAdmissionTime(j.getString("admission_date"));
		}
		if (!j.isNull("major")) {
			setSpecialty(j.getString("major"));
		}
		// "/u/1.png" gives BASE_URL + "/u/1.png" and BASE_URL + "/u/1.png/thumbnail".
		if (!j.isNull("icon")) {
			setIcon(Constants.BASE_URL + j.getString("icon"));
			setIconThum(Constants.BASE_URL + j.getString("icon") + "/thumbnail");
		}
		// As with university, a fresh CommunityInfoModel replaces any earlier one. A
		// "managed_community" value that is not an object throws JSONException and leaves the
		// later keys unread.
		if (!j.isNull("managed_community")) {
			managed_community = new CommunityInfoModel();
			managed_community.parseJson(j.getJSONObject("managed_community"));
		}
	}

}
