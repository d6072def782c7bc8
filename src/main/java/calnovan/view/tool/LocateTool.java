/*
 * On a single left click, converts the pointer position to world coordinates and fires a
 * "LocateToolClicked" map event carrying them.
 */
package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.view.MapEvent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/***
 * 
 * 定位工具，响应鼠标点击事件
 *
 */
public class LocateTool extends MapTool {

	@Override
	public String getName() {
		return "LocateTool";
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() <= 1) {
			int px = getCurX();
			int py = getCurY();
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			double wx = ctrl.toWorldX(px);
			double wy = ctrl.toWorldY(py);

			// The event's source is the clicked Coordinate rather than the tool, with the mouse
			// event attached.
			MapEvent event = new MapEvent(new Coordinate(wx, wy), e, "LocateToolClicked");
			mapView.fireMapEvent(event);
		}
	}
}
