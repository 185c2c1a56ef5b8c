package com.bravovex.biz.http;

/**
 * One file part of a multipart upload.
 */
public class FormFile {

	private String fileName;
	private String formName;
	private byte[] data;
	private String contentType;

	/**
	 * @param fileName
	 *            sent as filename=
	 * @param formName
	 *            sent as name=
	 * @param data
	 *            the file content
	 * @param contentType
	 *            e.g. image/jpeg
	 */
	public FormFile(String fileName, String formName, byte[] data,
			String contentType) {
		this.fileName = fileName;
		this.formName = formName;
		this.data = data;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFormName() {
		return formName;
	}

	public byte[] getData() {
		return data;
	}

	public String getContentType() {
		return contentType;
	}
}
