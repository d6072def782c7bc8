/*
 * Keeps a list of search-result geometries and draws them over the map with one style. init sets
 * the style and the scale range, addGeometry and clear manage the list, and drawLayer draws every
 * geometry only while the map scale lies in that range. The list methods and drawLayer synchronize
 * on the instance, so geometries added from one thread never change the list while another thread
 * draws it. drawGeometry hands each geometry to the static drawing helpers of PointLayer,
 * LineStringLayer or PolygonLayer by its type code.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : TempMapLayer</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 검색 결과 형상을 담아 화면에 덧그리는 임시 레이어(MapLayer 가 아니다).
 * 현재 축척이 min..max 안일 때 모든 형상을 검색 스타일로 그린다.
 * </div>
 *
 */
public class TempMapLayer {

	private ScaleCtrl scaleCtrl;
	private int drawMode;
	/**
	 * Stays null until init, and drawLayer draws nothing while it is null.
	 */
	private Style style = null;
	/**
	 * The default range admits every scale, so before init only the missing style stops drawing.
	 */
	private int minScale = 0;
	private int maxScale = Integer.MAX_VALUE;
	private ArrayList<XGeometry> geoms = new ArrayList<XGeometry>();

	public TempMapLayer(ScaleCtrl scaleCtrl, int drawMode) {
		this.scaleCtrl = scaleCtrl;
		this.drawMode = drawMode;
	}

	public void init(Style style, int minScale, int maxScale) {
		this.style = style;
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	public synchronized void addGeometry(XGeometry geom) {
		geoms.add(geom);
	}

	public synchronized void clear() {
		geoms.clear();
	}

	public synchronized boolean isEmpty() {
		return geoms.isEmpty();
	}

	public synchronized int size() {
		return geoms.size();
	}

	public synchronized XGeometry getGeometry(int idx) {
		return geoms.get(idx);
	}

	/** 모든 형상을 포함하는 새 영역 */
	public synchronized Envelope getEnvelope() {
		// With an empty list the new Envelope is returned as constructed, with nothing added to
		// it.
		Envelope env = new Envelope();
		for (XGeometry g : geoms)
			env.expandToInclude(g.getEnvelope());
		return env;
	}

	public synchronized void drawLayer(Graphics2D g2) {
		if (style == null || geoms.isEmpty())
			return;
		// Both bounds are inclusive: with min 1000 and max 5000, scale 5000 is drawn and 5001 is
		// not.
		int scale = scaleCtrl.getMapScaleFactor();
		if (scale < minScale || scale > maxScale)
			return;
		for (XGeometry g : geoms)
			drawGeometry(g, g2);
	}

	private void drawGeometry(XGeometry geom, Graphics2D g2) {
		switch (geom.getType()) {
		case 1: { // 점: 심볼 크기의 사각형 테두리
			// The size stored on the geometry is used when present, else 20; s = 20 at screen
			// (100,100) gives a square from (90,90) of side 20.
			Integer size = (Integer) geom.get("scaled-symbol-size");
			int s = size == null ? 20 : size.intValue();
			XPoint p = (XPoint) geom;
			LineStyle line = style.getLineStyle();
			// Without a line color there is nothing to outline with, so the point's symbol is
			// drawn instead.
			if (line == null || line.getColor() == null) {
				PointLayer.drawPoint(p.getScrX(), p.getScrY(), style.getSymbolStyle(), g2);
				break;
			}
			if (line.getStroke() != null)
				g2.setStroke(line.getStroke());
			g2.setColor(line.getColor());
			g2.draw(new Rectangle(p.getScrX() - s / 2, p.getScrY() - s / 2, s, s));
			break;
		}
		case 4: {
			// Each point of a multipoint is drawn as its own symbol at its screen position.
			XMultiPoint mp = (XMultiPoint) geom;
			for (int i = 0; i < mp.getNumPoint(); i++)
				PointLayer.drawPoint(mp.getScrX(i), mp.getScrY(i), style.getSymbolStyle(), g2);
			break;
		}
		case 2:
		case 5:
			LineStringLayer.drawPath(geom, style.getLineStyle(), g2);
			break;
		case 3:
		case 6:
			// The flat overload is used, so results are never raised even when the map is in 2.5D
			// mode.
			PolygonLayer.drawPolygon(geom, style.getLineStyle(), style.getFillStyle(), g2);
			break;
		default:
			break;
		}
	}
}
