package calnovan.io.geotrans;

/**
 * <p><b>Class Name</b>      : LatiLong</p>
 * <p><b>Package Name</b>    : calnovan.io.geotrans</p>
 * <p><b>Description</b></p>
 * <div>
 * 위도, 경도 (도 단위)
 * </div>
 *
 */
public class LatiLong {
	public double latitude, longitude;

	public LatiLong(double lat, double lon) {
		this.latitude = lat;
		this.longitude = lon;
	}
}
