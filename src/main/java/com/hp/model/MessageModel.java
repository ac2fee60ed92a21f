package com.hp.model;

public class MessageModel {

	private int messageId;
	private int messageDetailId;
	private int messageType;
	private int messageState;	//mess_is_read: 2-未读 1-已读
	private String messageContent;
	private String messageTime;
	
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public int getMessageDetailId() {
		return messageDetailId;
	}
	public void setMessageDetailId(int messageDetailId) {
		this.messageDetailId = messageDetailId;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public int getMessageState() {
		return messageState;
	}
	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public String getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

}
