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
	public String getPatientName() {
		return patientName;
	}
	public int getPatientSex() {
		return patientSex;
	}
	public int getPatientAge() {
		return patientAge;
	}
	public String getAppointDate() {
		return appointDate;
	}
	public String getAppointTime() {
		return appointTime;
	}
	public String getAppointContent() {
		return appointContent;
	}
	public int getIsRemind() {
		return isRemind;
	}

}
