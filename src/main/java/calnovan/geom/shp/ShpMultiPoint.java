package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p><b>Class Name</b>      : ShpMultiPoint</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * MultiPoint 도형 (type 8): type, box, numPoints, points
 * </div>
 *
 */
public class ShpMultiPoint extends ShpShape {

	private ShpCoord[][] points;

	public ShpMultiPoint(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		this.shpType = buf.getInt();
		this.envelope = readBox(buf);
		int n = buf.getInt();
		// All points in the one entry.
		this.points = new ShpCoord[][] { readCoords(buf, n) };
	}

	public ShpCoord[][] getShpPoints() {
		return points;
	}
}
