/*
 * Holds the app's shared settings, server path fragments and the key names used to read and write
 * request and response fields, all as static members. Most members are string or int literals,
 * which the Java compiler copies into each class that reads them, so reading those never runs this
 * class's static initializer. A few fields are built from Environment or from AppGlobalInfo
 * resources; they are computed once, in source order, the first time the class initializes.
 * DEBUG_MODE, TEST_URL_MODE and BASE_URL are not final, so they are process-wide mutable state.
 * Path fragments all begin with '/', and several end in '/' or '=' so that an id or value can be
 * appended directly after them.
 */
package com.fenvilio.xgm.common;

import android.os.Environment;

import com.fenvilio.xgm.R;

/**
 * Every member is static and the class declares no constructor, so it only groups values; a
 * default public constructor still exists, but an instance carries no state.
 */
public class Constants {

	/**
	 * APP相关
	 */
	// http请求参数
	public static final String SERVER = "http://";
	public static final String NULL_STRING = "";
	/**
	 * 10 * 1000 is a constant expression folded to 10000, and that literal is copied into callers
	 * at compile time, so changing it here reaches a caller only once that caller is recompiled
	 * too.
	 */
	public final static int CONNECTION_TIMEOUT = 10 * 1000;
	/**
	 * Holds the same value as CONNECTION_TIMEOUT, but it is a separate constant, so changing one
	 * leaves the other as it is.
	 */
	public final static int READ_TIMEOUT = 10 * 1000;

	/**
	 * Not a constant expression, so it is evaluated once at class initialization and keeps that
	 * value afterwards. The File's string form has no trailing separator, so a storage root of
	 * "/storage/emulated/0" gives "/storage/emulated/0/iweixiao/". The final slash lets a file
	 * name be appended directly.
	 */
	public static final String CACHE_STORE_PATH = Environment.getExternalStorageDirectory() + "/iweixiao/";

	/**
	 * Because it is not final, the compiler does not copy it into callers, so every read fetches
	 * the current value and any code may reassign it at runtime.
	 */
	public static boolean DEBUG_MODE = false;
	/**
	 * A plain flag as far as this class goes: nothing here changes BASE_URL when it is set.
	 */
	public static boolean TEST_URL_MODE = false;
	/**
	 * Starts as the test_base_url string resource, read during static initialization. From then on
	 * it is mutable global state. This initializer and the later resource lookups all call
	 * AppGlobalInfo.instance().getResources(), so the first touch of any non-literal member needs
	 * that instance ready. An exception here surfaces as ExceptionInInitializerError, and later
	 * uses of the class then fail with NoClassDefFoundError.
	 */
	public static String BASE_URL = AppGlobalInfo.instance().getResources().getString(R.string.test_base_url);

	/**
	 * URL相关
	 */
	public static final String V_URL_SCHOOL_LIST = "/universities";
	/**
	 * The trailing slash means a user id or sub-path is appended straight after it.
	 * V_URL_USER_COMMUNITIES below holds the same string.
	 */
	public static final String V_URL_USERS = "/users/";
	/**
	 * V_URL_USER_UPDATE holds the identical "/users/me", so the value alone cannot tell the two
	 * apart; only the request built around each one can.
	 */
	public static final String V_URL_USER_SHOW = "/users/me";
	public static final String V_URL_USER_LOGIN = "/users/login";
	public static final String V_URL_USER_LOGOUT = "/login/logout";
	public static final String V_URL_USER_REGISTER = "/users/register";
	public static final String V_URL_USER_GET_CODE = "/users/sendauthcode";
	public static final String V_URL_USER_RESET_PASS = "/users/change_password";
	public static final String V_URL_USER_UPDATE = "/users/me";
	/**
	 * Ends with the query parameter name and '=', so the token goes straight after it: a token
	 * "abc" gives "/users/me/icon?access_token=abc".
	 */
	public static final String V_URL_USER_UPLOAD_IMG = "/users/me/icon?access_token=";
	/**
	 * These four message paths share the "/umsg/" root and differ only in their last segment.
	 */
	public static final String V_URL_USER_GET_MSG = "/umsg/get";
	public static final String V_URL_USER_MSG_NUM = "/umsg/count";
	public static final String V_URL_USER_MSG_READ = "/umsg/read";
	public static final String V_URL_USER_MSG_RESET = "/umsg/reset";

