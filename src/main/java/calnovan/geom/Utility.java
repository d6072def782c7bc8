package calnovan.geom;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : Utility</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * GEOMETRY 계산 도구 (RING 방향, 중심점, Area 변환, 선 자르기)
 * </div>
 *
 */
public class Utility {

	/**
	 * RING이 반시계 방향(y 위쪽 기준)이면 true
	 */
	public static boolean isCCW(CoordinateSeq seq) {
		return PathGeometry.area(seq) > 0;
	}

	/**
	 * POLYGON의 무게 중심 (구멍은 빼고 계산). 면적이 0이면 shell의 MBR 중심
	 */
	public static Coordinate getCentre(XPolygon poly) {
		CoordinateSeq[] rings = poly.rings;
		double sa = 0, sx = 0, sy = 0;
		for (int r = 0; r < rings.length; r++) {
			CoordinateSeq s = rings[r];
			double a = 0, cx = 0, cy = 0;
			for (int i = 0, j = s.size() - 1; i < s.size(); j = i++) {
				double f = s.getX(j) * s.getY(i) - s.getX(i) * s.getY(j);
				a += f;
				cx += (s.getX(j) + s.getX(i)) * f;
				cy += (s.getY(j) + s.getY(i)) * f;
			}
			if (a == 0) {
				continue;
			}
			// 면적 가중치: shell(마지막)은 +|A|, 구멍은 -|A|
			double w = Math.abs(a * 0.5) * (r == rings.length - 1 ? 1 : -1);
			sa += w;
			sx += w * cx / (3 * a);
			sy += w * cy / (3 * a);
		}
		if (sa == 0) {
			return new XLineString(rings[rings.length - 1]).getEnvelope().center();
		}
		return new Coordinate(sx / sa, sy / sa);
	}

	/**
	 * 화면 좌표의 Area를 MULTIPOLYGON으로 바꾼다. 다른 RING 안에 홀수 번 들어가는 RING이 구멍이고,
	 * 구멍은 자신을 바로 감싸는 shell의 POLYGON에 들어간다.
	 */
	public static XMultiPolygon toPolygon(Area area) {
		ArrayList<CoordinateSeq> rings = new ArrayList<CoordinateSeq>();
		CoordinateSeq cur = null;
		double[] c = new double[6];
		for (PathIterator it = area.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
			int seg = it.currentSegment(c);
			if (seg == PathIterator.SEG_MOVETO) {
				cur = new CoordinateSeq();
				rings.add(cur);
				cur.append(c[0], c[1]);
			} else if (seg == PathIterator.SEG_LINETO) {
				cur.append(c[0], c[1]);
			} else if (seg == PathIterator.SEG_CLOSE && !cur.get(0).equals(cur.get(cur.size() - 1))) {
				cur.append(cur.getX(0), cur.getY(0));
			}
		}
		int n = rings.size();
		Path2D.Double[] paths = new Path2D.Double[n];
		for (int i = 0; i < n; i++) {
			paths[i] = new Path2D.Double();
			new XPolygon(new CoordinateSeq[] { rings.get(i) }).appendPath(paths[i], null);
		}
		// 각 RING의 첫 구간 중점이 몇 개의 다른 RING 안에 있는지 (깊이)
		int[] depth = new int[n];
		int[] parent = new int[n];
		for (int i = 0; i < n; i++) {
			CoordinateSeq s = rings.get(i);
			double px = (s.getX(0) + s.getX(1)) * 0.5, py = (s.getY(0) + s.getY(1)) * 0.5;
			for (int j = 0; j < n; j++) {
				if (j != i && paths[j].contains(px, py)) {
					depth[i]++;
				}
			}
		}
		for (int i = 0; i < n; i++) {
			CoordinateSeq s = rings.get(i);
			double px = (s.getX(0) + s.getX(1)) * 0.5, py = (s.getY(0) + s.getY(1)) * 0.5;
			parent[i] = -1;
			for (int j = 0; j < n; j++) {
				if (depth[i] % 2 == 1 && depth[j] == depth[i] - 1 && paths[j].contains(px, py)) {
					parent[i] = j;
				}
			}
		}
		ArrayList<CoordinateSeq> out = new ArrayList<CoordinateSeq>();
		ArrayList<Integer> shells = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			if (depth[i] % 2 == 0) {
				for (int j = 0; j < n; j++) {
					if (parent[j] == i) {
						out.add(rings.get(j));
					}
				}
				out.add(rings.get(i));
				shells.add(out.size() - 1);
			}
		}
		int[] idx = new int[shells.size()];
		for (int k = 0; k < idx.length; k++) {
			idx[k] = shells.get(k);
		}
		return new XMultiPolygon(out.toArray(new CoordinateSeq[out.size()]), idx);
	}

	/**
	 * 선을 사각 영역으로 잘라 영역 안의 조각들을 반환한다 (Liang-Barsky).
	 */
	public static CoordinateSeq[] intersects(CoordinateSeq seq, Envelope env) {
		ArrayList<CoordinateSeq> out = new ArrayList<CoordinateSeq>();
		clip(seq, env, out);
		return out.toArray(new CoordinateSeq[out.size()]);
	}

	public static CoordinateSeq[] intersects(CoordinateSeq[] seqs, Envelope env) {
		ArrayList<CoordinateSeq> out = new ArrayList<CoordinateSeq>();
		for (CoordinateSeq seq : seqs) {
			clip(seq, env, out);
		}
		return out.toArray(new CoordinateSeq[out.size()]);
	}

	private static void clip(CoordinateSeq seq, Envelope env, ArrayList<CoordinateSeq> out) {
		CoordinateSeq cur = null;
		for (int i = 0; i + 1 < seq.size(); i++) {
			double x0 = seq.getX(i), y0 = seq.getY(i);
			double dx = seq.getX(i + 1) - x0, dy = seq.getY(i + 1) - y0;
			double[] t = { 0, 1 };
			if (!clip(-dx, x0 - env.minx, t) || !clip(dx, env.maxx - x0, t)
					|| !clip(-dy, y0 - env.miny, t) || !clip(dy, env.maxy - y0, t)) {
				cur = null;
				continue;
			}
			// 앞 구간이 영역 안에서 끝났고 이 구간이 거기서 시작하면 이어 붙인다.
			if (cur == null || t[0] > 0) {
				cur = new CoordinateSeq();
				out.add(cur);
				cur.append(x0 + t[0] * dx, y0 + t[0] * dy);
			}
			cur.append(x0 + t[1] * dx, y0 + t[1] * dy);
			if (t[1] < 1) {
				cur = null;
			}
		}
	}

	/**
	 * 경계 하나에 대해 매개변수 구간 t를 좁힌다. 완전히 밖이면 false
	 */
	private static boolean clip(double p, double q, double[] t) {
		if (p == 0) {
			return q >= 0;
		}
		double r = q / p;
		if (p < 0) {
			if (r > t[1]) {
				return false;
			}
			t[0] = Math.max(t[0], r);
		} else {
			if (r < t[0]) {
				return false;
			}
			t[1] = Math.min(t[1], r);
		}
		return true;
	}
}
