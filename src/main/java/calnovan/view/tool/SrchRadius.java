package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.view.MapEvent;
import calnovan.view.SrchRadiusEvent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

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

	@Override
	public String getName() {
		return "SrchRadius";
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e))
			state = CIRCLE;
	}

	/**
	 * A release on the press point (radius 0) fires nothing.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if (state != CIRCLE)
			return;
		state = NONE;
		mapView.repaint();
		if (end_x == start_x && end_y == start_y)
			return;

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Coordinate center = new Coordinate(ctrl.toWorldX(start_x), ctrl.toWorldY(start_y));
		double length = Math.hypot(ctrl.toWorldX(end_x) - center.x, ctrl.toWorldY(end_y) - center.y);
		mapView.fireMapEvent(new MapEvent(this, new SrchRadiusEvent(center, length), "SearchRadius"));
	}
}
