/*
 * Stand-in for the UpYun block SDK's helper (com.upyun.block.api.utils.UpYunUtils). Computed for
 * real: getPolicy = Base64 (no line wraps) of the map as a JSON object; getSignature = lowercase
 * MD5 hex of the keys in sorted order, each followed by its value, then the secret.
 */
package com.upyun.block.api.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import android.util.Base64;

public class UpYunUtils {

	public static String getPolicy(Map<String, Object> paramMap) {
		return Base64.encodeToString(utf8(toJson(paramMap)), Base64.NO_WRAP);
	}

	public static String getSignature(Map<String, Object> paramMap, String secretKey) {
		String[] keys = paramMap.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		StringBuilder source = new StringBuilder();
		for (String key : keys) {
			source.append(key).append(paramMap.get(key));
		}
		source.append(secretKey);
		return md5(source.toString());
	}

	/** Lowercase hex MD5 of the UTF-8 bytes of the string. */
	public static String md5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(utf8(source));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A flat JSON object: numbers and booleans as they are, everything else as a string. */
	private static String toJson(Map<String, Object> map) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (json.length() > 1) {
				json.append(',');
			}
			quote(json, entry.getKey());
			json.append(':');
			Object value = entry.getValue();
			if (value instanceof Number || value instanceof Boolean) {
				json.append(value);
			} else if (value == null) {
				json.append("null");
			} else {
				quote(json, value.toString());
			}
		}
		return json.append('}').toString();
	}

	private static void quote(StringBuilder json, String s) {
		json.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		json.append('"');
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
