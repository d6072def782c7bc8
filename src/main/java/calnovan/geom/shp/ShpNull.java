package calnovan.geom.shp;

/**
 * <p><b>Class Name</b>      : ShpNull</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * Null 도형 (type 0)
 * </div>
 *
 */
public class ShpNull extends ShpShape {

	public ShpNull() {
		this.shpType = 0;
		// An empty box, so callers can index it like any other record.
		this.envelope = new ShpEnvelope(0, 0, 0, 0);
	}
}
