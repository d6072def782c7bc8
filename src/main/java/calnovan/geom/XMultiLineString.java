/*
 * Each line becomes its own part with one ring, so a snap's part picks the line and its ring is
 * always 0; drawing, snapping and editing come from the base class.
 */
package calnovan.geom;

import java.util.Arrays;

/**
 * <p><b>Class Name</b>      : XMultiLineString</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * MULTILINESTRING (type 5). LINE 하나가 part 하나
 * </div>
 *
 */
public class XMultiLineString extends PathGeometry {

	private CoordinateSeq[] lines;

	public XMultiLineString(CoordinateSeq[] lines) {
		this.lines = lines;
	}

	/**
	 * 월드 좌표 목록 (LINE 별)
	 */
	public CoordinateSeq[] getCoordinate() {
		return lines;
	}

	@Override
	CoordinateSeq[][] parts() {
		// The wrapping arrays are new on each call, but they hold the stored CoordinateSeq
		// objects, so vertex edits reach the lines.
		CoordinateSeq[][] parts = new CoordinateSeq[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			parts[i] = new CoordinateSeq[] { lines[i] };
		}
		return parts;
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public Coordinate getLabelLocate() {
		return longestMid(lines);
	}

	@Override
	public String asText() {
		if (isEmpty()) {
			return "MULTILINESTRING EMPTY";
		}
		StringBuilder sb = new StringBuilder("MULTILINESTRING (");
		for (int i = 0; i < lines.length; i++) {
			text(sb.append(i > 0 ? ", " : ""), lines[i]);
		}
		return sb.append(')').toString();
	}

	@Override
	public void remove(int type) {
		if (type == 5) {
			lines = new CoordinateSeq[0];
		}
	}

	/**
	 * LINESTRING 또는 MULTILINESTRING의 LINE들을 추가한다.
	 */
	@Override
	public void add(XGeometry geom) {
		CoordinateSeq[] add;
		if (geom != null && geom.getType() == 2) {
			add = new CoordinateSeq[] { ((XLineString) geom).getCoordinate() };
		} else if (geom != null && geom.getType() == 5) {
			add = ((XMultiLineString) geom).lines;
		} else {
			throw mismatch(geom);
		}
		// Only the array is copied; the added lines' CoordinateSeq objects are shared, so later
		// edits to either geometry show in both.
		CoordinateSeq[] all = Arrays.copyOf(lines, lines.length + add.length);
		System.arraycopy(add, 0, all, lines.length, add.length);
		lines = all;
	}
}
