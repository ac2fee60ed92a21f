package com.hp.model;

import java.io.Serializable;

/**
 * Travels in Intents as a Serializable extra.
 */
public class MyAppointRecordModel implements Serializable{

	private static final long serialVersionUID = 1L;
	private int appointId;
	private String patientName;
	private int patientSex;		//1-男  0-女
	private int patientAge;
	private String appointDate;
	private String appointTime;
	private String appointContent;
	private int isRemind;
	
	public int getAppointId() {
		return appointId;
	}
	public void setAppointId(int appointId) {
		this.appointId = appointId;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public int getPatientSex() {
		return patientSex;
	}
	public void setPatientSex(int patientSex) {
		this.patientSex = patientSex;
	}
	public int getPatientAge() {
		return patientAge;
	}
	public void setPatientAge(int patientAge) {
		this.patientAge = patientAge;
	}
	public String getAppointDate() {
		return appointDate;
	}
	public void setAppointDate(String appointDate) {
		this.appointDate = appointDate;
	}
	public String getAppointTime() {
		return appointTime;
	}
	public void setAppointTime(String appointTime) {
		this.appointTime = appointTime;
	}
	public String getAppointContent() {
		return appointContent;
	}
	public void setAppointContent(String appointContent) {
		this.appointContent = appointContent;
	}
	public int getIsRemind() {
		return isRemind;
	}
	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}

}
