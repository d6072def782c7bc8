/*
 * Models a multipolygon as one flat array of rings plus shellIdx, where shellIdx[k] is the index
 * of polygon k's shell, its last ring. Polygon k spans the rings after the previous polygon's
 * shell up to its own shell, so shellIdx must ascend. polygonRings rebuilds each polygon's ring
 * slice, and getPolygon, parts and asText all go through it. add appends rings and shifts the
 * incoming shell indices, which keeps that layout.
 */
package calnovan.geom;

import java.util.Arrays;

/**
 * <p><b>Class Name</b>      : XMultiPolygon</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * MULTIPOLYGON (type 6). 모든 RING을 한 배열에 두고, shellIdx[k]는 k번째 POLYGON의 shell(마지막 RING) 인덱스.
 * k번째 POLYGON은 rings[shellIdx[k-1]+1 .. shellIdx[k]]
 * </div>
 *
 */
public class XMultiPolygon extends PathGeometry {

	private CoordinateSeq[] rings;
	private int[] shellIdx;

	public XMultiPolygon(CoordinateSeq[] rings, int[] shellIdx) {
		this.rings = rings;
		this.shellIdx = shellIdx;
	}

	public int getNumPolygon() {
		return shellIdx.length;
	}

	/**
	 * k번째 POLYGON (RING은 공유한다)
	 */
	public XPolygon getPolygon(int k) {
		XPolygon p = new XPolygon(polygonRings(k));
		p.setScaleCtrl(ctrl);
		return p;
	}

	/**
	 * shell 면적이 가장 큰 POLYGON
	 */
	public XPolygon getWidest() {
		// Strict > keeps the earliest polygon on ties, and a negative shell index counts as zero
		// area.
		int widest = 0;
		double max = -1;
		for (int k = 0; k < shellIdx.length; k++) {
			double a = shellIdx[k] < 0 ? 0 : Math.abs(area(rings[shellIdx[k]]));
			if (a > max) {
				max = a;
				widest = k;
			}
		}
		return getPolygon(widest);
	}

	private CoordinateSeq[] polygonRings(int k) {
		// For shellIdx {2, 4}, k=0 copies rings 0..2 and k=1 copies rings 3..4; the new array
		// holds the same ring objects.
		return Arrays.copyOfRange(rings, k == 0 ? 0 : shellIdx[k - 1] + 1, shellIdx[k] + 1);
	}

	@Override
	CoordinateSeq[][] parts() {
		CoordinateSeq[][] parts = new CoordinateSeq[shellIdx.length][];
		for (int k = 0; k < shellIdx.length; k++) {
			parts[k] = polygonRings(k);
		}
		return parts;
	}

	@Override
	boolean isArea() {
		return true;
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public Coordinate getLabelLocate() {
		return widestRingCentre(rings);
	}

	@Override
	public String asText() {
		if (isEmpty()) {
			return "MULTIPOLYGON EMPTY";
		}
		StringBuilder sb = new StringBuilder("MULTIPOLYGON (");
		for (int k = 0; k < shellIdx.length; k++) {
			polygonText(sb.append(k > 0 ? ", " : ""), polygonRings(k));
		}
		return sb.append(')').toString();
	}

	@Override
	public void remove(int type) {
		if (type == 6) {
			// Both arrays are reset together so getNumPolygon and the ring ranges stay consistent.
			rings = new CoordinateSeq[0];
			shellIdx = new int[0];
		}
	}

	/**
	 * POLYGON 또는 MULTIPOLYGON의 POLYGON들을 추가한다.
	 */
	@Override
	public void add(XGeometry geom) {
		CoordinateSeq[] add;
		int[] idx;
		if (geom != null && geom.getType() == 3) {
			add = ((XPolygon) geom).rings;
			// A single polygon has its shell last, so its one shell index is its ring count minus
			// one.
			idx = new int[] { add.length - 1 };
		} else if (geom != null && geom.getType() == 6) {
			add = ((XMultiPolygon) geom).rings;
			idx = ((XMultiPolygon) geom).shellIdx;
		} else {
			throw mismatch(geom);
		}
		int n = rings.length, m = shellIdx.length;
		rings = Arrays.copyOf(rings, n + add.length);
		System.arraycopy(add, 0, rings, n, add.length);
		shellIdx = Arrays.copyOf(shellIdx, m + idx.length);
		for (int i = 0; i < idx.length; i++) {
			// The incoming indices are shifted by the old ring count: with 3 existing rings and
			// shellIdx {1, 2}, adding a 2-ring polygon yields shellIdx {1, 2, 4}.
			shellIdx[m + i] = idx[i] + n;
		}
	}
}
