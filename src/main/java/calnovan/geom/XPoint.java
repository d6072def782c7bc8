package calnovan.geom;

/**
 * <p><b>Class Name</b>      : XPoint</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * POINT (type 1). x, y는 월드 좌표, 비어 있으면 NaN
 * </div>
 *
 */
public class XPoint extends PathGeometry {

	public double x, y;

	public XPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 화면 X 픽셀
	 */
	public int getScrX() {
		return (int) Math.round(ctrl.toScreenX(x));
	}

	/**
	 * 화면 Y 픽셀
	 */
	public int getScrY() {
		return (int) Math.round(ctrl.toScreenY(y));
	}

	@Override
	CoordinateSeq[][] parts() {
		CoordinateSeq s = new CoordinateSeq(1);
		if (!isEmpty()) {
			s.append(x, y);
		}
		return new CoordinateSeq[][] { { s } };
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public Coordinate getLabelLocate() {
		return new Coordinate(x, y);
	}

	@Override
	public boolean isEmpty() {
		return Double.isNaN(x);
	}

	@Override
	public String asText() {
		return isEmpty() ? "POINT EMPTY" : "POINT (" + num(x) + " " + num(y) + ")";
	}

	@Override
	public void move(double x, double y) {
		this.x += x;
		this.y += y;
	}

	@Override
	public void moveVertex(double x, double y, int part, int ring, int vertex, int type) {
		move(x, y);
	}

	/**
	 * type 1 이면 비운다.
	 */
	@Override
	public void remove(int type) {
		if (type == 1) {
			x = y = Double.NaN;
		}
	}

	/**
	 * POINT에는 추가할 수 없다.
	 */
	@Override
	public void add(XGeometry geom) {
		throw mismatch(geom);
	}
}
