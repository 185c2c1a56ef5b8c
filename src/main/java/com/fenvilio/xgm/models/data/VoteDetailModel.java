/*
 * Holds the details of one vote as strings and fills them from a JSON object in parsJson. For each
 * key that is present and not JSON null, parsJson passes the value through the matching setter,
 * and it turns candidate objects into VoteCandidateModel entries. Every field starts as null
 * except candidateList, which starts empty. parsJson overwrites only the fields whose keys it
 * finds and appends to the current list instead of replacing it, so parsing twice into one
 * instance keeps the earlier candidates and adds new copies.
 */
package com.fenvilio.xgm.models.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String aId;               // "activity_id"
	private String add_time; 		  // "add_time"
	private String id;                // "id"
	private String participator_num;  // "participator_num"
	private String scope_id; 		  // "scope_id"
	private String update_time;       // "update_time"
	private String update_user_id;	  // "update_user_id"
	private String description;         // "vote_description"
	private String end_time;            // "vote_end_time"
	private String num;                 // "vote_num"
	private String start_time;			// "vote_start_time"
	private String title;		 	// "title"
	private String is_vote; // 当前用户是否已参与 0 未参加 过 1 参加投票过
	/**
	 * Filled from the "published" key.
	 */
	private String isPublished;
	/**
	 * Starts as an empty list, so getCandidateList returns null only after setCandidateList(null).
	 */
	private List<VoteCandidateModel> candidateList = new ArrayList<>();

	public VoteDetailModel() {
	}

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

	public String getParticipator_num() {
		return participator_num;
	}

	public void setParticipator_num(String participator_num) {
		this.participator_num = participator_num;
	}

	public String getScope_id() {
		return scope_id;
	}

	public void setScope_id(String scope_id) {
		this.scope_id = scope_id;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUpdate_user_id() {
		return update_user_id;
	}

	public void setUpdate_user_id(String update_uder_id) {
		this.update_user_id = update_uder_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIs_vote() {
		return is_vote;
	}

	public void setIs_vote(String is_vote) {
		this.is_vote = is_vote;
	}

	public String getIsPublished() {
		return isPublished;
	}

	public void setIsPublished(String isPublished) {
		this.isPublished = isPublished;
	}

	public List<VoteCandidateModel> getCandidateList() {
	    return candidateList;
    }

	public void setCandidateList(List<VoteCandidateModel> candidateList) {
	    // Stores the caller's list itself, so a later parsJson adds candidates straight into that
	    // list.
	    this.candidateList = candidateList;
    }

	/**
	 * isNull is true both for a missing key and for an explicit JSON null, so either case leaves
	 * the field as it was. A present key with the wrong type throws JSONException part way
	 * through, and any fields already set keep their new values.
	 */
	public void parsJson(JSONObject json) throws JSONException {
		if(!json.isNull("activity_id")) {
			setaId(json.getString("activity_id"));
		}
		if(!json.isNull("add_time")) {
			setAdd_time(json.getString("add_time"));
		}

		if(!json.isNull("id")) {
			setId(json.getString("id"));
		}
		if(!json.isNull("participator_num")) {
			setParticipator_num(json.getString("participator_num"));
		}
		if(!json.isNull("scope_id")) {
			setScope_id(json.getString("scope_id"));
		}
		if(!json.isNull("update_time")) {
			setUpdate_time(json.getString("update_time"));
		}
		if(!json.isNull("update_user_id")) {
			setUpdate_user_id(json.getString("update_user_id"));
		}
		if(!json.isNull("vote_description")) {
			setDescription(json.getString("vote_description"));
		}
		if(!json.isNull("vote_end_time")) {
			setEnd_time(json.getString("vote_end_time"));
		}
		if(!json.isNull("vote_num")) {
			setNum(json.getString("vote_num"));
		}

		// vote_scope must be an object, but its content is not stored
		if(!json.isNull("vote_scope"))	{
			json.getJSONObject("vote_scope");
		}

		if(!json.isNull("vote_start_time")) {
			setStart_time(json.getString("vote_start_time"));
		}

		if(!json.isNull("is_vote")) {
			setIs_vote(json.getString("is_vote"));
		}
		if(!json.isNull("published")) {
			setIsPublished(json.getString("published"));
		}
		if(!json.isNull("title")) {
			setTitle(json.getString("title"));
		}

		// Candidates are appended in array order, then "first", then "second". For example, a
		// three-element "candidates" array plus both "first" and "second" gives five entries, with
		// "first" at index 3 and "second" at index 4.
		if (!json.isNull("candidates")) {
			JSONArray cArray = json.getJSONArray("candidates");
			for (int i = 0; i < cArray.length(); i++) {
				VoteCandidateModel tempCandidate = new VoteCandidateModel();
				// getJSONObject throws if an element is not an object, and the candidates added
				// before it stay in the list.
				tempCandidate.parsJson(cArray.getJSONObject(i));
				candidateList.add(tempCandidate);
			}
		}

		if (!json.isNull("first")) {
			VoteCandidateModel candidate = new VoteCandidateModel();
			candidate.parsJson(json.getJSONObject("first"));
			candidateList.add(candidate);
		}

		if (!json.isNull("second")) {
			VoteCandidateModel candidate = new VoteCandidateModel();
			candidate.parsJson(json.getJSONObject("second"));
			candidateList.add(candidate);
		}
	}
}
