package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p><b>Class Name</b>      : ShpPolyLine</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * PolyLine 도형 (type 3): type, box, numParts, numPoints, parts, points
 * </div>
 *
 */
public class ShpPolyLine extends ShpShape {

	private ShpCoord[][] points;

	public ShpPolyLine(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		this.shpType = buf.getInt();
		this.envelope = readBox(buf);
		int numParts = buf.getInt();
		int numPoints = buf.getInt();
		int[] start = new int[numParts + 1];
		for (int i = 0; i < numParts; i++) {
			start[i] = buf.getInt();
		}
		start[numParts] = numPoints;
		// One array per part, from its start index to the next part's.
		this.points = new ShpCoord[numParts][];
		for (int i = 0; i < numParts; i++) {
			points[i] = readCoords(buf, start[i + 1] - start[i]);
		}
	}

	public int getNumParts() {
		return points.length;
	}

	public ShpCoord[][] getShpPoints() {
		return points;
	}
}
