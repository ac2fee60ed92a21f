/*
 * Stand-in for the app's UpYun form-API helper (com.upyun.api.utils.UpYunConfigSet, the UpYun form
 * SDK's UpYunUtils plus an expiration constant). The policy and signature are computed for real:
 * policy = Base64 (no line wraps) of {"bucket":..,"save-key":..,"expiration":<unix seconds>},
 * signature = lowercase MD5 hex of the given source (callers pass policy + "&" + secret).
 */
package com.upyun.api.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import com.upyun.block.api.utils.UpYunUtils;

public class UpYunConfigSet {

	/** Policy expiry in Unix seconds: a day after this class was loaded (callers read it as a constant). */
	public static final long EXPIRATION = System.currentTimeMillis() / 1000 + 24 * 3600;

	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		if (saveKey == null || saveKey.length() == 0 || bucket == null || bucket.length() == 0) {
			throw new UpYunException("save-key and bucket are required");
		}
		Map<String, Object> policy = new LinkedHashMap<String, Object>();
		policy.put("bucket", bucket);
		policy.put("save-key", saveKey);
		policy.put("expiration", expiration);
		return UpYunUtils.getPolicy(policy);
	}

	public static String signature(String source) {
		return UpYunUtils.md5(source);
	}
}
