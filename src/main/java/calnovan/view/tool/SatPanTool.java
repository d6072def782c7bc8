package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapLayer;
import calnovan.view.OffScreen;
import calnovan.view.OpenMap;
import calnovan.view.OpenMapLayer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : SatPanTool</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * A left drag moves the visible background (satellite) layer against the vector layers: the
 * dragged world distance is added to its offset (xn north, ye east) and the map is reloaded.
 * </div>
 *
 */
public class SatPanTool extends MapTool {
	private static final int OFFSET = 14;

	@Override
	public String getName() {
		return "SatOffset";
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e) && mapView.getBackMapScreen() != null)
			state = OFFSET;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if (state != OFFSET)
			return;
		state = NONE;
		OpenMap map = getVisibleOpenMap();
		if (map != null && (end_x != start_x || end_y != start_y)) {
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			double dx = ctrl.toWorldX(end_x) - ctrl.toWorldX(start_x);
			double dy = ctrl.toWorldY(end_y) - ctrl.toWorldY(start_y);
			map.setXYOffset(map.getXnOffset() + dy, map.getYeOffset() + dx);
			mapView.resetExtent();
		}
		mapView.repaint();
	}

	// 첫 번째 보이는 배경 레이어의 제공자
	private OpenMap getVisibleOpenMap() {
		for (int i = 0; i < mapView.getLayerSize(); i++) {
			MapLayer lyr = mapView.getLayer(i);
			if (lyr instanceof OpenMapLayer && lyr.getLayerInfo().isLayerVisible())
				return ((OpenMapLayer) lyr).getOpenMapProvider();
		}
		return null;
	}

	/**
	 * While dragging, the background is drawn shifted under the unmoved vector layers.
	 */
	@Override
	public void drawMapToolEvent(Graphics g) {
		OffScreen bg = mapView.getBackMapScreen();
		if (state != OFFSET || bg == null || bg.getImage() == null)
			return;
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(mapView.getBackground());
		g2.fillRect(0, 0, w, h);
		BufferedImage img = bg.getImage();
		g2.drawImage(img, (w - img.getWidth()) / 2 + end_x - start_x, (h - img.getHeight()) / 2 + end_y - start_y, null);
		img = mapView.getOffScreen().getImage();
		if (img != null)
			g2.drawImage(img, (w - img.getWidth()) / 2, (h - img.getHeight()) / 2, null);
		mapView.paintAddOnShape(g2);
	}
}
