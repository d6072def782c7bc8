/*
 * Reads a table result from a byte channel: first a header with the table type, node and table
 * names, two EPSG codes and the column list, then rows one at a time. All values are big-endian.
 * Strings and byte arrays carry a 4-byte length before their bytes, and each row carries its byte
 * length before its data. execute must run before next(). Each next() loads one row into the
 * shared buffer, and the typed getters then take values from it in order.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.nio.channels.ReadableByteChannel;

public class ReadNet {
	
	protected ReadableByteChannel channel = null;
	private ExByteBuffer buffer;

	//Result information
	private int tblType;
	private String nodeName = null;
	private String tblName = null;
	private int srcEPSG;
	private int tgtEPSG;
	private XColumn[] columns = null;

	public ReadNet(ReadableByteChannel channel) {
		this.channel = channel;
		// Direct buffer that readData grows to fit each piece it reads.
		this.buffer = ExByteBuffer.allocateDirect(WriteNet.BUFFER_SIZE); 
	}

	public void execute() throws Exception {
		int numFields;

		tblType = readInt(channel, buffer);
		// A stream that begins with the end marker has no table header and is reported as an
		// error.
		if(tblType == WriteNet.END_OF_RECORD){
			throw new IOException("end of record");
		}
		nodeName = readString(channel, buffer);
		tblName = readString(channel, buffer);
		
		srcEPSG = readInt(channel, buffer);
		tgtEPSG = readInt(channel, buffer);

		numFields = readInt(channel, buffer);
		if(numFields < 0){
			throw new IOException("Invalid field count: " + numFields);
		}
		List<XColumn> cols = new ArrayList<XColumn>();
		for(int i=0; i<numFields; i++){
			String colName = readString(channel, buffer);
			int type = readInt(channel, buffer);
			// The column size arrives as a string, not an int.
			String size = readString(channel, buffer);
			XColumn col = new XColumn(colName, type);
			col.setSize(size);
			cols.add(col);
		}
		columns = cols.toArray(new XColumn[cols.size()]);

		buffer.clear();
	}
	
	public int getTblType() { return tblType; }
	
	public String getNodeName() { return nodeName; }
	
	public String getTblName() { return tblName; }

	public int getSrcEPSG() { return srcEPSG; }
	
	public int getTgtEPSG() { return tgtEPSG; }

	public XColumn[] getColumns() { return columns; }

	public boolean next() throws Exception {
		return readRow();
	}

	private boolean readRow() throws Exception {
		int recBytes;

		buffer.clear();
		//Read Row Bytes(specific data length)
		readData(channel, buffer, WriteNet.INTEGER_BYTES);
		recBytes = buffer.getInt();	
		// The length prefix also serves as the end flag: when it equals WriteNet.END_OF_RECORD, no
		// row data follows.
		if(recBytes == WriteNet.END_OF_RECORD) return false;

		readData(channel, buffer, recBytes);
		
		return true;
	}

	/**
	 * Getters read from the buffer's current position in call order, so columns must be read in
	 * field order with a getter matching each type.
	 */
	public int getInt(int idx) throws Exception {
		return buffer.getInt();
	}

	public long getLong(int idx) throws Exception {
		return buffer.getLong();
	}

	public float getFloat(int idx) throws Exception {
		return buffer.getFloat();
	}

	public double getDouble(int idx) throws Exception {
		return buffer.getDouble();
	}

	public String getString(int idx) throws Exception {
		return new String(getBytes(idx), "UTF-8");
	}

	public byte[] getBytes(int idx) throws Exception {
		// Example: a prefix of 3 followed by three bytes yields a 3-byte array; a prefix larger
		// than what is left of the row is rejected before any allocation.
		int len = buffer.getInt();
		if(len < 0 || len > buffer.buffer().remaining()){
			throw new IOException("Invalid data length: " + len);
		}
		byte[] tmp = new byte[len];
		buffer.get(tmp);

		return tmp;
	}

	public byte[] getWKB(int idx) throws Exception {
		return getBytes(idx);
	}

	static void readData(ReadableByteChannel ch, ExByteBuffer buf, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid data length: " + len);
		}
		buf.clear();
		buf.order(ByteOrder.BIG_ENDIAN);
		// The buffer is grown to at least len and limited to exactly len, so the loop reads no
		// bytes of the next value.
		buf.expand(len);
		buf.limit(len);
		
		boolean readOK = false;
		// A channel may return fewer bytes than asked for, so reads repeat until the limit is
		// reached; -1 means the channel closed before the value was complete.
		while(!readOK){
			int readBytes = ch.read(buf.buffer());
	        if (readBytes < 0) {
	            throw new IOException("SockekChannel is Closed");
	        }
			if(buf.hasRemaining() == false){
				readOK = true;
			}
		}
		// Flipping leaves position 0 and limit len, ready for get calls.
		buf.flip();
	}

	private  int readInt(ReadableByteChannel ch, ExByteBuffer buf) throws IOException {
		readData(ch, buf, WriteNet.INTEGER_BYTES);
		return buf.getInt();
	}
	
	private String readString(ReadableByteChannel ch, ExByteBuffer buf) throws IOException{
		//read length
		readData(ch, buf, WriteNet.INTEGER_BYTES);
		// For a length of 5, five more bytes are read and decoded as UTF-8; a negative length
		// makes readData throw.
		int len = buf.getInt(); //string size
		//read string
		readData(ch, buf, len);
		byte[] tmp = new byte[len];
		buf.get(tmp);
		return new String(tmp, "UTF-8");
	}

	/**
	 * Read Net Close
	 */
	public void close() {
		// Close errors are ignored; only the table name and columns are cleared, and the other
		// header fields keep their values.
		try {
			if(channel !=null) channel.close();
			this.buffer.clear();
		} catch (Exception e) { }
		tblName = null;
		columns = null;
	}

}
