package com.hp.model;

import java.io.Serializable;

/**
 * Travels in Intents as a Serializable extra.
 */
public class MedicalRecordModel implements Serializable{

	private static final long serialVersionUID = 1L;
	private int medicalId;
	private String patientName;
	private String patientDisease;
	private String time;
	private int patientAge;
	private int patientSex;		//1-男  0-女
	
	public int getMedicalId() {
		return medicalId;
	}
	public void setMedicalId(int medicalId) {
		this.medicalId = medicalId;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getPatientDisease() {
		return patientDisease;
	}
	public void setPatientDisease(String patientDisease) {
		this.patientDisease = patientDisease;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getPatientAge() {
		return patientAge;
	}
	public void setPatientAge(int patientAge) {
		this.patientAge = patientAge;
	}
	public int getPatientSex() {
		return patientSex;
	}
	public void setPatientSex(int patientSex) {
		this.patientSex = patientSex;
	}

}
