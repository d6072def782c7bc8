package calnovan.geom.shp;

/**
 * <p><b>Class Name</b>      : ShpEnvelope</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * SHP 영역 (minx, miny, maxx, maxy)
 * </div>
 *
 */
public class ShpEnvelope {

	public double minx, miny, maxx, maxy;

	public ShpEnvelope(double minx, double miny, double maxx, double maxy) {
		this.minx = minx;
		this.miny = miny;
		this.maxx = maxx;
		this.maxy = maxy;
	}
}
