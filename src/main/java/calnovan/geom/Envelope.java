package calnovan.geom;

/**
 * <p><b>Class Name</b>      : Envelope</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * 사각 영역 (minx, miny, maxx, maxy). maxx &lt; minx 이면 빈(null) 영역이다.
 * </div>
 *
 */
public class Envelope implements Cloneable {

	public double minx, miny, maxx, maxy;

	/**
	 * 빈(null) 영역을 만든다.
	 */
	public Envelope() {
		setToNull();
	}

	public Envelope(double minx, double miny, double maxx, double maxy) {
		reset(minx, miny, maxx, maxy);
	}

	public void reset(double minx, double miny, double maxx, double maxy) {
		this.minx = minx;
		this.miny = miny;
		this.maxx = maxx;
		this.maxy = maxy;
	}

	public void setToNull() {
		reset(0, 0, -1, -1);
	}

	public boolean isNull() {
		return maxx < minx;
	}

	public Coordinate center() {
		return new Coordinate((minx + maxx) * 0.5, (miny + maxy) * 0.5);
	}

	/**
	 * env가 완전히 포함되면 true. 빈 영역은 무엇도 포함하지 않는다.
	 */
	public boolean contains(Envelope env) {
		return !isNull() && !env.isNull() && env.minx >= minx && env.maxx <= maxx
				&& env.miny >= miny && env.maxy <= maxy;
	}

	public boolean contains(double x, double y) {
		return x >= minx && x <= maxx && y >= miny && y <= maxy;
	}

	/**
	 * 겹치는 부분이 있으면 true
	 */
	public boolean intersect(Envelope env) {
		return !isNull() && !env.isNull() && env.minx <= maxx && env.maxx >= minx
				&& env.miny <= maxy && env.maxy >= miny;
	}

	/**
	 * 합집합으로 넓힌다. 빈 영역이면 env를 그대로 받는다.
	 */
	public void expandToInclude(Envelope env) {
		if (env.isNull()) {
			return;
		}
		if (isNull()) {
			reset(env.minx, env.miny, env.maxx, env.maxy);
		} else {
			reset(Math.min(minx, env.minx), Math.min(miny, env.miny),
					Math.max(maxx, env.maxx), Math.max(maxy, env.maxy));
		}
	}

	/**
	 * 두 영역의 교집합. 어느 한쪽이 null이거나 겹치지 않으면 빈 영역을 반환한다.
	 */
	public static Envelope intersection(Envelope a, Envelope b) {
		if (a == null || b == null || !a.intersect(b)) {
			return new Envelope();
		}
		return new Envelope(Math.max(a.minx, b.minx), Math.max(a.miny, b.miny),
				Math.min(a.maxx, b.maxx), Math.min(a.maxy, b.maxy));
	}

	@Override
	public Envelope clone() {
		return new Envelope(minx, miny, maxx, maxy);
	}

}
