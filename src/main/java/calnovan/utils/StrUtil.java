package calnovan.utils;

import java.text.DecimalFormat;

/**
 * <p><b>Class Name</b>      : StrUtil</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * 문자열 유틸리티
 * </div>
 *
 */
public class StrUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String format(double v, String pattern) {
		return new DecimalFormat(pattern).format(v);
	}

	public static boolean contains(String[] list, String s) {
		for (String x : list) {
			if (x.equals(s)) return true;
		}
		return false;
	}
}
