/*
 * Shared base for geometries stored as parts of rings of world coordinates, which each subclass
 * supplies through parts(). Envelope, selection, snapping and editing read or change those
 * CoordinateSeq objects in place, in world coordinates. The java.awt.Shape methods rebuild a
 * Path2D on every call, converted to screen pixels through the inherited ctrl, or left as is when
 * ctrl is null. A snap result's part, ring and vertex are the indexes that moveVertex, addVertex
 * and removeVertex expect, so both sides index the same parts() layout. Static helpers give signed
 * ring area, label points and WKT text.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;

/**
 * <p><b>Class Name</b>      : PathGeometry</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * X* GEOMETRY 공통 부분. 월드 좌표의 part/ring 목록(parts())으로 영역, 선택, Snap, 편집을 하고,
 * Shape 메소드는 ctrl로 변환한 화면 좌표 Path로 처리한다 (ctrl이 없으면 좌표 그대로).
 * </div>
 *
 */
abstract class PathGeometry extends XGeometry {

	/**
	 * 월드 좌표 목록: part 별 ring 배열. 편집은 이 배열의 CoordinateSeq를 직접 바꾼다.
	 */
	abstract CoordinateSeq[][] parts();

	/**
	 * 닫힌 면(POLYGON)이면 true
	 */
	boolean isArea() {
		return false;
	}

	/**
	 * 좌표 하나하나가 점(POINT)이면 true
	 */
	boolean isPoints() {
		return getType() == 1 || getType() == 4;
	}

	/**
	 * 화면 좌표 Path를 p에 덧붙인다.
	 */
	void appendPath(Path2D.Double p, ScaleCtrl c) {
		for (CoordinateSeq[] part : parts()) {
			for (CoordinateSeq s : part) {
				for (int i = 0; i < s.size(); i++) {
					double x = c == null ? s.getX(i) : c.toScreenX(s.getX(i));
					double y = c == null ? s.getY(i) : c.toScreenY(s.getY(i));
					// Each coordinate of a point type starts its own subpath, so points are never
					// joined; other types join a ring's coordinates in order.
					if (i == 0 || isPoints()) {
						p.moveTo(x, y);
					} else {
						p.lineTo(x, y);
					}
				}
				if (isArea() && s.size() > 0) {
					p.closePath();
				}
			}
		}
	}

	Path2D.Double toPath() {
		Path2D.Double p = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		appendPath(p, ctrl);
		return p;
	}

	@Override
	public Envelope getEnvelope() {
		Envelope env = new Envelope();
		for (CoordinateSeq[] part : parts()) {
			for (CoordinateSeq s : part) {
				for (int i = 0; i < s.size(); i++) {
					double x = s.getX(i), y = s.getY(i);
					// The first coordinate seeds the box and each later one widens it, e.g. (2,5)
					// then (4,1) gives minx 2, miny 1, maxx 4, maxy 5; with no coordinates the
					// envelope stays null.
					if (env.isNull()) {
						env.reset(x, y, x, y);
					} else {
						env.reset(Math.min(env.minx, x), Math.min(env.miny, y), Math.max(env.maxx, x), Math.max(env.maxy, y));
					}
				}
			}
		}
		return env;
	}

