package calnovan.view.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : ZoomIn</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * A dragged box becomes the new extent; a click zooms in by two around the point.
 * </div>
 *
 */
public class ZoomIn extends MapTool {
	/** A box narrower and lower than this (pixels) counts as a click. */
	static final int CLICK_SIZE = 3;

	@Override
	public String getName() {
		return "ZoomIn";
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e))
			state = BOX;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if (state != BOX)
			return;
		state = NONE;
		if (Math.abs(end_x - start_x) < CLICK_SIZE && Math.abs(end_y - start_y) < CLICK_SIZE) {
			zoomAt(end_x, end_y, 2.0);
		} else {
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			zoomTo(new Envelope(ctrl.toWorldX(Math.min(start_x, end_x)), ctrl.toWorldY(Math.max(start_y, end_y)),
					ctrl.toWorldX(Math.max(start_x, end_x)), ctrl.toWorldY(Math.min(start_y, end_y))));
		}
		mapView.repaint();
	}
}
