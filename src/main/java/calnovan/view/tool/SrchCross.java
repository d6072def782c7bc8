package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.view.MapEvent;
import calnovan.view.SrchCrossEvent;

/**
 * <p><b>Class Name</b>      : SrchCross</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * A dragged line is fired as "SearchCross" with its world start and end points.
 * </div>
 *
 */
public class SrchCross extends MapTool {

	public SrchCross() {
		dragState = LINE;
	}

	@Override
	public String getName() {
		return "SrchCross";
	}

	/**
	 * A release on the press point fires nothing.
	 */
	@Override
	protected void dragged() {
		if (end_x == start_x && end_y == start_y)
			return;

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Coordinate start = new Coordinate(ctrl.toWorldX(start_x), ctrl.toWorldY(start_y));
		Coordinate end = new Coordinate(ctrl.toWorldX(end_x), ctrl.toWorldY(end_y));
		mapView.fireMapEvent(new MapEvent(this, new SrchCrossEvent(start, end), "SearchCross"));
	}
}
