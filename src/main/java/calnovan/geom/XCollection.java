/*
 * Presents its non-null children as one geometry by chaining their parts, so part numbers run
 * through the first child's parts, then the second's, and so on. Drawing, moving, emptiness, WKT
 * and selection go to each child. Snap results are renumbered into the chained numbering, so the
 * inherited vertex edits, which index parts(), reach the child's own coordinate sequences. Each
 * non-null child is cast to PathGeometry.
 */
package calnovan.geom;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p><b>Class Name</b>      : XCollection</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * GEOMETRYCOLLECTION (type 7). null 항목은 건너뛴다. part 번호는 자식들의 part를 차례로 이은 번호이다.
 * </div>
 *
 */
public class XCollection extends PathGeometry {

	private XGeometry[] geoms;

	public XCollection(XGeometry[] geoms) {
		this.geoms = geoms;
	}

	/**
	 * 자식 GEOMETRY 배열 (null 항목이 있을 수 있다)
	 */
	public XGeometry[] getGeometries() {
		return geoms;
	}

	@Override
	CoordinateSeq[][] parts() {
		ArrayList<CoordinateSeq[]> all = new ArrayList<CoordinateSeq[]>();
		for (XGeometry g : geoms) {
			if (g != null) {
				// The list holds the children's own CoordinateSeq objects, so edits through it
				// change the children; it is rebuilt on every call.
				all.addAll(Arrays.asList(((PathGeometry) g).parts()));
			}
		}
		return all.toArray(new CoordinateSeq[all.size()][]);
	}

	/**
	 * 자식들이 이 collection의 ScaleCtrl로 자신의 Path를 덧붙인다.
	 */
	@Override
	void appendPath(Path2D.Double p, ScaleCtrl c) {
		for (XGeometry g : geoms) {
			if (g != null) {
				((PathGeometry) g).appendPath(p, c);
			}
		}
	}

	@Override
	boolean isArea() {
		for (XGeometry g : geoms) {
			if (g != null && ((PathGeometry) g).isArea()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public boolean selected(double x, double y, double tolerance) {
		for (XGeometry g : geoms) {
			if (g != null && g.selected(x, y, tolerance)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AnyVertex getLineSnap(double x, double y, double tolerance) {
		return snap(x, y, tolerance, false);
	}

	@Override
	public AnyVertex getVertexSnap(double x, double y, double tolerance) {
		return snap(x, y, tolerance, true);
	}

	/**
	 * 가장 가까운 자식의 Snap, part 번호는 collection 기준으로 바꾼다.
	 */
	private AnyVertex snap(double x, double y, double tolerance, boolean vertex) {
		AnyVertex best = null;
		int offset = 0;
		for (XGeometry g : geoms) {
			if (g == null) {
				continue;
			}
			AnyVertex v = vertex ? g.getVertexSnap(x, y, tolerance) : g.getLineSnap(x, y, tolerance);
			// Distances are taken from the snapped points, and the strict < keeps the earlier
			// child on a tie.
			if (v != null && (best == null || Math.hypot(v.x - x, v.y - y) < Math.hypot(best.x - x, best.y - y))) {
				v.part += offset;
				best = v;
			}
			// offset grows by each non-null child's part count in the same order parts() chains
			// them; e.g. after a MULTILINESTRING of 3 lines, a following LINESTRING's part becomes
			// 3.
			offset += ((PathGeometry) g).parts().length;
		}
		return best;
	}

	/**
	 * 처음으로 비어 있지 않은 자식의 라벨 위치
	 */
	@Override
	public Coordinate getLabelLocate() {
		for (XGeometry g : geoms) {
			if (g != null && !g.isEmpty()) {
				return g.getLabelLocate();
			}
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		for (XGeometry g : geoms) {
			if (g != null && !g.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String asText() {
		StringBuilder sb = new StringBuilder("GEOMETRYCOLLECTION (");
		int n = 0;
		for (XGeometry g : geoms) {
			if (g != null && !g.isEmpty()) {
				sb.append(n++ > 0 ? ", " : "").append(g.asText());
			}
		}
		// Null and empty children are left out of the text.
		return n == 0 ? "GEOMETRYCOLLECTION EMPTY" : sb.append(')').toString();
	}

	@Override
	public void move(double x, double y) {
		for (XGeometry g : geoms) {
			if (g != null) {
				g.move(x, y);
			}
		}
	}

	/**
	 * type에 맞는 자식들을 뺀다.
	 */
	@Override
	public void remove(int type) {
		ArrayList<XGeometry> keep = new ArrayList<XGeometry>();
		for (XGeometry g : geoms) {
			if (g != null && g.getType() != type) {
				keep.add(g);
			}
		}
		// Null entries are dropped as well.
		geoms = keep.toArray(new XGeometry[keep.size()]);
	}

	@Override
	public void add(XGeometry geom) {
		geoms = Arrays.copyOf(geoms, geoms.length + 1);
		geoms[geoms.length - 1] = geom;
	}
}
