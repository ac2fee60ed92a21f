package com.hp.model;

public class TumorModel {

	private String tumorId;
	private String tumorName;
	
	public String getTumorId() {
		return tumorId;
	}
	public void setTumorId(String tumorId) {
		this.tumorId = tumorId;
	}
	public String getTumorName() {
		return tumorName;
	}
	public void setTumorName(String tumorName) {
		this.tumorName = tumorName;
	}

}
