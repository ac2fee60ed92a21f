package com.hp.model;

public class DocRecordModel {

	private int id;
	private String hos;
	private String dept;
	private String time;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getHos() {
		return hos;
	}
	public void setHos(String hos) {
		this.hos = hos;
	}
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

}
