/*
 * Reads a shapefile one record at a time from an open .shp channel and its .shx index channel. The
 * constructor reads both file headers and derives the record count from the index header. Each
 * next() then takes the following index entry from the .shx channel and passes its offset and
 * length to readShape. readShape seeks the .shp channel, reads the record header and content, and
 * builds a shape of the class named by the .shp header's type. One direct buffer serves every read
 * and grows when a record is larger than it.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * <p>
 * Title: ShpReader
 * </p>
 * <p>
 * Description: 좌표를 분리하지 않는 단순 Reader
 * </p>
 * 
 */
public class ShpReader {

	private ShpFileHeader shpHeader;
	private ShpFileHeader shxHeader;
	private FileChannel shpChannel;
	private FileChannel shxChannel;
	private ByteBuffer buf;
	/**
	 * Starts at -1 so the first next() moves to record 0.
	 */
	private int cursor = -1;
	private int numRecords = -1;

	private ShpShape shape = null;
	private ShpIndexRecord idxRecord = null;
	private ShpRecordHeader recordHeader = null;

	private final static int BUFFER_SIZE = 1024 << 3;

	public ShpReader(FileChannel shp, FileChannel shx) throws IOException {
		if (shp.isOpen() && shx.isOpen()) {
			this.shpChannel = shp;
			this.shxChannel = shx;
			this.buf = ByteBuffer.allocateDirect(BUFFER_SIZE);

			// Limiting to the header size reads at most the header's bytes, so each channel is
			// left just after its header; next() reads the .shx entries from that position on.
			buf.position(0).limit(ShpFileHeader.HEADER_LENGTH);
			shpChannel.read(buf);
			buf.flip();
			shpHeader = new ShpFileHeader(buf);

			buf.position(0).limit(ShpFileHeader.HEADER_LENGTH);
			shxChannel.read(buf);
			buf.flip();
			shxHeader = new ShpFileHeader(buf);

			buf.clear();

			// The number of fixed-size index entries after the header; next() stops once cursor
			// reaches it.
			numRecords = (int) ((shxHeader.getFileLength() - ShpFileHeader.HEADER_LENGTH) / ShpRecordHeader.RECORD_LENGTH);
		} else {
			throw new IOException("FileChannel is Closed..");
		}
	}

	/**
	 * FileChannel의 다음 ShpRecord를 읽어들인다.
	 * 
	 * @return 레코드를 읽었으면 true, 더 이상 레코드가 없으면 false
	 * @throws ShpException
	 * @throws IOException
	 */
	public boolean next() throws ShpException, IOException {
		cursor++;

		if (cursor >= numRecords) {
			return false; // Reaches EOF
		}

		buf.clear();
		buf.position(0).limit(ShpRecordHeader.RECORD_LENGTH);
		// Entries are read in order from the .shx channel's current position; -1 means the index
		// ended before numRecords entries were read.
		if (shxChannel.read(buf) == -1) { throw new IOException("FilePointer reached End Of File"); }
		buf.flip();
		idxRecord = new ShpIndexRecord(buf);

		// The offset goes straight to FileChannel.position, so it must already be a byte position
		// in the .shp channel.
		shape = readShape(idxRecord.getOffset(), idxRecord.getLength());

		return true;
	}

	public ShpShape readShape(long offset, long length) throws ShpException, IOException {
		if (length > Integer.MAX_VALUE) { throw new IOException("Shp Record Length too long... required integer value"); }
		int contentsLength = (int) length;

		buf.clear();
		// Grows to a multiple of BUFFER_SIZE above the content length: for 10000 bytes, 10000 /
		// 8192 = 1, plus one gives 2, so 16384 bytes. Reaching here means the length exceeds 8192,
		// so resize is at least 1. The buffer never shrinks.
		if (buf.capacity() < contentsLength) {
			int resize = contentsLength / BUFFER_SIZE;
			resize = (resize == 0) ? resize : resize + 1;
			buf = ByteBuffer.allocateDirect(BUFFER_SIZE * resize);
		}

		buf.position(0).limit(ShpRecordHeader.RECORD_LENGTH);
		// Absolute positioning lets readShape be called for any offset, apart from the .shx
		// cursor; a direct call updates recordHeader but not shape or idxRecord.
		shpChannel.position(offset);
		shpChannel.read(buf);
		buf.flip();
		recordHeader = new ShpRecordHeader(buf);

		buf.clear();
		buf.position(0).limit(contentsLength);
		// Content starts just past the record header, so the two reads together cover the whole
		// record.
		shpChannel.position(offset + ShpRecordHeader.RECORD_LENGTH);
		shpChannel.read(buf);
		buf.flip();

		// ShapeTypes are consistent throughout the file.
		// Geometry체크는 IO 레벨이 아닌 객체 생성시
		int shpType = shpHeader.getShpType();

		// 1: Point, 8: MultiPoint, 3: PolyLine, 5: Polygon, 0: Null
		ShpShape geom = null;
		// The type comes from the file header, not from each record, so every record is built as
		// the same class.
		if (shpType == 1) {
			geom = new ShpPoint(buf);
		} else if (shpType == 8) {
			geom = new ShpMultiPoint(buf);
		} else if (shpType == 3) {
			geom = new ShpPolyLine(buf);
		} else if (shpType == 5) {
			geom = new ShpPolygon(buf);
		} else if (shpType == 0) {
			geom = new ShpNull();
		} else {
			throw new ShpException("Unsupported ShapeType...");
		}

		return geom;
	}

	public int getNumRecords() {
		return this.numRecords;
	}

	public ShpFileHeader getShpHeader() {
		return shpHeader;
	}

	public ShpFileHeader getShxHeader() {
		return shxHeader;
	}

	public ShpShape getShape() {
		return this.shape;
	}

	public ShpIndexRecord getIndexRecord() {
		return this.idxRecord;
	}

	public ShpRecordHeader getShpRecordHeader() {
		return this.recordHeader;
	}

	public void close() {
		try {
			shpChannel.close();
		} catch (Exception e) {
		}
		;

		try {
			shxChannel.close();
		} catch (Exception e) {
		}
		;

		try {
			buf.clear();
		} catch (Exception e) {
		}
		;

		// After close the buffer and headers are null, so the reader cannot read again; failures
		// while closing are ignored.
		buf = null;
		shpHeader = null;
		shxHeader = null;
	}

}
