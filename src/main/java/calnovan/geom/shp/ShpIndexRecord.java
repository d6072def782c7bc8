package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p><b>Class Name</b>      : ShpIndexRecord</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * SHX 색인 레코드 (8 bytes, big-endian): SHP 레코드 위치와 내용 길이(word)
 * </div>
 *
 */
public class ShpIndexRecord {

	private long offset;
	private long length;

	public ShpIndexRecord(ByteBuffer buf) {
		buf.order(ByteOrder.BIG_ENDIAN);
		this.offset = buf.getInt() * 2L;
		this.length = buf.getInt() * 2L;
	}

	/**
	 * @return byte offset of the record header in the .shp file
	 */
	public long getOffset() {
		return offset;
	}

	/**
	 * @return content length in bytes, without the record header
	 */
	public long getLength() {
		return length;
	}
}
