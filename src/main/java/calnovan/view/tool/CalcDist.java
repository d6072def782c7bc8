package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnDist;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : CalcDist</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * Distance measure: a finished line (double click) becomes an AddOnDist. A single measure
 * replaces the previous one; in multi mode each stays until its close button is pressed.
 * </div>
 *
 */
public class CalcDist extends LineTool {
	private static int seq = 0; // 다중 측정 이름 번호
	private boolean multi = false;

	public CalcDist() {
		this(false);
	}

	public CalcDist(boolean multi) {
		super();
		this.multi = multi;
	}

	@Override
	public String getName() {
		return multi ? "MultiCalcDist" : "CalcDist";
	}

	/**
	 * In multi mode, a press on a measure's close button (outside a line in progress) removes
	 * that measure and starts no line.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (multi && !isMarking() && SwingUtilities.isLeftMouseButton(e)) {
			for (AddOnShape s : mapView.getAddOnShape()) {
				if (s instanceof AddOnDist && ((AddOnDist) s).isCloseButton(mapView, e.getX(), e.getY())) {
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
		if (getMarkSize() >= 2) {
			String name = multi ? getName() + (++seq) : getName();
			mapView.removeAddOnShape(name);
			AddOnDist addOn = new AddOnDist(name, multi);
			addOn.set(getMarks());
			addOn.setVisible(true);
			mapView.insertAddOnShape(addOn);
			mapView.redrawAddOnScreen();
		}
		clearMarking();
	}

	/**
	 * While marking, the length so far up to the pointer is shown at the pointer.
	 */
	@Override
	public void drawMapToolEvent(Graphics g) {
		super.drawMapToolEvent(g);
		Point2D.Double[] pts = getMarks();
		if (!isMarking() || pts.length == 0)
			return;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Point2D.Double last = pts[pts.length - 1];
		double len = last.distance(ctrl.toWorldX(getEndX()), ctrl.toWorldY(getEndY()));
		for (int i = 0; i < pts.length - 1; i++)
			len += pts[i].distance(pts[i + 1]);

		String text = len >= 1000 ? StrUtil.format(len / 1000d, "######.##") + " km"
				: (len <= 0 ? "0" : StrUtil.format(len, "######.##")) + " m";
		Graphics2D g2 = (Graphics2D) g.create();
		drawBorderString(g2, text, getEndX(), getEndY(), g2.getFontMetrics().stringWidth(text) / 2, 20, mapView);
		g2.dispose();
	}

	/**
	 * Draws text in a white box with a border in the line colour, centred over (cx, cy): the box is
	 * xlen*2 plus a margin wide and ylen high, its bottom 4 pixels above the point. g2's colour and
	 * stroke are kept.
	 */
	public static void drawBorderString(Graphics2D g2, String text, int cx, int cy, int xlen, int ylen, MapView map) {
		Color c = g2.getColor();
		Stroke s = g2.getStroke();
		int x = cx - xlen - 4;
		int y = cy - ylen - 4;
		int w = xlen * 2 + 8;

		g2.setColor(Color.WHITE);
		g2.fillRect(x, y, w, ylen);
		g2.setColor(map.getLineStyle().getColor());
		g2.setStroke(new BasicStroke(1.0f));
		g2.drawRect(x, y, w, ylen);

		FontMetrics fm = g2.getFontMetrics();
		g2.setColor(map.getTextStyle().getFillColor());
		g2.drawString(text, cx - xlen, y + (ylen + fm.getAscent() - fm.getDescent()) / 2);

		g2.setColor(c);
		g2.setStroke(s);
	}
}
