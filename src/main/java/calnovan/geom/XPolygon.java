package calnovan.geom;

/**
 * <p><b>Class Name</b>      : XPolygon</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * POLYGON (type 3). RING 순서는 구멍들이 먼저, shell이 마지막
 * </div>
 *
 */
public class XPolygon extends PathGeometry {

	CoordinateSeq[] rings;

	public XPolygon(CoordinateSeq[] rings) {
		this.rings = rings;
	}

	@Override
	CoordinateSeq[][] parts() {
		return new CoordinateSeq[][] { rings };
	}

	@Override
	boolean isArea() {
		return true;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public Coordinate getLabelLocate() {
		return widestRingCentre(rings);
	}

	@Override
	public String asText() {
		return isEmpty() ? "POLYGON EMPTY" : polygonText(new StringBuilder("POLYGON "), rings).toString();
	}

	@Override
	public void remove(int type) {
		if (type == 3) {
			rings = new CoordinateSeq[0];
		}
	}

	/**
	 * POLYGON에는 추가할 수 없다.
	 */
	@Override
	public void add(XGeometry geom) {
		throw mismatch(geom);
	}
}
