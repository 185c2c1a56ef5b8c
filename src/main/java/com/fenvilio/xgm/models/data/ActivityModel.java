/*
 * Holds one activity record and fills it either from a database cursor row, by column position, or
 * from a server JSON object, by key. parsJson copies each scalar only when its key is present and
 * not JSON null. It prefixes cover and poster paths with Constants.BASE_URL. It also gathers
 * plugins, members and the host community into nested models. Some later steps overwrite earlier
 * ones, so the order of the blocks in parsJson decides which value survives.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so a whole record can be passed around; serialization succeeds only if the
 * community, every plugin and every user held in these fields are serializable too.
 */
public class ActivityModel implements Serializable {
	private static final long serialVersionUID = 2437147021580603747L;

	private String actId;
	private String createTime;
	private String startTime;
	private String endTime;
	private String title;
	private String description;// 活动描述
	private String inSquare;
	private String corporation;// 组织
	private String location;// 地址
	private String university;
	private String isFav;
	private String favCount;
	private String commCount;
	private String image;
	private String album;
	private String trends;
	private String haibao;
	private String imagesmall;
	private String haibaosmall;

	private String creatorId;
	private String commid;
	private CommunityInfoModel community;
	/**
	 * Starts empty so parsJson can append directly; entries are only ever added, so a second
	 * parsJson call on the same object appends the plugins again after the first set.
	 */
	private ArrayList<ActPluginsModel> actPluginModels = new ArrayList<ActPluginsModel>();
	private String host;

	/**
	 * Filled from the members array by parsJson in array order and never cleared.
	 */
	private ArrayList<UserModel> users = new ArrayList<>();
	private String comm_content;
	private String is_register;
	private String top_num;
	/**
	 * Stays false unless parsJson finds a non-null admin_top key.
	 */
	private boolean admin_top;

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInSquare() {
		return inSquare;
	}

	public void setInSquare(String inSquare) {
		this.inSquare = inSquare;
	}

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUniversity() {
		return university;
	}

	public void setUniversity(String university) {
		this.university = university;
	}

