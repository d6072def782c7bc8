/*
 * Re-encodes OGC well-known binary into a compact stream written to out, reading and writing as it
 * goes without building geometry objects. Each geometry, and each member of a multi geometry or
 * collection, is written as a one-byte type code, with counts as 4-byte integers. Points become
 * two floats, while line and ring coordinates are scaled to integers and written as one absolute
 * pair followed by step differences passed to GMX.zip. Each reader resets in's byte order from its
 * own order byte; out's order is left as the caller set it.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;

public final class WKB2GMX
{

	private WKB2GMX( ) {} 
	
	public static void convert( ExByteBuffer in, ExByteBuffer out ) throws Exception
	{
		// Without a scale, coordinates are multiplied by 1000 before truncation, so 127.12345
		// becomes 127123.
		convert( in, out, 1000 );
	}
	
	/**
	 * Byte Order 를 설정한다.
	 *
	 * @param order ByteOrder (byte)
	 * @param in the in
	 */
	private static void setOrder( byte order, ExByteBuffer in ){
		// Flag 0 is big-endian; any other value is read as little-endian.
		if( order == 0 ){
			in.order( ByteOrder.BIG_ENDIAN );
		}else{
			in.order( ByteOrder.LITTLE_ENDIAN );
		}
	}

	public static void convert( ExByteBuffer in, ExByteBuffer out, int scale ) throws Exception
	{
		// Absolute reads peek at the header without consuming it, so the chosen method can read it
		// again; the order is set first because the type is stored in that order.
		byte order = in.get( in.position() );
		setOrder( order, in );
		int type = in.getInt( in.position()+1 );
		switch( type ){
			case 1 : doPoint( in, out );                     break;
			case 2 : doLineString( in, out, scale ) ;        break;
			case 3 : doPolygon( in, out, scale );            break;
			case 4 : doMultiPoint( in, out );                break;
			case 5 : doMultiLineString( in, out, scale );    break;
			case 6 : doMultiPolygon( in, out, scale ) ;      break;
			case 7 : doCollection( in, out, scale ) ; break;
			default: throw new Exception(" Invalid WKB Type.");
		}
	}

	/**
	 * Pt
	 *
	 * @param in the in
	 * @param out the out
	 * @throws Exception the exception
	 */
	private static void doPoint( ExByteBuffer in, ExByteBuffer out ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		int type = in.getInt() ;		// WKB_TYPE
		// The type integer is narrowed to its low byte; the codes 1 to 7 dispatched here fit
		// unchanged.
		out.put( (byte) type );
		// Doubles are narrowed to float and point coordinates are not scaled.
		out.putFloat( (float) in.getDouble() );
		out.putFloat( (float) in.getDouble() );
	}		
	
	/**
	 * Multi Pt
	 *
	 * @param in the in
	 * @param out the out
	 * @throws Exception the exception
	 */
	private static void doMultiPoint( ExByteBuffer in, ExByteBuffer out  ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		int type = in.getInt() ;		// WKB_TYPE
		out.put( (byte) type );
		// The member count is copied unchanged, and each member point writes its own type byte
		// after it.
		int num = in.getInt();
		out.putInt( num ) ;
		for( int i=0; i < num; ++i ){
			doPoint( in, out );
		}
	} 
	
	private static void doLineString( ExByteBuffer in, ExByteBuffer out, int scale ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		int type = in.getInt() ;		// WKB_TYPE
		out.put( (byte) type ) ;
		doLinear( in, out, scale ) ;
	}
	
	private static void doMultiLineString( ExByteBuffer in, ExByteBuffer out, int scale  ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		int type = in.getInt() ;		// WKB_TYPE
		out.put( (byte) type ) ;
		int num = in.getInt();
		out.putInt( num ) ;
		for( int i=0; i < num; ++i ){
			doLineString( in, out, scale );
		}
	}

	private static void doPolygon( ExByteBuffer in, ExByteBuffer out, int scale ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		int type = in.getInt();		// WKB_TYPE
		// Type and ring count are both read before writing, and the output order is type byte then
		// count; rings get no type byte of their own.
		int numRings = in.getInt();
		out.put( (byte) type ) ;
		out.putInt( numRings ) ;
		for( int i=0; i < numRings; i++ ){
			doLinear( in, out, scale ) ;
		}
		return;
	}
	
	private static void doMultiPolygon( ExByteBuffer in, ExByteBuffer out, int scale ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		int type = in.getInt() ;		// WKB_TYPE
		int num = in.getInt();
		out.put( (byte) type ) ;
		out.putInt( num ) ;
		// Each member polygon writes its own type byte and ring count through doPolygon.
		for( int i=0; i < num; ++i ){
			doPolygon( in, out, scale );
		}
		return ;
	} 
	
	private static void doCollection( ExByteBuffer in, ExByteBuffer out, int scale ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		int type = in.getInt() ;		// WKB_TYPE
		int num = in.getInt();
		out.put( (byte) type ) ;
		out.putInt( num ) ;
		for( int i=0; i < num; ++i ){
			// Members carry their own headers, so order and type are peeked here and consumed by
			// the member's method.
			setOrder( in.get( in.position() ), in ); // Endian 
			int subType = in.getInt( in.position() + 1 ) ;
			switch( subType ){
				case 1 : doPoint( in, out );                       break;
				case 2 : doLineString( in, out, scale );                 break;
				case 3 : doPolygon( in, out, scale );                    break;
				case 4 : doMultiPoint( in, out );                  break;
				case 5 : doMultiLineString( in, out, scale );            break;
				case 6 : doMultiPolygon( in, out, scale );               break;
				case 7 : doCollection( in, out, scale );                 break;
				default: throw new Exception(" Invalid WKB Type.");
			}
		}
	}
	
	/**
	 * Coordinate Sequence
	 *
	 * @param in the in
	 * @param out the out
	 * @param scale xy scale
	 * @throws Exception the exception
	 */
	private static void doLinear( ExByteBuffer in, ExByteBuffer out, int scale ) throws Exception
	{
		int numCoords = in.getInt() ;
		out.putInt( numCoords ) ;                    
		out.putInt( scale ) ;                   
		// Casting truncates toward zero, so 1.2345 at scale 1000 gives 1234, and values beyond int
		// range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
		int startx = (int) ( in.getDouble() * scale ) ; 
		int starty = (int) ( in.getDouble() * scale ) ; 
		out.putInt( startx ) ;
		out.putInt( starty ) ;
		// Covers the numCoords-1 points after the first.
		for( int i=0; i< numCoords-1; i++)
		{
			int x = (int) ( in.getDouble() * scale ) ;
			int y = (int) ( in.getDouble() * scale ) ;
			// Differences are previous minus current, taken from the already truncated ints, so
			// summing them back reproduces each truncated value exactly. At scale 1000, (1.2345,
			// 2.0) then (1.2405, 1.9995) writes 1234, 2000, then zip(-6) and zip(1).
			GMX.zip( startx-x, out ) ;
			GMX.zip( starty-y, out ) ;
			startx = x ;
			starty = y ;
		}
	}

}
