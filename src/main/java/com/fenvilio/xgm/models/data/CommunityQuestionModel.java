/*
 * Serializable holder for a community question's answer, option array, owner id, question text,
 * title, type and university, with a no-argument constructor.
 */
package com.fenvilio.xgm.models.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityQuestionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String answer;
	private String[] options;
	private String ownerId;
	private String question;
	private String title;
	private String type;
	private SchoolModel university;
	public CommunityQuestionModel(){
		
	}

	public void parseJson(JSONObject j) throws JSONException {
		
	}

}
