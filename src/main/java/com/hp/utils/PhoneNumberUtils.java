package com.hp.utils;

import java.util.regex.Pattern;

/**
 * Phone number checks for the forms (not android.telephony.PhoneNumberUtils).
 */
public class PhoneNumberUtils {

	/** 手机号：11位数字，以1开头 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** 固定电话：可带区号（0开头3-4位，可有'-'），号码7-8位 */
	private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");

	/**
	 * 验证大陆手机号码
	 */
	public static boolean checkMobileNumber(String mobileNumber) {
		if (mobileNumber == null) {
			return false;
		}
		return MOBILE.matcher(mobileNumber).matches();
	}

	/**
	 * 验证电话号码：手机号或固定电话
	 */
	public static boolean checkPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return false;
		}
		return checkMobileNumber(phoneNumber) || TELEPHONE.matcher(phoneNumber).matches();
	}
}
