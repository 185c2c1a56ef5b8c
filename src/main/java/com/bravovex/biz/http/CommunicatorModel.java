package com.bravovex.biz.http;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * What a request sends: the path after the root address, the body data and
 * the files of a multipart upload.
 */
public class CommunicatorModel {

	private String bizAdd;
	private Hashtable<String, Object> bodyData = new Hashtable<String, Object>();
	private ArrayList<FormFile> files = new ArrayList<FormFile>();

	public CommunicatorModel() {
	}

	public String getBizAdd() {
		return bizAdd;
	}

	public void setBizAdd(String bizAdd) {
		this.bizAdd = bizAdd;
	}

	public Hashtable<String, Object> getBodyData() {
		return bodyData;
	}

	public ArrayList<FormFile> getFiles() {
		return files;
	}
}
