package calnovan.geom.shp;

import java.nio.ByteBuffer;

/**
 * <p><b>Class Name</b>      : ShpShape</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * SHP 레코드 도형의 부모 (0 Null, 1 Point, 3 PolyLine, 5 Polygon, 8 MultiPoint)
 * </div>
 *
 */
public abstract class ShpShape {

	protected int shpType;
	protected ShpEnvelope envelope;

	public int getShpType() {
		return shpType;
	}

	public ShpEnvelope getEnvelope() {
		return envelope;
	}

	/**
	 * Reads the little-endian box that follows the shape type.
	 */
	protected static ShpEnvelope readBox(ByteBuffer buf) {
		return new ShpEnvelope(buf.getDouble(), buf.getDouble(), buf.getDouble(), buf.getDouble());
	}

	/**
	 * Reads n little-endian x,y pairs.
	 */
	protected static ShpCoord[] readCoords(ByteBuffer buf, int n) {
		ShpCoord[] c = new ShpCoord[n];
		for (int i = 0; i < n; i++) {
			c[i] = new ShpCoord(buf.getDouble(), buf.getDouble());
		}
		return c;
	}
}
