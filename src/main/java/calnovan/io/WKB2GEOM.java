/*
 * Decodes OGC well-known binary into the library's geometry objects, optionally passing every
 * coordinate through a GeoTrans. The public convert peeks at the byte-order flag and type code
 * without moving the position, then hands off to a per-type reader that reads that header again
 * and advances past it. Each reader resets the buffer's byte order from its own header, so nested
 * members may differ in endianness, and the buffer keeps the order of the last header read. Counts
 * are checked against the remaining bytes before arrays are sized, and polygon rings come back
 * with the first-read ring last.
 */
package calnovan.io;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.io.geotrans.GeoTrans;
import calnovan.io.geotrans.XnYe;
import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * <br>
 * WKB ( Well_Known_Binary ) 와 GEOM ( Geometry Library ) Conversion
 */
public class WKB2GEOM
{

	/**
	 * Only static methods are used, so no instance is created.
	 */
	private WKB2GEOM( ) 
	{
	}
	
	/**
	 * WKB Byte Order 를 설정한다.
	 *
	 * @param order the order
	 * @param in the in
	 */
	private static void setOrder( byte order, ExByteBuffer in ){
		// Flag 0 selects big-endian; every other value, not only 1, is read as little-endian.
		if( order == 0 ){
			in.order( ByteOrder.BIG_ENDIAN );
		}else{
			in.order( ByteOrder.LITTLE_ENDIAN );
		}
	}

	/**
	 * 요소 개수를 읽고, 남은 Byte 수로 담을 수 있는 범위인지 확인한다.
	 *
	 * @param in the in
	 * @param minBytes 요소 하나의 최소 Byte 수
	 * @return the count
	 */
	private static int readCount( ExByteBuffer in, int minBytes ) throws Exception
	{
		// The long product keeps count times minBytes from wrapping around; 200,000,000 points at
		// 16 bytes is 3.2e9, which would overflow int but here is compared as a long and rejected
		// against a smaller remaining size.
		int count = in.getInt();
		if( count < 0 || (long) count * minBytes > in.buffer().remaining() ){
			throw new Exception(" Invalid WKB Count.");
		}
		return count;
	}

	public static XGeometry convert( ExByteBuffer in ) throws Exception
	{
		return convert( in, null ) ;
	}
	
	public static XGeometry convert( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		// Absolute get and getInt leave the position on the header so the chosen reader can
		// consume it; the order must be set first because the type integer is stored in that
		// order.
		byte order = in.get( in.position() );
		setOrder( order, in );
		int type = in.getInt( in.position()+1 );
		switch( type ){
			case 1 : return doPoint( in, trans );
			case 2 : return doLineString( in, trans );
			case 3 : return doPolygon( in, trans );
			case 4 : return doMultiPoint( in, trans );
			case 5 : return doMultiLineString( in, trans );
			case 6 : return doMultiPolygon( in, trans );
			case 7 : return doCollection( in, trans );
			default: throw new Exception(" Invalid WKB Type.");
		}
	}

	private static XPoint doPoint( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		in.getInt() ;		// WKB_TYPE
		if( trans != null ){
			double x = in.getDouble();
			double y = in.getDouble();
			// The transform receives y before x and its result is taken as (xy.y, xy.x); asPoint
			// and doCoord keep the same order.
			XnYe xy = trans.STM2TTM(y, x);
			return new XPoint( xy.y, xy.x );
		}else{
			// Java evaluates arguments left to right, so the first double read becomes the first
			// constructor argument.
			return new XPoint( in.getDouble(), in.getDouble() ) ;
		}
	}		
	
	/**
	 * Reads one complete point record, header included, as it appears inside a multipoint, and
	 * appends it to the shared sequence instead of building a point.
	 */
	private static void asPoint( ExByteBuffer in, CoordinateSeq seq, GeoTrans trans ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		in.getInt() ;		// WKB_TYPE
		if( trans != null ){
			double x = in.getDouble();
			double y = in.getDouble();
			XnYe xy = trans.STM2TTM(y, x);
			seq.append( xy.y, xy.x  );
		}else{
			seq.append( in.getDouble(), in.getDouble() ) ;
		}
	}
	
	private static XMultiPoint doMultiPoint( ExByteBuffer in, GeoTrans trans  ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		in.getInt() ;		// WKB_TYPE
		// 21 bytes is the smallest member: 1 order byte, 4 type bytes and two 8-byte doubles.
		int numPoints = readCount( in, 21 );
		CoordinateSeq seq = new CoordinateSeq( numPoints );
		for( int i=0; i<numPoints; i++ ){
			asPoint( in, seq, trans );
		}
		return new XMultiPoint( seq );
	} 
	
	private static CoordinateSeq asLine( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		in.getInt() ;		// WKB_TYPE
		// Each point is two doubles, 16 bytes, with no per-point header.
		int numPoints = readCount( in, 16 );
		return doCoord( in, numPoints, trans ) ;
	}

	private static XLineString doLineString( ExByteBuffer in, GeoTrans trans  ) throws Exception
	{
		return new XLineString( asLine( in, trans ) );
	}
	
