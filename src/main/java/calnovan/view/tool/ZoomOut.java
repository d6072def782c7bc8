package calnovan.view.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : ZoomOut</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * The present view shrinks into a dragged box; a click zooms out by two around the point.
 * </div>
 *
 */
public class ZoomOut extends MapTool {

	@Override
	public String getName() {
		return "ZoomOut";
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e))
			state = BOX;
	}

	/**
	 * For a box B in the view V, the new extent is what V becomes under the map that takes B onto
	 * V, so V then lies where B was.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if (state != BOX)
			return;
		state = NONE;
		if (Math.abs(end_x - start_x) < ZoomIn.CLICK_SIZE && Math.abs(end_y - start_y) < ZoomIn.CLICK_SIZE) {
			zoomAt(end_x, end_y, 0.5);
		} else {
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			Envelope v = ctrl.getWorldExtent();
			double bx1 = ctrl.toWorldX(Math.min(start_x, end_x));
			double bx2 = ctrl.toWorldX(Math.max(start_x, end_x));
			double by1 = ctrl.toWorldY(Math.max(start_y, end_y));
			double by2 = ctrl.toWorldY(Math.min(start_y, end_y));
			double kx = (v.maxx - v.minx) / (bx2 - bx1);
			double ky = (v.maxy - v.miny) / (by2 - by1);
			zoomTo(new Envelope(v.minx + (v.minx - bx1) * kx, v.miny + (v.miny - by1) * ky,
					v.minx + (v.maxx - bx1) * kx, v.miny + (v.maxy - by1) * ky));
		}
		mapView.repaint();
	}
}
