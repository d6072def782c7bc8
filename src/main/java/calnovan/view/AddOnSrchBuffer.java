/*
 * Draws one polygon geometry through PolygonLayer.drawPolygon with the fill and line parts of a
 * style, and draws nothing when no polygon is set.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.Graphics2D;

public class AddOnSrchBuffer extends AddOnShape {

	private XGeometry polygon = null;
	private Style style = null;

	public AddOnSrchBuffer(String name) {
		super(name);
		setTypeName("Srch");

	}

	public AddOnSrchBuffer(String name, XGeometry _polygon, Style _style) {
		super(name);
		setTypeName("Srch");
		polygon = _polygon;
		style = _style;
	}

	public void set(XGeometry _polygon, Style _style) {
		polygon = _polygon;
		style = _style;
	}

	public void destroy() {
		super.destroy();
		polygon = null;
		style = null;
	}

	public void draw(MapView mapView, Graphics2D g2) {
		if (polygon == null)
			return;

		polygon.setScaleCtrl(mapView.getScaleCtrl());

		// The fallback from Style.getSelectedStyle(null) is stored in the field, so later draws
		// reuse it until set or destroy replaces it.
		if (style == null)
			style = Style.getSelectedStyle(null);

		FillStyle fillStyle = style.getFillStyle();
		LineStyle lineStyle = style.getLineStyle();

		PolygonLayer.drawPolygon(polygon, lineStyle, fillStyle, g2);
	}

	

}
