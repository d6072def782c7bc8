package calnovan.view.tool;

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

	public ZoomIn() {
		dragState = BOX;
	}

	@Override
	public String getName() {
		return "ZoomIn";
	}

	@Override
	protected void dragged() {
		if (Math.abs(end_x - start_x) < CLICK_SIZE && Math.abs(end_y - start_y) < CLICK_SIZE) {
			zoomAt(end_x, end_y, 2.0);
		} else {
			zoomTo(worldBox());
		}
	}
}
