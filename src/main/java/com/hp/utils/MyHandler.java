package com.hp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hp.http.DownLoadFileMgr;

/**
 * Receives the results of DownLoadFileMgr.downFile on the main thread and dispatches them by
 * msg.what: DOWNLOAD_OK calls success, DOWNLOAD_ERROR calls failed, NOT_CONNECT calls
 * notConnect; complete follows success and failed.
 */
public abstract class MyHandler extends Handler {

	/** No network. DownLoadFileMgr does not send it; it is kept for callers that check first. */
	public static final int NOT_CONNECT = -2;

	public MyHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DownLoadFileMgr.DOWNLOAD_OK:
			success(msg);
			complete(msg);
			break;
		case DownLoadFileMgr.DOWNLOAD_ERROR:
			failed(msg);
			complete(msg);
			break;
		case NOT_CONNECT:
			notConnect(msg);
			break;
		default:
			break;
		}
	}

	/** 下载成功 */
	public abstract void success(Message msg);

	/** 下载失败 */
	public abstract void failed(Message msg);

	/** 没有网络 */
	public abstract void notConnect(Message msg);

	/** 下载结束（成功或失败之后） */
	public abstract void complete(Message msg);
}
