package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p><b>Class Name</b>      : ShpRecordHeader</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * SHP 레코드 헤더 (8 bytes, big-endian): 레코드 번호, 내용 길이(word)
 * </div>
 *
 */
public class ShpRecordHeader {

	public static final int RECORD_LENGTH = 8;

	protected int number;
	protected long contentLength;

	public ShpRecordHeader(ByteBuffer buf) {
		buf.order(ByteOrder.BIG_ENDIAN);
		this.number = buf.getInt();
		this.contentLength = buf.getInt() * 2L;
	}
}
