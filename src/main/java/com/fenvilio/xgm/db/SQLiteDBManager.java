/*
 * Stores the app's data models in local SQLite tables and reads them back, implementing the
 * DBManager operations for user profiles, activities, mail, comments, trend states, community
 * registration forms, community messages, letter communities and bazaar strings. Every data method
 * fetches a database from the DBHelper, checks isOpen, then runs a statement with ? placeholders.
 * Readers walk a Cursor and let each model's parsCursor copy the row into itself, while writers
 * use INSERT OR REPLACE so a row whose key clashes with a stored one is overwritten. Batch writers
 * put the whole list in one transaction, so an error on any item rolls back all of them. The
 * helper is the only state, and close does nothing, so the database stays open between calls.
 */
package com.fenvilio.xgm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilio.xgm.models.biz.BizQuestionListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CommentModel;
import com.fenvilio.xgm.models.data.CommunityMessageModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.LetterCommunityModel;
import com.fenvilio.xgm.models.data.MessageModel;
import com.fenvilio.xgm.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Writers catch their own exceptions, print the stack trace and report failure through a boolean,
 * or not at all for void methods. Readers signal an unopened database by returning null.
 */
public class SQLiteDBManager extends DBManager {
    protected static final String TAG = SQLiteDBManager.class.getSimpleName();

    /**
     * Set once in the constructor; every database handle used below comes from it.
     */
    private DBHelper helper;

    public SQLiteDBManager(Context context) {
        helper = DBHelper.getHelper(context);
    }

    /**
     * Called at the start of each reader rather than caching the handle in a field, so each call
     * gets whatever database the helper hands out at that moment.
     */
    public SQLiteDatabase getReadDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * Used by every insert and delete; unlike the read variant it asks for a database that accepts
     * changes.
     */
    public SQLiteDatabase getWriteDatabase() {
        return helper.getWritableDatabase();
    }

    // The shared helper keeps the database open, so nothing is closed here.
    private void close(SQLiteDatabase mDB) {
    }

    /**
     * Formats the epoch-millisecond time with a four-digit year, an unpadded month and a two-digit
     * day, using the default locale and time zone. For example, month 3 and day 5 come out as the
     * year followed by -3-05, while month 11 and day 25 give -11-25. A new SimpleDateFormat is
     * built on every call rather than kept in a field.
     */
    public static String formatTodayString(long time) {
        return new SimpleDateFormat("yyyy-M-dd").format(new Date(time));
    }


    /**
     * Returns the user row for the given id, or for the current user when the id is null. The
     * result is null only if the database is not open. Otherwise a new CurrentUserInfo is
     * returned, filled from the row when one matches and left with its defaults when none does, so
     * a missing user cannot be detected by a null check.
     */
    @Override
    public CurrentUserInfo loadUser(String userId) {
        SQLiteDatabase mDB = getReadDatabase();
        CurrentUserInfo userInfo = null;
        if (mDB.isOpen()) {
            if (userId == null) {
                // The fallback id comes from the in-memory CurrentUserInfo.getUserInfo(), so this
                // reads back whichever user the app currently holds.
                userId = CurrentUserInfo.getUserInfo().getUserId();
            }
            userInfo = new CurrentUserInfo();
            String sql = "SELECT * FROM UserProfile where userId = ?";
            Cursor cursor = mDB.rawQuery(sql, new String[]{userId});
            // Only the first matching row is read; any further rows with the same userId are
            // ignored.
            if (cursor.moveToNext()) {
                userInfo.parsCursor(cursor);
            }
            // The cursor is closed once its row has been copied; the database itself stays open
            // because close does nothing.
            cursor.close();
            close(mDB);
        }
        return userInfo;
    }

