/*
 * Serializable data holder for one patient question record. It carries the patient's details, a
 * list of integer medical-record entries, and the question's content, time and type, each behind
 * an unchecked getter and setter. No field is transient, so Java serialization, such as placing
 * the record in an Android Intent or Bundle, carries every field with it.
 */
package com.hp.model;

import java.io.Serializable;
import java.util.List;

public class PatientRecordModel implements Serializable{

	/**
	 * Fixed at 1L, so edits to the class do not change the stream identifier on their own.
	 * Changing this value makes previously serialized records fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int patientId;
	private String patientName;
	private int patientAge;
	/**
	 * Serialization succeeds only if the list object passed to the setter is itself serializable,
	 * as ArrayList is. The getter hands out the same list reference, so changes made through it
	 * alter this record.
	 */
	private List<Integer> patientMedicalRec;
	/**
	 * Defaults to 0, which under this mapping reads as female until a value is set.
	 */
	private int patientSex; 		//1-男  0-女
	private int caseId;
	private String questionContent;
	/**
	 * The default 0 means a new record reads as text content.
	 */
	private int contentType;        //0-文字 
	private String questionTime;
	private int questionType;
	private String patientCall;
	private String disease;
	public int getPatientId() {
		return patientId;
	}
	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public int getPatientAge() {
		return patientAge;
	}
	public void setPatientAge(int patientAge) {
		this.patientAge = patientAge;
	}
	public List<Integer> getPatientMedicalRec() {
		return patientMedicalRec;
	}
	public void setPatientMedicalRec(List<Integer> patientMedicalRec) {
		this.patientMedicalRec = patientMedicalRec;
	}
	public int getPatientSex() {
		return patientSex;
	}
	public void setPatientSex(int patientSex) {
		this.patientSex = patientSex;
	}
	public int getCaseId() {
		return caseId;
	}
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}
	public String getQuestionContent() {
		return questionContent;
	}
	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public String getQuestionTime() {
		return questionTime;
	}
	public void setQuestionTime(String questionTime) {
		this.questionTime = questionTime;
	}
	public int getQuestionType() {
		return questionType;
	}
	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}
	public String getPatientCall() {
		return patientCall;
	}
	public void setPatientCall(String patientCall) {
		this.patientCall = patientCall;
	}
	public String getDisease() {
		return disease;
	}
	public void setDisease(String disease) {
		this.disease = disease;
	}
}
