package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : DBaseHeader</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * DBASE III 파일 헤더 (32 bytes + 필드당 32 bytes + 0x0D)
 * </div>
 *
 */
public class DBaseHeader {

	private static final int DESC_LENGTH = 32;

	private int recordLength;
	private ArrayList<DBaseField> fields = new ArrayList<DBaseField>();

	/**
	 * Reads the header from the start of the channel and leaves the channel at the first record.
	 *
	 * @param channel dbf file
	 * @param buf little-endian buffer of at least 32 bytes
	 * @throws IOException
	 */
	public void read(FileChannel channel, ByteBuffer buf) throws IOException {
		channel.position(0);
		readFully(channel, buf);
		int headerLength = buf.getShort(8) & 0xFFFF;
		this.recordLength = buf.getShort(10) & 0xFFFF;
		this.fields.clear();
		// One descriptor at a time, so any number of fields fits the buffer.
		int num = (headerLength - DESC_LENGTH - 1) / DESC_LENGTH;
		for (int i = 0; i < num; i++) {
			readFully(channel, buf);
			byte[] name = new byte[11];
			buf.get(name);
			int end = 0;
			while (end < name.length && name[end] != 0) {
				end++;
			}
			char type = (char) buf.get(11);
			int length = buf.get(16) & 0xFF;
			int decimal = buf.get(17);
			fields.add(new DBaseField(new String(name, 0, end).trim(), type, length, decimal));
		}
		channel.position(headerLength);
	}

	private static void readFully(FileChannel channel, ByteBuffer buf) throws IOException {
		buf.clear();
		buf.limit(DESC_LENGTH);
		while (buf.hasRemaining()) {
			if (channel.read(buf) < 0) {
				throw new IOException("DBF header is truncated");
			}
		}
		buf.flip();
	}

	public int getNumFields() {
		return fields.size();
	}

	/**
	 * @return record length in bytes, the deleted flag included
	 */
	public int getRecordLength() {
		return recordLength;
	}

	public int getFieldLength(int i) {
		return fields.get(i).getLength();
	}

	public char getFieldType(int i) {
		return fields.get(i).getType();
	}

	public String getFieldName(int i) {
		return fields.get(i).getName();
	}

	public int getFieldDecimalCount(int i) {
		return fields.get(i).getDecimalCount();
	}

	public ArrayList<DBaseField> getFields() {
		return fields;
	}
}
