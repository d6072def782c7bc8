package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;

/**
 * <br>
 * Write on socket.
 */
public class WriteNet
{

	/** The Constant END_OF_RECORD. */
	public static final int END_OF_RECORD = -9999;
	
	/** The Constant BUFFER_SIZE. */
	public static final int BUFFER_SIZE = 128 * 1024 ; // 128kb
	
	/** The Constant BYTE_BYTES. */
	public static final int BYTE_BYTES = 1;
	
	/** The Constant SHORT_BYTES. */
	public static final int SHORT_BYTES = 2;
	
	/** The Constant INTEGER_BYTES. */
	public static final int INTEGER_BYTES = 4;
	
	/** The Constant LONG_BYTES. */
	public static final int LONG_BYTES = 8;
	
	/** The Constant FLOAT_BYTES. */
	public static final int FLOAT_BYTES = 4;
	
	/** The Constant DOUBLE_BYTES. */
	public static final int DOUBLE_BYTES = 8;


	/** The channel. */
	protected WritableByteChannel channel;
	
	/** The buffer. */
	protected ExByteBuffer buffer;

	/**
	 * Instantiates a new write net.
	 *
	 * @param ch the ch
	 */
	public WriteNet( WritableByteChannel ch ){
		this.channel = ch;
		// One direct buffer of BUFFER_SIZE is reused for every message.
		this.buffer = ExByteBuffer.allocateDirect( BUFFER_SIZE );
	}

	/**
	 * 서버에 Header 정보를 전달한다.
	 *
	 * @param node the node
	 * @param tblName the tbl name
	 * @param type the type
	 * @param srcEPSG Source EPSG 번호
	 * @param tgtEPSG Target EPSG 번호
	 * @param cols the cols
	 * @throws Exception the exception
	 */
	public void sendHeader( String node, String tblName, int type, int srcEPSG, int tgtEPSG, XColumn [] cols ) throws Exception
	{
		// The header starts at offset 0 with no length prefix; records instead begin with the
		// 4-byte slot that flush leaves.
		buffer.clear();
		// Nothing in this class changes the order afterward, so later records are big-endian too.
		buffer.order( ByteOrder.BIG_ENDIAN );

		buffer.putInt( type );
		// Strings go as a byte-length int followed by UTF-8 bytes. The length counts bytes, not
		// characters: one Hangul syllable counts as 3.
		byte [] bytes = node.getBytes( "UTF-8" ) ;
		buffer.putInt( bytes.length ) ;
		buffer.put( bytes ) ;
		
		bytes = tblName.getBytes( "UTF-8" ) ;
		buffer.putInt( bytes.length ) ;
		buffer.put( bytes ) ;
		
		buffer.putInt( srcEPSG );
		buffer.putInt( tgtEPSG );
		
		
		/*----------------------------------------------------------
		 * Column 정보 : 이름, Type, Size
		 *---------------------------------------------------------*/
		buffer.putInt( cols.length ) ;
		for( int x=0; x < cols.length; x++ ){
			bytes = cols[x].getColName().getBytes( "UTF-8" ) ;
			buffer.putInt( bytes.length ) ;
			buffer.put( bytes ) ;
			
			buffer.putInt( cols[x].getType() ) ;
			
			bytes = cols[x].getSize().getBytes( "UTF-8" ) ;
			buffer.putInt( bytes.length ) ;
			buffer.put(  bytes ) ;
		}
		
		flush();
	}

	/**
	 * Sets the int.
	 *
	 * @param idx the idx
	 * @param x the x
	 * @throws Exception the exception
	 */
	public void setInt( int idx, int x ) throws Exception 
	{
		// Values are appended in call order after the length slot.
		buffer.putInt( x );
	}

	/**
	 * Sets the long.
	 *
	 * @param idx the idx
	 * @param x the x
	 * @throws Exception the exception
	 */
	public void setLong( int idx, long x ) throws Exception 
	{
		buffer.putLong( x );
	}

	/**
	 * Sets the float.
	 *
	 * @param idx the idx
	 * @param x the x
	 * @throws Exception the exception
	 */
	public void setFloat( int idx, float x ) throws Exception 
	{
		buffer.putFloat( x );
	}

	/**
	 * Sets the double.
	 *
	 * @param idx the idx
	 * @param x the x
	 * @throws Exception the exception
	 */
	public void setDouble( int idx, double x ) throws Exception 
	{
		buffer.putDouble( x );
	}

	/**
	 * Sets the string.
	 *
	 * @param idx the idx
	 * @param x the x
	 * @throws Exception the exception
	 */
	public void setString( int idx, String x ) throws Exception 
	{
		// A null string is sent as length 0 with no bytes.
		if( x == null ) x = "";
		setBytes( idx, x.getBytes( "UTF-8" ) ) ;
	}

	/**
	 * Sets the bytes.
	 *
	 * @param idx the idx
	 * @param x the x
	 * @throws Exception the exception
	 */
	public void setBytes( int idx, byte [] x ) throws Exception 
	{
		buffer.putInt( x.length );
		buffer.put( x );
	}


	/**
	 * 최종적으로 Execute 함.
	 *
	 * @throws Exception the exception
	 */
	public void execute() throws Exception
	{
		// The length excludes its own 4-byte prefix and fills the slot at offset 0 that flush
		// reserved. One int and one double bring position to 16, giving length 12.
		int bytes = buffer.position() - INTEGER_BYTES;
		buffer.putInt( 0, bytes );
		flush();
	}

	

	/**
	 * 더이상 Write 가 없음이 종료.
	 * 서버에 END_OF_RECORD 전달.. 
	 */
	public void close( )
	{
		
		if ( buffer != null )
		{
			// clear discards any unsent record data, and the end marker goes as a lone int with no
			// length prefix.
			buffer.clear();
			buffer.putInt( END_OF_RECORD );
			// Send and close failures are ignored so the channel is still closed. buffer is set to
			// null, so a second close skips the marker.
			try{
				flush();
			}catch( Exception ee ){
			}
		}
		try{
			if( channel != null ) channel.close() ;
		}catch( Exception eee ){
		}
		buffer = null ;
	}

	/**
	 * Flush.
	 *
	 * @throws Exception the exception
	 */
	private void flush() throws Exception
	{
		buffer.flip();
		// write may send fewer bytes than remain, so this loops until the buffer is drained.
		while( buffer.hasRemaining() )
		{
			channel.write( buffer.buffer() );
		}
		// Reserves 4 bytes at offset 0 for the next record's length, which execute fills in.
		buffer.clear();
		buffer.putInt( 0 );
	}

}
