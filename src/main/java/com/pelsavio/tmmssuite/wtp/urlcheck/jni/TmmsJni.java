/*
 * Bridges native URL and rating code to Java. Native methods return a status code, while host,
 * path, type, score and risk live in public static fields that the setters and cb_ methods fill
 * and the getters read. Because every caller shares that state, UrlChecker2 reads it right after
 * the matching native call while holding a lock.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck.jni;

public class TmmsJni {
	public static String host = null;
	public static String path = null;
	/**
	 * These three stay -1 until a setter or cb_tmmsGetReputationResult stores a value.
	 */
	public static int type = -1;
	public static int score = -1;
	public static int risk = -1;
	
	public static String getHost() {
		return host;
	}
	
	public static String getPath() {
		return path;
	}
	
	public static int getType() {
		return type;
	}
	
	public static int getScore() {
		return score;
	}
	
	public static int getRisk() {
		return risk;
	}
	
	public static void setHost(String host) {
		TmmsJni.host = host;
	}
	
	public static void setPath(String path) {
		TmmsJni.path = path;
	}
	
	public static void setType(int type) {
		TmmsJni.type = type;
	}
	
	public static void setScore(int score) {
		TmmsJni.score = score;
	}
	
	public static void setRisk(int risk) {
		TmmsJni.risk = risk;
	}
	
	public static void cb_tmmsGetHostPath(String host, String path) {
		setHost(host);
		setPath(path);
	}
	
	public static void cb_tmmsGetReputationResult(int type, int score, int risk){
		setType(type);
		setScore(score);
		setRisk(risk);
	}
	
	public native static int getURLInfo(String url);
	public native static String getRequestURL(String host, String path, String port, String wrs, boolean isGB);
	public native static int parseResponse(String response);
}
