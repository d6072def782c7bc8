package calnovan.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p><b>Class Name</b>      : Queue</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * 여러 쓰레드가 함께 쓰는 FIFO 큐
 * </div>
 *
 */
public class Queue<T> {

	private final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();

	public void add(T o) {
		queue.add(o);
	}

	public void clear() {
		queue.clear();
	}

	/**
	 * 비어 있으면 기다리지 않고 null 을 돌려준다.
	 */
	public T removeNoWait() {
		return queue.poll();
	}
}
