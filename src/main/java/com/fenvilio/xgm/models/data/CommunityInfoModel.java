/*
 * Holds a community's id, name, description, logo URLs, owner id, registration flag and
 * university. parseJson fills these from one JSON object and copies each key only when it is
 * present and not null. The "logo" path gives two URLs, both prefixed with Constants.BASE_URL:
 * logoPath with "/thumbnail" appended and logoPathBig without it. The university becomes a
 * SchoolModel parsed from its own nested object.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityInfoModel implements Serializable {

	/**
	 * Fixed serialization version for instances that are serialized whole.
	 */
	private static final long serialVersionUID = 1L;
	private String enable_register;
	private String description;
	private String id;
	private String logoPath;
	private String logoPathBig;
	private String name;
	private String ownerId;
	private SchoolModel university;
	
	public CommunityInfoModel(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SchoolModel getUniversity() {
		return university;
	}

	public void setUniversity(SchoolModel university) {
		this.university = university;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getLogoPathBig() {
		return logoPathBig;
	}

	public void setLogoPathBig(String logoPathBig) {
		this.logoPathBig = logoPathBig;
	}

	public String getEnable_register() {
		return enable_register;
	}

	public void setEnable_register(String enable_register) {
		this.enable_register = enable_register;
	}

	public void parseJson(JSONObject j) throws JSONException {
		if (!j.isNull("id")) {
			setId(j.getString("id"));
		}
		if (!j.isNull("description")) {
			setDescription(j.getString("description"));
		}
		if (!j.isNull("logo")) {
			// A logo "c/1.png" gives logoPath BASE_URL + "c/1.png/thumbnail" and logoPathBig
			// BASE_URL + "c/1.png".
			setLogoPath(Constants.BASE_URL + j.getString("logo")
					+ "/thumbnail");
		}
		if (!j.isNull("logo")) {
			setLogoPathBig(Constants.BASE_URL + j.getString("logo"));// 大图
		}
		if (!j.isNull("name")) {
			setName(j.getString("name"));
		}
		if (!j.isNull("university")) {
			// A new SchoolModel replaces any earlier one, and getJSONObject throws if "university"
			// is not an object.
			university = new SchoolModel();
			university.parsJson(j.getJSONObject("university"));
		}
		// The owner comes from the camel-case key "ownerId", unlike the snake-case keys read
		// around it.
		if (!j.isNull("ownerId")) {
			setOwnerId(j.getString("ownerId"));
		}
		if (!j.isNull("enable_register")) {
			// The registration flag stays as the text read from JSON, with no conversion to
			// boolean.
			setEnable_register(j.getString("enable_register"));
		}
	}

}
