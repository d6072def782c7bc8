package calnovan.io;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.utils.ExByteBuffer;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : GMX</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * GMX 좌표 압축 형식 (WKB2GMX가 쓰고 read()가 읽는다).
 * 좌표 차이(이전 - 현재)는 zigzag 후 7bit 단위 가변 길이로 쓴다: 작은 값은 1 byte.
 * </div>
 *
 */
public final class GMX {

	private GMX() {
	}

	/**
	 * Writes one int: zigzag (sign into bit 0), then 7 bits a byte, low bits first, the high bit
	 * set on every byte but the last. E.g. 0 gives 00, -1 gives 01, 64 gives 80 01.
	 */
	public static void zip(int v, ExByteBuffer out) {
		int z = (v << 1) ^ (v >> 31);
		while ((z & ~0x7F) != 0) {
			out.put((byte) ((z & 0x7F) | 0x80));
			z >>>= 7;
		}
		out.put((byte) z);
	}

	/**
	 * Reads one int written by zip.
	 */
	public static int unzip(ExByteBuffer in) {
		int z = 0;
		int shift = 0;
		byte b;
		do {
			b = in.get();
			z |= (b & 0x7F) << shift;
			shift += 7;
		} while (b < 0);
		return (z >>> 1) ^ -(z & 1);
	}

	/**
	 * Reads one GMX geometry at the buffer's position (big-endian).
	 */
	public static XGeometry read(ExByteBuffer in) {
		int type = in.get();
		switch (type) {
			case 1:
				return new XPoint(in.getFloat(), in.getFloat());
			case 2:
				return new XLineString(linear(in));
			case 3:
				return new XPolygon(rings(in, new ArrayList<CoordinateSeq>()));
			case 4: {
				int n = in.getInt();
				CoordinateSeq seq = new CoordinateSeq(n);
				for (int i = 0; i < n; i++) {
					in.get(); // point type
					seq.append(in.getFloat(), in.getFloat());
				}
				return new XMultiPoint(seq);
			}
			case 5: {
				CoordinateSeq[] lines = new CoordinateSeq[in.getInt()];
				for (int i = 0; i < lines.length; i++) {
					in.get(); // linestring type
					lines[i] = linear(in);
				}
				return new XMultiLineString(lines);
			}
			case 6: {
				int n = in.getInt();
				int[] shells = new int[n];
				ArrayList<CoordinateSeq> all = new ArrayList<CoordinateSeq>();
				for (int i = 0; i < n; i++) {
					in.get(); // polygon type
					rings(in, all);
					shells[i] = all.size() - 1;
				}
				return new XMultiPolygon(all.toArray(new CoordinateSeq[all.size()]), shells);
			}
			case 7: {
				XGeometry[] geoms = new XGeometry[in.getInt()];
				for (int i = 0; i < geoms.length; i++) {
					geoms[i] = read(in);
				}
				return new XCollection(geoms);
			}
			default:
				throw new IllegalArgumentException("Invalid GMX type: " + type);
		}
	}

	/**
	 * Reads a polygon's rings (shell first) and adds them to list holes first, shell last.
	 */
	private static CoordinateSeq[] rings(ExByteBuffer in, ArrayList<CoordinateSeq> list) {
		int n = in.getInt();
		if (n == 0) return new CoordinateSeq[0];
		CoordinateSeq shell = linear(in);
		for (int i = 1; i < n; i++) {
			list.add(linear(in));
		}
		list.add(shell);
		return list.toArray(new CoordinateSeq[list.size()]);
	}

	/**
	 * count, scale, x0, y0, then (count-1) zipped deltas (previous minus current).
	 */
	private static CoordinateSeq linear(ExByteBuffer in) {
		int count = in.getInt();
		double scale = in.getInt();
		int x = in.getInt();
		int y = in.getInt();
		CoordinateSeq seq = new CoordinateSeq(count);
		seq.append(x / scale, y / scale);
		for (int i = 1; i < count; i++) {
			x -= unzip(in);
			y -= unzip(in);
			seq.append(x / scale, y / scale);
		}
		return seq;
	}
}