	public static final String V_URL_ASSETS_COUPONS = "/assets/coupons";
	
	public static final String V_URL_USER_FEEDBACK = "/feedbacks";

	public static final String V_URL_CITY_LIST = "/university/geography";
	/**
	 * Trailing slash: a university id or sub-path is appended here, unlike the slash-less
	 * V_URL_CITY_LIST just above.
	 */
	public static final String V_URL_CITY_SCHOOL = "/university/";
	public static final String V_URL_ACT_LIST = "/activities";
	/**
	 * V_URL_COMMENT_SUBMIT, V_URL_COMMENT_REPLYMSG, V_URL_MYFAV_ADD, V_URL_MYFAV_CANCEL,
	 * V_URL_ACT_DONGTAI, V_URL_ACT_SHOW and the three V_URL_COMMUNITY_ activity entries all equal
	 * "/activities/". What a caller appends tells them apart, so editing one name's value leaves
	 * the rest unchanged.
	 */
	public static final String V_URL_COMMENT_SUBMIT = "/activities/";
	public static final String V_URL_COMMENT_REPLYMSG = "/activities/";
	public static final String V_URL_COMMENT_SHOW = "/activity/msgtimeline";
	public static final String V_URL_MYFAV_ADD = "/activities/";
	public static final String V_URL_MYFAV_CANCEL = "/activities/";
	public static final String V_URL_MYFAV_SHOW = "/activities/favorites";
	/**
	 * Same as V_URL_MYFAV_SHOW plus a trailing slash, so an id is expected after it:
	 * "/activities/favorites/" + "42" gives "/activities/favorites/42".
	 */
	public static final String V_URL_OTHERFAV_SHOW = "/activities/favorites/";
	public static final String V_URL_ACT_DONGTAI = "/activities/";
	public static final String V_URL_ACT_SEARCH = "/activity/search";
	public static final String V_URL_LOTTERY = "/lotteries/";
	/**
	 * The trailing slash makes room for an appended lottery identifier. The ticket variant at
	 * V_URL_VERFITY_TICKET follows the same pattern.
	 */
	public static final String V_URL_VERFITY_LOTTERY = "/lotteries/verify_password/";
	public static final String V_URL_EXCHANGE_LOTTERY = "/lotteries/exchange";

	public static final String V_URL_TICKETS = "/tickets/";
	public static final String V_URL_VERFITY_TICKET = "/tickets/verify_password/";
	public static final String V_URL_TICKET_GET_USERS_ME = "/users/me/tickets";
	/**
	 * Ends with '/', so the item to claim is appended directly.
	 */
	public static final String V_URL_TICKET_CLAIM = "/tickets/claim/";

	public static final String V_URL_SIGNS = "/signs/";
	/**
	 * Check-in lives under the tickets root rather than under "/signs/".
	 */
	public static final String V_URL_CHECKIN = "/tickets/checkin";
	public static final String V_URL_ACT_SHOW = "/activities/";
	/**
	 * Same string as V_URL_ACT_LIST; with no trailing slash, any filter has to go into the query
	 * or body.
	 */
	public static final String V_URL_ACT_BYCREATOR = "/activities";
	public static final String V_URL_ACT_JOINCREATOR = "/activity/joincreator";

