package com.hp.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hp.log.MyLog;

/**
 * Plays one voice file at a time with a single shared MediaPlayer. The player is only reset when
 * the next clip starts, so getDuration() still gives the finished clip's length inside
 * onCompletion.
 */
public class MediaManager {

	private static String tag = "MediaManager";
	private static MediaPlayer mMediaPlayer;
	/** true once the current clip has been prepared; false after a failed start. */
	private static boolean isPrepared = false;

	/**
	 * 播放本地语音文件，播放完成时回调 onCompletionListener
	 */
	public static void playSound(String filePath,
			MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					MyLog.e(tag, "onError what: " + what + ", extra: " + extra);
					isPrepared = false;
					mp.reset();
					return true;
				}
			});
		} else {
			mMediaPlayer.reset();
		}
		isPrepared = false;
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			isPrepared = true;
			mMediaPlayer.start();
		} catch (Exception e) {
			MyLog.e(tag, "playSound failed: " + filePath + " " + e);
			isPrepared = false;
			mMediaPlayer.reset();
		}
	}

	/**
	 * @return the length of the current (or just finished) clip in milliseconds, 0 when nothing
	 *         has been prepared.
	 */
	public static int getDuration() {
		if (mMediaPlayer != null && isPrepared) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}
}