	private static XMultiLineString doMultiLineString( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		in.getInt() ;		// WKB_TYPE
		// 9 bytes is the smallest linestring: order byte, type and a point count of zero.
		int numLineStrings = readCount( in, 9 ) ;
		CoordinateSeq [] seq = new CoordinateSeq[ numLineStrings ];
		for( int i=0; i < numLineStrings; ++i ){
			seq[i] = asLine( in, trans ) ;
		}
		return new XMultiLineString( seq );
	}

	private static CoordinateSeq [] asPolygon( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in ) ;
		in.getInt();		// WKB_TYPE
		// Each ring needs at least its 4-byte point count.
		int numRings = readCount( in, 4 ) ;
		// A single ring skips the reordering below; zero rings fall through to an empty array.
		if( numRings == 1 ) return new CoordinateSeq [] { doRing(in, trans) } ;
		CoordinateSeq [] rings = new CoordinateSeq[numRings] ;
		
		// first shell
		if( numRings > 0 ) rings[ rings.length - 1 ] = doRing( in, trans );
		// The remaining rings fill slots 0 to numRings-2 in stream order, so rings A, B, C read in
		// that order come back as [B, C, A].
		for( int i=0; i < numRings -1 ; ++i ){ 
			rings[i] = doRing( in, trans ) ;
		}
		return rings ;
	}
	
	private static XPolygon doPolygon ( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		return new XPolygon( asPolygon( in, trans ) );
	}
	
	private static XMultiPolygon doMultiPolygon ( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		in.getInt() ;		// WKB_TYPE
		// 9 bytes covers one polygon's order byte, type and ring count.
		int numPolygons = readCount( in, 9 );
		
		// Sized for one ring per polygon and grown by exactly the shortfall when a polygon brings
		// more; the slots an empty polygon leaves are cut off at the end.
		CoordinateSeq [] rings = new CoordinateSeq[ numPolygons ] ;
		int [] shells = new int [ numPolygons ] ;
	
		int ringIndex = 0 ;
		int shellIndex = 0 ;
		for( int i=0; i < numPolygons; ++i ){
			CoordinateSeq [] seq = asPolygon( in, trans );
			// need is how many rings exceed the free slots. Two polygons with 3 and 1 rings start
			// with 2 slots: the first needs 1 more (length 3, shells[0] = 2), the second finds
			// none free and grows to 4 (shells[1] = 3).
			int need =  seq.length - ( rings.length - ringIndex ) ;
			if( need > 0 ){
				rings = Arrays.copyOf( rings, rings.length + need );  
			}
			System.arraycopy( seq, 0, rings, ringIndex, seq.length) ;
			ringIndex += seq.length ;
			// By asPolygon's ordering, a polygon's last ring is the one it read first.
			shells[shellIndex++] = ringIndex - 1 ;
		}
		return new XMultiPolygon( Arrays.copyOf( rings, ringIndex ), shells );
	} 
	
	private static XCollection doCollection( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		byte order = in.get();
		setOrder( order, in );
		in.getInt() ;		// WKB_TYPE
		int numGeometries = readCount( in, 9 ); 
		XGeometry [] geoms = new XGeometry[ numGeometries ] ;
		for( int i=0; i < numGeometries; ++i ){
			// Each member carries its own header, so order and type are peeked here as convert
			// does, leaving the header for the member reader.
			setOrder( in.get( in.position() ), in ); // Endian 
			int subType = in.getInt( in.position() + 1 ) ;
			switch( subType ){
				case 1 : geoms[i] = doPoint( in, trans );           break;
				case 2 : geoms[i] = doLineString( in, trans );      break;
				case 3 : geoms[i] = doPolygon( in, trans );         break;
				case 4 : geoms[i] = doMultiPoint( in, trans );      break;
				case 5 : geoms[i] = doMultiLineString( in, trans ); break;
				case 6 : geoms[i] = doMultiPolygon( in, trans );    break;
				case 7 : geoms[i] = doCollection( in, trans );      break;
				default: throw new Exception(" Invalid WKB Type.");
			}
		}
		return new XCollection( geoms ) ;

	}

	private static CoordinateSeq doRing ( ExByteBuffer in, GeoTrans trans ) throws Exception
	{
		// Rings have no order byte or type of their own; they start at the point count and use the
		// polygon's byte order.
		int numPoints = readCount( in, 16 ) ;
		return doCoord ( in, numPoints, trans ) ;
	}

	private static CoordinateSeq doCoord ( ExByteBuffer in, int count, GeoTrans trans ) throws Exception
	{
		CoordinateSeq coord = new CoordinateSeq( count );
		// The transform test is made once per sequence rather than per point; both loops read x
		// then y.
		if( trans != null ){
			double x, y;
			for( int i=0; i < count; ++i ){
				x = in.getDouble();
				y = in.getDouble(); 
				XnYe xy = trans.STM2TTM( y, x )  ;
				coord.append( xy.y, xy.x );
			}
			return coord ;			
		}
		
		for( int i=0; i < count; ++i ){
			coord.append( in.getDouble(), in.getDouble()  ) ;
		}
		return coord;
	}

}
