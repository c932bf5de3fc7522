/*
 * Converts nulls to defaults for strings, boxed ints and JSON fields, and builds lower-case hex
 * digests used as file names.
 */
package com.selritra.utils;

import java.security.MessageDigest;

import org.json.JSONObject;

public class StringUtil {

	/**
	 * A null string reads as "".
	 */
	public static String parseNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * A null number reads as 0.
	 */
	public static int parseNull(Integer value) {
		return value == null ? 0 : value;
	}

	/**
	 * The value under key as text; "" when the key is absent or its value is null.
	 */
	public static String getJsonString(JSONObject jsonObj, String key) {
		if (jsonObj == null || jsonObj.isNull(key)) {
			return "";
		}
		// optString turns a present non-string value into text, so a number 5 comes back as "5".
		return jsonObj.optString(key);
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes; names image files after their URL.
	 */
	public static String encodeByMD5(String str) {
		return digest("MD5", str.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * Lower-case hex SHA-1 of the bytes; names image files after their content.
	 */
	public static String getByteArraySHA1String(byte[] bytes) {
		return digest("SHA-1", bytes);
	}

	private static String digest(String algorithm, byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
				// Masking gives each byte two hex digits: -1 becomes "ff" and 10 becomes "0a". MD5
				// therefore yields 32 characters and SHA-1 yields 40.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked digest errors are rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(algorithm, e);
		}
	}
}
