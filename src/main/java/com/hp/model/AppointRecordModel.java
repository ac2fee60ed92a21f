/*
 * Plain data holder for one appointment with an expert. Each private field has a matching getter
 * and setter with no checks or conversion, so any value, null included, is stored and returned
 * exactly as given. A new instance reads 0 for every int field and null for every String field.
 */
package com.hp.model;

public class AppointRecordModel {

	private int appointId;
	private int expertId;
	private String expertHeadUrl;
	private String expertName;
	private String expertDept;
	private String expertHos;
	private String expertTitle;
	/**
	 * The time is held as raw text with no parsing or format check, so callers must parse it
	 * themselves before comparing or sorting appointments.
	 */
	private String appointTime;
	private String appointPhone;
	/**
	 * Both coordinates are kept as strings and must be parsed before any numeric or map use. A
	 * null value comes back unchanged.
	 */
	private String lng;
	private String lat;
	/**
	 * A bare int code whose values this class does not define. An unset instance reads 0.
	 */
	private int appointStatus;
	private String appointType;
	/**
	 * Stored as a String, while HospitalModel keeps its hosId as an int, so matching an
	 * appointment to a hospital needs a conversion.
	 */
	private String hosId;
	public int getAppointId() {
		return appointId;
	}
	public void setAppointId(int appointId) {
		this.appointId = appointId;
	}
	public int getExpertId() {
		return expertId;
	}
	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}
	public String getExpertHeadUrl() {
		return expertHeadUrl;
	}
	public void setExpertHeadUrl(String expertHeadUrl) {
		this.expertHeadUrl = expertHeadUrl;
	}
	public String getExpertName() {
		return expertName;
	}
	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}
	public String getExpertDept() {
		return expertDept;
	}
	public void setExpertDept(String expertDept) {
		this.expertDept = expertDept;
	}
	public String getExpertHos() {
		return expertHos;
	}
	public void setExpertHos(String expertHos) {
		this.expertHos = expertHos;
	}
	public String getExpertTitle() {
		return expertTitle;
	}
	public void setExpertTitle(String expertTitle) {
		this.expertTitle = expertTitle;
	}
	public String getAppointTime() {
		return appointTime;
	}
	public void setAppointTime(String appointTime) {
		this.appointTime = appointTime;
	}
	public String getAppointPhone() {
		return appointPhone;
	}
	public void setAppointPhone(String appointPhone) {
		this.appointPhone = appointPhone;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public int getAppointStatus() {
		return appointStatus;
	}
	public void setAppointStatus(int appointStatus) {
		this.appointStatus = appointStatus;
	}
	public String getAppointType() {
		return appointType;
	}
	public void setAppointType(String appointType) {
		this.appointType = appointType;
	}
	public String getHosId() {
		return hosId;
	}
	public void setHosId(String hosId) {
		this.hosId = hosId;
	}
}
