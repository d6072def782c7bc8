package calnovan.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p><b>Class Name</b>      : ExByteBuffer</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * 크기가 늘어나는 ByteBuffer 래퍼. buffer() 는 현재 쓰이는 ByteBuffer 자체를 돌려주므로
 * position 과 limit 는 이 객체와 공유된다. 쓰기 공간이 모자라면 expand 로 늘린다.
 * </div>
 *
 */
public class ExByteBuffer {

	private ByteBuffer buf;
	private final boolean direct;

	ExByteBuffer(int size, boolean direct) {
		this.direct = direct;
		this.buf = direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
	}

	public static ExByteBuffer allocateDirect(int size) {
		return new ExByteBuffer(size, true);
	}

	public ByteBuffer buffer() {
		return buf;
	}

	/**
	 * 용량을 n 이상으로 늘린다. position 까지의 내용과 바이트 순서는 유지되고 limit 는 새 용량이 된다.
	 */
	public void expand(int n) {
		if (buf.capacity() >= n) return;
		ByteBuffer nb = direct ? ByteBuffer.allocateDirect(n) : ByteBuffer.allocate(n);
		nb.order(buf.order());
		int pos = buf.position();
		buf.flip();
		nb.put(buf);
		nb.position(pos);
		buf = nb;
	}

	// 쓰기 전에 n 바이트 공간을 확보한다.
	private void ensure(int n) {
		if (buf.remaining() >= n) return;
		int need = buf.position() + n;
		if (need > buf.capacity()) expand(Math.max(need, buf.capacity() * 2));
		else buf.limit(buf.capacity());
	}

	public void clear() { buf.clear(); }

	public void flip() { buf.flip(); }

	public void limit(int n) { buf.limit(n); }

	public int position() { return buf.position(); }

	public void position(int n) { buf.position(n); }

	public boolean hasRemaining() { return buf.hasRemaining(); }

	public void order(ByteOrder o) { buf.order(o); }

	public byte get() { return buf.get(); }

	public byte get(int idx) { return buf.get(idx); }

	public void get(byte[] dst) { buf.get(dst); }

	public int getInt() { return buf.getInt(); }

	public int getInt(int idx) { return buf.getInt(idx); }

	public long getLong() { return buf.getLong(); }

	public float getFloat() { return buf.getFloat(); }

	public double getDouble() { return buf.getDouble(); }

	public void put(byte b) {
		ensure(1);
		buf.put(b);
	}

	public void put(byte[] b) {
		ensure(b.length);
		buf.put(b);
	}

	public void putInt(int v) {
		ensure(4);
		buf.putInt(v);
	}

	public void putInt(int idx, int v) {
		buf.putInt(idx, v);
	}

	public void putLong(long v) {
		ensure(8);
		buf.putLong(v);
	}

	public void putFloat(float v) {
		ensure(4);
		buf.putFloat(v);
	}

	public void putDouble(double v) {
		ensure(8);
		buf.putDouble(v);
	}
}
