package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;

/**
 * <p><b>Class Name</b>      : DataOutput</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 서버 응답 쓰기 (DataInput이 읽는 형식, IOUtil.sendError와 같은 byte 구성):
 * writeHeader(status), 값 set 후 writeRecord()를 행마다, writeTailer(), flush().
 * 값은 컬럼 순서대로 붙는다.
 * </div>
 *
 */
public class DataOutput {

	/** Records are sent once this many bytes are waiting. */
	private static final int SEND_SIZE = 64 * 1024;

	private WritableByteChannel channel;
	private ExByteBuffer buffer = ExByteBuffer.allocateDirect(SEND_SIZE + 8192);
	private int recStart;

	public void registerChannel(WritableByteChannel ch) {
		this.channel = ch;
		buffer.clear();
		buffer.order(ByteOrder.BIG_ENDIAN);
	}

	public void writeHeader(byte status) {
		buffer.put(status);
		begin();
	}

	/**
	 * Reserves the next record's length and writes its content header.
	 */
	private void begin() {
		recStart = buffer.position();
		buffer.putInt(0);
		buffer.put((byte) 20);
	}

	public void setByte(int idx, byte v) {
		buffer.put(v);
	}

	public void setShort(int idx, short v) {
		buffer.put((byte) (v >> 8));
		buffer.put((byte) v);
	}

	public void setInt(int idx, int v) {
		buffer.putInt(v);
	}

	public void setLong(int idx, long v) {
		buffer.putLong(v);
	}

	public void setFloat(int idx, float v) {
		buffer.putFloat(v);
	}

	public void setDouble(int idx, double v) {
		buffer.putDouble(v);
	}

	/**
	 * A null string is written as an empty one.
	 */
	public void setString(int idx, String v) throws IOException {
		setBytes(idx, (v == null ? "" : v).getBytes("UTF-8"));
	}

	/**
	 * Bytes of a WKB or GMX geometry, an image or any binary column.
	 */
	public void setBytes(int idx, byte[] v) {
		buffer.putInt(v.length);
		buffer.put(v);
	}

	/**
	 * Closes the record: its length counts the values, not the length and content header.
	 */
	public void writeRecord() throws IOException {
		buffer.putInt(recStart, buffer.position() - recStart - 5);
		if (buffer.position() > SEND_SIZE) {
			flush();
		}
		begin();
	}

	/**
	 * Writes the tail in place of the reserved record header.
	 */
	public void writeTailer() {
		buffer.position(recStart);
		buffer.putInt(DataInput.END_OF_RECORD);
		buffer.put((byte) -1);
	}

	/**
	 * Sends the waiting bytes.
	 */
	public void flush() throws IOException {
		buffer.flip();
		while (buffer.hasRemaining()) {
			channel.write(buffer.buffer());
		}
		buffer.clear();
	}
}
