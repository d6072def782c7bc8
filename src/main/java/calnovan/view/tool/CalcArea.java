package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnArea;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : CalcArea</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * Area measure: a finished polygon (double click) becomes an AddOnArea. A single measure
 * replaces the previous one; in multi mode each stays until its close button is pressed.
 * </div>
 *
 */
public class CalcArea extends PolyTool {
	private static int seq = 0; // 다중 측정 이름 번호
	private boolean multi = false;

	public CalcArea() {
		this(false);
	}

	public CalcArea(boolean multi) {
		super();
		this.multi = multi;
	}

	@Override
	public String getName() {
		return multi ? "MultiCalcArea" : "CalcArea";
	}

	/**
	 * In multi mode, a press on a measure's close button (outside a polygon in progress) removes
	 * that measure and starts no polygon.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (multi && !isMarking() && SwingUtilities.isLeftMouseButton(e)) {
			for (AddOnShape s : mapView.getAddOnShape()) {
				if (s instanceof AddOnArea && ((AddOnArea) s).isCloseButton(mapView, e.getX(), e.getY())) {
					mapView.removeAddOnShape(s.getName());
					mapView.redrawAddOnScreen();
					return;
				}
			}
		}
		super.mousePressed(e);
	}

	@Override
	protected void doAfterDrawLine(Point2D.Double pt) {
		if (getMarkSize() >= 3) {
			String name = multi ? getName() + (++seq) : getName();
			mapView.removeAddOnShape(name);
			AddOnArea addOn = new AddOnArea(name, multi);
			addOn.set(getMarks());
			addOn.setVisible(true);
			mapView.insertAddOnShape(addOn);
			mapView.redrawAddOnScreen();
		}
		clearMarking();
	}

	/**
	 * While marking, the area of the polygon closed through the pointer is shown.
	 */
	@Override
	public void drawMapToolEvent(Graphics g) {
		super.drawMapToolEvent(g);
		Point2D.Double[] pts = getMarks();
		if (!isMarking() || pts.length < 2)
			return;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Point2D.Double[] all = new Point2D.Double[pts.length + 1];
		System.arraycopy(pts, 0, all, 0, pts.length);
		all[pts.length] = new Point2D.Double(ctrl.toWorldX(getEndX()), ctrl.toWorldY(getEndY()));
		Graphics2D g2 = (Graphics2D) g.create();
		drawPolyString(g2, all, mapView, true);
		g2.dispose();
	}

	/**
	 * Draws the planar area of the world polygon (m², from 1,000,000 on km²) at the mean of its
	 * vertices: in view coordinates when view is true (the tool), else in offscreen coordinates
	 * (the add-on).
	 */
	public static void drawPolyString(Graphics2D g2, Point2D.Double[] pts, MapView map, boolean view) {
		int n = pts.length;
		if (n < 3)
			return;
		double area = 0, cx = 0, cy = 0;
		for (int i = 0; i < n; i++) {
			Point2D.Double a = pts[i];
			Point2D.Double b = pts[(i + 1) % n];
			area += a.x * b.y - b.x * a.y;
			cx += a.x;
			cy += a.y;
		}
		area = Math.abs(area) * 0.5;
		cx /= n;
		cy /= n;

		String text = area >= 1000000 ? StrUtil.format(area / 1000000d, "######.##") + " km²"
				: (area <= 0 ? "0" : StrUtil.format(area, "######.##")) + " m²";
		ScaleCtrl ctrl = map.getScaleCtrl();
		int px = (int) (view ? ctrl.toViewX(cx) : ctrl.toScreenX(cx));
		int py = (int) (view ? ctrl.toViewY(cy) : ctrl.toScreenY(cy));
		CalcDist.drawBorderString(g2, text, px, py, g2.getFontMetrics().stringWidth(text) / 2, 20, map);
	}
}