	public static final String V_URL_COMMUNITY_DONGTAI = "/activities/";
	public static final String V_URL_COMMUNITY_GOOD = "/activities/";
	public static final String V_URL_COMMUNITY_NOGOOD = "/activities/";
	public static final String V_URL_COMMUNITY_PUBMSG = "/community/pubmsg";
	/**
	 * "/communities/" is shared with the question, member and register constants further down;
	 * each one is distinguished only by what is appended.
	 */
	public static final String V_URL_COMMUNITY_CREATORINFO = "/communities/";
	
	public static final String V_URL_VOTES = "/votes/";
	// 投票
	public static final String V_URL_VOTE_CANDIDATE = "/votes/vote_candidate";
	
	// 集市
	public static final String V_URL_BAZAARS = "/bazaars/";
	/**
	 * Fixed sub-path of the bazaars root; V_URL_BAZAARS, just above, ends in '/' for an appended
	 * id.
	 */
	public static final String V_URL_BAZAARS_ME = "/bazaars/me";	
	public static final String V_URL_BAZAARS_CREATE = "/bazaars/create";
	public static final String V_URL_BAZAARS_UPDATE = "/bazaars/update";
	public static final String V_URL_BAZAARS_ALL = "/bazaars/all";
	public static final String V_URL_BAZAARS_FAVORITE_ME = "/bazaars/favorite/me";
	public static final String V_URL_BAZAARS_TYPE = "/bazaars/type";
	public static final String V_URL_REPORT_MESSAGE = "/reports/message";
	
	//消息推送
	public static final String V_URL_MESSAGE_NEW_COUNT = "/community_messages/new_count";
	
	//根据社团获得社团消息
	public static final String V_URL_MESSAGE_BY_COMMUNITY = "/community_messages/new_count_by_community";
	
	//集市增加新消息数
	public static final String V_URL_BAZAAR_NEW_MESSAGE_COUNT = "/bazaars/new/message/count";
	
	//获取未读集市消息数
	public static final String V_URL_BAZAARS_MSG_ME = "/bazaars/new/message/me";
	
	//社团信息推送
	public static final String V_URL_COMMUNITY_MESSAGES = "/community_messages/";
	
	/**
	 * 社团相关
	 */
	public static final String K_G_MANAGED_COMMUNITY = "managed_community";
	/**
	 * Identical to V_URL_USERS, so the same "/users/" + id prefix serves the community lookup.
	 */
	public static final String V_URL_USER_COMMUNITIES = "/users/";
	
	//根据城市和学校获得社团的问题
	public static final String V_URL_COMMUNITY_QUESTION = "/communities/";
	
	//根据城市和学学校获得社团成员
	public static final String V_URL_COMMUNITY_MEMBERS = "/communities/";
	
	//提交问题的答案或注册加入社团
	public static final String V_URL_COMMUNITY_REGISTER = "/communities/";
	
	/**
	 * 默认值
	 */
	public static final String V_G_SUCCESS = "0";

	// 获取网络类型常量
	public static final int NETWORK_TYPE_NONE = -1;

	/**
	 * With NETWORK_TYPE_NONE at -1, this 0 and the 1 for Wi-Fi, a value of at least 0 marks a
	 * connected state and a negative value marks no connection.
	 */
	public static final int NETWORK_TYPE_MOBILE = 0;