    /**
     * Reads every UserProfile row in table order into a new list. An empty table yields an empty
     * list, and null is returned only when the database is not open.
     */
    @Override
    public ArrayList<CurrentUserInfo> loadUsers() {
        SQLiteDatabase mDB = getReadDatabase();
        if (mDB.isOpen()) {
            ArrayList<CurrentUserInfo> list = new ArrayList<>();
            String sql = "SELECT * FROM UserProfile";
            Cursor cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CurrentUserInfo userInfo = new CurrentUserInfo();
                userInfo.parsCursor(cursor);
                list.add(userInfo);
            }
            cursor.close();
            close(mDB);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Saves one profile and returns true once the statement runs; a null model or any exception
     * from the statement yields false.
     */
    @Override
    public boolean addUser(CurrentUserInfo userInfo) {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            if (userInfo == null) {
                close(mDB);
                return false;
            }
            try {
                // A missing userId is filled in on the caller's own object, so the model passed in
                // carries the current user's id after this call.
                if (userInfo.getUserId() == null) {
                    userInfo.setUserId(CurrentUserInfo.getUserInfo().getUserId());
                }
                // The seventeen column names and the seventeen values in the array below are
                // matched by position, so a column added to one list must be added at the same
                // place in the other. INSERT OR REPLACE turns a save of an existing key into an
                // overwrite of the whole row.
                String sql = "INSERT OR REPLACE INTO UserProfile " +
                        "(userId,deviceId,phoneNum,userName,nickName,password,token,sex" +
                        ",university,specialty,admissionTime,regTime,regState,updatedTime" +
                        ",lastLoginTime,icon,iconThumbnail) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                mDB.execSQL(sql, new Object[]{userInfo.getUserId(), userInfo.getDeviceId(),
                        userInfo.getPhoneNum(), userInfo.getUserName(), userInfo.getNickName(),
                        userInfo.getPassword(), userInfo.getToken(), userInfo.getSex(),
                        userInfo.getUniversity(), userInfo.getSpecialty(), userInfo.getAdmissionTime(),
                        userInfo.getRegTime(), userInfo.getRegState(), userInfo.getUpdatedTime(),
                        userInfo.getLastLoginTime(), userInfo.getIcon(), userInfo.getIconThum()});
                // Reached only when execSQL returned without throwing.
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }

