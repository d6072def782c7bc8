package calnovan.geom;

import java.util.Arrays;

/**
 * <p><b>Class Name</b>      : CoordinateSeq</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * 좌표 목록 (x, y 쌍을 double 배열에 보관, append로 늘어난다)
 * </div>
 *
 */
public class CoordinateSeq {

	private double[] xy;
	private int size = 0;

	public CoordinateSeq() {
		this(16);
	}

	/**
	 * @param capacity 처음 확보할 좌표 수
	 */
	public CoordinateSeq(int capacity) {
		xy = new double[Math.max(capacity, 1) * 2];
	}

	public void append(double x, double y) {
		insert(size, x, y);
	}

	public Coordinate get(int i) {
		return new Coordinate(getX(i), getY(i));
	}

	public double getX(int i) {
		return xy[i * 2];
	}

	public double getY(int i) {
		return xy[i * 2 + 1];
	}

	public int size() {
		return size;
	}

	/**
	 * 순서를 제자리에서 뒤집는다.
	 */
	public static void reverse(CoordinateSeq seq) {
		for (int i = 0, j = seq.size - 1; i < j; i++, j--) {
			double x = seq.getX(i), y = seq.getY(i);
			seq.set(i, seq.getX(j), seq.getY(j));
			seq.set(j, x, y);
		}
	}

	void set(int i, double x, double y) {
		xy[i * 2] = x;
		xy[i * 2 + 1] = y;
	}

	void insert(int i, double x, double y) {
		if (size * 2 == xy.length) {
			xy = Arrays.copyOf(xy, xy.length * 2);
		}
		System.arraycopy(xy, i * 2, xy, i * 2 + 2, (size - i) * 2);
		size++;
		set(i, x, y);
	}

	void remove(int i) {
		System.arraycopy(xy, i * 2 + 2, xy, i * 2, (size - i - 1) * 2);
		size--;
	}
}
