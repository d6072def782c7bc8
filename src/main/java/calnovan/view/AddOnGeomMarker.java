/*
 * Highlights one geometry on the map with one style. draw dispatches on the geometry's type code
 * to the shared PointLayer, LineStringLayer and PolygonLayer helpers, except a lone point, which
 * gets an outline square. setDraw25D switches top-level polygons to the drawPolygon overload that
 * takes a height. Before anything is drawn, the view's scale control is handed to the geometry,
 * and to each member of a collection, so their screen coordinates follow the current view.
 */
package calnovan.view;

import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.utils.Debug;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class AddOnGeomMarker extends AddOnShape {

	private XGeometry geom = null;
	private Style style = null;
	/**
	 * is25dDraw and height only reach polygons drawn as the top-level geometry; polygons inside a
	 * collection are always drawn flat.
	 */
	private boolean is25dDraw = false;
	private int height = 0;

	public AddOnGeomMarker(String name) {
		super(name);
		setTypeName("AddOnGeomMarker");
	}

	public void set(XGeometry _geom, Style _style) {
		geom = _geom;
		style = _style;
	}
	
	public void setDraw25D(boolean v, int _height)
	{
		is25dDraw = v;
		height = _height;
	}

	public void destroy() {
		super.destroy();
	}
	
	@Override
	public void draw(MapView mapView, Graphics2D g2) {
		// A null geometry only logs. style is read unchecked in every drawing case, so it must be
		// non-null whenever the geometry is.
		if (geom == null) {
			Debug.debug("AddOnGeomMarker is Null: ");
			return;
		}
		drawGeom(mapView, g2);
	}

	private void drawGeom(MapView mapView, Graphics2D g2) {
		geom.setScaleCtrl(mapView.getScaleCtrl());
		int type = geom.getType();
		switch (type) {
		/*
		 * POINT
		 */
		case 1: {
			// Outline square symSize pixels wide, centred on the point, with 20 when the property
			// is absent: a point at (100,100) with size 20 gives a 20x20 rectangle from (90,90).
			Integer symSize = (Integer)geom.get("scaled-symbol-size");
			if(symSize == null) symSize = 20;
			LineStyle line = style.getLineStyle();
			g2.setStroke(line.getStroke());
			g2.setColor(line.getColor());

			XPoint p = (XPoint) geom;
			g2.draw(new Rectangle( 
					p.getScrX()-symSize/2,
					p.getScrY()-symSize/2,
					symSize, symSize));
			
			break;
		}

		/*
		 * LINE
		 */
		case 2:
		case 5: {
			LineStyle lineStyle = style.getLineStyle();
			LineStringLayer.drawPath(geom, lineStyle, g2);
			break;
		}

		/*
		 * POLYGON
		 */
		case 3:
		case 6: {
			FillStyle fillStyle = style.getFillStyle();
			LineStyle lineStyle = style.getLineStyle();
			if( is25dDraw)
				PolygonLayer.drawPolygon(geom, lineStyle, fillStyle, g2, height);
			else
				PolygonLayer.drawPolygon(geom, lineStyle, fillStyle, g2);
			break;
		}

		/*
		 * MULTI POINT
		 */
		case 4: {
			XMultiPoint mPoint = (XMultiPoint) geom;
			SymbolStyle symStyle = style.getSymbolStyle();
			// Recolors the symbol style to the line style's color before the points are drawn.
			symStyle.setColor(style.getLineStyle().getColor());
			int num = mPoint.getNumPoint();
			for (int i = 0; i < num; i++) {
				PointLayer.drawPoint(mPoint.getScrX(i), mPoint.getScrY(i), symStyle, g2);
			}
			break;
		}

		/*
		 * GEOM COLLECTION
		 */
		case 7: {
			for (XGeometry item : ((XCollection) geom).getGeometries()) {
				if (item == null)
					continue;
				item.setScaleCtrl(mapView.getScaleCtrl());
				int type2 = item.getType();
				switch (type2) {
				/*
				 * POINT
				 */
				case 1: {
					// Points inside a collection go through PointLayer with the symbol style
					// instead of the outline square used for a lone point, and multi-points here
					// keep the symbol's own color.
					SymbolStyle symStyle = style.getSymbolStyle();
					XPoint p = (XPoint) item;
					PointLayer.drawPoint(p.getScrX(), p.getScrY(), symStyle, g2);
					break;
				}

				/*
				 * LINE
				 */
				case 2:
				case 5: {
					LineStyle lineStyle = style.getLineStyle();
					LineStringLayer.drawPath(item, lineStyle, g2);
					break;
				}

				/*
				 * POLYGON
				 */
				case 3:
				case 6: {
					FillStyle fillStyle = style.getFillStyle();
					LineStyle lineStyle = style.getLineStyle();
					PolygonLayer.drawPolygon(item, lineStyle, fillStyle, g2);
					break;
				}

				/*
				 * MULTI POINT
				 */
				case 4: {
					XMultiPoint mPoint = (XMultiPoint) item;
					SymbolStyle symStyle = style.getSymbolStyle();
					int num = mPoint.getNumPoint();
					for (int i = 0; i < num; i++) {
						PointLayer.drawPoint(mPoint.getScrX(i), mPoint.getScrY(i), symStyle, g2);
					}
					break;
				}
				default:
					break;
				}
			}

			break;
		}
		default:
			break;
		}
	}

	

}