    /**
     * Deletes the profile for userId, or for the current user when userId is null. The flag starts
     * true and drops to false only on an exception or an unopened database, so deleting an id that
     * has no row still reports true.
     */
    @Override
    public boolean delUser(String userId) {
        boolean isSucc = true;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                // The single DELETE runs inside a transaction. setTransactionSuccessful must come
                // before endTransaction, or endTransaction rolls the delete back.
                mDB.beginTransaction();
                mDB.execSQL("DELETE FROM UserProfile  WHERE userId =? ",
                        new Object[]{userId == null ? CurrentUserInfo.getUserInfo().getUserId() : userId});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                close(mDB);
            } catch (Exception e) {
                isSucc = false;
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        } else {
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Empties the UserProfile table. Unlike delUser, the flag starts false and turns true only
     * after the transaction has ended, so an unopened database or an exception yields false.
     */
    @Override
    public boolean delAllUser() {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                // No WHERE clause and an empty bind array, so every profile row is removed.
                mDB.execSQL("DELETE FROM UserProfile   ", new Object[]{});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }


    /**
     * Same contract as loadUser: null only for an unopened database, otherwise a fresh
     * ActivityModel that is filled only when a row with this Id exists.
     */
    @Override
    public ActivityModel loadAct(int id) {
        SQLiteDatabase mDB = getReadDatabase();
        ActivityModel act = null;
        if (mDB.isOpen()) {
            act = new ActivityModel();
            String sql = "SELECT * FROM Activity where Id = ?";
            // rawQuery takes string arguments, so the int id is converted with String.valueOf
            // before binding.
            Cursor cursor = mDB.rawQuery(sql, new String[] { String.valueOf(id) });
            if (cursor.moveToNext()) {
                act.parsCursor(cursor);
            }
            cursor.close();
            close(mDB);
        }
        return act;
    }

    /**
     * Loads every Activity row in table order. Null means the database was not open; an empty list
     * means there are no rows.
     */
    @Override
    public List<ActivityModel> loadActs() {
        SQLiteDatabase mDB = getReadDatabase();
        if (mDB.isOpen()) {
            ArrayList<ActivityModel> list = new ArrayList<>();
            String sql = "SELECT * FROM Activity";
            Cursor cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ActivityModel act = new ActivityModel();
                act.parsCursor(cursor);
                list.add(act);
            }
            cursor.close();
            close(mDB);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Pages through activities. With firstNum null, the newest maxNum rows by descending Id are
     * returned. Otherwise SQLite's LIMIT offset,count form skips firstNum rows and returns up to
     * maxNum, in table order with no ORDER BY.
     */
    @Override
    public List<ActivityModel> loadActs(String firstNum, String maxNum) {
        SQLiteDatabase mDB = getReadDatabase();
        if (mDB.isOpen()) {
            ArrayList<ActivityModel> list = new ArrayList<>();
            // Example: firstNum "20" and maxNum "10" build "... limit ?,?" and return rows 21 to
            // 30, while firstNum null and maxNum "10" build "... order by Id desc limit ?" and
            // return the ten highest Ids. The argument array must hold exactly as many values as
            // the chosen SQL has placeholders, which is why it is picked by the same null test.
            String sql = "SELECT * FROM Activity " + (firstNum == null ? " order by Id desc limit ?" : " limit ?,?");
            Cursor cursor = mDB.rawQuery(sql, firstNum == null ? new String[]{ maxNum } : new String[]{ firstNum, maxNum });
            while (cursor.moveToNext()) {
                ActivityModel act = new ActivityModel();
                act.parsCursor(cursor);
                list.add(act);
            }
            cursor.close();
            close(mDB);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Writes one activity; returns false for a null model or when the statement throws, true
     * otherwise.
     */
    @Override
    public boolean addAct(ActivityModel act) {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            if (act == null) {
                close(mDB);
                return false;
            }
            try {
                // Nineteen columns, paired by position with the nineteen getters in the array
                // below. The activity id goes into the Id column, which loadAct and delAct look
                // up.
                String sql = "INSERT OR REPLACE INTO Activity " +
                        "(Id,createTime,startTime,endTime,title,description,inSquare,corporation" +
                        ",location,university,isFav,favCount,commCount,image,album,trends,haibao" +
                        ",imagesmall,haibaosmall) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                mDB.execSQL(sql, new Object[]{act.getActId(), act.getCreateTime(), act.getStartTime(),
                        act.getEndTime(), act.getTitle(), act.getDescription(),
                        act.getInSquare(), act.getCorporation(), act.getLocation(),
                        act.getUniversity(), act.getIsFav(), act.getFavCount(),
                        act.getCommCount(), act.getImage(), act.getAlbum(), act.getTrends(),
                        act.getHaibao(), act.getImagesmall(), act.getHaibaosmall()});
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }

    /**
     * Writes a whole list of activities inside one transaction. A null list throws inside the try
     * and is caught, and an empty list commits an empty transaction. Failures are only printed,
     * since the method returns nothing.
     */
    @Override
    public void addActs(List<ActivityModel> actList) {
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                // Starting the transaction before the loop makes all rows one unit and avoids a
                // separate automatic commit for each insert.
                mDB.beginTransaction();
                for (int i = 0; i < actList.size(); i++) {
                    ActivityModel act = actList.get(i);
                    String sql = "INSERT OR REPLACE INTO Activity " +
                            "(Id,createTime,startTime,endTime,title,description,inSquare,corporation" +
                            ",location,university,isFav,favCount,commCount,image,album,trends,haibao" +
                            ",imagesmall,haibaosmall) " +
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    mDB.execSQL(sql, new Object[]{act.getActId(), act.getCreateTime(), act.getStartTime(),
                            act.getEndTime(), act.getTitle(), act.getDescription(),
                            act.getInSquare(), act.getCorporation(), act.getLocation(),
                            act.getUniversity(), act.getIsFav(), act.getFavCount(),
                            act.getCommCount(), act.getImage(), act.getAlbum(), act.getTrends(),
                            act.getHaibao(), act.getImagesmall(), act.getHaibaosmall()});
                }
                // Marked successful only after the last row is written. If any execSQL throws,
                // this is skipped and the endTransaction in finally rolls back every row of the
                // list.
                mDB.setTransactionSuccessful();
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                // The check keeps endTransaction from running when no transaction is open.
                if (mDB.inTransaction()) {
                    mDB.endTransaction();
                }
                close(mDB);
            }
        }
    }

    /**
     * Removes one activity by Id; the id arrives as a String and is bound as given. Returns true
     * unless the database is not open or the delete throws, including when no row matched.
     */
    @Override
    public boolean delAct(String id) {
        boolean isSucc = true;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                mDB.execSQL("DELETE FROM Activity  WHERE Id =? ", new Object[]{id});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                close(mDB);
            } catch (Exception e) {
                isSucc = false;
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        } else {
            isSucc = false;
        }
        return isSucc;
    }


