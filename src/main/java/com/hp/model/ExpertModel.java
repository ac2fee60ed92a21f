/*
 * Plain mutable holder for one entry of the expert directory. Every field is read and written
 * through a matching getter and setter that stores the value exactly as given, with no validation
 * and no derived values. Until a setter runs, the fields keep Java's defaults: 0 for the id and
 * null for the strings.
 */
package com.hp.model;

/**
 *专家目录信息 model
 */
public class ExpertModel {
	
	/**
	 * Stays 0 until setExpertId is called.
	 */
	private int expertId;// 专家id
	private String expertHeadUrl;// 头像 地址
	private String expertName;// 名字
	private String expertDept;// 科室
	private String expertHos;// 医院 
	private String expertTitle;// 头衔
	private String expertField;// 专长
	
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
	public String getExpertField() {
		return expertField;
	}
	public void setExpertField(String expertField) {
		this.expertField = expertField;
	}
}
