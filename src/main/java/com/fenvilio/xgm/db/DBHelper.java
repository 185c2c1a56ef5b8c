/*
 * Creates and opens the app's local SQLite database through one shared helper, and on first
 * creation builds its nine tables in a single onCreate pass. getHelper lazily builds the only
 * instance, and every caller then shares it. The synchronized overrides of the database getters
 * and close lock that same instance, so opening and closing happen one at a time across threads.
 */
package com.fenvilio.xgm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteDatabase 操作的封装实现类
 * 建立了数据库
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper with DATABASE_VERSION; on open, a database with no version runs
	 * onCreate and a lower stored version runs onUpgrade.
	 */
	private static final String DB_NAME = "iweixiao.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "DBHelper";

	/**
	 * Shared by every caller of getHelper; set on the first call and never cleared in this class.
	 */
	private static DBHelper instance; // Singleton

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two first calls cannot each build a helper; only the context from the first
	 * call is kept, and later contexts are ignored.
	 */
	public static synchronized DBHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Locks the same monitor as close and getWritableDatabase, so a database cannot be opened
	 * while another thread is closing it.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onCreate(SQLiteDatabase myDatabase) {
		// UserProfile is keyed by phoneNum, so rows are unique per phone number rather than per
		// userId.
		myDatabase
				.execSQL("CREATE TABLE UserProfile(userId      TEXT,"
						+ "deviceId    TEXT,"
						+ "phoneNum TEXT PRIMARY KEY,"
						+ "userName  TEXT ,"
						+ "nickName  TEXT ,"
						+ "password  TEXT ,"
						+ "token  TEXT ,"
						+ "sex  TEXT ,"
						+ "university TEXT ,"
						+ "specialty  TEXT ,"
						+ "admissionTime  TEXT ,"
						+ "regTime  TEXT ,"
						+ "regState  INTEGER ,"
						+ "updatedTime  TEXT ,"
						+ "lastLoginTime  TEXT ,"
						+ "icon  TEXT ,"
						+ "iconThumbnail  TEXT )");
		// Column names and types here are separated by tabs or spaces; SQLite treats both as
		// whitespace, so the columns come out the same.
		myDatabase
				.execSQL("CREATE TABLE Activity (Id INTEGER PRIMARY KEY ,"
						+ "createTime TEXT ,"
						+ "startTime TEXT ,"
						+ "endTime\tTEXT,"
						+ "title\tTEXT,"
						+ "description\tTEXT,"
						+ "inSquare\tTEXT,"
						+ "corporation\tTEXT," + "location\tTEXT,"
						+ "university\tTEXT," + "isFav\tTEXT,"
						+ "favCount\tTEXT," + "commCount\tTEXT," + "image\tTEXT,"
						+ "album\tTEXT," + " trends TEXT," + " haibao TEXT,"
						+ " imagesmall TEXT," + " haibaosmall  TEXT )");
		myDatabase
				.execSQL("CREATE TABLE UserMail(mailId\tINTEGER PRIMARY KEY ,"
						+ "userId\tTEXT," + "fromUid TEXT,"
						+ "title\tTEXT," + "content\tTEXT,"
						+ "type TEXT," + "status\tTEXT,"
						+ "sendTime\tTEXT," + "receiveTime TEXT,"
						+ "updatedDate TEXT," + " name1 TEXT)");
		myDatabase
				.execSQL("CREATE TABLE Comment(Id INTEGER PRIMARY KEY ,"
						+ "createTime\tTEXT," + "createrUid\tTEXT,"
						+ "createrUname\tTEXT," + "content\tTEXT,"
						+ "createrFaceImg\tTEXT )");
		// TrendState is keyed by actId alone, so it holds at most one row per activity whatever
		// the uId.
		myDatabase.execSQL("CREATE TABLE TrendState(actId INTEGER PRIMARY KEY ,"
				+ "trend TEXT , "
				+ "isRead TEXT , "
				+ "uId TEXT  )");
		myDatabase
				.execSQL("CREATE TABLE CommunityRegForm(Id TEXT PRIMARY KEY,"
						+ "step TEXT , "
						+ "regForm TEXT , "
						+ "answer TEXT )");
		myDatabase
				.execSQL("CREATE TABLE CommunityMessages(id INTEGER PRIMARY KEY ,"
						+ "content TEXT ,"
						+ "create_time TEXT ,"
						+ "direction TEXT ,"
						+ "status TEXT ,"
						+ "user_id TEXT ,"
						+ "cid TEXT ,"
						+ "logo TEXT ," + "name TEXT )");
		myDatabase
				.execSQL("CREATE TABLE LetterCommunitis(cid TEXT PRIMARY KEY ,"
						+ "logo TEXT ," + "name TEXT ," + "count TEXT )");
		// LetterBazaars is the only table with AUTOINCREMENT, so SQLite assigns its ids and does
		// not reuse them after deletes.
		myDatabase.execSQL("CREATE TABLE LetterBazaars(id INTEGER PRIMARY KEY AUTOINCREMENT," + "str TEXT )");
		Log.d(TAG, "createTables_finish!");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
