/*
 * Holds one vote candidate decoded from JSON by parsJson, which logs the input, copies present,
 * non-null keys into String fields, and gathers candidate images into voteCandidateList. Images
 * come from three places in a fixed order: each element of the "images" array, then the "first"
 * object, then the "second" object, each parsed by a new VoteCandidateImagesModel. Image paths
 * become absolute URLs under Constants.BASE_URL with a "/thumbnail" twin, and a nested
 * "vote_deatil" object goes to a new VoteDetailModel.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteCandidateModel implements Serializable{
	
	private static final long serialVersionUID = -3562636041454485755L;
	private String add_time;
	private String default_image;
	private String default_image_small;
	private String describe;
	private String id;
	private String image_photo_id;
	/**
	 * Created with the instance and only appended to by parsJson, never cleared, so parsing a
	 * second JSON object into the same instance adds its images after the first set.
	 */
	private ArrayList<VoteCandidateImagesModel> voteCandidateList=new ArrayList<VoteCandidateImagesModel>();
	private String is_vote;
	private String remark;
	private String title;
	private String update_time;
	private String upload_user;
	/**
	 * Filled only from the key "vote_deatil", spelled as it stands; a payload using any other
	 * spelling leaves this null.
	 */
	private VoteDetailModel voteDetailModel;
	/**
	 * Filled from the JSON key "vote_detail_id".
	 */
	private String detail_id;
	private String vote_num;
	private String candidateId;
	private String img_path;
	private String img_path_small;
	/**
	 * end_time and start_time come from "vote_end_time" and "vote_start_time".
	 */
	private String end_time;
	private String start_time;
	private String candidate_vote_num;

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
	public String getDefault_image() {
		return default_image;
	}
	public void setDefault_image(String default_image) {
		this.default_image = default_image;
	}
	
	public String getDefault_image_small() {
		return default_image_small;
	}
	public void setDefault_image_small(String default_image_small) {
		this.default_image_small = default_image_small;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getImage_photo_id() {
		return image_photo_id;
	}
	public void setImage_photo_id(String image_photo_id) {
		this.image_photo_id = image_photo_id;
	}
	public ArrayList<VoteCandidateImagesModel> getVoteCandidateList() {
		return voteCandidateList;
	}
	/**
	 * Replaces the list object itself; later parsJson calls append into whichever list was set
	 * here, including one the caller still holds.
	 */
	public void setVoteCandidateList(
			ArrayList<VoteCandidateImagesModel> voteCandidateList) {
		this.voteCandidateList = voteCandidateList;
	}

	public String getIs_vote() {
		return is_vote;
	}
	public void setIs_vote(String is_vote) {
		this.is_vote = is_vote;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getUpload_user() {
		return upload_user;
	}
	public void setUpload_user(String upload_user) {
		this.upload_user = upload_user;
	}
	public VoteDetailModel getVoteDetailModel() {
		return voteDetailModel;
	}
	public void setVoteDetailModel(VoteDetailModel voteDetailModel) {
		this.voteDetailModel = voteDetailModel;
	}
	public String getDetail_id() {
		return detail_id;
	}
	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}
	public String getVote_num() {
		return vote_num;
	}
	public void setVote_num(String vote_num) {
		this.vote_num = vote_num;
	}
	public String getCandidateId() {
		return candidateId;
	}
	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}
	public String getImg_path_small() {
		return img_path_small;
	}
	public void setImg_path_small(String img_path_small) {
		this.img_path_small = img_path_small;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	
	public String getCandidate_vote_num() {
		return candidate_vote_num;
	}
	public void setCandidate_vote_num(String candidate_vote_num) {
		this.candidate_vote_num = candidate_vote_num;
	}
	/**
	 * Keys are processed in a fixed order and each step commits before the next, so a
	 * JSONException partway through leaves earlier fields and already appended images in place.
	 */
	public void parsJson(JSONObject j) throws JSONException{
		LDebug.o(this, j.toString());
		if (!j.isNull("add_time")){
    		setAdd_time(j.getString("add_time"));
    	}
		if (!j.isNull("default_image")){
    		setDefault_image(Constants.BASE_URL+j.getString("default_image"));
    		// For a value "d", default_image becomes BASE_URL+"d" and default_image_small becomes
    		// BASE_URL+"d/thumbnail"; no separator is added between the two parts.
    		setDefault_image_small(Constants.BASE_URL+j.getString("default_image")+"/thumbnail");
    	}
		if (!j.isNull("describe")){
    		setDescribe(j.getString("describe"));
    	}
		if (!j.isNull("id")){
    		setId(j.getString("id"));
    	}
		if (!j.isNull("image_photo_id")){
    		setImage_photo_id(j.getString("image_photo_id"));
    	}
		if (!j.isNull("images")){
    		JSONArray images=j.getJSONArray("images");
    		// Example: an "images" array of two objects plus a "first" and a "second" key yields
    		// four entries, ordered images[0], images[1], first, second. An element that is not an
    		// object makes getJSONObject throw and stops the loop.
    		for (int i = 0; i < images.length(); i++) {
    			VoteCandidateImagesModel candidateModel=new VoteCandidateImagesModel();
    			candidateModel.parsJson(images.getJSONObject(i));
    			// The image is appended only after its own parse succeeds, so a failing element is
    			// not added.
    			voteCandidateList.add(candidateModel);
			}
    	}
		if (!j.isNull("is_vote")){
    		setIs_vote(j.getString("is_vote"));
    	}
		if (!j.isNull("remark")){
    		setRemark(j.getString("remark"));
    	}
		if (!j.isNull("title")){
    		setTitle(j.getString("title"));
    	}
		if (!j.isNull("update_time")){
    		setUpdate_time(j.getString("update_time"));
    	}
		if (!j.isNull("upload_user")){
    		setUpload_user(j.getString("upload_user"));
    	}
		if (!j.isNull("vote_deatil")){
			voteDetailModel=new VoteDetailModel();
    		voteDetailModel.parsJson(j.getJSONObject("vote_deatil"));
    	}
		if (!j.isNull("vote_detail_id")){
    		setDetail_id(j.getString("vote_detail_id"));
    	}
		// These two single objects are appended after the array, not inserted at the front, so
		// they are not necessarily the first two entries of the list.
		if (!j.isNull("first")){
			VoteCandidateImagesModel candidateModel=new VoteCandidateImagesModel();
    		candidateModel.parsJson(j.getJSONObject("first"));
    		voteCandidateList.add(candidateModel);
    	}
		if (!j.isNull("second")){
			VoteCandidateImagesModel candidateModel=new VoteCandidateImagesModel();
    		candidateModel.parsJson(j.getJSONObject("second"));
    		voteCandidateList.add(candidateModel);
    	}
		if (!j.isNull("vote_num")){
    		setVote_num(j.getString("vote_num"));
    	}
		if (!j.isNull("vote_end_time")){
    		setEnd_time(j.getString("vote_end_time"));
    	}
		if (!j.isNull("vote_start_time")){
    		setStart_time(j.getString("vote_start_time"));
    	}
		// Same full-plus-thumbnail pattern as default_image, stored in the separate img_path
		// fields.
		if (!j.isNull("img_path")){
    		setImg_path(Constants.BASE_URL+j.getString("img_path"));
    		setImg_path_small(Constants.BASE_URL+j.getString("img_path")+"/thumbnail");
    	}
	}
	
}
