/*
 * Stand-in for the UpYun block (resumable) upload SDK (com.upyun.block.api.main.UploaderManager).
 * UpYun itself cannot be reached, so the file goes to the app server's UpYun replacement in one
 * piece: HTTP POST of the raw file bytes (Content-Type application/octet-stream) to
 * UrlConfig.ip + "/upyun/" + bucket + "?policy=" + urlencoded policy + "&signature=" + urlencoded signature,
 * on a background thread. HTTP 200 with a JSON body -> result(true, body, null); anything else
 * -> result(false, null, error) where error is the server's JSON error body, or a JSON object
 * {"code":<http status or -1>,"message":...} built here.
 */
package com.upyun.block.api.main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.hp.config.UrlConfig;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;

public class UploaderManager {

	private static final int BLOCK_SIZE = 100 * 1024;
	private static final int EXPIRE_SECONDS = 600;

	private final String bucket;
	private int connectTimeout = 10;
	private int responseTimeout = 60;

	private UploaderManager(String bucket) {
		this.bucket = bucket;
	}

	/** A new manager for the bucket (each upload keeps its own timeouts). */
	public static UploaderManager getInstance(String bucket) {
		return new UploaderManager(bucket);
	}

	public void setConnectTimeout(int seconds) {
		connectTimeout = seconds;
	}

	public void setResponseTimeout(int seconds) {
		responseTimeout = seconds;
	}

	/** The policy fields of the file: path, expiration, file_blocks, file_size, file_hash. */
	public Map<String, Object> fetchFileInfoDictionaryWith(File localFile, String savePath) throws IOException {
		if (!localFile.isFile()) {
			throw new FileNotFoundException(localFile.getPath());
		}
		long size = localFile.length();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("path", savePath);
		map.put("expiration", System.currentTimeMillis() / 1000 + EXPIRE_SECONDS);
		map.put("file_blocks", Math.max(1, (size + BLOCK_SIZE - 1) / BLOCK_SIZE));
		map.put("file_size", size);
		map.put("file_hash", fileMd5(localFile));
		return map;
	}

	public void upload(final String policy, final String signature, final File localFile,
			final ProgressListener progressListener, final CompleteListener completeListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(policy, signature, localFile, progressListener, completeListener);
			}
		}, "upyun-upload").start();
	}

	private void post(String policy, String signature, File localFile,
			ProgressListener progressListener, CompleteListener completeListener) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(UrlConfig.ip + "/upyun/" + URLEncoder.encode(bucket, "UTF-8")
					+ "?policy=" + URLEncoder.encode(policy, "UTF-8")
					+ "&signature=" + URLEncoder.encode(signature, "UTF-8"));
			long total = localFile.length();
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectTimeout * 1000);
			conn.setReadTimeout(responseTimeout * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode((int) total);
			InputStream in = new FileInputStream(localFile);
			try {
				OutputStream out = conn.getOutputStream();
				byte[] buffer = new byte[8192];
				long sent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					if (progressListener != null) {
						progressListener.transferred(sent, total);
					}
				}
				out.close();
			} finally {
				in.close();
			}
			int status = conn.getResponseCode();
			String body = readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
			if (status == 200 && isJsonObject(body)) {
				completeListener.result(true, body, null);
			} else {
				completeListener.result(false, null,
						isJsonObject(body) ? body : errorJson(status == 200 ? -1 : status, "HTTP " + status + ": " + body));
			}
		} catch (IOException e) {
			completeListener.result(false, null, errorJson(-1, e.toString()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean isJsonObject(String s) {
		try {
			new JSONObject(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private static String errorJson(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message).toString();
		} catch (JSONException e) {
			return "{\"code\":" + code + "}";
		}
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static String fileMd5(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			in.close();
		}
	}
}