	public String getIsFav() {
		return isFav;
	}

	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}

	public String getFavCount() {
		return favCount;
	}

	public void setFavCount(String favCount) {
		this.favCount = favCount;
	}

	public String getCommCount() {
		return commCount;
	}

	public void setCommCount(String commCount) {
		this.commCount = commCount;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getTrends() {
		return trends;
	}

	public void setTrends(String trends) {
		this.trends = trends;
	}

	public String getHaibao() {
		return haibao;
	}

	public void setHaibao(String haibao) {
		this.haibao = haibao;
	}

	public String getImagesmall() {
		return imagesmall;
	}

	public void setImagesmall(String imagesmall) {
		this.imagesmall = imagesmall;
	}

	public String getHaibaosmall() {
		return haibaosmall;
	}

	public void setHaibaosmall(String haibaosmall) {
		this.haibaosmall = haibaosmall;
	}

	public ArrayList<ActPluginsModel> getActPluginModels() {
		return actPluginModels;
	}

	public void setActPluginModels(ArrayList<ActPluginsModel> actPluginModels) {
		this.actPluginModels = actPluginModels;
	}

	public CommunityInfoModel getCommunity() {
		return community;
	}

	public void setCommunity(CommunityInfoModel community) {
		this.community = community;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCommid() {
		return commid;
	}

	public void setCommid(String commid) {
		this.commid = commid;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public ArrayList<UserModel> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<UserModel> users) {
		this.users = users;
	}

	public String getComm_content() {
		return comm_content;
	}

	public void setComm_content(String comm_content) {
		this.comm_content = comm_content;
	}

	public String getIs_register() {
		return is_register;
	}

	public void setIs_register(String is_register) {
		this.is_register = is_register;
	}

	public String getTop_num() {
		return top_num;
	}

	public void setTop_num(String top_num) {
		this.top_num = top_num;
	}

	public boolean isAdmin_top() {
		return admin_top;
	}

	public void setAdmin_top(boolean admin_top) {
		this.admin_top = admin_top;
	}

	/**
	 * Reads columns 0 to 18 strictly by position, so the query must project them in exactly this
	 * setter order. creatorId, community, plugins, users and the fields after haibaosmall are left
	 * untouched.
	 */
	public void parsCursor(Cursor cursor) {
		setActId(cursor.getString(0));
		setCreateTime(cursor.getString(1));
		setStartTime(cursor.getString(2));
		setEndTime(cursor.getString(3));
		setTitle(cursor.getString(4));
		setDescription(cursor.getString(5));
		setInSquare(cursor.getString(6));
		setCorporation(cursor.getString(7));
		setLocation(cursor.getString(8));
		setUniversity(cursor.getString(9));
		setIsFav(cursor.getString(10));
		setFavCount(cursor.getString(11));
		setCommCount(cursor.getString(12));
		setImage(cursor.getString(13));
		setAlbum(cursor.getString(14));
		setTrends(cursor.getString(15));
		setHaibao(cursor.getString(16));
		setImagesmall(cursor.getString(17));
		setHaibaosmall(cursor.getString(18));
	}

	/**
	 * isNull is true both for a missing key and for JSON null, so absent keys keep whatever the
	 * field held before. getString turns numbers into text, so a fav_count of 12 becomes "12". An
	 * announcement plugin later replaces trends set from dongtai, and host later replaces
	 * corporation set from creatorname.
	 */
	public void parsJson(JSONObject jobj) throws JSONException {
		if (!jobj.isNull("id"))
			setActId(jobj.getString("id"));
		if (!jobj.isNull("created_at"))
			setCreateTime(jobj.getString("created_at"));
		if (!jobj.isNull("start_time"))
			setStartTime(jobj.getString("start_time"));
		if (!jobj.isNull("end_time"))
			setEndTime(jobj.getString("end_time"));
		// Cover and poster come as relative paths; a cover of "/img/a.jpg" becomes BASE_URL +
		// "/img/a.jpg".
		if (!jobj.isNull("cover"))
			setImage(Constants.BASE_URL + jobj.getString("cover"));
		if (!jobj.isNull("subject"))
			setTitle(jobj.getString("subject"));
		if (!jobj.isNull("in_square"))
			setInSquare(jobj.getString("in_square"));
		if (!jobj.isNull("creatorname"))
			setCorporation(jobj.getString("creatorname"));
		if (!jobj.isNull("is_fav"))
			setIsFav(jobj.getString("is_fav"));
		if (!jobj.isNull("university"))
			setUniversity(jobj.getString("university"));
		if (!jobj.isNull("album"))
			setAlbum(jobj.getString("album"));
		if (!jobj.isNull("content"))
			setDescription(jobj.getString("content"));
		if (!jobj.isNull("fav_count"))
			setFavCount(jobj.getString("fav_count"));
		if (!jobj.isNull("cmt_count"))
			setCommCount(jobj.getString("cmt_count"));
		if (!jobj.isNull("location"))
			setLocation(jobj.getString("location"));
		if (!jobj.isNull("dongtai"))
			setTrends(jobj.getString("dongtai"));
		if (!jobj.isNull("poster"))
			setHaibao(Constants.BASE_URL + jobj.getString("poster"));
		// The small variants reuse the same path: that cover gives BASE_URL +
		// "/img/a.jpg/thumbnail", and a poster gets its full URL plus "?width=400".
		if (!jobj.isNull("cover"))
			setImagesmall(Constants.BASE_URL + jobj.getString("cover")
					+ "/thumbnail");
		if (!jobj.isNull("poster"))
			setHaibaosmall(Constants.BASE_URL + jobj.getString("poster")
					+ "?width=400");
		if (!jobj.isNull("creatorid"))
			setCreatorId(jobj.getString("creatorid"));
		if (!jobj.isNull("is_register"))
			setIs_register(jobj.getString("is_register"));
		if (!jobj.isNull("top_num"))
			setTop_num(jobj.getString("top_num"));
		// getBoolean accepts a boolean or its true/false text and throws JSONException otherwise,
		// which abandons the plugins, host and members blocks below.
		if (!jobj.isNull("admin_top"))
			setAdmin_top(jobj.getBoolean("admin_top"));

		if (!jobj.isNull("plugins")) {
			// 放入actPluginsModel
			JSONArray jarray = jobj.getJSONArray("plugins");
			// Every plugin is kept in the list; when several are announcements with non-empty
			// content, the last one wins as trends.
			for (int i = 0; i < jarray.length(); i++) {
				ActPluginsModel pm = new ActPluginsModel(
						jarray.getJSONObject(i));
				// 如果有公告则放入actmodel的趋势字段
				if ("announcement".equals(pm.getTypeId())) {
					if (!StringUtil.isStrEmpty(pm.getContent()))
						setTrends(pm.getContent());
				}
				actPluginModels.add(pm);
			}

		}

		// The host object becomes a new CommunityInfoModel, whose name, id and description then
		// overwrite corporation, commid and comm_content, whatever creatorname had set.
		if (!jobj.isNull("host")) {
			JSONObject hostObj = jobj.getJSONObject("host");
			// 解析社团信息
			community = new CommunityInfoModel();
			community.parseJson(hostObj);
			setCorporation(community.getName());
			setCommid(community.getId());
			setComm_content(community.getDescription());
		}
		
		if(!jobj.isNull("members")) {
			// Read as a string and reparsed, so members may arrive as an array or as a string
			// holding array text; text that is not a valid array throws JSONException.
			JSONArray userJa = new JSONArray(jobj.getString("members"));
			for (int i = 0; i < userJa.length(); i++) {
				JSONObject userJsonObject = userJa.getJSONObject(i);
				UserModel um = new UserModel();
				um.parsJson(userJsonObject);
				users.add(um);
			}
		}

	}

}
