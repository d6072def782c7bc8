package calnovan.view.tool;

import calnovan.geom.Envelope;
import calnovan.view.MapEvent;
import calnovan.view.SrchAreaEvent;

import java.awt.geom.Point2D;

/**
 * <p><b>Class Name</b>      : SrchBox</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * A dragged box is fired as "SearchRectangle" with its area, a polygon in world coordinates.
 * </div>
 *
 */
public class SrchBox extends MapTool {

	public SrchBox() {
		dragState = BOX;
	}

	@Override
	public String getName() {
		return "SrchBox";
	}

	/**
	 * A box without width or height fires nothing.
	 */
	@Override
	protected void dragged() {
		if (end_x == start_x || end_y == start_y)
			return;

		Envelope b = worldBox();
		Point2D.Double[] pts = { new Point2D.Double(b.minx, b.miny), new Point2D.Double(b.maxx, b.miny),
				new Point2D.Double(b.maxx, b.maxy), new Point2D.Double(b.minx, b.maxy) };
		mapView.fireMapEvent(new MapEvent(this, new SrchAreaEvent(PolyTool.toPolygon(pts)), "SearchRectangle"));
	}
}
