package com.hp.model;

public class CollectionHowModel {

	private int id;
	private int howId;
	private String title;
	private String content;
	private String url;
	private String time;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setHowId(int howId) {
		this.howId = howId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setTime(String time) {
		this.time = time;
	}

}
