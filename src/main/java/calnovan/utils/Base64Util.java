package calnovan.utils;

import java.util.Base64;

/**
 * <p><b>Class Name</b>      : Base64Util</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * Base64 인코딩/디코딩 (java.util.Base64 의 기본 알파벳)
 * </div>
 *
 */
public class Base64Util {

	public static String base64Encode(byte[] data) throws Exception {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64Decode(String text) throws Exception {
		return Base64.getDecoder().decode(text);
	}
}
