package com.hp.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.hp.log.MyLog;

public class SMSVerificationCode {
	/** 
	 * 广播名称：发送短信
	 */
	private static final String ACTION_SMS_SEND = "lab.demo.sms.send";
	/** 
	 * 广播名称：短信下发
	 */
	private static final String ACTION_SMS_DELIVERY = "lab.demo.sms.delivery";
	/** 
	 * 广播名称：接收短信
	 */
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

	private static final String tag = "SMSVerificationCode";
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	private SMSReceiver smsReceiver;
	private Context context;
	private Handler handler;

	public SMSVerificationCode(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		//待发送
		sendReceiver = new SMSReceiver();
		IntentFilter sendFilter = new IntentFilter(ACTION_SMS_SEND);
		context.registerReceiver(sendReceiver, sendFilter);
		// 短信已下行
		deliveryReceiver = new SMSReceiver();
		IntentFilter deliveryFilter = new IntentFilter(ACTION_SMS_DELIVERY);
		context.registerReceiver(deliveryReceiver, deliveryFilter);
	}

	public void sendSms(){
		String smsBody = "10086";
		String smsAddress = "10086";
		SmsManager smsMag = SmsManager.getDefault();
		
		//待发送
		Intent sendIntent = new Intent(ACTION_SMS_SEND);
		PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, sendIntent, 0);
		
		//已下行
		Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 0, deliveryIntent, 0);
		
		smsMag.sendTextMessage(smsAddress, null, smsBody, sendPI, deliveryPI);
	}
	
	/**
	 * 退出并移开监听
	 */
	public void exit() {
		if (sendReceiver != null) {
			MyLog.e(tag, "取消sendReceiver广播");
			context.unregisterReceiver(sendReceiver);
		}
		if (deliveryReceiver != null) {
			MyLog.e(tag, "取消deliveryReceiver广播");
			context.unregisterReceiver(deliveryReceiver);
		}
		if (smsReceiver != null) {
			MyLog.e(tag, "取消smsReceiver广播");
			context.unregisterReceiver(smsReceiver);
		} else {
			MyLog.e(tag, "smsReceiver == null");
		}
	}

	public class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			int resultCode = getResultCode();
			if (actionName.equals(ACTION_SMS_SEND)) {
				Message msg = handler.obtainMessage();
				switch (resultCode) {
				case Activity.RESULT_OK://成功
					msg.what = 1;
					handler.sendMessage(msg);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU://空的pdu数据
					Toast.makeText(context, "[Send]SMS Send:RESULT_ERROR_NULL_PDU!", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE://无服务
					Toast.makeText(context, "[Send]SMS Send:RESULT_ERROR_NO_SERVICE!", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, "[Send]SMS Send:RESULT_ERROR_GENERIC_FAILURE!短信发送失败！", Toast.LENGTH_SHORT).show();
					msg.what = 2;
					handler.sendMessage(msg);
					break;
				}
			} else if (actionName.equals(ACTION_SMS_DELIVERY)) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					Toast.makeText(context, "[Delivery]SMS Delivery:Successed!", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(context, "[Delivery]SMS Delivery:RESULT_ERROR_NULL_PDU!", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(context, "[Delivery]SMS Delivery:RESULT_ERROR_NO_SERVICE!", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(context, "[Delivery]SMS Delivery:RESULT_ERROR_RADIO_OFF!", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, "[Delivery]SMS Delivery:RESULT_ERROR_GENERIC_FAILURE!", Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(context, "SMSVerificationCode  正在等待下行短信...", Toast.LENGTH_SHORT).show();
			} else if(actionName.equals(ACTION_SMS_RECEIVER)) {
				MyLog.e("[Demo]result = ", resultCode + "");
				Bundle bundle = intent.getExtras();
				if(bundle != null) { //获取消息
					//接收短信
					Object[] myOBJpdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}
					SmsMessage message = messages[0];
					
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = message.getServiceCenterAddress();
					handler.sendMessage(msg);
					
					Toast.makeText(context,
							"广播接收  短信服务中心号码为：" + message.getServiceCenterAddress() +
							"  信息发出的地址：" + message.getOriginatingAddress(),
							Toast.LENGTH_SHORT).show();
					MyLog.e("SMSVerificationCode", "广播接收  短信服务中心号码！");
				} else {
					MyLog.e("SMSVerificationCode", "广播接收获取失败！");
					Toast.makeText(context, "获取失败！", Toast.LENGTH_SHORT).show();
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}
	}

}