	public static final int NETWORK_TYPE_WIFI = 1;
	/**
	 * 返回值相关
	 */
	// 通用
	public static final String K_G_A = "a";
	public static final String K_G_B = "b";
	public static final String K_G_C = "c";
	public static final String K_G_MTYPE = "mtype";
	/**
	 * Maps to "subject", the same key as K_G_SUBJECT, so the Java name and the field name differ;
	 * search by value before renaming a field.
	 */
	public static final String K_G_TITLE = "subject";
	public static final String K_G_ERROR = "error";
	public static final String K_G_TYPE = "type";
	public static final String K_G_AUTH_CODE = "authcode";
	public static final String K_G_NUMBER = "number";
	/**
	 * Holds "page", the same as K_G_PAGE, so both constants address one parameter.
	 */
	public static final String K_G_SINCE_ID = "page";
	public static final String K_G_SUCCESS = "success";
	public static final String K_G_MESSAGE = "message";
	public static final String K_G_REQUEST = "request";
	public static final String K_G_RESULT_CODE = "resultCode";
	public static final String K_G_STATUS = "status";
	public static final String K_G_ERROR_CODE = "error_code";
	public static final String K_G_NAME = "name";
	public static final String K_G_CODE = "code";
	public static final String K_G_AID = "aid";
	public static final String K_G_ACT_ID = "actId";
	public static final String K_G_CNT = "cnt";
	public static final String K_G_MID = "mid";
	/**
	 * Reads the "count" field, whereas K_G_COUNT below holds "per_page".
	 */
	public static final String K_G_MSG_COUNT = "count";
	public static final String K_G_COMM_ID = "cid";
	public static final String K_G_CONTENT = "content";
	/**
	 * K_G_COUNT and K_G_PER_PAGE both hold "per_page" and can be used interchangeably.
	 */
	public static final String K_G_COUNT = "per_page";
	public static final String K_G_PER_PAGE = "per_page";
	public static final String K_G_PAGE = "page";
	/**
	 * "created_at" and K_G_CREATETIME's "create_time" are distinct keys, so a payload may carry
	 * either one.
	 */
	public static final String K_G_CREATE_TIME = "created_at";
	public static final String K_G_CREATETIME = "create_time";
	public static final String K_G_IS_GOOD = "liked";
	public static final String K_G_USER_ID = "user_id";
	public static final String K_G_OWNER_ID = "ownerId";
	public static final String K_G_TOP = "top";
	public static final String K_G_TOTAL = "total";
	public static final String K_G_QUESTION = "question";
	public static final String K_G_ANSWERS = "answers";
	public static final String K_G_ANSWER = "answer";
	public static final String K_G_PAGE_ID = "page_id";
	public static final String K_G_MESSAGE_TYPE = "message_type";
	public static final String K_G_ITEMS = "items";
	public static final String K_G_KEYWORD = "keyword";
	public static final String K_G_MEMBERS = "members";
	public static final String K_G_ALBUM = "album";
	public static final String K_G_PREVIEW = "preview";
	// Activity 列表 Activity推荐 Activity收藏
	public static final String K_G_ACTIVITYS = "data";
	public static final String K_G_ACTIVITY = "activity";
	public static final String K_G_ASSIGNMENTS = "assignments";
	public static final String K_G_IMAGES = "images";
	public static final String K_G_IMG_PATH = "img_path";
	/**
	 * Unlike the keys around it, the value starts with '/', so appending it to a path adds a
	 * "/thumbnail" segment with no extra separator.
	 */
	public static final String K_G_IMG_SMALL = "/thumbnail";
	/**
	 * "cover" is also K_ACT_COVER, and K_G_HAIBAO_URL's "poster" is also K_ACT_POSTER, so each
	 * pair reads the same field.
	 */
	public static final String K_G_IMAGE_URL = "cover";
	public static final String K_G_IMAGESMALL_URL = "imagesmall";
	public static final String K_G_IMAGE_THUMB_URL = "thumbimage";
	public static final String K_G_HAIBAO_URL = "poster";
	public static final String K_G_HAIBAOSMALL_URL = "haibaosmall";
	public static final String K_G_UNIVERSITY_ID = "university_id";
	public static final String K_G_GEO_ID = "geography_id";
	public static final String K_G_UID = "uid";
	public static final String K_G_LOCATION = "location";
	public static final String K_G_DIRECTION = "direction";
	public static final String K_G_START_TIME = "start_time";
	/**
	 * "data" is also the value of K_G_ACTIVITYS, so both names read one field.
	 */
	public static final String K_G_DATA = "data";
	public static final String K_G_CITY = "city";
	public static final String K_G_PROVINCE = "province";
	public static final String K_G_CITY_LIST = "city_list";
	/**
	 * "id" is also K_G_SCHOOL_ID, and "name" is shared by K_G_NAME, K_G_SCHOOL_NAME,
	 * K_G_CORPORATION and K_U_NAME.
	 */
	public static final String K_G_ID = "id";
	public static final String K_G_ENABLED = "enabled";
	public static final String K_G_STATE = "state";
	public static final String K_G_UPDATE_TIME = "update_time";
	public static final String K_G_UPDATE_USER = "update_user";
	public static final String K_G_END_TIME = "end_time";
	public static final String K_G_EXCHANGE_START_TIME = "exchange_start_time";
	public static final String K_G_EXCHANGE_END_TIME = "exchange_end_time";
	public static final String K_G_UNIVERSITY = "university";
	public static final String K_G_COMMUNITY_ID = "community_id";

