/*
 * Reads dBase records one at a time from a file channel and decodes each field by its type letter.
 * The constructor reads the header through a little-endian direct buffer. next() then reuses that
 * buffer and one record array, overwriting the array on every call, so values from getRecord() or
 * the typed getters hold only until the following next(). The typed getters check the field index
 * and the header type before casting the stored value.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * DBASE III만 지원함.
 * 메모필드는 지원안함(메모필드가 없으면 문제없이 처리됨) 
 */
public class DBaseReader {
	
	private DBaseHeader header = null;
	
	private FileChannel channel;
	private ByteBuffer buffer;
	private int cursor = -1;
	private Object[] record = null;

	private static final int BUFFER_SIZE = 4096;
	
	public DBaseReader(FileChannel rbc) throws IOException {
		this.channel = rbc;
		
		// Read header information
		this.buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
		// dBase header integers are little-endian, and the header is read through this buffer, so
		// the order must be set first.
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.header = new DBaseHeader();
		this.header.read(channel, this.buffer);
		this.record = new Object[this.header.getNumFields()];
	}
	
	public DBaseHeader getDBaseFileHeader() {
		return this.header;
	}

	public Object[] getRecord() {
		return record;
	}
	
	public DBaseHeader getHeader() {
		return header;
	}

	public long getRecordPosition() throws IOException {
		// Start offset of the record last read by next(), since the channel then sits just past
		// its recordLength bytes; ShpDataStore keeps this value to seek back later with
		// position().
		return this.channel.position() - this.header.getRecordLength();
	}

	public void position(long position) throws IOException {
		this.channel.position(position);
		
	}
	
	/**
	 * 다음 레코드가 존재하는 경우.. TRUE
	 * 현재 위치한 레코드에 대해 갱신함
	 * 
	 * @return true or false
	 * @throws IOException
	 */
	public boolean next() throws IOException {

		this.cursor++;
		
		int recordLength = this.header.getRecordLength();
		// Grows the buffer to a multiple of BUFFER_SIZE that covers one record, e.g. a 5000-byte
		// record gives 5000/4096 = 1, plus one, so 8192 bytes.
		if (this.buffer.capacity() < recordLength) {
			int resize = recordLength / BUFFER_SIZE;
			resize = (resize==0 ? resize : resize+1);
			this.buffer = ByteBuffer.allocateDirect(BUFFER_SIZE * resize);
			this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		}
	    
	    // 데이타 READ
	    this.buffer.position(0).limit(recordLength);
		if (channel.read(this.buffer) == -1) {
	    	return false;
	    }
	    // After the flip, position is 0 and limit is the number of bytes actually read.
	    this.buffer.flip();	
	    
	    // EOF REACHED?
	    byte eof = this.buffer.get();
	    // A zero first byte is taken to mean the record starts one byte later, so the read is
	    // repeated from there, e.g. a 50-byte read from 1000 ends at 1050 and is redone from 1001.
	    if ( eof==0 ) {
	    	this.channel.position(this.channel.position() - recordLength + 1);
	    	// 데이타 READ
		    this.buffer.position(0).limit(recordLength);
			if (channel.read(this.buffer) == -1) {
		    	return false;
		    }
		    this.buffer.flip();	    
		    eof = this.buffer.get();
	    }
	    // 26 is the dBase end-of-file marker.
	    if ( eof==26 ) {
	    	return false;
	    }
	    // 삭제표시(42)된 레코드는 건너뛴다
	    while (eof==42) {
	    	// A deleted record is replaced by reading the next one into the same buffer; rewind
	    	// keeps the limit at recordLength. This repeats until a record with another flag, or
	    	// the end marker, appears.
	    	this.buffer.rewind();
		    if (channel.read(this.buffer) == -1) {
		    	return false;
		    }
		    this.buffer.rewind();
		    eof = this.buffer.get();
		    if ( eof==26 ) {
		    	return false;
		    }
	    }
	    
		// Fields lie back to back after the flag byte, in header order. A type with no case below
		// still consumes its bytes, so later fields stay aligned, but its slot is never set.
		int i = 0;     
	    while (i < header.getNumFields()) {
	    	int len = header.getFieldLength(i);
		    byte[] tmp = new byte[len];
		    this.buffer.get(tmp);
	        switch (header.getFieldType(i)) {
	        case 'N':
				String strN = new String(tmp);
				if (strN == null) {
					strN = "0";
				} else if (strN.isEmpty()) {
					strN = "0";
				}
				strN = strN.trim();
				// Zero decimals gives a Long, any other count a Double; blank or non-numeric text
				// fails to parse and is stored as 0.
				if (header.getFieldDecimalCount(i) == 0) {
					try {
						this.record[i] = Long.valueOf(strN);
					} catch (Exception e) {
						// NumberFormatException ...
						// 문자로 검출된다.
						this.record[i] = Long.valueOf(0);
					}
				} else {
					try {
						this.record[i] = Double.valueOf(strN);
					} catch (Exception e) {
						this.record[i] = Double.valueOf(0);
					}
				}
			    break;
			case 'F':
				String strF = new String(tmp);
				try {
					if (strF == null) {
						strF = "0.0";
					} else if (strF.trim().isEmpty()) {
						strF = "0.0";
					}
					this.record[i] = Double.valueOf(strF.trim()); 
				} catch (Exception e) {
					this.record[i] = Double.valueOf(0);
				}
			    break;
			case 'C':
			    this.record[i] = new String(tmp).trim();
			    break;
			case 'L':
				String strL = new String(tmp);
				if (strL == null) {
					strL = "F";
				} else if (strL.trim().isEmpty()) {
					strL = "F";
				}
				strL = strL.trim();
				// Only T or Y, in either case, reads as true; blank or any other character is
				// false.
				if (strL.equalsIgnoreCase("T") || strL.equalsIgnoreCase("Y")) {
					this.record[i] = Boolean.TRUE;
				} else {
					this.record[i] = Boolean.FALSE;
				}
			    break;
			case 'D':
				this.record[i] = new String(tmp).trim();
			    break;
	        }
	        i++;
	    }
	    return true;
	}
	
