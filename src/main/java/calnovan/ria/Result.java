package calnovan.ria;

/**
 * <p><b>Class Name</b>      : Result</p>
 * <p><b>Package Name</b>    : calnovan.ria</p>
 * <p><b>Description</b></p>
 * <div>
 * 명령 스레드에서 실행된 명령의 결과를 호출한 스레드로 돌려준다.
 * </div>
 *
 */
public class Result {

	// set on the command thread, read on the calling thread
	private volatile boolean value = false;

	public void set(boolean v) {
		value = v;
	}

	public boolean getBoolean() {
		return value;
	}
}