	public static final String K_G_TITLE_COMMENT = "title";

	public static final String K_G_GOOD_NUM = "like_count";

	public static final String K_G_SINCE_TIME = "since_time";
	public static final String K_G_IMAGE = "image";
	public static final String K_G_SUBJECT = "subject";
	public static final String K_G_OPTIONS = "options";
	public static final String K_G_MAX_ID = "max_id";
	public static final String K_G_CREATOR_ID = "creatorid";
	public static final String K_G_ADMIN_TOP = "admin_top";
	public static final String K_G_MESSAGES = "messages";
	public static final String K_GOOD_COUPONS_USER_ID = "gift_coupons_user_id";
	
	public static final String K_G_COMMENTS = "comments";
	public static final String K_G_LOGOPATH = "logo";
	public static final String K_G_PATH = "path";
	public static final String K_G_PARENT_ID = "parent_id";
	public static final String K_G_REPLY_TO = "reply_to";
	/**
	 * Holds "content", the same as K_G_CONTENT, while the key "description" is K_G_DESCRIPTION_T.
	 */
	public static final String K_G_DESCRIPTION = "content";
	public static final String K_G_DESCRIPTION_T = "description";
	/**
	 * Unlike the lower-case keys, these three are upper-case status values, and String.equals is
	 * case-sensitive, so "pending" would not match.
	 */
	public static final String K_G_PENDING = "PENDING";
	public static final String K_G_APPROVED = "APPROVED";
	public static final String K_G_REJECTED = "REJECTED";
	
	/**
	 * new features about school specialize
	 */
	public static final String K_G_SCHOOLS = "school";
	public static final String K_G_SCHOOL_NAME = "name";
	public static final String K_G_SCHOOL_ID = "id";
	public static final String K_G_BACKGROUND = "background";
	
	// 活动第三方报名
	public static final String K_G_TOTAL_NUM = "total_number";
	public static final String K_G_USER = "user";
	public static final String K_G_CORPORATION = "name";
	public static final String K_G_LOGOBIG = "logobig";
	public static final String K_G_LOGOSMALL = "logosmall";
	public static final String K_G_ENABLE_REG = "enable_register";
	public static final String K_G_DEVICE_ID = "device_id";

	/**
	 * K_G_DONGTAI and K_G_TRENDS both hold "dongtai".
	 */
	public static final String K_G_DONGTAI = "dongtai";
	public static final String K_G_TRENDS = "dongtai";

