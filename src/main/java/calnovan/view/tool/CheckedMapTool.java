/*
 * Toggles a check marker on the map feature under a single left click in one named layer. The
 * click point becomes world coordinates, the layer is hit-tested with a five-pixel tolerance, and
 * the feature's key forms a marker id. If a marker with that id is already shown, it is removed
 * and an "UnCheckObject" event is fired. Otherwise an AddOnChecked marker is placed at the
 * feature's label point and a "CheckObject" event is fired.
 */
package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.AddOnChecked;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.SelectObjectEvent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/***
 * 
 * 直接在地图图像选取检测事件
 *
 */
public class CheckedMapTool extends MapTool {
	/**
	 * Layer name used both to look the layer up and as the prefix of every marker key.
	 */
	private String lyr = null;

	public CheckedMapTool(String lyr) {
		this.lyr = lyr;

		System.out.println(">>>>>>>>>>>>>> Lyer" + lyr);
	}

	@Override
	public String getName() {
		return "CheckObject";
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e)) {
			state = PANNING;
			createTmpImage();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		// Only counts of one or less pass, so the second click of a double click does not toggle
		// the marker straight back.
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() <= 1) {
			event(getCurX(), getCurY());
		}
	}
	
	private void event(int px, int py) {
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int mapScale = ctrl.getMapScaleFactor();
		double wx = ctrl.toWorldX(px);
		double wy = ctrl.toWorldY(py);

		MapLayer layer = mapView.getLayer(lyr);
		if (layer == null) {

			return;
		}

		LayerInfo info = layer.getLayerInfo();
		boolean visible = info.isLayerVisible();
		// Both scale bounds are inclusive, e.g. min 1000, max 5000 and scale 5000 passes.
		boolean contain = (mapScale >= info.getLayerMinScale() && mapScale <= info
				.getLayerMaxScale());
		if (!(visible && contain)) {
			return;
		}

		// World-x distance between screen x 0 and 5; e.g. toWorldX(0)=100 and toWorldX(5)=110 give
		// a tolerance of 10.
		double gab = ctrl.toWorldX(5) - ctrl.toWorldX(0);

		XGeometry geom = layer.selected(wx, wy, gab);
		if (geom == null) {

			return;
		}

		String keyColumn = info.getKeyColumn();
		String keyValue = geom.get(info.getKeyColumn()).toString();
		// Parts are joined without a separator, e.g. "roads", "ID", "7" give "roadsID7"; the same
		// feature always yields the same key, which makes the toggle below possible.
		String keyString = new StringBuilder(String.valueOf(lyr)).append(keyColumn).append(keyValue).toString();
		
		// An existing marker means the feature is checked, so this click unchecks it.
		if (mapView.containsAddOnShape(keyString)) {
			mapView.removeAddOnShape(keyString);
			mapView.redrawAddOnScreen();
			
			MapEvent event = new MapEvent(this, new SelectObjectEvent(lyr, keyColumn, keyValue), "UnCheckObject");
			mapView.fireMapEvent(event);
		}
		else {

			AddOnChecked addOn = new AddOnChecked(keyString);
			Coordinate cd = geom.getLabelLocate();
			addOn.set(cd.x, cd.y);
			addOn.setVisible(true);
			mapView.insertAddOnShape(addOn);
			mapView.redrawAddOnScreen();
			
			MapEvent event = new MapEvent(this, new SelectObjectEvent(lyr, keyColumn, keyValue), "CheckObject");
			mapView.fireMapEvent(event);
		}
		
	}
	
}
