package calnovan.view.tool;

import calnovan.view.MapEvent;
import calnovan.view.SrchAreaEvent;

import java.awt.geom.Point2D;

/**
 * <p><b>Class Name</b>      : SrchPoly</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * A digitised polygon (double click ends it) is fired as "SearchPolygon" with its area.
 * </div>
 *
 */
public class SrchPoly extends PolyTool {

	@Override
	public String getName() {
		return "SrchPoly";
	}

	/**
	 * Fewer than three vertices make no area and fire nothing. The polygon stays drawn until the
	 * next one starts.
	 */
	@Override
	protected void doAfterDrawLine(Point2D.Double pt) {
		if (getMarkSize() < 3)
			return;
		mapView.fireMapEvent(new MapEvent(this, new SrchAreaEvent(toPolygon(getMarks())), "SearchPolygon"));
	}
}
