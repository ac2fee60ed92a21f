package com.hp.model;

public class ActivityModel {

	private int id;
	private int activityId;
	private String title;
	private String imgUrl;
	private String time;
	private String address;
	private String url;
	private String phone;
	private int state;		//我的活动 activity_status: 0-报名成功 1-活动结束
	private int activityState;	//活动列表 activity_status: 1时显示标记
	private int isJoin;		//是否参与活动, 1-已参与
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getActivityState() {
		return activityState;
	}
	public void setActivityState(int activityState) {
		this.activityState = activityState;
	}
	public int getIsJoin() {
		return isJoin;
	}
	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}

}
