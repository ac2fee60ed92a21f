/*
 * Stand-in for the UpYun block SDK's progress callback (com.upyun.block.api.listener.ProgressListener).
 */
package com.upyun.block.api.listener;

public interface ProgressListener {

	void transferred(long transferedBytes, long totalBytes);
}
