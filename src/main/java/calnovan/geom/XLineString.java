/*
 * Holds one sequence of world coordinates, exposed through parts() as a single part with a single
 * ring, so the base class does drawing, snapping and editing.
 */
package calnovan.geom;

/**
 * <p><b>Class Name</b>      : XLineString</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * LINESTRING (type 2)
 * </div>
 *
 */
public class XLineString extends PathGeometry {

	private CoordinateSeq seq;

	public XLineString(CoordinateSeq seq) {
		this.seq = seq;
	}

	/**
	 * 월드 좌표 목록
	 */
	public CoordinateSeq getCoordinate() {
		return seq;
	}

	@Override
	CoordinateSeq[][] parts() {
		return new CoordinateSeq[][] { { seq } };
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public Coordinate getLabelLocate() {
		return longestMid(new CoordinateSeq[] { seq });
	}

	@Override
	public String asText() {
		return isEmpty() ? "LINESTRING EMPTY" : text(new StringBuilder("LINESTRING "), seq).toString();
	}

	@Override
	public void remove(int type) {
		if (type == 2) {
			seq = new CoordinateSeq();
		}
	}

	/**
	 * 같은 LINESTRING 이면 좌표를 뒤에 잇는다.
	 */
	@Override
	public void add(XGeometry geom) {
		if (geom == null || geom.getType() != 2) {
			throw mismatch(geom);
		}
		CoordinateSeq s = ((XLineString) geom).seq;
		// Coordinates are appended as they are, so joining (0 0, 1 1) with (1 1, 2 2) gives four
		// coordinates with (1 1) twice.
		for (int i = 0; i < s.size(); i++) {
			seq.append(s.getX(i), s.getY(i));
		}
	}
}
