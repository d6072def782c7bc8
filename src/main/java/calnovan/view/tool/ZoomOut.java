package calnovan.view.tool;

import calnovan.geom.Envelope;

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

	public ZoomOut() {
		dragState = BOX;
	}

	@Override
	public String getName() {
		return "ZoomOut";
	}

	/**
	 * For a box B in the view V, the new extent is what V becomes under the map that takes B onto
	 * V, so V then lies where B was.
	 */
	@Override
	protected void dragged() {
		if (Math.abs(end_x - start_x) < ZoomIn.CLICK_SIZE && Math.abs(end_y - start_y) < ZoomIn.CLICK_SIZE) {
			zoomAt(end_x, end_y, 0.5);
		} else {
			Envelope v = mapView.getScaleCtrl().getWorldExtent();
			Envelope b = worldBox();
			double kx = (v.maxx - v.minx) / (b.maxx - b.minx);
			double ky = (v.maxy - v.miny) / (b.maxy - b.miny);
			zoomTo(new Envelope(v.minx + (v.minx - b.minx) * kx, v.miny + (v.miny - b.miny) * ky,
					v.minx + (v.maxx - b.minx) * kx, v.miny + (v.maxy - b.miny) * ky));
		}
	}
}
