/*
 * Turns one plugin entry of an activity into display-ready fields. parsJson first reads the
 * plugin's id into typeId, its name into plugName and its enabled flag. Only when enabled is the
 * exact string "true" and a preview is present does it parse preview, whose shape depends on
 * typeId. announcement and timeline fill content and user fields, and register collects approved
 * users. ticket, vote, sign_in and lottery each build their own detail model and take their text
 * from the plugin name or the preview. An unknown typeId, a disabled plugin or a missing preview
 * leaves those fields null or empty.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动插播插件
 */
public class ActPluginsModel {
	private String userId;
	/**
	 * The flag is kept as a raw string, and only the exact value "true" lets parsJson read
	 * preview, so "True" or "1" count as disabled.
	 */
	private String enabled;// 是否启用
	private String userName;
	/**
	 * This field is filled from the JSON key "id" and compared against names such as "timeline" or
	 * "vote" to choose how preview is parsed.
	 */
	private String typeId;// 插件类别
	private String plugName;// 插件名称
	private String preview;
	private String content;
	private String userType;
	private String userHead;
	private String userHeadBig;
	private String has_ticket;
	private String left;
	private String total;
	private ArrayList<String> picturessmall = new ArrayList<String>();
	private ArrayList<String> picturesbig = new ArrayList<String>();
	/**
	 * Holds the approved registrants from a register preview, in preview order; it starts empty
	 * and stays empty for other plugin types.
	 */
	private ArrayList<UserModel> users=new ArrayList<UserModel>();
	private ArrayList<UserModel> tiketUsers=new ArrayList<UserModel>();
	/**
	 * One parse builds at most one of the detail models below, chosen by typeId, and the rest stay
	 * null, so callers must check typeId or null before using them.
	 */
	private TicketModel ticket;
	private VoteDetailModel vote;
	private CommentModel commentModel;
	private SigninDetailModel signinDetailModel;
	private LotteryModel lotteryModel;
	/**
	 * The only constructor requires a JSON object and parses it at once, so a malformed preview
	 * makes construction throw JSONException.
	 */
	public ActPluginsModel(JSONObject obj) throws JSONException {
		parsJson(obj);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getPlugName() {
		return plugName;
	}

	public void setPlugName(String plugName) {
		this.plugName = plugName;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserHeadBig() {
		return userHeadBig;
	}

	public void setUserHeadBig(String userHeadBig) {
		this.userHeadBig = userHeadBig;
	}

	public ArrayList<String> getPicturessmall() {
		return picturessmall;
	}

	public void setPicturessmall(ArrayList<String> picturessmall) {
		this.picturessmall = picturessmall;
	}

	public ArrayList<String> getPicturesbig() {
		return picturesbig;
	}

	public void setPicturesbig(ArrayList<String> picturesbig) {
		this.picturesbig = picturesbig;
	}

	public ArrayList<UserModel> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<UserModel> users) {
		this.users = users;
	}

	public ArrayList<UserModel> getTiketUsers() {
		return tiketUsers;
	}

	public void setTiketUsers(ArrayList<UserModel> tiketUsers) {
		this.tiketUsers = tiketUsers;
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

	public TicketModel getTicket() {
		return ticket;
	}

	public void setTicket(TicketModel ticket) {
		this.ticket = ticket;
	}

	public VoteDetailModel getVote() {
		return vote;
	}

	public void setVote(VoteDetailModel vote) {
		this.vote = vote;
	}

	public CommentModel getCommentModel() {
		return commentModel;
	}

	public void setCommentModel(CommentModel commentModel) {
		this.commentModel = commentModel;
	}
	public SigninDetailModel getSigninDetailModel() {
		return signinDetailModel;
	}

	public void setSigninDetailModel(SigninDetailModel signinDetailModel) {
		this.signinDetailModel = signinDetailModel;
	}

	public LotteryModel getLotteryModel() {
		return lotteryModel;
	}

	public void setLotteryModel(LotteryModel lotteryModel) {
		this.lotteryModel = lotteryModel;
	}

	/**
	 * id, name and enabled are read before the preview branch because that branch tests
	 * getEnabled() and getTypeId(). If they were read later, every plugin would look disabled.
	 */
	public void parsJson(JSONObject plugin) throws JSONException {
		LDebug.o(this, plugin.toString());
		// 插件类别
		if (!plugin.isNull("id")) {
			setTypeId(plugin.getString("id"));
		}
		// 插件名称
		if (!plugin.isNull("name")) {
			setPlugName(plugin.getString("name"));
		}
		// 是否启用
		if (!plugin.isNull("enabled")) {
			setEnabled(plugin.getString("enabled"));
		}
		// Example: {"id":"vote","enabled":"true","preview":{...}} enters the vote branch. With
		// "enabled":"false" or no preview key, only typeId, plugName and enabled are set.
		if (!plugin.isNull("preview") && "true".equals(getEnabled())) {
			// 判断不同插件来分析content内容
			if ("announcement".equals(getTypeId())) {// 最新公告
				JSONObject jsonObject = new JSONObject(
						plugin.getString("preview"));
				// Only the announcement text is kept from the TrendsModel, and userName gets the
				// fixed label 公告 rather than an author.
				TrendsModel trendsModel = new TrendsModel(jsonObject);
				setContent(trendsModel.getContent());
				setUserName("公告");
			} else if ("timeline".equals(getTypeId())) {// 最新动态
				JSONObject jsonObject = new JSONObject(
						plugin.getString("preview"));
				// The parsed comment stays in commentModel, and content, user type, avatar URLs
				// and picture lists are then taken from it.
				commentModel = new CommentModel(jsonObject);
				setContent(commentModel.getContent());//评论内容
				setUserType(commentModel.getCreatorType());
				// When the comment has no creator uid, the community's id and name stand in for
				// the author, so this path relies on getCommunity() returning an object.
				if (StringUtil.isStrEmpty(commentModel.getCreaterUid())) {//无评论人时用社区信息
					setUserId(commentModel.getCommunity().getId());
					setUserName(commentModel.getCommunity().getName());
				} else {
					setUserName(commentModel.getCreaterUname());
					setUserId(commentModel.getCreaterUid());
				}
				setPicturessmall(commentModel.getPicturessmall());//评论的图片链接
				setPicturesbig(commentModel.getPicturesbig());
				setUserType(commentModel.getCreatorType());//评论人的type
				setUserHead(commentModel.getCreaterFaceImg());//评论人的头像
				setUserHeadBig(commentModel.getCreaterFaceImgBig());
			} else if ("register".equals(getTypeId())) {//报名信息
				// Here preview is an array of registrations. Each element needs a status string or
				// JSONException is thrown, and only entries equal to APPROVED contribute their
				// nested user object. Example: three entries with statuses APPROVED, PENDING,
				// APPROVED add two users.
				JSONArray json = new JSONArray(plugin.getString("preview"));
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonObject = json.getJSONObject(i);
					System.out.println("ActPluginsModel.user.size=="+json.length());
					if("APPROVED".equals(jsonObject.getString("status"))){
						JSONObject userModel=jsonObject.getJSONObject("user");
						UserModel user=new UserModel();
						user.parsJson(userModel);
						users.add(user);
					}
				}
			} else if ("ticket".equals(getTypeId())) {//电子票信息
				JSONObject jsonObject = new JSONObject(
						plugin.getString("preview"));
				// The ticket details come from the preview object, while the display name is the
				// plugin name. The description is the preview's content key, which must exist or
				// the parse throws.
				ticket = new TicketModel();
				ticket.parsJson(jsonObject);
				setUserName(plugin.getString("name"));//电子票名称设置
				setContent(jsonObject.getString("content"));//电子票描述
			} else if ("vote".equals(getTypeId())) {//投票
				JSONObject jsonObject = new JSONObject(
						plugin.getString("preview"));
				// This branch sets only the vote detail and uses the plugin name as content, so
				// userName stays null for this type.
				vote=new VoteDetailModel();
				vote.parsJson(jsonObject);
				setContent(getPlugName());
			}else if ("sign_in".equals(getTypeId())) {//签到插件
				JSONObject jsonObject = new JSONObject(
						plugin.getString("preview"));
				// Content and userName both become the plugin name. plugName was set earlier from
				// the name key, so both stay null if that key was missing.
				signinDetailModel=new SigninDetailModel();
				signinDetailModel.parsJson(jsonObject);
				setContent(getPlugName());
				setUserName(this.plugName);
				System.out.println("ActPluginsModel.signin=="+jsonObject.toString());
			}else if ("lottery".equals(getTypeId())) {//活动抽奖
				JSONObject jo = new JSONObject(
						plugin.getString("preview"));
				// This follows the sign_in pattern: the lottery detail is parsed from preview, and
				// the plugin name serves as both content and userName.
				lotteryModel=new LotteryModel();
				lotteryModel.parsJson(jo);
				setContent(getPlugName());
				setUserName(this.plugName);
			}
		}
	}

}
