/*
 * Stand-in for the UpYun block SDK's completion callback (com.upyun.block.api.listener.CompleteListener).
 * On success result is the reply JSON and error is null; on failure result is null and error is a
 * JSON object with "code" and "message".
 */
package com.upyun.block.api.listener;

public interface CompleteListener {

	void result(boolean isComplete, String result, String error);
}