	@Override
	public boolean isEmpty() {
		for (CoordinateSeq[] part : parts()) {
			for (CoordinateSeq s : part) {
				if (s.size() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return asText();
	}

	/**
	 * 면이면 내부 (구멍 제외) 이거나, 선/점과의 거리가 tolerance 이내이면 true (월드 좌표)
	 */
	@Override
	public boolean selected(double x, double y, double tolerance) {
		return (isArea() && inside(x, y)) || getLineSnap(x, y, tolerance) != null;
	}

	@Override
	public boolean isLineSnap(double x, double y, double tolerance) {
		return getLineSnap(x, y, tolerance) != null;
	}

	/**
	 * 가장 가까운 구간 (점은 좌표)을 찾는다. vertex는 구간의 시작 인덱스, x/y는 구간 위의 가장 가까운 점.
	 */
	@Override
	public AnyVertex getLineSnap(double x, double y, double tolerance) {
		AnyVertex best = null;
		// bd starts at tolerance, so nothing farther away is kept, and the <= test lets a later
		// candidate at the same distance replace an earlier one.
		double bd = tolerance;
		CoordinateSeq[][] parts = parts();
		for (int p = 0; p < parts.length; p++) {
			for (int r = 0; r < parts[p].length; r++) {
				CoordinateSeq s = parts[p][r];
				for (int i = 0; i < s.size(); i++) {
					// For points, and for a ring of one coordinate, the segment collapses to that
					// coordinate; otherwise it runs to the next coordinate and the loop stops at
					// the last one.
					int j = isPoints() || s.size() == 1 ? i : i + 1;
					if (j >= s.size()) {
						break;
					}
					double x0 = s.getX(i), y0 = s.getY(i), dx = s.getX(j) - x0, dy = s.getY(j) - y0;
					double len = dx * dx + dy * dy;
					// t is the projection onto the segment clamped to [0, 1]; e.g. segment
					// (0,0)-(10,0) and query (4,3) give t 0.4, nearest point (4,0), distance 3. A
					// zero-length segment uses t 0 instead of dividing by zero.
					double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - x0) * dx + (y - y0) * dy) / len));
					double qx = x0 + t * dx, qy = y0 + t * dy;
					double d = Math.hypot(qx - x, qy - y);
					if (d <= bd) {
						bd = d;
						best = new AnyVertex(p, r, i, getType(), qx, qy);
					}
				}
			}
		}
		return best;
	}

	@Override
	public AnyVertex getVertexSnap(double x, double y, double tolerance) {
		AnyVertex best = null;
		double bd = tolerance;
		CoordinateSeq[][] parts = parts();
		for (int p = 0; p < parts.length; p++) {
			for (int r = 0; r < parts[p].length; r++) {
				CoordinateSeq s = parts[p][r];
				for (int i = 0; i < s.size(); i++) {
					double d = Math.hypot(s.getX(i) - x, s.getY(i) - y);
					if (d <= bd) {
						bd = d;
						best = new AnyVertex(p, r, i, getType(), s.getX(i), s.getY(i));
					}
				}
			}
		}
		return best;
	}

	@Override
	public void move(double x, double y) {
		for (CoordinateSeq[] part : parts()) {
			for (CoordinateSeq s : part) {
				for (int i = 0; i < s.size(); i++) {
					s.set(i, s.getX(i) + x, s.getY(i) + y);
				}
			}
		}
	}

	/**
	 * 닫힌 RING의 처음과 끝 좌표는 같이 움직인다.
	 */
	@Override
	public void moveVertex(double x, double y, int part, int ring, int vertex, int type) {
		CoordinateSeq s = parts()[part][ring];
		s.set(vertex, s.getX(vertex) + x, s.getY(vertex) + y);
		int last = s.size() - 1;
		// In a closed type the two ends must stay equal, so moving either end copies its new
		// position onto the other; e.g. in a 5-coordinate ring, moving vertex 4 also rewrites
		// vertex 0.
		if (closed(type) && (vertex == 0 || vertex == last)) {
			int o = vertex == 0 ? last : 0;
			s.set(o, s.getX(vertex), s.getY(vertex));
		}
	}

	/**
	 * x, y 좌표를 vertex 위치에 끼워 넣는다.
	 */
	@Override
	public void addVertex(double x, double y, int part, int ring, int vertex, int type) {
		parts()[part][ring].insert(vertex, x, y);
	}

	@Override
	public void removeVertex(int part, int ring, int vertex, int type) {
		CoordinateSeq s = parts()[part][ring];
		// In a closed ring the last coordinate is treated as the first, so either end removes
		// index 0 and the new first is copied over the last; e.g. A B C D A minus vertex 4 becomes
		// B C D B.
		if (closed(type) && vertex == s.size() - 1) {
			vertex = 0;
		}
		s.remove(vertex);
		if (closed(type) && vertex == 0) {
			s.set(s.size() - 1, s.getX(0), s.getY(0));
		}
	}

	/**
	 * 남는 좌표 수가 최소 (RING 4, LINE 2, POINT 1) 이상이어야 삭제할 수 있다.
	 */
	@Override
	public boolean canRemoveVertex(int part, int ring, int vertex, int type) {
		// The ring needs more than the minimum before removal, so at least the minimum remains;
		// e.g. a 5-coordinate ring can lose one vertex, a 4-coordinate ring cannot.
		int min = closed(type) ? 4 : (type == 2 || type == 5) ? 2 : 1;
		return parts()[part][ring].size() > min;
	}

	private static boolean closed(int type) {
		return type == 3 || type == 6;
	}

	/**
	 * 모든 RING에 대한 even-odd 내부 검사 (월드 좌표)
	 */
	boolean inside(double x, double y) {
		boolean in = false;
		for (CoordinateSeq[] part : parts()) {
			for (CoordinateSeq s : part) {
				// Ray casting: each edge crossing the horizontal line through y to the right of x
				// flips the flag, with j trailing i so the edge from last to first is included.
				// All rings of all parts share one flag, so a point in a hole counts as outside.
				// The division runs only when the edge straddles y, so a horizontal edge never
				// divides by zero.
				for (int i = 0, j = s.size() - 1; i < s.size(); j = i++) {
					double xi = s.getX(i), yi = s.getY(i), xj = s.getX(j), yj = s.getY(j);
					if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
						in = !in;
					}
				}
			}
		}
		return in;
	}

	static IllegalArgumentException mismatch(XGeometry g) {
		return new IllegalArgumentException("type mismatch: " + (g == null ? null : g.getType()));
	}

	/* ---------- 공통 계산 ---------- */

	/**
	 * 부호 있는 면적 (반시계 방향이면 양수, y 위쪽 기준)
	 */
	static double area(CoordinateSeq s) {
		double a = 0;
		// For the square (0,0),(1,0),(1,1),(0,1) only the edge from (1,1) to (0,1) is non-zero:
		// (1-0)*(1+1) = 2, halved to 1. A repeated closing coordinate adds a zero-length edge and
		// changes nothing.
		for (int i = 0, j = s.size() - 1; i < s.size(); j = i++) {
			a += (s.getX(j) - s.getX(i)) * (s.getY(j) + s.getY(i));
		}
		return a * 0.5;
	}

	/**
	 * 가장 긴 구간의 중심. 구간이 없으면 첫 좌표, 좌표가 없으면 null
	 */
	static Coordinate longestMid(CoordinateSeq[] lines) {
		Coordinate c = null;
		double max = -1;
		for (CoordinateSeq s : lines) {
			if (c == null && s.size() > 0) {
				c = s.get(0);
			}
			for (int i = 0; i + 1 < s.size(); i++) {
				double d = Math.hypot(s.getX(i + 1) - s.getX(i), s.getY(i + 1) - s.getY(i));
				if (d > max) {
					max = d;
					c = new Coordinate((s.getX(i) + s.getX(i + 1)) * 0.5, (s.getY(i) + s.getY(i + 1)) * 0.5);
				}
			}
		}
		return c;
	}

	/**
	 * 면적이 가장 큰 RING의 MBR 중심. RING이 없으면 null
	 */
	static Coordinate widestRingCentre(CoordinateSeq[] rings) {
		CoordinateSeq widest = null;
		double max = -1;
		for (CoordinateSeq s : rings) {
			double a = Math.abs(area(s));
			if (a > max) {
				max = a;
				widest = s;
			}
		}
		if (widest == null) {
			return null;
		}
		return new XLineString(widest).getEnvelope().center();
	}

	/* ---------- WKT ---------- */

	static String num(double d) {
		// stripTrailingZeros turns 2.0 into 2, and toPlainString prints 100.0 as 100 rather than
		// 1E+2; NaN and infinities make BigDecimal.valueOf throw NumberFormatException.
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	static StringBuilder text(StringBuilder sb, CoordinateSeq s) {
		sb.append('(');
		for (int i = 0; i < s.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(num(s.getX(i))).append(' ').append(num(s.getY(i)));
		}
		return sb.append(')');
	}

	/**
	 * POLYGON 본문: shell(마지막 RING)을 먼저, 그 다음 구멍들
	 */
	static StringBuilder polygonText(StringBuilder sb, CoordinateSeq[] rings) {
		if (rings.length == 0) return sb.append("EMPTY");
		text(sb.append('('), rings[rings.length - 1]);
		for (int i = 0; i < rings.length - 1; i++) {
			text(sb.append(", "), rings[i]);
		}
		return sb.append(')');
	}

	/* ---------- Shape (화면 좌표) ---------- */

	@Override
	public boolean contains(double x, double y, double w, double h) {
		return isArea() && toPath().contains(x, y, w, h);
	}

	@Override
	public boolean contains(double x, double y) {
		return isArea() && toPath().contains(x, y);
	}

	@Override
	public boolean contains(Point2D point) {
		return contains(point.getX(), point.getY());
	}

	@Override
	public boolean contains(Rectangle2D rect) {
		return contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	@Override
	public Rectangle getBounds() {
		return toPath().getBounds();
	}

	@Override
	public Rectangle2D getBounds2D() {
		return toPath().getBounds2D();
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		return toPath().getPathIterator(at, flatness);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at) {
		return toPath().getPathIterator(at);
	}

	/**
	 * 면은 Path 영역으로, 선과 점은 구간/좌표가 사각형에 걸치는지로 검사한다.
	 */
	@Override
	public boolean intersects(double x, double y, double w, double h) {
		Path2D.Double p = toPath();
		if (isArea()) {
			return p.intersects(x, y, w, h);
		}
		Rectangle2D r = new Rectangle2D.Double(x, y, w, h);
		double[] c = new double[6];
		double lx = 0, ly = 0;
		// A LINETO tests the segment from the previous coordinate; any other segment, a MOVETO
		// here, tests only its own point, so each point of a point type is checked alone.
		for (PathIterator it = p.getPathIterator(null); !it.isDone(); it.next()) {
			boolean hit = it.currentSegment(c) == PathIterator.SEG_LINETO ? r.intersectsLine(lx, ly, c[0], c[1]) : r.contains(c[0], c[1]);
			if (hit) {
				return true;
			}
			lx = c[0];
			ly = c[1];
		}
		return false;
	}

	@Override
	public boolean intersects(Rectangle2D rect) {
		return intersects(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}
}
