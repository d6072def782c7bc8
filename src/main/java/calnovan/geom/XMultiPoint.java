/*
 * Holds one coordinate sequence; as type 4 it counts as points in the base class, so each
 * coordinate is drawn as its own subpath, snapped as a zero-length segment and hit-tested alone.
 */
package calnovan.geom;

/**
 * <p><b>Class Name</b>      : XMultiPoint</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * MULTIPOINT (type 4)
 * </div>
 *
 */
public class XMultiPoint extends PathGeometry {

	private CoordinateSeq seq;

	public XMultiPoint(CoordinateSeq seq) {
		this.seq = seq;
	}

	public int getNumPoint() {
		return seq.size();
	}

	/**
	 * i번째 점의 화면 X 픽셀
	 */
	public int getScrX(int i) {
		// Rounds ctrl's screen X to the nearest whole pixel, e.g. 12.5 becomes 13.
		return (int) Math.round(ctrl.toScreenX(seq.getX(i)));
	}

	/**
	 * i번째 점의 화면 Y 픽셀
	 */
	public int getScrY(int i) {
		return (int) Math.round(ctrl.toScreenY(seq.getY(i)));
	}

	@Override
	CoordinateSeq[][] parts() {
		return new CoordinateSeq[][] { { seq } };
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public Coordinate getLabelLocate() {
		// The label goes at the first point; an empty sequence gives null.
		return seq.size() > 0 ? seq.get(0) : null;
	}

	@Override
	public String asText() {
		return isEmpty() ? "MULTIPOINT EMPTY" : text(new StringBuilder("MULTIPOINT "), seq).toString();
	}

	@Override
	public void remove(int type) {
		if (type == 4) {
			seq = new CoordinateSeq();
		}
	}

	/**
	 * POINT 또는 MULTIPOINT의 점들을 추가한다.
	 */
	@Override
	public void add(XGeometry geom) {
		if (geom != null && geom.getType() == 1) {
			// A POINT adds its one coordinate; a MULTIPOINT's coordinates are copied in order.
			seq.append(((XPoint) geom).x, ((XPoint) geom).y);
		} else if (geom != null && geom.getType() == 4) {
			CoordinateSeq s = ((XMultiPoint) geom).seq;
			for (int i = 0; i < s.size(); i++) {
				seq.append(s.getX(i), s.getY(i));
			}
		} else {
			throw mismatch(geom);
		}
	}
}
