/*
 * Paints a stored image with its top-left corner at a stored screen position. setImage chooses the
 * image, set chooses the position, and destroy drops the image reference before the parent's
 * cleanup.
 */
package calnovan.view;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class AddOnFakeMouse extends AddOnShape {

	private BufferedImage img = null;
	private int px = 0;
	private int py = 0;

	public AddOnFakeMouse(String name) {
		super(name);
		setTypeName("AddOnFakeMouse");
	}

	public void setImage(BufferedImage _img) {
		img = _img;
	}

	public void set(int _px, int _py) {
		px = _px;
		py = _py;
	}

	public void destroy() {
		img = null;
		super.destroy();
	}

	public void draw(MapView mapView, Graphics2D g2) {
		g2.drawImage(img, px, py, null);
	}

}
