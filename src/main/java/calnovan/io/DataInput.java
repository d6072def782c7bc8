package calnovan.io;

import calnovan.geom.XGeometry;
import calnovan.utils.ExByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;

import javax.imageio.ImageIO;

/**
 * <p><b>Class Name</b>      : DataInput</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 서버 응답 읽기 (big-endian, DataOutput이 쓰는 형식):
 * byte status (50 행, 51 오류), 행마다 int 길이 | byte 20 | 값들, 끝 int -9999 | byte -1.
 * 값: byte, short, int, long, float, double은 고정 길이, 문자열(UTF-8)과 byte[] (WKB, GMX, 이미지)는 int 길이 | bytes.
 * 컬럼 번호는 1부터이며 값은 컬럼 순서대로 읽는다.
 * </div>
 *
 */
public class DataInput {

	public static final int END_OF_RECORD = -9999;

	private ReadableByteChannel channel;
	private ExByteBuffer buffer;
	private int status = -1;

	public void setBuffer(ExByteBuffer buf) {
		this.buffer = buf;
	}

	public void registerChannel(ReadableByteChannel ch) {
		this.channel = ch;
	}

	/**
	 * Reads the status byte.
	 */
	public void readHeader() throws IOException {
		read(1);
		status = buffer.get();
	}

	/**
	 * @return 50 rows, 51 error text
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Reads the next record into the buffer.
	 *
	 * @return false at the tail
	 */
	public boolean readMore() throws IOException {
		// Length and content header, or the tail's -9999 and -1: 5 bytes either way.
		read(5);
		int len = buffer.getInt();
		if (len == END_OF_RECORD) {
			return false;
		}
		read(len);
		return true;
	}

	private void read(int len) throws IOException {
		ReadNet.readData(channel, buffer, len);
	}

	public byte getByte(int idx) throws IOException {
		return buffer.get();
	}

	public short getShort(int idx) throws IOException {
		return (short) ((buffer.get() << 8) | (buffer.get() & 0xFF));
	}

	public int getInt(int idx) throws IOException {
		return buffer.getInt();
	}

	public long getLong(int idx) throws IOException {
		return buffer.getLong();
	}

	public float getFloat(int idx) throws IOException {
		return buffer.getFloat();
	}

	public double getDouble(int idx) throws IOException {
		return buffer.getDouble();
	}

	public String getString(int idx) throws IOException {
		return new String(getBytes(idx), "UTF-8");
	}

	public byte[] getBytes(int idx) throws IOException {
		byte[] b = new byte[buffer.getInt()];
		buffer.get(b);
		return b;
	}

	/**
	 * @return the decoded image, or null if the bytes are no image
	 */
	public Object getImage(int idx) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(getBytes(idx)));
	}

	public XGeometry getGeomFromWKB(int idx) throws Exception {
		int len = buffer.getInt();
		if (len == 0) return null; // NULL geometry
		int end = buffer.position() + len;
		XGeometry geom = WKB2GEOM.convert(buffer);
		// The WKB may have switched the order; the next value starts after it.
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.position(end);
		return geom;
	}

	public XGeometry getGeomFromGMX(int idx) throws IOException {
		int len = buffer.getInt();
		if (len == 0) return null; // NULL geometry
		int end = buffer.position() + len;
		XGeometry geom = GMX.read(buffer);
		buffer.position(end);
		return geom;
	}

	/**
	 * Drops the channel and the buffer; the connector closes the channel, the caller keeps the
	 * buffer.
	 */
	public void cleanUp() {
		channel = null;
		buffer = null;
		status = -1;
	}
}
