package calnovan.io.geotrans;

/**
 * <p><b>Class Name</b>      : GeoModel</p>
 * <p><b>Package Name</b>    : calnovan.io.geotrans</p>
 * <p><b>Description</b></p>
 * <div>
 * 한 타원체 위의 횡메르카토르(TM) 투영과 경위도↔지심좌표 변환.
 * TM 좌표는 xn(북거), ye(동거) 순서이다. 투영식은 Snyder 의 급수식을 쓴다.
 * </div>
 *
 */
public class GeoModel {

	private final double a, e2, ep2, e1;
	private final double xn0, ye0, lat0, lon0, k0;
	private final double m0;

	/**
	 * @param a    장반경
	 * @param f    편평률 (1/역편평률)
	 * @param xn0  원점 북거 (가산값 포함)
	 * @param ye0  원점 동거 (가산값 포함)
	 * @param lat0 원점 위도 (도)
	 * @param lon0 원점 경도 (도)
	 * @param k0   축척계수
	 */
	public GeoModel(double a, double f, double xn0, double ye0, double lat0, double lon0, double k0) {
		this.a = a;
		this.e2 = 2 * f - f * f;
		this.ep2 = e2 / (1 - e2);
		double s = Math.sqrt(1 - e2);
		this.e1 = (1 - s) / (1 + s);
		this.xn0 = xn0;
		this.ye0 = ye0;
		this.lat0 = Math.toRadians(lat0);
		this.lon0 = Math.toRadians(lon0);
		this.k0 = k0;
		this.m0 = meridian(this.lat0);
	}

	// 적도에서 위도 phi 까지의 자오선 호장
	private double meridian(double phi) {
		double e4 = e2 * e2, e6 = e4 * e2;
		return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));
	}

	/**
	 * 경위도 → TM. x 에 북거, y 에 동거를 담는다.
	 */
	public XnYe GP2TM(double lat, double lon) {
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = a / Math.sqrt(1 - e2 * sin * sin);
		double t = tan * tan;
		double c = ep2 * cos * cos;
		double A = (Math.toRadians(lon) - lon0) * cos;
		double A2 = A * A, A3 = A2 * A, A4 = A3 * A, A5 = A4 * A, A6 = A5 * A;

		double east = k0 * n * (A + (1 - t + c) * A3 / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * A5 / 120);
		double north = k0 * (meridian(phi) - m0 + n * tan * (A2 / 2
				+ (5 - t + 9 * c + 4 * c * c) * A4 / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * A6 / 720));
		return new XnYe(north + xn0, east + ye0, 0);
	}

	/**
	 * TM (xn 북거, ye 동거) → 경위도
	 */
	public LatiLong TM2GP(double xn, double ye) {
		double x = ye - ye0;
		double m = m0 + (xn - xn0) / k0;
		double e4 = e2 * e2, e6 = e4 * e2;
		double mu = m / (a * (1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
				+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);

		double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
		double c1 = ep2 * cos * cos;
		double t1 = tan * tan;
		double w = 1 - e2 * sin * sin;
		double n1 = a / Math.sqrt(w);
		double r1 = a * (1 - e2) / (w * Math.sqrt(w));
		double d = x / (n1 * k0);
		double d2 = d * d, d3 = d2 * d, d4 = d3 * d, d5 = d4 * d, d6 = d5 * d;

		double phi = phi1 - (n1 * tan / r1) * (d2 / 2
				- (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * d4 / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * d6 / 720);
		double lam = lon0 + (d - (1 + 2 * t1 + c1) * d3 / 6
				+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * d5 / 120) / cos;
		return new LatiLong(Math.toDegrees(phi), Math.toDegrees(lam));
	}

	/**
	 * 경위도, 타원체고 → 지심좌표 x, y, z
	 */
	public XnYe GP2CTR(double lat, double lon, double h) {
		double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
		double sin = Math.sin(phi), cos = Math.cos(phi);
		double n = a / Math.sqrt(1 - e2 * sin * sin);
		return new XnYe((n + h) * cos * Math.cos(lam), (n + h) * cos * Math.sin(lam),
				(n * (1 - e2) + h) * sin);
	}

	/**
	 * 지심좌표 → 경위도 (반복 계산)
	 */
	public LatiLong CTR2GP(double x, double y, double z) {
		double p = Math.sqrt(x * x + y * y);
		double lam = Math.atan2(y, x);
		double phi = Math.atan2(z, p * (1 - e2));
		for (int i = 0; i < 10; i++) {
			double sin = Math.sin(phi);
			double n = a / Math.sqrt(1 - e2 * sin * sin);
			double h = p / Math.cos(phi) - n;
			phi = Math.atan2(z, p * (1 - e2 * n / (n + h)));
		}
		return new LatiLong(Math.toDegrees(phi), Math.toDegrees(lam));
	}
}
