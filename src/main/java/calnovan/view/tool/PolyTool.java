package calnovan.view.tool;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XPolygon;
import calnovan.view.MapView;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * <p><b>Class Name</b>      : PolyTool</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * Polygon digitising: presses add vertices, a double click ends the polygon (as LineTool). While
 * marking, the polygon is drawn closed through the pointer, filled and outlined with the map's
 * tool styles.
 * </div>
 *
 */
public class PolyTool extends LineTool {

	@Override
	public String getName() {
		return "PolyTool";
	}

	@Override
	public void drawMapToolEvent(Graphics g) {
		Point2D.Double[] pts = getMarks();
		if (pts.length < 2) {
			super.drawMapToolEvent(g); // 점 하나: 커서까지의 선분
			return;
		}
		drawDefaultMapToolEvent(g);
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Path2D.Double path = new Path2D.Double();
		path.moveTo(ctrl.toViewX(pts[0].x), ctrl.toViewY(pts[0].y));
		for (int i = 1; i < pts.length; i++)
			path.lineTo(ctrl.toViewX(pts[i].x), ctrl.toViewY(pts[i].y));
		if (isMarking())
			path.lineTo(getEndX(), getEndY());
		path.closePath();
		Graphics2D g2 = (Graphics2D) g.create();
		drawViewPath(g2, path, mapView);
		g2.dispose();
	}

	/**
	 * Fills the closed path with the map's fill style (its opacity as alpha unless it is a
	 * texture) and outlines it with the line style. g2's paint, stroke and composite are kept.
	 */
	public static void drawViewPath(Graphics2D g2, Path2D.Double path, MapView map) {
		FillStyle fillStyle = map.getFillStyle();
		LineStyle lineStyle = map.getLineStyle();
		Paint paint = g2.getPaint();
		Stroke stroke = g2.getStroke();
		Composite comp = g2.getComposite();

		if (fillStyle.getPaint() != null) {
			g2.setPaint(fillStyle.getPaint());
		} else {
			g2.setColor(fillStyle.getColor());
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fillStyle.getOpacity()));
		}
		g2.fill(path);
		g2.setComposite(comp);

		g2.setColor(lineStyle.getColor());
		g2.setStroke(lineStyle.getStroke());
		g2.draw(path);

		g2.setPaint(paint);
		g2.setStroke(stroke);
	}

	/**
	 * A polygon of one ring through the world points, closed back to the first.
	 */
	static XPolygon toPolygon(Point2D.Double[] pts) {
		CoordinateSeq ring = new CoordinateSeq(pts.length + 1);
		for (Point2D.Double p : pts)
			ring.append(p.x, p.y);
		ring.append(pts[0].x, pts[0].y);
		return new XPolygon(new CoordinateSeq[] { ring });
	}
}
