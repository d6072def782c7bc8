package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapEvent;
import calnovan.view.SrchAreaEvent;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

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

	@Override
	public String getName() {
		return "SrchBox";
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e))
			state = BOX;
	}

	/**
	 * A box without width or height fires nothing.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if (state != BOX)
			return;
		state = NONE;
		mapView.repaint();
		if (end_x == start_x || end_y == start_y)
			return;

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		double x1 = ctrl.toWorldX(Math.min(start_x, end_x));
		double x2 = ctrl.toWorldX(Math.max(start_x, end_x));
		double y1 = ctrl.toWorldY(Math.max(start_y, end_y));
		double y2 = ctrl.toWorldY(Math.min(start_y, end_y));
		Point2D.Double[] pts = { new Point2D.Double(x1, y1), new Point2D.Double(x2, y1),
				new Point2D.Double(x2, y2), new Point2D.Double(x1, y2) };
		mapView.fireMapEvent(new MapEvent(this, new SrchAreaEvent(PolyTool.toPolygon(pts)), "SearchRectangle"));
	}
}
