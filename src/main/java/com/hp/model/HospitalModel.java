/*
 * Plain data holder for one hospital's name, specialties, address and image URL, with unchecked
 * getters and setters.
 */
package com.hp.model;

public class HospitalModel {
	
	/**
	 * Kept as an int, unlike the String hosId in AppointRecordModel.
	 */
	private int hosId;
	private String hosName;
	private String hosFamousDept;
	private String hosFamousTherapy;
	private String hosAddress;
	private String imgUrl;
	public int getHosId() {
		return hosId;
	}
	public void setHosId(int hosId) {
		this.hosId = hosId;
	}
	public String getHosName() {
		return hosName;
	}
	public void setHosName(String hosName) {
		this.hosName = hosName;
	}
	public String getHosFamousDept() {
		return hosFamousDept;
	}
	public void setHosFamousDept(String hosFamousDept) {
		this.hosFamousDept = hosFamousDept;
	}
	public String getHosFamousTherapy() {
		return hosFamousTherapy;
	}
	public void setHosFamousTherapy(String hosFamousTherapy) {
		this.hosFamousTherapy = hosFamousTherapy;
	}
	public String getHosAddress() {
		return hosAddress;
	}
	/**
	 * The parameter is spelled differently from the field, but the value lands in hosAddress and
	 * getHosAddress returns it.
	 */
	public void setHosAddress(String hosAdress) {
		this.hosAddress = hosAdress;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	

}