	// 活动详情 通用
	public static final String K_ACT_ID = "activity_id";
	/**
	 * Holds "type", the same as K_G_TYPE.
	 */
	public static final String K_CODE_TYPE = "type";
	public static final String K_ACT_SUBJECT = "activity_subject";
	public static final String K_ACT_CREATORNAME = "creatorname";
	public static final String K_ACT_HOST = "host";
	public static final String K_ACT_TOP_NUM = "top_num";
	public static final String K_ACT_IS_FAV = "is_fav";
	public static final String K_ACT_IS_REGISTER = "is_register";
	public static final String K_ACT_IN_SQUARE = "in_square";
	public static final String K_ACT_POSTER = "poster";
	public static final String K_ACT_COVER = "cover";
	public static final String K_ACT_COMM_COUNT = "cmt_count";
	public static final String K_ACT_FAV_COUNT = "fav_count";
	public static final String K_ACT_COMMID = "commid";
	/**
	 * "community" is also K_ACT_PLUGIN_COMMUNITY's value.
	 */
	public static final String K_G_COMMUNITY = "community";
	public static final String K_GOODS = "goods";
	public static final String K_GOOD_GOODS_INFO = "goods_info";
	/**
	 * "userid" has no separator, unlike K_G_USER_ID's "user_id" and K_G_UID's "uid"; each is a
	 * different key.
	 */
	public static final String K_G_USERID = "userid";
	
	public static final String K_GOOD_AWARDS_ID = "awards_id";
	public static final String K_GOOD_LOTTERY_PLUGIN_ID = "lottery_plugin_id";
	public static final String K_GOOD_PRIZE_TYPE = "prize_type";
	public static final String K_GOOD_GOODS_TYPE = "goods_type";
	public static final String K_GOOD_OWNER_PRIZE_ID = "owner_prize_id";
	public static final String K_GOOD_REMAIN = "remain";
	public static final String K_GOOD_IS_DIVERT = "is_divert";
	public static final String K_GOOD_COUPONS = "coupons";
	public static final String K_GOOD_WIN_USERS = "win_users";
	
	// 活动详情 抽奖
	public static final String K_LOTTERY_IS_WIN = "is_win";

	// 活动详情兑换码
	public static final String K_T_LEFT = "left";
	public static final String K_T_HAS_TICKET = "has_ticket";
	public static final String K_T_TICKET = "ticket";
	/**
	 * "code" is also K_G_CODE.
	 */
	public static final String K_T_TICKET_CODE = "code";

	// 时间轴 评论信息
	public static final String K_COMM_CREATR_UNAME = "creater_uname";
	public static final String K_COMM_CREATR_FACEIMG = "creater_faceimg";
	public static final String K_COMM_CREATER_UID = "creater_uid";
	public static final String K_COMM_REPLIES = "replies";
	public static final String K_COMM_PUBLISHER = "publisher";

	public static final String K_ACT_PLUGIN = "plugins";
	public static final String K_ACT_PLUGIN_COMMUNITY = "community";
	/**
	 * Written in camelCase, so it does not match K_G_COMMUNITY_ID's "community_id".
	 */
	public static final String K_ACT_PLUGIN_COMMUNITY_ID = "communityId";
	public static final String K_ACT_PLUGIN_CONTENT = "content";
	public static final String K_ACT_PLUGIN_PIC_BIG = "picturesbig";
	public static final String K_ACT_PLUGIN_PIC_SMALL = "picturessmall";

	// 消息
	public static final String K_MSG = "msg";
	/**
	 * Same "mid" as K_G_MID.
	 */
	public static final String K_MSG_ID = "mid";
	public static final String K_MSG_FROM_UID = "id1";
	public static final String K_MSG_NAME1 = "name1";
	public static final String K_MSG_ISHANDLE = "ishandle";
	public static final String K_MSG_RECEIVE_TIME = "time";
	/**
	 * K_MSG_RECEIVE_TIME's "time" and this "sendTime" are separate keys.
	 */
	public static final String K_MSG_SEND_TIME = "sendTime";

