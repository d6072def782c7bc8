package calnovan.geom.shp;

/**
 * <p><b>Class Name</b>      : ShpCoord</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * SHP 좌표 (x, y)
 * </div>
 *
 */
public class ShpCoord {

	public double x, y;

	public ShpCoord(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