    /**
     * Returns the mail with this mailId: null only for an unopened database, otherwise a fresh
     * MessageModel that is filled when the row exists.
     */
    @Override
    public MessageModel loadMsg(int mailId) {
        SQLiteDatabase mDB = getReadDatabase();
        MessageModel msg = null;
        if (mDB.isOpen()) {
            msg = new MessageModel();
            String sql = "SELECT * FROM UserMail where mailId = ?";
            Cursor cursor = mDB.rawQuery(sql, new String[] { String.valueOf(mailId) });
            if (cursor.moveToNext()) {
                msg.parsCursor(cursor);
            }
            cursor.close();
            close(mDB);
        }
        return msg;
    }

    /**
     * Loads every mail row for all users, in table order, with no filter on userId.
     */
    @Override
    public List<MessageModel> loadMsgs() {
        SQLiteDatabase mDB = getReadDatabase();
        if (mDB.isOpen()) {
            ArrayList<MessageModel> list = new ArrayList<>();
            String sql = "SELECT * FROM UserMail";
            Cursor cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MessageModel msg = new MessageModel();
                msg.parsCursor(cursor);
                list.add(msg);
            }
            cursor.close();
            close(mDB);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Saves one mail and stores the model's own userId, unlike addMsgs, which takes the user from
     * its argument.
     */
    @Override
    public boolean addMsg(MessageModel msg) {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            if (msg == null) {
                close(mDB);
                return false;
            }
            try {
                // Column and value lists match by position. Two pairs differ in name: getMsg fills
                // content, and getIsHandle fills status.
                String sql = "INSERT OR REPLACE INTO UserMail " +
                        "(mailId,userId,fromUid,title,content,type,status,sendTime,receiveTime,updatedDate,name1 ) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                mDB.execSQL(sql, new Object[]{msg.getMailId(), msg.getUserId(), msg.getFromUid(),
                        msg.getTitle(), msg.getMsg(), msg.getType(), msg.getIsHandle(),
                        msg.getSendTime(), msg.getReceiveTime(), msg.getUpdatedDate(), msg.getName1()});
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }

