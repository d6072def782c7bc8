package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p><b>Class Name</b>      : ShpFileHeader</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * SHP/SHX 파일 헤더 (100 bytes): 길이는 big-endian 16bit word, 나머지는 little-endian
 * </div>
 *
 */
public class ShpFileHeader {

	public static final int HEADER_LENGTH = 100;

	private long fileLength;
	private int shpType;
	private ShpEnvelope envelope;

	public ShpFileHeader(ByteBuffer buf) {
		buf.order(ByteOrder.BIG_ENDIAN);
		// File code at 0, five unused ints, then the length in 16-bit words.
		this.fileLength = buf.getInt(24) * 2L;
		buf.order(ByteOrder.LITTLE_ENDIAN);
		this.shpType = buf.getInt(32);
		this.envelope = new ShpEnvelope(buf.getDouble(36), buf.getDouble(44), buf.getDouble(52), buf.getDouble(60));
	}

	/**
	 * @return file length in bytes
	 */
	public long getFileLength() {
		return fileLength;
	}

	public int getShpType() {
		return shpType;
	}

	public ShpEnvelope getEnvelope() {
		return envelope;
	}
}
