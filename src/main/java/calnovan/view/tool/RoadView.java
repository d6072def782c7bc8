package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapEvent;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : RoadView</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * Road view: a click sets the viewpoint and fires "RoadViewSelected" with its world point. The
 * viewpoint shows the view image turned to the heading, under the marker icon. A drag pans.
 * </div>
 *
 */
public class RoadView extends Panning {
	private BufferedImage icon = null;
	private BufferedImage view = null;
	private Point2D.Double locate = null; // 시점 (world)
	private double deg = 0; // 방향, 북에서 시계방향 (도)

	public RoadView(BufferedImage icon, BufferedImage view) {
		this.icon = icon;
		this.view = view;
	}

	@Override
	public String getName() {
		return "RoadView";
	}

	/**
	 * Sets the viewpoint (world) and the heading in degrees clockwise from north.
	 */
	public void setRoadViewLocate(double x, double y, double deg) {
		locate = new Point2D.Double(x, y);
		this.deg = deg;
		mapView.repaint();
	}

	/**
	 * The heading stays as it was.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() > 1)
			return;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		locate = new Point2D.Double(ctrl.toWorldX(getCurX()), ctrl.toWorldY(getCurY()));
		mapView.repaint();
		mapView.fireMapEvent(new MapEvent(this, new Point2D.Double(locate.x, locate.y), "RoadViewSelected"));
	}

	@Override
	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);
		if (locate == null || state == PANNING)
			return;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int px = (int) ctrl.toViewX(locate.x);
		int py = (int) ctrl.toViewY(locate.y);
		Graphics2D g2 = (Graphics2D) g.create();
		if (view != null) {
			Graphics2D g3 = (Graphics2D) g2.create();
			g3.rotate(Math.toRadians(deg), px, py);
			g3.drawImage(view, px - view.getWidth() / 2, py - view.getHeight() / 2, null);
			g3.dispose();
		}
		if (icon != null)
			g2.drawImage(icon, px - icon.getWidth() / 2, py - icon.getHeight() / 2, null);
		g2.dispose();
	}
}
