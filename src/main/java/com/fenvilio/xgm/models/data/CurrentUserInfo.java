/*
 * Keeps the signed-in user's profile and access token in one process-wide shared instance, filled
 * from the login JSON reply or from a row of the local users table. getUserInfo creates an empty
 * instance on first use, setCurrentInfo replaces it, and reset swaps in a fresh one. When the
 * token is empty, getToken constructs CurrentUserInfo(true). That constructor loads every stored
 * user through DBManager, picks the one with the latest login time and installs it as the shared
 * instance. After such a swap, objects held from before the reload no longer match what
 * getUserInfo returns.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserInfo {
    /**
     * Created lazily. setCurrentInfo and reset each leave a non-null object here.
     */
    private static CurrentUserInfo instance = null;

    public static CurrentUserInfo getUserInfo() {
        if (instance == null)
            instance = new CurrentUserInfo();
        return instance;
    }


    /**
     * A null argument installs a fresh empty user instead of null.
     */
    public static void setCurrentInfo(CurrentUserInfo info) {
        if (info != null) {
            instance = info;
        } else {
            instance = new CurrentUserInfo();
        }

    }

    /**
     * Replaces the shared instance, not this object, so a caller still holding this reference
     * keeps its old values.
     */
    public void reset() {
        instance = new CurrentUserInfo();
    }

	/**
	 * String fields start empty, with three exceptions: userId starts as the text "null", and
	 * university and universityId start as real null. regState starts at -1.
	 */
	private String userId = "null";
	private String deviceId = "";
	private String phoneNum = "";
	private String nickName = "";
	private String userName = "";
	private String password = "";
	private String token = "";
	private String sex = "";
	private String specialty = "";
	private String admissionTime = "";
	private String regTime = "";
	private Integer regState = -1;
	private String updatedTime = "";
	private String lastLoginTime = "";
	private String university;
	private String icon = "";
	private String iconThum = "";
	private String authcode = "";

	private String universityId;
	
	private CommunityInfoModel managed_community;

	/**
	 * Filled only by the loading constructor, with every stored user. getLoginUserInfo scans this
	 * list.
	 */
	private List<CurrentUserInfo> userList;

   
	
	
    public CurrentUserInfo() {
    }

    /**
     * With true, loads the stored users and, if there is at least one, installs the most recent
     * one as the shared instance. This object itself stays empty apart from userList. With false,
     * or with an empty table, the shared instance is left unchanged.
     */
    public CurrentUserInfo(boolean isNull) {
        if (isNull) {
            userList = DBManager.getInstance().loadUsers();
            if (userList.size() > 0) {
                CurrentUserInfo userInfo = getLoginUserInfo();
                setCurrentInfo(userInfo);
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        if (StringUtil.isStrEmpty(token)) {
            // reloads the most recently logged-in user from the database into the shared instance
            new CurrentUserInfo(true);
        }

        // The result comes from the shared instance, not from this object. After the reload above,
        // instance holds the loaded user. When no reload happened and this object is not the
        // shared one, its own token is ignored.
        return instance.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUniversity() {
        return university;
    }
    public String getUniversityId() {
        return universityId;
    }

    public void setUniversityId(String universityId) {
        this.universityId = universityId;
    }
    public void setUniversity(String university) {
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

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public Integer getRegState() {
        return regState;
    }

    public void setRegState(Integer regState) {
        this.regState = regState;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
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
    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }
    public CommunityInfoModel getManaged_community() {
        return managed_community;
    }

    public void setManaged_community(CommunityInfoModel managed_community) {
        this.managed_community = managed_community;
    }

    /**
     * Picks the user with the largest numeric lastLoginTime, e.g. times "100", "300", "200" pick
     * the second user. Entries with an empty time are skipped. If the first entry's time is empty,
     * it is replaced by the first later entry that has a time. A non-numeric time throws
     * NumberFormatException.
     */
    private CurrentUserInfo getLoginUserInfo() {
        CurrentUserInfo tempInfo = null;
        for (CurrentUserInfo userInfo : userList) {
            if (tempInfo == null) {
                tempInfo = userInfo;
            } else {
                if (StringUtil.isStrEmpty(userInfo.getLastLoginTime())) {
                    continue;
                }
                if (StringUtil.isStrEmpty(tempInfo.getLastLoginTime())
                        || Long.parseLong(tempInfo.getLastLoginTime()) < Long
                        .parseLong(userInfo.getLastLoginTime())) {
                    tempInfo = userInfo;
                }
            }
        }
        return tempInfo;
    }
    
	/**
	 * Maps columns by position, from 0 (user id) through 16 (thumbnail icon), with column 12 read
	 * as an int for regState. The users query must return its columns in this order. authcode,
	 * universityId and managed_community are not restored from the row.
	 */
	public void parsCursor(Cursor cursor){
		 setUserId(cursor.getString(0));
         setDeviceId(cursor.getString(1));
         setPhoneNum(cursor.getString(2));
         setUserName(cursor.getString(3));
         setNickName(cursor.getString(4));
         setPassword(cursor.getString(5));
         setToken(cursor.getString(6));
         setSex(cursor.getString(7));
         setUniversity(cursor.getString(8));
         setSpecialty(cursor.getString(9));
         setAdmissionTime(cursor.getString(10));
         setRegTime(cursor.getString(11));
         setRegState(cursor.getInt(12));
         setUpdatedTime(cursor.getString(13));
         setLastLoginTime(cursor.getString(14));
         setIcon(cursor.getString(15));
         setIconThum(cursor.getString(16));
	}

    public void parsJson(JSONObject j) throws JSONException {
    	// log a copy without credentials
    	JSONObject logged = new JSONObject(j.toString());
    	logged.remove("password");
    	logged.remove("access_token");
    	logged.remove("authcode");
    	LDebug.o(this, logged.toString());
    	// Each key is copied only when it is present and non-null, so a partial reply keeps the
    	// earlier values of the other fields.
    	if(!j.isNull("id")){
    		setUserId(j.getString("id"));
    	}
        if(!j.isNull("name")){
        	setUserName(j.getString("name"));
        }
        if(!j.isNull("nickname")){
        	setNickName(j.getString("nickname"));
        }
        if(!j.isNull("password")){
        	setPassword(j.getString("password"));
        }
        if(!j.isNull("sex")){
        	setSex(j.getString("sex"));
        }
        if(!j.isNull("phone")){
        	setPhoneNum(j.getString("phone"));
        } 
        if(!j.isNull("device_id")){
        	setDeviceId(j.getString("device_id"));
        }
        if(!j.isNull("access_token")){
        	setToken(j.getString("access_token"));
        } 
        // university arrives as a nested object. SchoolModel parses it, and only its name and id
        // are kept.
        if(!j.isNull("university")){
        	SchoolModel school = new SchoolModel();
        	school.parsJson(j.getJSONObject("university"));
        	setUniversity(school.getSchoolName());
        	setUniversityId(school.getSchoolId());
        } 
        if(!j.isNull("admission_date")){
        	setAdmissionTime(j.getString("admission_date"));
        }
        if(!j.isNull("major")){
        	setSpecialty(j.getString("major"));
        }
        // The relative icon path is prefixed with Constants.BASE_URL. For a path /img/a.png, the
        // thumbnail below becomes BASE_URL + /img/a.png/thumbnail.
        if(!j.isNull("icon")){
        	setIcon(Constants.BASE_URL+j.getString("icon"));
        }
        if(!j.isNull("registerTime")){
        	setRegTime(j.getString("registerTime"));
        }
        if(!j.isNull("updatedTime")){
        	setUpdatedTime(j.getString("updatedTime"));
        }
        if(!j.isNull("lastLoginTime")){
        	setLastLoginTime(j.getString("lastLoginTime"));
        }
        if(!j.isNull("authcode")){
        	setAuthcode(j.getString("authcode"));
        }
        if(!j.isNull("icon")){
        	setIconThum(Constants.BASE_URL+j.getString("icon")+"/thumbnail");
        }
        // A new CommunityInfoModel is built only when the key is present; otherwise any earlier
        // community is kept.
        if(!j.isNull("managed_community")){
        	managed_community = new CommunityInfoModel();
        	managed_community.parseJson(j.getJSONObject("managed_community"));
        }
        
    }

}
