package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.view.MapEvent;
import calnovan.view.SrchRadiusEvent;

/**
 * <p><b>Class Name</b>      : SrchRadius</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * Press at the centre and drag out the radius; "SearchRadius" is fired with the world centre and
 * the radius in world units.
 * </div>
 *
 */
public class SrchRadius extends MapTool {

	public SrchRadius() {
		dragState = CIRCLE;
	}

	@Override
	public String getName() {
		return "SrchRadius";
	}

	/**
	 * A release on the press point (radius 0) fires nothing.
	 */
	@Override
	protected void dragged() {
		if (end_x == start_x && end_y == start_y)
			return;

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Coordinate center = new Coordinate(ctrl.toWorldX(start_x), ctrl.toWorldY(start_y));
		double length = Math.hypot(ctrl.toWorldX(end_x) - center.x, ctrl.toWorldY(end_y) - center.y);
		mapView.fireMapEvent(new MapEvent(this, new SrchRadiusEvent(center, length), "SearchRadius"));
	}
}
