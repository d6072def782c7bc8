/*
 * Draws line layers. renderShape hands each geometry's line style to drawPath, which sets the
 * stroke and colour, strokes the geometry and, when arrows are enabled, fills an arrowhead at the
 * end of every subpath. The arrowhead follows the direction of the subpath's last move-or-line
 * segment.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * <p><b>Class Name</b>      : LineStringLayer</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 선 레이어. 선 스타일의 선 모양, 굵기, 색으로 그리고 화살표가 설정되면 각 선의 끝에 화살촉을 그린다.
 * </div>
 *
 */
public class LineStringLayer extends FeatureLayer {

	public LineStringLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
	}

	@Override
	public void renderShape(XGeometry geom, Style style, Graphics2D g2d) {
		drawPath(geom, style.getLineStyle(), g2d);
	}

	public static void drawPath(XGeometry geom, LineStyle line, Graphics2D g2) {
		// Without a colour, nothing is drawn, arrows included. A null stroke leaves whatever
		// stroke the Graphics2D already carries.
		if (line == null || line.getColor() == null)
			return;
		if (line.getStroke() != null)
			g2.setStroke(line.getStroke());
		g2.setColor(line.getColor());
		g2.draw(geom);
		if (line.isArrow())
			drawArrows(geom, line.getWidth(), g2);
	}

	// 각 부분 선의 마지막 구간 방향으로 끝점에 화살촉을 채워 그린다.
	private static void drawArrows(XGeometry geom, float width, Graphics2D g2) {
		double[] c = new double[6];
		// px/py holds the point before the last one and lx/ly the last point, while n counts move
		// and line points in the current subpath. Curve and close segments are not counted.
		double px = 0, py = 0, lx = 0, ly = 0;
		int n = 0;
		PathIterator it = geom.getPathIterator(null);
		while (!it.isDone()) {
			int seg = it.currentSegment(c);
			if (seg == PathIterator.SEG_MOVETO) {
				// A MOVETO ends the previous subpath, which gets an arrow only if it had at least
				// two points to give a direction.
				if (n > 1)
					drawArrow(px, py, lx, ly, width, g2);
				n = 0;
			}
			if (seg == PathIterator.SEG_MOVETO || seg == PathIterator.SEG_LINETO) {
				px = lx;
				py = ly;
				lx = c[0];
				ly = c[1];
				n++;
			}
			it.next();
		}
		// The final subpath has no following MOVETO, so it is finished here.
		if (n > 1)
			drawArrow(px, py, lx, ly, width, g2);
	}

	private static void drawArrow(double x1, double y1, double x2, double y2, float width,
			Graphics2D g2) {
		double a = Math.atan2(y2 - y1, x2 - x1);
		// Arrow length grows with line width: a width of 2 gives 6 + 4 = 10 pixels.
		double len = 6 + width * 2;
		Path2D.Double head = new Path2D.Double();
		head.moveTo(x2, y2);
		// The two wings sit 30 degrees either side of the reversed direction. For example, a
		// segment from (0,0) to (10,0) with length 10 puts the wings at about (1.34, 5) and (1.34,
		// -5).
		head.lineTo(x2 - len * Math.cos(a - Math.PI / 6), y2 - len * Math.sin(a - Math.PI / 6));
		head.lineTo(x2 - len * Math.cos(a + Math.PI / 6), y2 - len * Math.sin(a + Math.PI / 6));
		head.closePath();
		g2.fill(head);
	}
}
