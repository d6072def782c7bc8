package calnovan.view.tool;

/**
 * <p><b>Class Name</b>      : IntExtent</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * A screen rectangle by its corners (x1, y1) top left and (x2, y2) bottom right, in pixels.
 * </div>
 *
 */
public class IntExtent {
	public int x1, y1, x2, y2;

	public IntExtent(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
