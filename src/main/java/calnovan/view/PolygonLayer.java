/*
 * Fills and outlines polygon geometries and, in the 2.5D draw mode, raises them into blocks.
 * renderShape picks the mode and, for 2.5D, turns the geometry's "height" attribute from map units
 * into pixels. Both drawPolygon overloads end in fillAndDraw, which paints the fill first and then
 * strokes the outline. getHeight is package-visible because Sorter.sortGeomByHeight uses it to
 * order geometries from lowest to highest.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * <p><b>Class Name</b>      : PolygonLayer</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 면 레이어. 채우기 스타일(패턴 또는 불투명도를 적용한 색)로 채우고 선 스타일로 외곽선을 그린다.
 * 2.5D 모드(MapView.DRAW_25D)에서는 "height" 속성(지도 단위)만큼 세운 벽과 지붕을 그린다.
 * </div>
 *
 */
public class PolygonLayer extends FeatureLayer {

	/** 2.5D 표시의 높이 속성 명 */
	private static final String HEIGHT = "height";

	public PolygonLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
	}

	@Override
	public void renderShape(XGeometry geom, Style style, Graphics2D g2d) {
		if (mapView.getDrawMode() == MapView.DRAW_25D) {
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			// Map units per screen pixel, taken as the world distance between screen x 0 and 1;
			// e.g. 0.5 units per pixel turns a height of 10 into round(10 / 0.5) = 20 pixels.
			double unit = Math.abs(ctrl.toWorldX(1) - ctrl.toWorldX(0));
			int h = (int) Math.round(getHeight(geom) / unit);
			drawPolygon(geom, style.getLineStyle(), style.getFillStyle(), g2d, h);
		} else
			drawPolygon(geom, style.getLineStyle(), style.getFillStyle(), g2d);
	}

	/** 형상의 높이 속성 값, 없거나 숫자가 아니면 0 */
	static double getHeight(XGeometry geom) {
		// The value is read through toString, so a number or a numeric string both work; a missing
		// or non-numeric value gives 0, and drawPolygon then draws the shape flat.
		Object v = geom.get(HEIGHT);
		if (v == null)
			return 0;
		try {
			return Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void drawPolygon(XGeometry geom, LineStyle line, FillStyle fill, Graphics2D g2) {
		fillAndDraw(geom, line, fill, g2);
	}

	/**
	 * height 픽셀만큼 위로 올린 지붕과, 바닥 선분과 지붕 선분을 잇는 벽(채우기 색을 어둡게)을 그린다.
	 */
	public static void drawPolygon(XGeometry geom, LineStyle line, FillStyle fill, Graphics2D g2,
			int height) {
		// A zero or negative height would give empty or inverted walls, so the flat drawing is
		// used instead.
		if (height <= 0) {
			fillAndDraw(geom, line, fill, g2);
			return;
		}
		// Walls use a darker copy of the fill color with the same opacity; with no fill color,
		// wall stays null and walls get only their outline.
		FillStyle wall = null;
		if (fill != null && fill.getColor() != null)
			wall = new FillStyle(fill.getColor().darker(), null, fill.getOpacity());
		// currentSegment may write up to six values; only the first two, the segment end point,
		// are read, so curves become straight wall edges.
		double[] c = new double[6];
		double sx = 0, sy = 0, px = 0, py = 0;
		PathIterator it = geom.getPathIterator(null);
		while (!it.isDone()) {
			int seg = it.currentSegment(c);
			if (seg == PathIterator.SEG_MOVETO) {
				sx = px = c[0];
				sy = py = c[1];
			} else {
				// SEG_CLOSE carries no coordinates, so the closing edge runs back to the subpath
				// start kept in sx, sy.
				double x = seg == PathIterator.SEG_CLOSE ? sx : c[0];
				double y = seg == PathIterator.SEG_CLOSE ? sy : c[1];
				Path2D.Double side = new Path2D.Double();
				side.moveTo(px, py);
				side.lineTo(x, y);
				// Screen y grows downward, so subtracting height lifts the top edge; edge
				// (0,100)-(50,100) with height 20 gives corners (0,100), (50,100), (50,80),
				// (0,80).
				side.lineTo(x, y - height);
				side.lineTo(px, py - height);
				side.closePath();
				fillAndDraw(side, line, wall, g2);
				px = x;
				py = y;
			}
			it.next();
		}
		// The roof is drawn after every wall so that it covers their upper parts.
		Shape roof = AffineTransform.getTranslateInstance(0, -height).createTransformedShape(geom);
		fillAndDraw(roof, line, fill, g2);
	}

	/**
	 * A fill paint takes precedence over the fill color; the color's alpha is scaled by the
	 * opacity, e.g. alpha 255 at opacity 0.5 gives round(127.5) = 128, and is clamped to 0..255.
	 */
	private static void fillAndDraw(Shape shape, LineStyle line, FillStyle fill, Graphics2D g2) {
		if (fill != null) {
			if (fill.getPaint() != null) {
				g2.setPaint(fill.getPaint());
				g2.fill(shape);
			} else if (fill.getColor() != null) {
				Color c = fill.getColor();
				int a = Math.round(c.getAlpha() * fill.getOpacity());
				g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, a))));
				g2.fill(shape);
			}
		}
		if (line != null && line.getColor() != null) {
			// With no stroke in the line style, whatever stroke g2 already holds is used.
			if (line.getStroke() != null)
				g2.setStroke(line.getStroke());
			g2.setColor(line.getColor());
			g2.draw(shape);
		}
	}
}
