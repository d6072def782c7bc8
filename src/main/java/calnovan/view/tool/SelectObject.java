package calnovan.view.tool;

import calnovan.geom.XGeometry;
import calnovan.view.MapEvent;
import calnovan.view.SelectObjectEvent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : SelectObject</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * A click on an object of the layer fires "SelectLayerObject" with the layer, its key column and
 * the object's key value. A drag pans, as with CheckedMapTool.
 * </div>
 *
 */
public class SelectObject extends Panning {
	private String lyr = null;

	public SelectObject(String lyr) {
		this.lyr = lyr;
	}

	@Override
	public String getName() {
		return "SelectLayerObject";
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() > 1)
			return;
		XGeometry geom = pick(lyr, getCurX(), getCurY());
		if (geom == null)
			return;
		String keyColumn = mapView.getLayer(lyr).getLayerInfo().getKeyColumn();
		String keyValue = geom.get(keyColumn).toString();
		mapView.fireMapEvent(new MapEvent(this, new SelectObjectEvent(lyr, keyColumn, keyValue), "SelectLayerObject"));
	}
}
