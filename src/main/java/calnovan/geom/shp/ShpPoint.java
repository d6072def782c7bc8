package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p><b>Class Name</b>      : ShpPoint</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * Point 도형 (type 1): type, x, y
 * </div>
 *
 */
public class ShpPoint extends ShpShape {

	private double x, y;

	public ShpPoint(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		this.shpType = buf.getInt();
		this.x = buf.getDouble();
		this.y = buf.getDouble();
		this.envelope = new ShpEnvelope(x, y, x, y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
