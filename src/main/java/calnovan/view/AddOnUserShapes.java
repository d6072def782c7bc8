/*
 * Draws a list of user geometries, each with its own style, in insertion order. geoms and styles
 * are parallel lists: set and add always append to both, so index x of one pairs with index x of
 * the other, and set first empties both so that one pair is left. draw walks the pairs, and draw0
 * hands each geometry the view's scale control and then dispatches on its type code to the point,
 * line and polygon helpers. After destroy both lists are null, so draw only logs, while set or add
 * would throw.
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
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class AddOnUserShapes extends AddOnShape {

	private ArrayList<XGeometry>	geoms = null;
	private ArrayList<Style>					styles = null;

	public AddOnUserShapes(String name) {
		super(name);
		setTypeName("AddOnUserShapes");
		geoms = new ArrayList<XGeometry>();
		styles = new ArrayList<Style>();
	}

	public void set(XGeometry _geom, Style _style) {
		geoms.clear();
		styles.clear();
		geoms.add(_geom);
		styles.add(_style);
	}
	
	public void add(XGeometry _geom, Style _style){
		geoms.add(_geom);
		styles.add(_style);
	}

	public void destroy() {
		super.destroy();
		geoms = null;
		styles = null;
	}

	@Override
	public void draw(MapView mapView, Graphics2D g2) {
		if (geoms == null)
		{
			Debug.debug("AddOnUserShapes is Null: ");
			return;
		}
		for(int x=0;x<geoms.size();x++)
		{
			draw0(mapView ,g2, geoms.get(x), styles.get(x));
		}
	}
	
	
	private void draw0(MapView mapView, Graphics2D g2, XGeometry tmpGeom, Style tmpStyle) {
		tmpGeom.setScaleCtrl(mapView.getScaleCtrl());
		int type = tmpGeom.getType();
		switch (type) {
		/*
		 * POINT
		 */
		case 1: {
			// A point that carries a "label-bound" area is drawn as that area's outline in the
			// line style, and no symbol is drawn for it.
			Area bounds = (Area)tmpGeom.get("label-bound");
			
			LineStyle line = tmpStyle.getLineStyle();
			if( bounds != null )
			{
				g2.setStroke(line.getStroke());
				g2.setColor(line.getColor());
				
				g2.draw(bounds);
				
				break;
			}

			SymbolStyle symStyle = tmpStyle.getSymbolStyle();
			XPoint p = (XPoint) tmpGeom;

			// Without a symbol image the point goes through PointLayer; with one, the image is
			// drawn at a size between minSize and maxSize chosen from the view's scale factor.
			if( symStyle.getImage() == null ) {
				PointLayer.drawPoint(	p.getScrX(), 
										p.getScrY(), 
										symStyle, g2);
			} else {
				BufferedImage sym = symStyle.getImage();
				
				int maxScale = mapView.getScaleCtrl().getMaxMapScaleFactor();
				int minScale = mapView.getScaleCtrl().getMinMapScaleFactor();
				int  curScale = mapView.getScaleCtrl().getMapScaleFactor();
				
				int maxSize = symStyle.getMaxSize();
				int minSize = symStyle.getMinSize();
				
				// symbol shrinks from maxSize to minSize as the scale factor grows
				double rate = (curScale-minScale)*1.d/(maxScale-minScale)*1.d;
				// Worked case: factors from 1 to 11 with current 6 and sizes 20..40 give rate 0.5,
				// so size = 40 - 10 = 30.
				int size = maxSize - (int)Math.round(rate*(maxSize-minSize)); 
				
				// Given minSize <= maxSize, these clamps keep size within range whatever rate is,
				// including a current factor outside the min/max range or a non-finite rate when
				// the two factors are equal.
				size = size<minSize ? minSize : size;
				size = size>maxSize ? maxSize : size;
				
				// Half the size is subtracted so the image is centred on the point.
				int locx = p.getScrX() - size/2;
				int locy = p.getScrY() - size/2; 
				g2.drawImage(sym,locx , locy, size, size, null);
			}
			break;
		}

		/*
		 * LINE
		 */
		case 2:
		case 5: {
			LineStyle lineStyle = tmpStyle.getLineStyle();
			LineStringLayer.drawPath(tmpGeom, lineStyle, g2);
			break;
		}

		/*
		 * POLYGON
		 */
		case 3:
		case 6: {
			FillStyle fillStyle = tmpStyle.getFillStyle();
			LineStyle lineStyle = tmpStyle.getLineStyle();
			PolygonLayer.drawPolygon(tmpGeom, lineStyle, fillStyle, g2);
			break;
		}

		/*
		 * MULTI POINT
		 */
		case 4: {
			XMultiPoint mPoint = (XMultiPoint) tmpGeom;
			SymbolStyle symStyle = tmpStyle.getSymbolStyle();
			// The symbol takes the line style's color before the points are drawn; multi-points
			// inside a collection skip this step and keep the symbol's color.
			symStyle.setColor(tmpStyle.getLineStyle().getColor());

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
			for (XGeometry item : ((XCollection) tmpGeom).getGeometries()) {
				if (item == null)
					continue;
				item.setScaleCtrl(mapView.getScaleCtrl());
				int type2 = item.getType();
				switch (type2) {
				/*
				 * POINT
				 */
				case 1: {
					SymbolStyle symStyle = tmpStyle.getSymbolStyle();
					XPoint p = (XPoint) item;
					PointLayer.drawPoint(p.getScrX(), p.getScrY(), symStyle, g2);
					break;
				}

				/*
				 * LINE
				 */
				case 2:
				case 5: {
					LineStyle lineStyle = tmpStyle.getLineStyle();
					LineStringLayer.drawPath(item, lineStyle, g2);
					break;
				}

				/*
				 * POLYGON
				 */
				case 3:
				case 6: {
					FillStyle fillStyle = tmpStyle.getFillStyle();
					LineStyle lineStyle = tmpStyle.getLineStyle();
					PolygonLayer.drawPolygon(item, lineStyle, fillStyle, g2);
					break;
				}

				/*
				 * MULTI POINT
				 */
				case 4: {
					XMultiPoint mPoint = (XMultiPoint) item;
					SymbolStyle symStyle = tmpStyle.getSymbolStyle();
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
