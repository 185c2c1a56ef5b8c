/*
 * Serializable holder for a community registration request's answers, name, owner id, reason,
 * status, university and user, with a no-argument constructor.
 */
package com.fenvilio.xgm.models.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityRegistModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String answers;
	private String name;
	private String ownerId;
	private String reason;
	private String status;
	private SchoolModel university;
	private UserModel user;
	public CommunityRegistModel(){
		
	}

	public void parseJson(JSONObject j) throws JSONException {
		
	}

}