	/**
	 * 用户相关
	 */
	public static final String K_SIGN = "sign";
	/**
	 * The same name ends V_URL_USER_UPLOAD_IMG, where the token is passed as a query parameter
	 * instead.
	 */
	public static final String K_U_TOKEN = "access_token";
	public static final String K_U_USERNAME = "username";// 用户名
	public static final String K_U_NICKNAME = "nickname";// 昵称
	public static final String K_U_PHOTO = "icon";// 头像
	public static final String K_U_ADMINSSION_TIME = "admission_date";// 入学日期
	public static final String K_U_SEX = "sex";// 性别
	public static final String K_U_SPECIALTY = "major";// 专业
	public static final String K_U_REGISTER_TIME = "registerTime";// 注册日期
	public static final String K_U_LAST_LOGIN_TIME = "lastLoginTime";// 最近登录日期
	public static final String K_U_UPDATED_TIME = "updatedTime";// 更新日期
	public static final String K_U_NAME = "name";
	public static final String K_U_PHONE = "phone";
	public static final String K_U_PASS = "password";
	public static final String K_U_HEADTHUMB = "headthumbimg";
	/**
	 * "change_password" is also the last segment of V_URL_USER_RESET_PASS.
	 */
	public static final String K_U_CHANGE_PASSWORD = "change_password";

	/**
	 * 社团相关
	 */
	//用户的社团
	public static final String K_G_COMMUNITY_NAME = "community_name";
	public static final String K_G_COMMUNITY_LOGO = "community_logo";
	
	
	/**
	 * 签到相关
	 */
	public static final String K_SIGNIN_SPONSOR_NAME = "sponsor_name";
	public static final String K_SIGNIN_SPONSOR_LOGO = "sponsor_logo";
	public static final String K_SIGNIN_QRCODE_PATH = "qr_code_path";
	public static final String K_SIGNIN_TIME = "sign_in_time";
	public static final String K_SIGNIN_INDEX = "sign_in_index";
	public static final String K_SIGNIN_INFO = "sign_in_info";
	public static final String K_SIGNIN_RECEIPT_BG = "receipt_background";
	/**
	 * "is_sign_in" and K_SIGNIN_HAS_SIGNIN's "has_signed_in" are separate keys.
	 */
	public static final String K_SIGNIN_IS_SIGNIN = "is_sign_in";
	public static final String K_SIGNIN_START_TIME = "sign_in_start_time";
	public static final String K_SIGNIN_END_TIME = "sign_in_end_time";
	public static final String K_SIGNIN_HAS_SIGNIN = "has_signed_in";
	public static final String K_SIGNIN_NUM = "sign_in_num";
	
	/**
	 * 集市相关
	 */
	public static final String K_BAZAARS_ALIAS = "alias";
	public static final String K_BAZAARS_TOPIC = "topic";
	public static final String K_BAZAARS_TYPE = "bazaar_type";
	public static final String K_BAZAARS_PRICE = "price";
	public static final String K_BAZAARS_PULICITY = "publicity";
	public static final String K_BAZAARS_REPLY_MES = "reply_mes";
	public static final String K_BAZAARS_REPLIED_MES = "replied_mes";
	public static final String K_BAZAARS_REPORT_TYPE = "report_type";
	public static final String K_BAZAARS_ENROLL_TOTAL = "enroll_total";
	public static final String K_BAZAARS_ENROLL_USERS = "enroll_user";
	public static final String K_BAZAARS_SHOW = "show";
	public static final String K_BAZAARS_TOPIC_ID = "topic_id";
	public static final String K_BAZAARS_REPLY_ID = "reply_id";
	public static final String K_BAZAARS_REPLY_USER = "reply_user";
	public static final String K_BAZAARS_REPLY_USER_ID = "reply_user_id";
	/**
	 * Holds "messages", the same as K_G_MESSAGES.
	 */
	public static final String K_BAZAARS_MESSAGES = "messages";
	
	
	public static final String K_BAZAARS_OLD_IMAGES = "old_images";

