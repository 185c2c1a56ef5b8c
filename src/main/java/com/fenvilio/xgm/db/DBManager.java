package com.fenvilio.xgm.db;

import com.fenvilio.xgm.models.biz.BizQuestionListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CommentModel;
import com.fenvilio.xgm.models.data.CommunityMessageModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.LetterCommunityModel;
import com.fenvilio.xgm.models.data.MessageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Abstract store for locally cached users, activities, mail, community messages, comments, bazaar
 * messages and registration forms. Each subclass instance registers itself as the shared instance
 * when it is constructed.
 */
public abstract class DBManager {
    private static DBManager ourInstance;

    /**
     * Returns the most recently constructed subclass instance, or null if none has been
     * constructed yet.
     */
    public static DBManager getInstance() {
        return ourInstance;
    }

    /**
     * Every construction overwrites the shared instance, so the last instance created wins.
     */
    protected DBManager() {
        ourInstance = this;
    }

    /**
     * In the UserProfile table the primary key is phoneNum, while the lookups and deletes here
     * take a uid.
     */
    public abstract List<CurrentUserInfo> loadUsers() ;

    public abstract CurrentUserInfo loadUser(String uid) ;

    public abstract boolean delUser(String uid) ;

    public abstract boolean delAllUser() ;

    public abstract boolean addUser(CurrentUserInfo userInfo);

    //Activity模块==============================================================================
    
    /**
     * Load all acts from database
     */
    public abstract List<ActivityModel> loadActs() ;

    /**
     * Load a act by id
     */
    public abstract ActivityModel loadAct(int id) ;

    /**
     * Del a act from database
     */
    public abstract boolean delAct(String id) ;

    //Act Trend State
    public abstract Boolean addTrend(ActivityModel activity, String state, CurrentUserInfo curUser);
    
    /**
     * Add a act into database
     */
    public abstract boolean addAct(ActivityModel idBean) ;
    
    public abstract List<ActivityModel> loadActs(String uStartTime, String uEndTime) ;
    
    /**
     * The bulk add methods return nothing, so a failure on one row is not reported to the caller.
     */
    public abstract void addActs(List<ActivityModel> actBeans) ;
    
    //Mail模块==================================================================================
    
    /**
     * Load all messages from database
     */
    public abstract List<MessageModel> loadMsgs() ;

    /**
     * Load a message by id
     */
    public abstract MessageModel loadMsg(int id) ;

    /**
     * Del a message from database
     */
    public abstract boolean delMsg(String id) ;

    /**
     * Add a message into database
     */
    public abstract boolean addMsg(MessageModel idBean) ;
    
    
    public abstract void addMsgs(List<MessageModel> messageBeans, String type) ;

    
    //Community模块=======================================================
    
    /**
     * Load all messages of a community from database
     */
    public abstract List<CommunityMessageModel> loadCommMsgs(String cid) ;

    /**
     * Del a community message from database
     */
    public abstract boolean delCommMsg(String id) ;

    /**
     * Add a community message into database
     */
    public abstract boolean addCommMsg(CommunityMessageModel idBean) ;
    
    
    /**
     * Bulk counterpart of addCommMsg.
     */
    public abstract void addCommMsgs(List<CommunityMessageModel> messageBeans) ;

    //LetterCommunity模块=======================================================
    
    /**
     * Load all communities from database
     */
    public abstract List<LetterCommunityModel> loadCommunitis() ;

   
    /**
     * Add a community into database
     */
    public abstract boolean addCommunity(String cid, String logo, String name) ;
    
    
    /**
     * Bulk counterpart of addCommunity; delCommunities removes every stored community.
     */
    public abstract void addCommunitis(List<LetterCommunityModel> communityList) ;

    /**
     * Del all commnities from database
     */
    public abstract boolean delCommunities();

    /**
     * Del a community from database
     */
    public abstract boolean delCommunity(String cid) ;
    
    
    //Comment模块==================================================================================
    
    /**
     * Load all comments from database
     */
    public abstract List<CommentModel> loadComments() ;

    /**
     * Load a comment by id
     */
    public abstract CommentModel loadComment(int id) ;

    /**
     * Del a comment from database
     */
    public abstract boolean delComment(int id) ;

    /**
     * Add a comment into database
     */
    public abstract boolean addComment(CommentModel idBean) ;
    
    public abstract void addComments(List<CommentModel> commentBeans, int actId) ;
    
    
    //课程交易回复消息保持模块=======================================================
    
    /**
     * Add a bazaar message into database
     */
    public abstract boolean addBazaarsMsg(String str) ;
    
    
    public abstract ArrayList<LetterCommunityModel> loadBazaarsMsg() ;

    
    //CommunityRegForm模块=======================================================
    
    /**
     * Load a registration form by id
     */
    public abstract BizQuestionListModel loadCommunityRegForm(String id) throws JSONException ;

    /**
     * Del a registration form from database
     */
    public abstract boolean delCommunityRegForm(String id) ;

    /**
     * Add a registration form into database
     */
    public abstract void addCommunityRegForm(BizQuestionListModel regFormBean) ;
    
    
   
}
