package calnovan.view;

/**
 * <p><b>Class Name</b>      : ExecGroup</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 작업 쓰레드 그룹의 카운터. regist() 로 등록하고 finish() 로 끝을 알리며,
 * join() 은 등록된 작업이 모두 끝날 때까지 기다린다.
 * </div>
 *
 */
public class ExecGroup {

	private String name;
	private int count = 0;

	public ExecGroup(String name) {
		this.name = name;
	}

	public synchronized void regist() {
		count++;
	}

	public synchronized void finish() {
		if (count > 0)
			count--;
		notifyAll();
	}

	public synchronized void join() {
		while (count > 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void clear() {
		count = 0;
		notifyAll();
	}
}
