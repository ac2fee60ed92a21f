/*
 * Plain data holder for one chat message between a user and a doctor. Each field sits behind an
 * unchecked getter and setter, and the voice-only fields are simply left unused for text messages.
 */
package com.hp.model;

/*
 * 聊天信息
*/
public class ChatMsg {
	
	private String doctorHeadUri;//医生头像
	private int doctorId; //医生id
	
	
	private String content; //问的问题 若是语音消息，就对应服务器上的语音地址
	private String time; //问话的时间
	
	private int askPeople;
	/**
	 * Defaults to 0, so a message whose type is never set reads as sent rather than received.
	 */
	private int askType;//询问类型 0-发送 1-接收
	private int replyId;//若是接受就对应医生的id， 若是发送就对应发送者的id
	/**
	 * Although the note speaks of 0 and 1, the field is a boolean. True stands for "already
	 * loaded", and a new message starts as false.
	 */
	private boolean loadType;//0-未加载 1-已经加载 仅用于语音消息
	/**
	 * A float, so fractional durations survive. It stays 0 until set, which also holds for text
	 * messages.
	 */
	private float seconds;//时间
	private String saveFilePath;//录音的保存路径 仅用于语音消息
	
	
	public String getDoctorHeadUri() {
		return doctorHeadUri;
	}
	public void setDoctorHeadUri(String doctorHeadUri) {
		this.doctorHeadUri = doctorHeadUri;
	}
	public int getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getAskPeople() {
		return askPeople;
	}
	public void setAskPeople(int askPeople) {
		this.askPeople = askPeople;
	}
	public int getAskType() {
		return askType;
	}
	public void setAskType(int askType) {
		this.askType = askType;
	}
	public int getReplyId() {
		return replyId;
	}
	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}
	public boolean getLoadType() {
		return loadType;
	}
	public void setLoadType(boolean loadType) {
		this.loadType = loadType;
	}
	public float getSeconds() {
		return seconds;
	}
	public void setSeconds(float seconds) {
		this.seconds = seconds;
	}
	public String getSaveFilePath() {
		return saveFilePath;
	}
	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}
	
	
	

	
}
