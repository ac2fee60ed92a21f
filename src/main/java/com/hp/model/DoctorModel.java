/*
 * Plain data holder for one doctor's profile, with each field behind an unchecked getter and
 * setter. Its head URL, name, department, hospital and title fields mirror the expert fields of
 * AppointRecordModel under different names. No shared type links the two, so values must be copied
 * across field by field.
 */
package com.hp.model;

public class DoctorModel {
	
	/**
	 * An int that stays 0 until set, so 0 cannot tell an unset doctor apart from a real id of 0.
	 */
	private int doctorId;
	private String doctorHeadUrl;
	private String doctorName;
	private String doctorDept;
	private String doctorHos;
	private String doctorTitle;
	private String doctorField;
	private String doctorIntroduction;
	/**
	 * Both flags are ints rather than booleans, and this class gives no meaning to their values
	 * beyond the stored number. Each reads 0 until set.
	 */
	private int isOrder;
	private int isCare;
	
	public int getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}
	public String getDoctorHeadUrl() {
		return doctorHeadUrl;
	}
	public void setDoctorHeadUrl(String doctorHeadUrl) {
		this.doctorHeadUrl = doctorHeadUrl;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getDoctorDept() {
		return doctorDept;
	}
	public void setDoctorDept(String doctorDept) {
		this.doctorDept = doctorDept;
	}
	public String getDoctorHos() {
		return doctorHos;
	}
	public void setDoctorHos(String doctorHos) {
		this.doctorHos = doctorHos;
	}
	public String getDoctorTitle() {
		return doctorTitle;
	}
	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}
	public String getDoctorField() {
		return doctorField;
	}
	public void setDoctorField(String doctorField) {
		this.doctorField = doctorField;
	}
	public String getDoctorIntroduction() {
		return doctorIntroduction;
	}
	public void setDoctorIntroduction(String doctorIntroduction) {
		this.doctorIntroduction = doctorIntroduction;
	}
	public int getIsOrder() {
		return isOrder;
	}
	public void setIsOrder(int isOrder) {
		this.isOrder = isOrder;
	}
	public int getIsCare() {
		return isCare;
	}
	public void setIsCare(int isCare) {
		this.isCare = isCare;
	}

}
