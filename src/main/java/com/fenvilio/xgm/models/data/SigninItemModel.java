/*
 * Represents one sign-in entry decoded by parsJson, which logs the input, copies the flat keys
 * into String fields, and hands the nested "sign_in_info" and "user" objects to fresh
 * SigninDetailModel and UserModel instances for their own parsing.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninItemModel implements Serializable{
	private static final long serialVersionUID = -6082406319333766941L;
	private String id;
	private String sign_in_time;
	private String sign_in_index;
	private SigninDetailModel sign_in_info;
	private UserModel user;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSign_in_index() {
		return sign_in_index;
	}
	public void setSign_in_index(String sign_in_index) {
		this.sign_in_index = sign_in_index;
	}
	public String getSign_in_time() {
		return sign_in_time;
	}
	public void setSign_in_time(String sign_in_time) {
		this.sign_in_time = sign_in_time;
	}
	public SigninDetailModel getSign_in_info() {
		return sign_in_info;
	}
	public void setSign_in_info(SigninDetailModel sign_in_info) {
		this.sign_in_info = sign_in_info;
	}
	public UserModel getUser() {
		return user;
	}
	public void setUser(UserModel user) {
		this.user = user;
	}
	
	
	public void parsJson(JSONObject j) throws JSONException{
		LDebug.o(this, j.toString());
		if (!j.isNull("id")){
    		setId(j.getString("id"));
    	}
		if (!j.isNull("sign_in_index")){
    		setSign_in_index(j.getString("sign_in_index"));
    	}
		if (!j.isNull("sign_in_time")){
    		setSign_in_time(j.getString("sign_in_time"));
    	}
		// A new SigninDetailModel replaces any earlier one each time the key is present;
		// getJSONObject runs before the assignment, so if the value is not an object it throws and
		// sign_in_info stays as it was.
		if (!j.isNull("sign_in_info")){
    		JSONObject jsonObject= j.getJSONObject("sign_in_info");
    		sign_in_info=new SigninDetailModel();
    		sign_in_info.parsJson(jsonObject);
    	}
		// Same replace-then-parse pattern for the user; if UserModel.parsJson throws, the new,
		// partly filled instance is already stored in user.
		if (!j.isNull("user")){
    		JSONObject jsonObject=j.getJSONObject("user");
    		user=new UserModel();
    		user.parsJson(jsonObject);
    	}
	}
}
