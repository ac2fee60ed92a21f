/*
 * Stand-in for the UpYun form SDK's exception (com.upyun.api.utils.UpYunException): a checked
 * exception, thrown when a policy cannot be made.
 */
package com.upyun.api.utils;

public class UpYunException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpYunException(String message) {
		super(message);
	}
}
