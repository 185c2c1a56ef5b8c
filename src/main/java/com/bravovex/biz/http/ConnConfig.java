package com.bravovex.biz.http;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Settings shared by every connection: the API root address, the debug flag
 * and the default request headers.
 */
public class ConnConfig {

	public static boolean HTTP_DEBUG = false;
	public static Context mContext;
	/** User-Agent sent with every request. */
	public static String AGENT;
	/** Value of the App header sent with every request. */
	public static String APP;

	/** Address of a server on this machine, used by useLocalAdd(true). */
	private static final String LOCAL_ADD = "http://127.0.0.1:8711";
	/** The address given by useSpecialAdd. */
	private static String specialAdd = null;
	private static String rootPath = null;

	public static boolean getHttpDebug() {
		return HTTP_DEBUG;
	}

	public static void setHttpDebug(boolean debug) {
		HTTP_DEBUG = debug;
	}

	/**
	 * Sends every request to the given address.
	 */
	public static void useSpecialAdd(String add) {
		specialAdd = add;
		rootPath = add;
	}

	/**
	 * true sends requests to the local address; false goes back to the
	 * address given by useSpecialAdd.
	 */
	public static void useLocalAdd(boolean local) {
		if (local) {
			rootPath = LOCAL_ADD;
		} else {
			rootPath = specialAdd;
		}
	}

	/**
	 * Prefix of every request; the biz address is appended to it.
	 */
	public static String getRootPath() {
		return rootPath;
	}

	public static Header[] getDefaultHeader() {
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type",
				"application/json; charset=UTF-8"));
		if (AGENT != null) {
			headers.add(new BasicHeader("User-Agent", AGENT));
		}
		if (APP != null) {
			headers.add(new BasicHeader("App", APP));
		}
		return headers.toArray(new Header[headers.size()]);
	}
}
