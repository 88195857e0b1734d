/*
 * Carries a name plus either an int value or a String extra, and is posted on EventBus by the
 * Content Shield screens.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

/**
 * <code>WtpEvent</code> is an EventBus event carrying a name and an optional value.
 */
public class WtpEvent {
	private String name = null;
	private int value = 0;
	private String extra = null;

	public WtpEvent(String type){this.name = type;}
	public WtpEvent(String type, int value) {
		this.name = type;
		this.value = value;
	}

	public WtpEvent(String type, String value) {
		this.name = type;
		this.extra = value;
	}

	public int getValue(){
		return value;
	}

	/**
	 * Returns this, so a single instance can be updated and posted in one call, as the scroll
	 * listener does.
	 */
	public WtpEvent setValue(int v){this.value = v; return this;}

	public String getName(){
		return name;
	}

	public String getExtra(){return extra;}
}
