/*
 * Holds ticket information for an activity, built either empty or straight from a JSON object
 * through the constructor that calls parsJson. parsJson copies each present, non-null key into a
 * String field, turns image paths into thumbnail addresses under Constants.BASE_URL, and passes a
 * nested "activity" object to a new ActivityModel. Unlike the other models here, it neither logs
 * its input nor implements Serializable.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketInfoModel {
	private String id;
	private String content;
	private String has_ticket;
	private String left;
	private String create_time;
	private String total;
	private String community_logo;
	private String cover;
	private String end_time;
	private String location;
	private String logo;
	private String start_time;
	private ActivityModel activity;
	/**
	 * Empty instance; all fields stay null until parsJson or the setters fill them.
	 */
	public TicketInfoModel() {
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHas_ticket() {
		return has_ticket;
	}
	public void setHas_ticket(String has_ticket) {
		this.has_ticket = has_ticket;
	}
	public String getLeft() {
		return left;
	}
	public void setLeft(String left) {
		this.left = left;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getCommunity_logo() {
		return community_logo;
	}
	public void setCommunity_logo(String community_logo) {
		this.community_logo = community_logo;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public ActivityModel getActivity() {
		return activity;
	}
	public void setActivity(ActivityModel activity) {
		this.activity = activity;
	}
	
	/**
	 * Parsing happens inside the constructor, so a JSONException from parsJson means no instance
	 * is returned.
	 */
	public TicketInfoModel(JSONObject obj) throws JSONException {
		parsJson(obj);
	}
	
	public void parsJson(JSONObject j) throws JSONException{
		if (!j.isNull("id")){
    		setId(j.getString("id"));
    	}
		if (!j.isNull("content")){
    		setContent(j.getString("content"));
    	}
		if (!j.isNull("has_ticket")){
    		setHas_ticket(j.getString("has_ticket"));
    	}
		if (!j.isNull("left")){
    		setLeft(j.getString("left"));
    	}
		if (!j.isNull("create_time")){
    		setCreate_time(j.getString("create_time"));
    	}
		// Stored as text, like left; any arithmetic on these counts has to parse them first.
		if (!j.isNull("total")){
    		setTotal(j.getString("total"));
    	}
		if (!j.isNull("community_logo")){
    		// Only the thumbnail form is stored, unlike the models that keep both sizes: a value
    		// "p" becomes BASE_URL+"p/thumbnail", and the same holds for cover and logo.
    		setCommunity_logo(Constants.BASE_URL+j.getString("community_logo")+"/"+"thumbnail");
    	}
		if (!j.isNull("cover")){
    		setCover(Constants.BASE_URL+j.getString("cover")+"/"+"thumbnail");
    	}
		if (!j.isNull("end_time")){
    		setEnd_time(j.getString("end_time"));
    	}
		if (!j.isNull("location")){
    		setLocation(j.getString("location"));
    	}
		if (!j.isNull("start_time")){
    		setStart_time(j.getString("start_time"));
    	}
		if (!j.isNull("logo")){
    		setLogo(Constants.BASE_URL+j.getString("logo")+"/thumbnail");
    	}
		// The new object is assigned to activity before ActivityModel.parsJson runs, so if that
		// call throws, activity already holds the new, partly filled instance.
		if (!j.isNull("activity")){
			activity=new ActivityModel();
			activity.parsJson(j.getJSONObject("activity"));
    	}
	}
	
}
