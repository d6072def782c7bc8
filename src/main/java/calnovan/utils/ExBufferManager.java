package calnovan.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p><b>Class Name</b>      : ExBufferManager</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * 로더 쓰레드들이 함께 쓰는 ExByteBuffer 풀. create 로 한 번만 만들고 getManager 로 얻는다.
 * 풀이 비면 새 버퍼를 만들어 준다.
 * </div>
 *
 */
public class ExBufferManager {

	private static volatile ExBufferManager manager = null;

	private final ConcurrentLinkedQueue<ExByteBuffer> pool = new ConcurrentLinkedQueue<ExByteBuffer>();
	private final int bufSize;
	private final boolean direct;

	private ExBufferManager(int bufSize, int count, boolean direct) {
		this.bufSize = bufSize;
		this.direct = direct;
		for (int i = 0; i < count; i++) {
			pool.add(new ExByteBuffer(bufSize, direct));
		}
	}

	/**
	 * 처음 호출할 때만 만든다.
	 */
	public static synchronized void create(int bufSize, int count, boolean direct) {
		if (manager == null) manager = new ExBufferManager(bufSize, count, direct);
	}

	public static ExBufferManager getManager() {
		return manager;
	}

	public ExByteBuffer getByteBuffer() {
		ExByteBuffer buf = pool.poll();
		if (buf == null) buf = new ExByteBuffer(bufSize, direct);
		buf.clear();
		return buf;
	}

	public void putByteBuffer(ExByteBuffer buf) {
		pool.add(buf);
	}
}