    /**
     * Saves a list of mails in one transaction, storing the userId argument in every row in place
     * of each model's own userId. Any error rolls the whole list back and is only printed.
     */
    @Override
    public void addMsgs(List<MessageModel> msgList, String userId) {
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                for (int i = 0; i < msgList.size(); i++) {
                    MessageModel msg = msgList.get(i);
                    String sql = "INSERT OR REPLACE INTO UserMail " +
                            "(mailId,userId,fromUid,title,content,type,status,sendTime,receiveTime,updatedDate,name1) " +
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                    mDB.execSQL(sql, new Object[]{msg.getMailId(), userId, msg.getFromUid(),
                            msg.getTitle(), msg.getMsg(), msg.getType(), msg.getIsHandle(),
                            msg.getSendTime(), msg.getReceiveTime(), msg.getUpdatedDate(), msg.getName1()});
                }
                mDB.setTransactionSuccessful();
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                if (mDB.inTransaction()) {
                    mDB.endTransaction();
                }
                close(mDB);
            }
        }
    }

    /**
     * Removes every UserMail row belonging to userId, not a single mail. Returns true unless the
     * database is not open or the delete throws.
     */
    @Override
    public boolean delMsg(String userId) {
        boolean isSucc = true;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                mDB.execSQL("DELETE FROM UserMail  WHERE userId =? ", new Object[]{userId});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                close(mDB);
            } catch (Exception e) {
                isSucc = false;
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        } else {
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Looks up one comment by Id, with the same null-or-fresh-model contract as the other
     * single-row loaders.
     */
    @Override
    public CommentModel loadComment(int id) {
        SQLiteDatabase mDB = getReadDatabase();
        CommentModel comment = null;
        if (mDB.isOpen()) {
            comment = new CommentModel();
            String sql = "SELECT * FROM Comment where Id = ?";
            Cursor cursor = mDB.rawQuery(sql, new String[] { String.valueOf(id) });
            if (cursor.moveToNext()) {
                comment.parsCursor(cursor);
            }
            cursor.close();
            close(mDB);
        }
        return comment;
    }

    /**
     * Loads every Comment row in table order, with no filter.
     */
    @Override
    public List<CommentModel> loadComments() {
        SQLiteDatabase mDB = getReadDatabase();
        if (mDB.isOpen()) {
            ArrayList<CommentModel> list = new ArrayList<>();
            String sql = "SELECT * FROM Comment";
            Cursor cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CommentModel comment = new CommentModel();
                comment.parsCursor(cursor);
                list.add(comment);
            }
            cursor.close();
            close(mDB);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Saves one comment; getCommId fills the Id column and getPublisher fills createrUname.
     * Returns false for a null model or a failing statement.
     */
    @Override
    public boolean addComment(CommentModel comment) {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            if (comment == null) {
                close(mDB);
                return false;
            }
            try {
                String sql = "INSERT OR REPLACE INTO Comment " +
                        "(Id,createTime,createrUid,createrUname,content,createrFaceImg) " +
                        "VALUES (?,?,?,?,?,?)";
                mDB.execSQL(sql, new Object[]{comment.getCommId(), comment.getCreateTime(), comment.getCreaterUid(),
                        comment.getPublisher(), comment.getContent(), comment.getCreaterFaceImg()});
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }

    /**
     * Saves a list of comments in one transaction, using the same six-column mapping as
     * addComment. An exception on any item rolls back the whole list.
     */
    @Override
    public void addComments(List<CommentModel> commentList, int id) {
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                for (int i = 0; i < commentList.size(); i++) {
                    CommentModel comment = commentList.get(i);
                    String sql = "INSERT OR REPLACE INTO Comment " +
                            "(Id,createTime,createrUid,createrUname,content,createrFaceImg) " +
                            "VALUES (?,?,?,?,?,?)";
                    mDB.execSQL(sql, new Object[]{comment.getCommId(), comment.getCreateTime(), comment.getCreaterUid(),
                            comment.getPublisher(), comment.getContent(), comment.getCreaterFaceImg()});
                }
                mDB.setTransactionSuccessful();
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                if (mDB.inTransaction()) {
                    mDB.endTransaction();
                }
                close(mDB);
            }
        }
    }

    /**
     * Deletes one comment by its int Id. Returns true even when no row matched, and false only on
     * an exception or an unopened database.
     */
    @Override
    public boolean delComment(int id) {
        boolean isSucc = true;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                mDB.execSQL("DELETE FROM Comment  WHERE Id =? ", new Object[]{id});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                close(mDB);
            } catch (Exception e) {
                isSucc = false;
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        } else {
            isSucc = false;
        }
        return isSucc;
    }


    /**
     * Records a read state for an activity's trend in TrendState, tied to a user. Returns false
     * for a null activity, an unopened database or a failing statement, and true once the row is
     * written.
     */
    @Override
    public Boolean addTrend(ActivityModel act, String state, CurrentUserInfo user) {
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            // Returns before any statement runs, so nothing is written for a null activity.
            if (act == null) {
                return false;
            }
            try {
                // A null user makes this line throw, and the catch below turns that into a false
                // result. A user without an id gets the current user's id set on the passed
                // object.
                if (user.getUserId() == null) {
                    user.setUserId(CurrentUserInfo.getUserInfo().getUserId());
                }
                String sql = "INSERT OR REPLACE INTO TrendState " +
                        "(actId,trend,isRead,uId) " +
                        "VALUES (?,?,?,?)";
                // The state argument lands in the isRead column, and act.getTrends() in the trend
                // column.
                mDB.execSQL(sql, new Object[]{act.getActId(), act.getTrends(), state, user.getUserId()});
                close(mDB);
                // Returning from inside try still runs the finally block before the method exits.
                return true;
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
            return false;
        } else {
            return false;
        }

    }


    /**
     * Loads the registration form stored under md5Id. Returns null only for an unopened database;
     * otherwise a fresh BizQuestionListModel, filled from the row if one exists. Nothing here
     * catches JSONException, so any raised while the row is parsed reaches the caller.
     */
    @Override
    public BizQuestionListModel loadCommunityRegForm(String md5Id) throws JSONException {
        SQLiteDatabase mDB = getReadDatabase();
        BizQuestionListModel regForm = null;
        if (mDB.isOpen()) {
            regForm = new BizQuestionListModel();
            String sql = "SELECT * FROM CommunityRegForm where Id = ?";
            Cursor cursor = mDB.rawQuery(sql, new String[] { md5Id });
            if (cursor.moveToNext()) {
                regForm.parsCursor(cursor);
            }
            cursor.close();
            close(mDB);
        }
        return regForm;
    }


    /**
     * Saves the form's step, form data and answer in the Id column that loadCommunityRegForm and
     * delCommunityRegForm query. A null form is ignored, and failures are only printed, since
     * nothing is returned.
     */
    @Override
    public void addCommunityRegForm(BizQuestionListModel regForm) {
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            if (regForm == null) {
                close(mDB);
                return;
            }
            try {
                String sql = "INSERT OR REPLACE INTO CommunityRegForm " +
                        "(Id,step,regForm,answer ) " +
                        "VALUES (?,?,?,?)";
                mDB.execSQL(sql, new Object[]{regForm.getMd5Id(), regForm.getStep(), regForm.getRegForm(), regForm.getAnswer()});
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
    }

    /**
     * Removes the stored form for md5Id; returns true unless the database is not open or the
     * delete throws.
     */
    @Override
    public boolean delCommunityRegForm(String md5Id) {
        boolean isSucc = true;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                // A String[] is accepted where execSQL expects Object[], since Java arrays are
                // covariant.
                mDB.execSQL("DELETE FROM CommunityRegForm  WHERE Id =? ", new String[]{md5Id});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                close(mDB);
            } catch (Exception e) {
                isSucc = false;
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        } else {
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Saves one community message; returns false for a null model or a failing statement.
     */
    @Override
    public boolean addCommMsg(CommunityMessageModel commMsg) {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            if (commMsg == null) {
                close(mDB);
                return false;
            }
            try {
                String sql = "INSERT OR REPLACE INTO CommunityMessages " +
                        "(id,content,create_time,direction,status,user_id,cid,logo,name) " +
                        "VALUES (?,?,?,?,?,?,?,?,?)";
                // The nine values follow the column order above. getCommunity_id fills cid, the
                // column that loadCommMsgs filters on and delCommMsg deletes by.
                mDB.execSQL(sql, new Object[]{commMsg.getId(), commMsg.getContent(),
                        commMsg.getCreate_time(),commMsg.getDirection(),commMsg.getStatus(),
                        commMsg.getUser_id(),commMsg.getCommunity_id(),commMsg.getLogo(),
                        commMsg.getName()});
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }

    /**
     * Saves a list of community messages in one transaction. An exception on any item rolls back
     * the whole list and is only printed.
     */
    @Override
    public void addCommMsgs(List<CommunityMessageModel> msgList) {
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                for (int i = 0; i < msgList.size(); i++) {
                    CommunityMessageModel commMsg = msgList.get(i);
                    String sql = "INSERT OR REPLACE INTO CommunityMessages " +
                            "(id,content,create_time,direction,status,user_id,cid,logo,name) " +
                            "VALUES (?,?,?,?,?,?,?,?,?)";
                    mDB.execSQL(sql, new Object[]{commMsg.getId(), commMsg.getContent(),
                            commMsg.getCreate_time(),commMsg.getDirection(),commMsg.getStatus(),
                            commMsg.getUser_id(),commMsg.getCommunity_id(),commMsg.getLogo(),
                            commMsg.getName()});
                }
                mDB.setTransactionSuccessful();
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                if (mDB.inTransaction()) {
                    mDB.endTransaction();
                }
                close(mDB);
            }
        }
    }

    /**
     * Deletes every message of the community cid, not a single message. Returns true unless the
     * database is not open or the delete throws.
     */
    @Override
    public boolean delCommMsg(String cid) {
        boolean isSucc = true;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                mDB.execSQL("DELETE FROM CommunityMessages  WHERE cid =? ", new String[]{cid});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                close(mDB);
            } catch (Exception e) {
                isSucc = false;
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        } else {
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Returns the messages whose cid matches, in table order. Gives an empty list when there are
     * none, and null only for an unopened database.
     */
    @Override
    public List<CommunityMessageModel> loadCommMsgs(String cid) {
        SQLiteDatabase mDB = getReadDatabase();
        if (mDB.isOpen()) {
            ArrayList<CommunityMessageModel> list = new ArrayList<>();
            String sql = "SELECT * FROM CommunityMessages WHERE cid = ?";
            Cursor cursor = mDB.rawQuery(sql, new String[]{cid});
            while (cursor.moveToNext()) {
                CommunityMessageModel each = new CommunityMessageModel();
                each.parsCursor(cursor);
                list.add(each);
            }
            cursor.close();
            close(mDB);
            return list;
        } else {
            return null;
        }
    }


    /**
     * Writes the list of letter communities in one transaction, mapping getId to cid and
     * getLogoPath to logo. Any failure rolls back the whole list.
     */
    @Override
    public void addCommunitis(List<LetterCommunityModel> commList) {
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                for (int i = 0; i < commList.size(); i++) {
                    LetterCommunityModel comm = commList.get(i);
                    String sql = "INSERT OR REPLACE INTO LetterCommunitis " +
                            "(cid,logo,name,count) " +
                            "VALUES (?,?,?,?)";
                    mDB.execSQL(sql, new Object[]{comm.getId(), comm.getLogoPath(),
                            comm.getName(), comm.getCount()});
                }
                mDB.setTransactionSuccessful();
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                if (mDB.inTransaction()) {
                    mDB.endTransaction();
                }
                close(mDB);
            }
        }
    }

    /**
     * Saves a community entry with only cid, logo and name. Returns false when all three are
     * empty, the database is not open or the statement throws.
     */
    @Override
    public boolean addCommunity(String cid, String logo, String name) {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                // The test uses &&, so the insert is skipped only when every field is empty. For
                // example, cid "7" with an empty name and logo still inserts.
                if (StringUtil.isStrEmpty(cid) && StringUtil.isStrEmpty(name) && StringUtil.isStrEmpty(logo)) {
                    return false;
                }
                // count is not in the column list, so it gets the column's default on insert. When
                // REPLACE displaces an existing row, that row's count is not carried over.
                String sql = "INSERT OR REPLACE INTO LetterCommunitis " +
                        "(cid,logo,name ) " +
                        "VALUES (?,?,?)";
                mDB.execSQL(sql, new Object[]{cid, logo, name});
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }

    /**
     * Deletes every community row with this cid; returns true unless the database is not open or
     * the delete throws.
     */
    @Override
    public boolean delCommunity(String cid) {
        boolean isSucc = true;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                mDB.execSQL("DELETE FROM LetterCommunitis  WHERE cid =? ", new Object[]{cid});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                close(mDB);
            } catch (Exception e) {
                isSucc = false;
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        } else {
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Empties LetterCommunitis with an unfiltered DELETE. The flag turns true only after the
     * transaction has ended; an exception or an unopened database gives false.
     */
    @Override
    public boolean delCommunities() {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                mDB.beginTransaction();
                mDB.execSQL("DELETE FROM LetterCommunitis   ", new Object[]{});
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }

    /**
     * Reads every letter community in table order through LetterCommunityModel.parsCursor.
     */
    @Override
    public List<LetterCommunityModel> loadCommunitis() {
        SQLiteDatabase mDB = getReadDatabase();
        if (mDB.isOpen()) {
            ArrayList<LetterCommunityModel> list = new ArrayList<>();
            String sql = "SELECT * FROM LetterCommunitis";
            Cursor cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LetterCommunityModel each = new LetterCommunityModel();
                each.parsCursor(cursor);
                list.add(each);
            }
            cursor.close();
            close(mDB);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Stores one bazaar string in the single str column of LetterBazaars. An empty string, an
     * unopened database or a failing statement gives false.
     */
    @Override
    public boolean addBazaarsMsg(String msg) {
        boolean isSucc = false;
        SQLiteDatabase mDB = getWriteDatabase();
        if (mDB.isOpen()) {
            try {
                // Checked only after the database is fetched, so an empty message still obtains a
                // database but writes nothing.
                if (StringUtil.isStrEmpty(msg)) {
                    return false;
                }
                String sql = "INSERT OR REPLACE INTO LetterBazaars " +
                        "(str) " +
                        "VALUES (?)";
                mDB.execSQL(sql, new Object[]{msg});
                isSucc = true;
                close(mDB);
            } catch (Exception e) {
                close(mDB);
                e.printStackTrace();
            } finally {
                close(mDB);
            }
        }
        return isSucc;
    }

    /**
     * Reads the LetterBazaars rows into LetterCommunityModel objects. Each row goes to parsCursor2
     * rather than the parsCursor used for LetterCommunitis; null means the database was not open.
     */
    @Override
    public ArrayList<LetterCommunityModel> loadBazaarsMsg() {
        SQLiteDatabase mDB = getReadDatabase();
        if (mDB.isOpen()) {
            ArrayList<LetterCommunityModel> list = new ArrayList<>();
            String sql = "SELECT * FROM LetterBazaars";
            Cursor cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LetterCommunityModel each = new LetterCommunityModel();
                each.parsCursor2(cursor);
                list.add(each);
            }
            cursor.close();
            close(mDB);
            return list;
        } else {
            return null;
        }
    }
}
