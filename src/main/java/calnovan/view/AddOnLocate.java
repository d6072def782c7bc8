package calnovan.view;

import calnovan.geom.ScaleCtrl;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * <p><b>Class Name</b>      : AddOnLocate</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 위치 표시 핀. 이미지의 아래 가운데가 지도 좌표(px, py)에 오도록 그린다. 이미지가 없으면 그리지 않는다.
 * </div>
 *
 */
public class AddOnLocate extends AddOnShape {

	private BufferedImage img = null;
	private double px = 0;
	private double py = 0;

	public AddOnLocate(String name) {
		super(name);
		setTypeName("AddOnLocate");
	}

	public void set(BufferedImage img, double px, double py) {
		this.img = img;
		this.px = px;
		this.py = py;
	}

	@Override
	public void destroy() {
		img = null;
		super.destroy();
	}

	@Override
	public void draw(MapView map, Graphics2D g2) {
		if (img == null)
			return;
		ScaleCtrl ctrl = map.getScaleCtrl();
		int x = (int) ctrl.toScreenX(px);
		int y = (int) ctrl.toScreenY(py);
		g2.drawImage(img, x - img.getWidth() / 2, y - img.getHeight(), null);
	}
}
