/*
 * Immutable record of one cached feedback item: its token, the cache file name it was written to,
 * a retry count, and its data type kept both as an ordinal and as the enum, with extra holding the
 * original request data when kept. FeedbackDatabase builds it from rows, and FeedbackWorker builds
 * it before inserting.
 */
package com.pelsavio.mpa.feedback;

import com.pelsavio.mpa.feedback.FeedbackApi.DataType;

public class FeedbackData {
	private final String token;
	private final String fileName;
	private final int retryNum;
	private final String extra;
	private final int type;
	private final DataType dataType;

	/**
	 * Shorthand used for text records: type Text and an empty extra.
	 */
	FeedbackData(String token, String fileName) {
		this(token, fileName, DataType.Text, "");
	}

	FeedbackData(String token, String fileName, int retryNum, int type, String extra) {
		this.token = token;
		this.fileName = fileName;
		this.retryNum = retryNum;
		this.extra = extra;
		this.type = type;
		this.dataType = parseDataType(type);
	}

	FeedbackData(String token, String fileName, DataType type, String extra) {
		this.token = token;
		this.fileName = fileName;
		// insertRecord does not store retryNum, so this -1 never reaches the table; the column
		// default applies instead.
		this.retryNum = -1;
		this.extra = extra;
		this.type = type.ordinal();
		this.dataType = type;
	}

	/**
	 * Maps a stored ordinal back to the enum; an ordinal outside the three constants yields null
	 * rather than an exception.
	 */
	private DataType parseDataType(int type) {
		if(type == DataType.Text.ordinal()) {
			return DataType.Text;
		} else if(type == DataType.File.ordinal()) {
			return DataType.File;
		} else if(type == DataType.Folder.ordinal()) {
			return DataType.Folder;
		}
		return null;
	}

	public String getToken() {
		return token;
	}

	public String getFileName() {
		return fileName;
	}

	public int getRetryNum() {
		return retryNum;
	}

	public String getExtra() {
		return extra;
	}

	public int getType() {
		return type;
	}

	public DataType getDataType() {
		return dataType;
	}
}
