package com.hp.model;

public class BannerModel {

	private String title;
	private String imgUrl;
	private String contentUrl;
	private int sourceId;
	private int type;
	private int category;		//1-专栏, specialColumn is then the page title
	private String specialColumn;
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public int getSourceId() {
		return sourceId;
	}
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getSpecialColumn() {
		return specialColumn;
	}
	public void setSpecialColumn(String specialColumn) {
		this.specialColumn = specialColumn;
	}

}
