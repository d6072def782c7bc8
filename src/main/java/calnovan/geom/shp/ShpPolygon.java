package calnovan.geom.shp;

import java.nio.ByteBuffer;

/**
 * <p><b>Class Name</b>      : ShpPolygon</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * Polygon 도형 (type 5): PolyLine과 같은 구조, part가 ring
 * </div>
 *
 */
public class ShpPolygon extends ShpPolyLine {

	public ShpPolygon(ByteBuffer buf) {
		super(buf);
	}
}
