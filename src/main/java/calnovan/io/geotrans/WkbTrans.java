/*
 * Reprojects the coordinates of a WKB geometry in place inside an ExByteBuffer, passing each x/y
 * pair through GeoTrans.STM2TTM and writing the result over the original bytes. filter reads the
 * byte order and type by index without consuming them, then dispatches to a handler that reads the
 * same header again and walks the nested structure. Multi-part members each carry their own
 * byte-order byte, so the order is reset per member, and after a handled geometry the position
 * sits just past it.
 */
package calnovan.io.geotrans;

import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;

public class WkbTrans {
	private GeoTrans trans = null;
	public WkbTrans(GeoParam src,GeoParam tgt) {
		trans = new GeoTrans();
		trans.setModel(src, tgt);
	}
	public  GeoTrans getTrans() {
		return trans;
	}
	private void setOrder(byte order, ExByteBuffer in) {
    	if (order == 0) {
            in.order(ByteOrder.BIG_ENDIAN);
    	} else {
            in.order(ByteOrder.LITTLE_ENDIAN);
    	}
    }
    public void filter(ExByteBuffer in) throws Exception{
    	// peek the byte order flag: 0 = big endian, 1 = little endian
    	byte order = in.get(in.position());
    	setOrder(order,in);

    	// The type follows the one-byte order flag and is read after the order is set, so it
    	// decodes with the right endianness.
    	int type = in.getInt(in.position()+1);

    	switch (type) {
	        case 1:
	            doPoint(in);
	            break;
	        case 2:
	        	doLineString(in);
	            break;
	        case 3:
	            doPolygon(in);
	            break;
	        case 4:
	        	doMultiPoint(in);
	            break;
	        case 5:
	        	doMultiLineString(in);
	            break;
	        case 6:
	            doMultiPolygon(in);
	            break;
	        case 7:
	            throw new Exception(" Not Supported COLLECTION-Type.");
	        // Any other type code leaves both the buffer and its position unchanged.
	        default:
    	}
    }
	private void doPoint(ExByteBuffer in) throws Exception {
		byte order = in.get();
		setOrder(order,in);
		in.getInt();	// geometry type
		int pos = in.position(); 	// remember coordinate position
		double x = in.getDouble();
		double y = in.getDouble();
		// WKB stores x before y while STM2TTM takes northing first, so y goes in as xn and the
		// result is written back as y then x to keep WKB order.
		XnYe xy = trans.STM2TTM(y,x);
		in.position(pos);	// overwrite the coordinate in place
		in.putDouble(xy.y);
		in.putDouble(xy.x);
	}

	private void asPoint(ExByteBuffer in) throws Exception {
		byte order = in.get();
		setOrder(order,in);
		in.getInt();	// geometry type
		int pos = in.position(); 	// remember coordinate position
		double x = in.getDouble();
		double y = in.getDouble();
		XnYe xy = trans.STM2TTM(y,x);
		in.position(pos);	// overwrite the coordinate in place
		in.putDouble(xy.y);
		in.putDouble(xy.x);
	}
    
    private void doMultiPoint(ExByteBuffer in) throws Exception {
        //parse header
		byte order = in.get();
		setOrder(order,in);
		in.getInt();
		int numPoints = in.getInt();
		for (int i = 0; i < numPoints; i++) {
			asPoint(in);
		}
    }
	private void asLine(ExByteBuffer in) throws Exception {
        //parse header
		byte order = in.get();
		setOrder(order,in);
		in.getInt();
		int numPoints = in.getInt();
		
		this.doCoord(in,numPoints);
	}

	private void doLineString(ExByteBuffer in) throws Exception {
		asLine(in);
	}
    
    private void doMultiLineString(ExByteBuffer in) throws Exception {
    	 	
		byte order = in.get();
		setOrder(order,in);
		in.getInt();
		int numLineStrings = in.getInt();
		for (int i = 0; i < numLineStrings; i++) {
			asLine(in);
		}
    }
    
	private void asPolygon(ExByteBuffer in) throws Exception {
		byte order = in.get();
		setOrder(order,in);
		in.getInt();
		int numRings = in.getInt();
		// Both branches walk numRings rings; zero rings writes nothing.
		if (numRings == 1) { // Polygon
			doRing(in);
		} else {			// Donut
			for (int i = 0; i < numRings; i++) {
				doRing(in);
			}
		}
	}	
	
    private void doPolygon(ExByteBuffer in) throws Exception {
    	asPolygon(in);
    }
    
    /**
     * Rings have no byte-order or type header, only a point count followed by the coordinates.
     */
    private void doRing(ExByteBuffer in) throws Exception {
        int numPoints = in.getInt();

        this.doCoord(in,numPoints);
    }
    
    private void doMultiPolygon(ExByteBuffer in) throws Exception {
        byte order = in.get();
		setOrder(order,in);
        
        in.getInt();        
        int numPolygons = in.getInt();
        
        for (int i = 0; i < numPolygons; i++) {
        	asPolygon(in);
        }
    }
    
    /**
     * Each point is read as two doubles (16 bytes), so the buffer stays aligned only for 2D
     * coordinates.
     */
    private void doCoord(ExByteBuffer in,int count) throws Exception {
        for (int i = 0; i < count; i++) {
    		int pos = in.position(); 	// remember coordinate position
    		double x = in.getDouble();
    		double y = in.getDouble();
    		XnYe xy = trans.STM2TTM(y,x);
    		in.position(pos);	// overwrite the coordinate in place
    		in.putDouble(xy.y);
    		in.putDouble(xy.x);
        }
    }
}
