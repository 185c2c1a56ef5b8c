/*
 * Holds one image of a vote candidate, built empty or from a JSON object. parsJson logs the input,
 * copies present, non-null keys into String fields, and turns "path" into a full URL under
 * Constants.BASE_URL plus a "/thumbnail" variant stored in path_small. VoteCandidateModel collects
 * these instances into its image list.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteCandidateImagesModel implements Serializable{
	private static final long serialVersionUID = 3725788925227546451L;
	private String id;
	private String candidate_id;
	private String path;
	/**
	 * Derived only from "path"; there is no JSON key of its own.
	 */
	private String path_small;
	private String update_time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCandidate_id() {
		return candidate_id;
	}
	public void setCandidate_id(String candidate_id) {
		this.candidate_id = candidate_id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getPath_small() {
		return path_small;
	}
	public void setPath_small(String path_small) {
		this.path_small = path_small;
	}
	public VoteCandidateImagesModel() {
		
	}
	
	/**
	 * Delegates to parsJson, so a JSONException escapes the constructor and no instance is
	 * produced.
	 */
	public VoteCandidateImagesModel(JSONObject obj)throws JSONException {
		parsJson(obj);
	}
	
	public void parsJson(JSONObject j) throws JSONException{
		LDebug.o(this, j.toString());
		if (!j.isNull("id")){
    		setId(j.getString("id"));
    	}
		if (!j.isNull("candidate_id")){
    		setCandidate_id(j.getString("candidate_id"));
    	}
		if (!j.isNull("path")){
    		setPath(Constants.BASE_URL+j.getString("path"));
    		setPath_small(Constants.BASE_URL+j.getString("path")+"/thumbnail");
    	}
		if (!j.isNull("update_time")){
    		setUpdate_time(j.getString("update_time"));
    	}
	}
	
	public void parsCursor(Cursor c) {
		
	}	
}
