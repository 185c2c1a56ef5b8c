/*
 * Holds one activity post parsed from a JSON object: text fields, a like count and flag, a list of
 * comment models, and two lists of image URLs. The JSON constructor passes the object to parsJson.
 * parsJson copies each key that is present and not JSON null into its field through the setters,
 * and leaves other fields at their previous value. Each entry of the "images" array becomes two
 * URLs by prefixing Constants.BASE_URL. The small list adds a "/thumbnail" suffix and the big list
 * uses the path as is, so both lists are filled in the same order from the same array.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动插播插件
 */
public class ActPluginModel {

	private String id;
	private String community;
	private String communityId;
	private String content;
	private String type;
	private String created_at;
	private String logosmall;
	private String logobig;
	private String is_good;
	private String good_num;
	/**
	 * The lists start empty rather than null, so the getters return a usable list even when the
	 * JSON lacks the key, and parsJson only appends to them without clearing.
	 */
	private ArrayList<String> picturessmall = new ArrayList<String>();
	private ArrayList<String> picturesbig = new ArrayList<String>();
	private ArrayList<CommentModel> comments = new ArrayList<CommentModel>();

	/**
	 * This form leaves every string field null and every list empty; the fields are filled later
	 * through the setters or parsJson.
	 */
	public ActPluginModel() {
	}

	public ActPluginModel(JSONObject obj) throws JSONException {
		parsJson(obj);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getLogosmall() {
		return logosmall;
	}

	public void setLogosmall(String logosmall) {
		this.logosmall = logosmall;
	}

	public String getLogobig() {
		return logobig;
	}

	public void setLogobig(String logobig) {
		this.logobig = logobig;
	}

	public String getIs_good() {
		return is_good;
	}

	public void setIs_good(String is_good) {
		this.is_good = is_good;
	}

	public String getGood_num() {
		return good_num;
	}

	public void setGood_num(String good_num) {
		this.good_num = good_num;
	}

	public ArrayList<String> getPicturesbig() {
		return picturesbig;
	}

	public void setPicturesbig(ArrayList<String> picturesbig) {
		this.picturesbig = picturesbig;
	}

	public ArrayList<CommentModel> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentModel> comments) {
		this.comments = comments;
	}

	public ArrayList<String> getPicturessmall() {
		return picturessmall;
	}

	public void setPicturessmall(ArrayList<String> picturessmall) {
		this.picturessmall = picturessmall;
	}

	/**
	 * Fields whose keys are absent or JSON null keep their current value, so calling this twice on
	 * one object merges both inputs and appends to the lists. A value of the wrong shape, such as
	 * "comments" that is not an array, throws JSONException and can leave the object partly
	 * filled.
	 */
	public void parsJson(JSONObject json) throws JSONException {
		LDebug.o(this, json.toString());

		if (!json.isNull("id")) {
			setId(json.getString("id"));
		}
		if (!json.isNull("type")) {
			setType(json.getString("type"));
		}
		if (!json.isNull("community")) {
			setCommunity(json.getString("community"));
		}
		if (!json.isNull("communityId")) {
			setCommunityId(json.getString("communityId"));
		}
		if (!json.isNull("content")) {
			setContent(json.getString("content"));
		}
		if (!json.isNull("type")) {
			setType(json.getString("type"));
		}
		if (!json.isNull("created_at")) {
			setCreated_at(json.getString("created_at"));
		}
		if (!json.isNull("logosmall")) {
			setLogosmall(json.getString("logosmall"));
		}
		if (!json.isNull("logobig")) {
			setLogobig(json.getString("logobig"));
		}
		// The key like_count maps to good_num and liked maps to is_good, and both are kept as the
		// strings read from the JSON.
		if (!json.isNull("like_count")) {
			setGood_num(json.getString("like_count"));
		}
		if (!json.isNull("liked")) {
			setIs_good(json.getString("liked"));
		}

		if (!json.isNull("comments")) {
			JSONArray jsonArray = null;
			// The value is read as text and parsed again into a JSONArray. Each element must be an
			// object, and each becomes a CommentModel appended in array order.
			jsonArray = new JSONArray(json.getString("comments"));
			for (int i = 0; i < jsonArray.length(); i++) {
				CommentModel each = new CommentModel(jsonArray.getJSONObject(i));
				comments.add(each);
			}
		}

		if (!json.isNull("images")) {
			JSONArray jsonArray = null;
			jsonArray = new JSONArray(json.getString("images"));
			for (int i = 0; i < jsonArray.length(); i++) {
				// Example: an element "img/a.jpg" yields BASE_URL + "img/a.jpg/thumbnail" here and
				// BASE_URL + "img/a.jpg" in the big list below. No slash is inserted between
				// BASE_URL and the path.
				picturessmall.add(Constants.BASE_URL + jsonArray.getString(i)
						+ "/thumbnail");
			}
		}
		if (!json.isNull("images")) {
			JSONArray jsonArray = null;
			jsonArray = new JSONArray(json.getString("images"));
			for (int i = 0; i < jsonArray.length(); i++) {
				// The same array is read a second time, so index i in picturesbig comes from the
				// same element as index i in picturessmall.
				picturesbig
						.add(Constants.BASE_URL + jsonArray.getString(i));
			}
		}

	}

}
