/*
 * Holds one sign-in record decoded from a JSON object by parsJson, which logs the raw JSON and
 * then copies each present, non-null value into a String field through its setter, key by key.
 * Keys that are missing or JSON null are skipped, so the field keeps whatever it held before, and
 * repeated calls merge data rather than reset it. Image paths become absolute addresses by
 * prefixing Constants.BASE_URL, and each also gets a companion URL with "/thumbnail" appended. The
 * class is Serializable, so a parsed instance can be carried as a whole.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninDetailModel implements Serializable {
	private static final long serialVersionUID = -6826390933699439126L;
	private String add_time;
	private String id;
	/**
	 * Filled from the JSON key "activity_id", not from a key named aId.
	 */
	private String aId;
	private String community_logo;
	/**
	 * Never read from JSON directly; parsJson derives it from "community_logo" at the same time as
	 * the full-size URL.
	 */
	private String community_logo_small;
	private String qr_code_path;
	private String update_time;
	private String receipt_background;
	/**
	 * Filled from the JSON key "published".
	 */
	private String isPublished;
	private String sign_in_start_time;
	private String sign_in_end_time;
	private String sign_in_num;
	/**
	 * Filled from "is_sign_in" or "has_signed_in"; when both are present, the latter wins because
	 * it is read second.
	 */
	private String is_sign_in;
	private String sponsor_logo;
	private String sponsor_logo_small;
	private String sponsor_name;
	private String isDeleted_sign_in;
	private String update_user;
	private String sign_in_index;
	public String getaId() {
		return aId;
	}

	public void setaId(String aId) {
		this.aId = aId;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunity_logo() {
		return community_logo;
	}

	public void setCommunity_logo(String community_logo) {
		this.community_logo = community_logo;
	}

	public String getQr_code_path() {
		return qr_code_path;
	}

	public void setQr_code_path(String qr_code_path) {
		this.qr_code_path = qr_code_path;
	}

	public String getReceipt_background() {
		return receipt_background;
	}

	public void setReceipt_background(String receipt_background) {
		this.receipt_background = receipt_background;
	}

	public String getSign_in_end_time() {
		return sign_in_end_time;
	}

	public void setSign_in_end_time(String sign_in_end_time) {
		this.sign_in_end_time = sign_in_end_time;
	}

	public String getSign_in_start_time() {
		return sign_in_start_time;
	}

	public void setSign_in_start_time(String sign_in_start_time) {
		this.sign_in_start_time = sign_in_start_time;
	}

	public String getSign_in_num() {
		return sign_in_num;
	}

	public void setSign_in_num(String sign_in_num) {
		this.sign_in_num = sign_in_num;
	}

	public String getSponsor_logo() {
		return sponsor_logo;
	}

	public void setSponsor_logo(String sponsor_logo) {
		this.sponsor_logo = sponsor_logo;
	}

	public String getSponsor_name() {
		return sponsor_name;
	}

	public void setSponsor_name(String sponsor_name) {
		this.sponsor_name = sponsor_name;
	}

	public String getIs_sign_in() {
		return is_sign_in;
	}

	public void setIs_sign_in(String is_sign_in) {
		this.is_sign_in = is_sign_in;
	}

	public String getIsPublished() {
		return isPublished;
	}

	public void setIsPublished(String isPublished) {
		this.isPublished = isPublished;
	}

	public String getIsDeleted_sign_in() {
		return isDeleted_sign_in;
	}

	public void setIsDeleted_sign_in(String isDeleted_sign_in) {
		this.isDeleted_sign_in = isDeleted_sign_in;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUpdate_user() {
		return update_user;
	}

	public void setUpdate_user(String update_user) {
		this.update_user = update_user;
	}
	

	public String getCommunity_logo_small() {
		return community_logo_small;
	}

	public void setCommunity_logo_small(String community_logo_small) {
		this.community_logo_small = community_logo_small;
	}

	public String getSponsor_logo_small() {
		return sponsor_logo_small;
	}

	public void setSponsor_logo_small(String sponsor_logo_small) {
		this.sponsor_logo_small = sponsor_logo_small;
	}

	public String getSign_in_index() {
		return sign_in_index;
	}

	public void setSign_in_index(String sign_in_index) {
		this.sign_in_index = sign_in_index;
	}

	/**
	 * If any getString call throws JSONException, the method stops there, leaving the fields set
	 * by earlier steps in place and the later ones untouched.
	 */
	public void parsJson(JSONObject j) throws JSONException{
		// Logs the whole input before any field changes, so the log shows the raw payload even
		// when parsing later fails.
		LDebug.o(this, j.toString());
		if (!j.isNull("activity_id")){
    		setaId(j.getString("activity_id"));
    	}
		if (!j.isNull("add_time")){
    		setAdd_time(j.getString("add_time"));
    	}
		if (!j.isNull("id")){
    		setId(j.getString("id"));
    	}
		if (!j.isNull("community_logo")){
    		// No separator is inserted: with a BASE_URL ending in "/" and a value "img/a.png", the
    		// two URLs become BASE_URL+"img/a.png" and BASE_URL+"img/a.png/thumbnail", so the
    		// server path must fit how BASE_URL ends.
    		setCommunity_logo(Constants.BASE_URL+j.getString("community_logo"));
    		setCommunity_logo_small(Constants.BASE_URL+j.getString("community_logo")+"/thumbnail");
    	}
		if (!j.isNull("qr_code_path")){
    		setQr_code_path(j.getString("qr_code_path"));
    	}
		if (!j.isNull("update_time")){
    		setUpdate_time(j.getString("update_time"));
    	}
		if (!j.isNull("receipt_background")){
    		setReceipt_background(j.getString("receipt_background"));
    	}
		if (!j.isNull("published")){
    		setIsPublished(j.getString("published"));
    	}
		if (!j.isNull("sign_in_start_time")){
    		setSign_in_start_time(j.getString("sign_in_start_time"));
    	}
		if (!j.isNull("sign_in_end_time")){
    		setSign_in_end_time(j.getString("sign_in_end_time"));
    	}
		if (!j.isNull("sign_in_num")){
    		setSign_in_num(j.getString("sign_in_num"));
    	}
		if (!j.isNull("is_sign_in")){
    		setIs_sign_in(j.getString("is_sign_in"));
    	}
		// This check comes after the "is_sign_in" check, so if a payload carries both keys, this
		// value overwrites the earlier one in is_sign_in.
		if (!j.isNull("has_signed_in")){
    		setIs_sign_in(j.getString("has_signed_in"));
    	}
		if (!j.isNull("sponsor_logo")){
    		// Same prefixing as the community logo: both the full and the thumbnail URL are built
    		// from one sponsor_logo value.
    		setSponsor_logo(Constants.BASE_URL+j.getString("sponsor_logo"));
    		setSponsor_logo_small(Constants.BASE_URL+j.getString("sponsor_logo")+"/thumbnail");
    	}
		if (!j.isNull("sponsor_name")){
    		setSponsor_name(j.getString("sponsor_name"));
    	}
		if (!j.isNull("update_user")){
    		setUpdate_user(j.getString("update_user"));
    	}
		if (!j.isNull("sign_in_index")) {
			setSign_in_index(j.getString("sign_in_index"));
		}
	}
	
	
	
}
