package calnovan.utils;

/**
 * <p><b>Class Name</b>      : Debug</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * 디버그 메시지를 콘솔(표준 출력)에 쓴다.
 * </div>
 *
 */
public class Debug {

	public static void debug(String msg) {
		System.out.println(msg);
	}
}