	public static final String K_BAZAARS_REPLY_ALL = "reply_all";
	/**
	 * An upper-case value rather than a key, so matching it with equals is case-sensitive.
	 */
	public static final String K_BAZAARS_QUESTION = "QUESTION";
	public static final String K_BAZAARS_LAST_MES = "last_mes";
	public static final String K_BAZAARS_NEW_MES = "new_mes";
	public static final String K_BAZAARS_FAVORITED = "favorited";
	public static final String K_BAZAARS_BROWSERS = "browsers";
	public static final String K_BAZAARS_FUNC = "func";
	public static final String K_BAZAARS_QUESTION_ID = "question_id";
	public static final String K_BAZAARS_FAVORITES = "favorites";
	public static final String K_BAZAARS_PARTICIPATORS = "participators";
	public static final String K_BAZAARS_IS_ENROLL ="is_enroll";
	public static final String K_BAZAARS_IS_DONE = "is_done";
	public static final String K_BAZAARS_IS_DELETE = "is_delete";
	
	

	/**
	 * 第三方集合
	 */
	public static final String APP_KEY_SINA = AppGlobalInfo.instance().getResources().getString(R.string.sina_app_key);
	/**
	 * Third-party sign-in settings come from string resources at class initialization. They are
	 * final but not constant expressions, so callers read them through this class, which triggers
	 * initialization, and changing them means editing resources rather than this file.
	 */
	public static final String APP_SECRET_SINA = AppGlobalInfo.instance().getResources()
			.getString(R.string.sina_app_secret);
	public static final String REDIRECT_URL_SINA = AppGlobalInfo.instance().getResources()
			.getString(R.string.sina_redirect_url);
	// 授权范围，可选
	public static final String SCOPE_SINA = AppGlobalInfo.instance().getResources().getString(R.string.sina_scope);
	// 微信授权相关
	public static final String APP_ID_WEIXIN = AppGlobalInfo.instance().getResources()
			.getString(R.string.weixin_app_id);

	// QQ授权相关
	public static final String APP_ID_QQ = AppGlobalInfo.instance().getResources().getString(R.string.qq_app_id);
	/**
	 * Read from resources in the same way as APP_ID_QQ just above.
	 */
	public static final String APP_KEY_QQ = AppGlobalInfo.instance().getResources().getString(R.string.qq_app_key);

	/**
	 * 投票相关
	 */
	public static final String K_VOTE_ID = "vote_id";
	public static final String K_VOTE_DESCRIPTION = "vote_description";
	public static final String K_VOTE_START_TIME = "vote_start_time";
	public static final String K_VOTE_END_TIME = "vote_end_time";
	public static final String K_VOTE_PUBLISHED = "published";
	public static final String K_VOTE_NUM = "vote_num";
	// 投票
	public static final String K_VOTE_DETAIL_ID = "vote_detail_id";
	/**
	 * Vote keys are prefixed with vote_ only in some cases; "describe" here and
	 * K_VOTE_DESCRIPTION's "vote_description" are different fields.
	 */
	public static final String K_VOTE_DEFAUL_IMAGE = "default_image";
	public static final String K_VOTE_SCOPE_ID = "scope_id";
	public static final String K_VOTE_PARTICIPATOR_NUM = "participator_num";
	public static final String K_VOTE_DESCRIBE = "describe";
	public static final String K_VOTE_CANDIDATE_ID = "candidate_id";
	public static final String K_VOTE_UPDATE_USER_ID = "update_user_id";

	public static final String K_VOTE_DETAIL = "vote_deatil";
	public static final String K_VOTE_CANDIDATES = "candidates";
	public static final String K_VOTE_SCOPE = "vote_scope";
	public static final String K_VOTE_ADD_TIME = "add_time";
	public static final String K_VOTE_REMARK = "remark";
	public static final String K_VOTE_IMAGE_PHOTO_ID = "image_photo_id";
	public static final String K_VOTE_IS_VOTE = "is_vote";
	public static final String K_VOTE_UPLOAD_USER = "upload_user";
	/**
	 * "first" and "second" are literal keys, each distinct from the other vote keys.
	 */
	public static final String K_VOTE_FIRST = "first";
	public static final String K_VOTE_SECOND = "second";

}