	private void checkFieldBounds(int i) throws ShpException {
		if (i >= header.getNumFields() || i < 0) {
			throw new ShpException("DBF FieldIndexOutOfBoundsException");
		}
	}
	
	/**
	 * Returns the string value of the field at the current record.
	 *
	 * @param i the zero based field index
	 *
	 * @throws ShpException if the field index is greater than the
	 *         number of fields in the record or less than
	 *         zero.
	 */
	public String getString( int i ) throws ShpException {
		checkFieldBounds( i );
		// Numbers and booleans stored by next() come back through toString, e.g. a Long 42 as
		// "42".
		if (record[i] instanceof String) {
			return (String)record[i];			
		} else if (record[i] == null) {
			// a type next() does not decode, such as a memo field
			throw new ShpException("DBF " + "TypeMisMatchedException. type : " + header.getFieldType(i));
		} else {
			return record[i].toString();
		}
	}
	
	public long getLong(int i) throws ShpException {
		checkFieldBounds(i);
		
		// Verify field is correct type
		if (header.getFieldType(i) != 'N') {
			throw new ShpException("DBF " + "TypeMisMatchedException. type : [" + i + "] " + header.getFieldType(i) + " / " + header.getFieldName(i));
		}
		if (header.getFieldDecimalCount(i) != 0) {
			throw new ShpException("DBF " + "TypeMisMatchedException. decimalcount : " + header.getFieldDecimalCount(i));
		}
		try {
			return (Long) record[i];
		} catch (Exception e) {
			throw new ShpException("DBF " + "TypeMisMatchedException " + e);
		}
	}
	
	public float getFloat(int i) throws ShpException {
		return (float)getDouble(i);
	}
		
	public double getDouble(int i) throws ShpException {
		checkFieldBounds(i);
		
		// Verify field is correct type
		if (header.getFieldType(i) != 'N' && header.getFieldType(i) != 'F') {
			throw new ShpException("DBF " + "TypeMisMatchedException. type : " + header.getFieldType(i) + " / " + header.getFieldName(i));
		}
		
		try {
			// next() stored a Double for F fields and N fields with decimals, and a Long for N
			// fields with zero decimals.
			return ((Number) record[i]).doubleValue();
		} catch (Exception e) {
			throw new ShpException("DBF " + "TypeMisMatchedException " + e);
		}
	}
	
	public boolean getBoolean(int i) throws ShpException {
		checkFieldBounds( i );
		if (header.getFieldType(i) != 'L') {
			throw new ShpException("DBF " + "TypeMisMatchedException. type : " + header.getFieldType(i));
		}
		return (Boolean) record[i];
	}
	
	public void close() {
		try {
			// Close failures are ignored so the buffer and header are still released; the reader
			// cannot be used afterwards.
			this.channel.close();
	    } catch (Exception e) {
	    }
		if (this.buffer!=null) {
			this.buffer.clear();
			this.buffer = null;
		}
		this.header = null;
	}
	
}
