/*
 * Serializable holder for a ticket, filled key by key through parsJson from a server JSON object.
 * The nested "user" object and each element of the "users" array are parsed by UserModel.parsJson,
 * which also fills their university and managed community. Image keys are turned into absolute
 * thumbnail URLs based on Constants.BASE_URL. The status strings match the TicketStatus constants.
 * Java serialization of an instance also writes user and userList, so UserModel must stay
 * Serializable.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An electronic ticket: the ticket plugin's definition, or one user's claimed ticket (then code
 * and number are set and user is its holder). Same keys as TicketInfoModel.
 */
public class TicketModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String code;// 二维码内容
	private String number;
	private String status;// NEW, USED, EXPIRED
	private String activity_subject;
	private String content;
	private String has_ticket;
	/**
	 * Counts such as left and total are kept as strings; Android's getString coerces a JSON
	 * number, so "left": 3 is stored as "3".
	 */
	private String left;
	private String total;
	private String start_time;
	private String end_time;
	private String location;
	private String logo;
	private String community_logo;
	private String cover;
	private UserModel user;
	/**
	 * Created with the object, so getUserList never returns null; parsJson only appends to it.
	 */
	private List<UserModel> userList = new ArrayList<UserModel>();

	public TicketModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getActivity_subject() {
		return activity_subject;
	}

	public void setActivity_subject(String activity_subject) {
		this.activity_subject = activity_subject;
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

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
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

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public List<UserModel> getUserList() {
		return userList;
	}

	/**
	 * Only keys that are present and not JSON null are copied. Image paths become thumbnail URLs,
	 * as in TicketInfoModel.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		if (!j.isNull("id")) {
			setId(j.getString("id"));
		}
		if (!j.isNull("code")) {
			setCode(j.getString("code"));
		}
		if (!j.isNull("number")) {
			setNumber(j.getString("number"));
		}
		if (!j.isNull("status")) {
			setStatus(j.getString("status"));
		}
		if (!j.isNull("activity_subject")) {
			setActivity_subject(j.getString("activity_subject"));
		}
		if (!j.isNull("content")) {
			setContent(j.getString("content"));
		}
		if (!j.isNull("has_ticket")) {
			setHas_ticket(j.getString("has_ticket"));
		}
		if (!j.isNull("left")) {
			setLeft(j.getString("left"));
		}
		if (!j.isNull("total")) {
			setTotal(j.getString("total"));
		}
		if (!j.isNull("start_time")) {
			setStart_time(j.getString("start_time"));
		}
		if (!j.isNull("end_time")) {
			setEnd_time(j.getString("end_time"));
		}
		if (!j.isNull("location")) {
			setLocation(j.getString("location"));
		}
		if (!j.isNull("logo")) {
			// Example: "logo": "/t/1.png" gives BASE_URL + "/t/1.png/thumbnail"; cover and
			// community_logo are built the same way.
			setLogo(Constants.BASE_URL + j.getString("logo") + "/thumbnail");
		}
		if (!j.isNull("community_logo")) {
			setCommunity_logo(Constants.BASE_URL + j.getString("community_logo") + "/thumbnail");
		}
		if (!j.isNull("cover")) {
			setCover(Constants.BASE_URL + j.getString("cover") + "/thumbnail");
		}
		// Each parse replaces user with a fresh UserModel. getJSONObject throws JSONException if
		// "user" is not an object, which stops parsJson with only the earlier keys applied.
		if (!j.isNull("user")) {
			user = new UserModel();
			user.parsJson(j.getJSONObject("user"));
		}
		// Users who hold this ticket, shown as avatars on the ticket card.
		if (!j.isNull("users")) {
			// Holders are appended, so parsing twice into the same instance lists them twice. An
			// element that is not an object throws JSONException after the earlier holders are
			// already added.
			JSONArray users = j.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				UserModel each = new UserModel();
				each.parsJson(users.getJSONObject(i));
				userList.add(each);
			}
		}
	}

}
