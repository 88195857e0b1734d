/*
 * Serializable holder for one battery reading whose fields are filled by setters; the estimators
 * read its level.
 */
package com.pelsavio.optimizer.batterystatus.business;

import android.os.BatteryManager;

import java.io.Serializable;

public class BatteryInfo2 implements Serializable {

	private int plugged;
	private String label;
	private int level;
	private int status;
	private int capacity;
	private int health;
	private int voltage;
	private int temperature;
	private int elapsedTime;

	public int getPlugged()
	{
		return plugged;
	}
	
	public void setPlugged(int plugged){
		this.plugged = plugged;
	}
	
	public void setLabel(String label){
		this.label = label;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	/**
	 * Compares status with BatteryManager.BATTERY_STATUS_CHARGING, so full, discharging and
	 * unknown statuses all return false.
	 */
	public boolean isCharging(){
		if(status == BatteryManager.BATTERY_STATUS_CHARGING){
			return true;
		}else{
			return false;
		}
	}
	
	public int getLevel(){
		return level;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setCapacity(int capacity){
		this.capacity = capacity;
	}
	
	public int getHealth(){
		return health;
	}
	
	public void setVoltage(int voltage){
		this.voltage = voltage;
	}
	
	public void setHealth(int health) {
		this.health = health;
	}
	
	/**
	 * Scales level and capacity by (100 + percent) / 100 with truncation: level 50 with percent 10
	 * becomes 55, and a negative percent shrinks them.
	 */
	public void applyBoost(int percent){
		level = (int)(level * (percent + 100.0f) / 100.0f);
		capacity = (int)(capacity * (percent + 100.0f) / 100.0f);
	}
	
	public void setElapsedTime(int elapsedTime){
		this.elapsedTime = elapsedTime;
	}

	public void setTemperature(int temperature){
		this.temperature =  temperature;
	}

	public int getTemperature(){
		return temperature;
	}
	
	@Override
	public String toString(){
		return "Pusgged: " + plugged + " Status: " + status;
	}

	
}
