package calnovan.view.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.style.LineStyle;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : MapTool</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * Base of the mouse tools; MapView adds it as mouse, motion and wheel listener. A left press sets
 * the state: PANNING (set by the subclass) drags a snapshot of the screen and pans on release; the
 * subclass's dragState BOX, LINE or CIRCLE draws a rubber band from the start to the end point,
 * and the release hands it to dragged().
 * </div>
 *
 */
public abstract class MapTool extends MouseAdapter {
	protected static final int NONE = 0;
	protected static final int BOX = 10;
	protected static final int LINE = 11;
	protected static final int PANNING = 12;
	protected static final int CIRCLE = 13;

	protected MapView mapView = null;
	protected int state = NONE;
	protected int dragState = NONE; // 왼쪽 누름으로 시작하는 러버밴드 (BOX, LINE, CIRCLE), 끝나면 dragged()
	protected int start_x, start_y, cur_x, cur_y, end_x, end_y;
	protected BufferedImage tmpImage = null; // 패닝 중 끌고 다니는 화면 사본
	protected IntExtent tmpExtent = null; // 줌 중 이전 배경이 그려질 화면 영역

	public void activate(MapView view) {
		mapView = view;
	}

	public void deactivate() {
		clearScreen();
	}

	/**
	 * Drops the drag state and the screen copy.
	 */
	public void clearScreen() {
		state = NONE;
		tmpImage = null;
		if (mapView != null)
			mapView.repaint();
	}

	public abstract String getName();

	public int getType() {
		return 0;
	}

	public int getStartX() {
		return start_x;
	}

	public int getStartY() {
		return start_y;
	}

	public int getEndX() {
		return end_x;
	}

	public int getEndY() {
		return end_y;
	}

	protected int getCurX() {
		return cur_x;
	}

	protected int getCurY() {
		return cur_y;
	}

	/**
	 * True only while a drag pan is handed to MapView, so moveExtent then keeps the background
	 * tiles instead of reloading them as a zoom.
	 */
	public boolean isPanning() {
		return state == PANNING;
	}

	public IntExtent getTmpExtent() {
		return tmpExtent;
	}

	public void resetTmpExtent() {
		tmpExtent = null;
	}

	/**
	 * The cursor belongs to the MapView, so it stays when the tool changes.
	 */
	public void setCursor(Cursor cursor) {
		if (mapView != null)
			mapView.setCursor(cursor);
	}

	/**
	 * Copies the map as it shows now (layers and add-ons) for dragging.
	 */
	protected void createTmpImage() {
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		if (w < 1 || h < 1)
			return;
		tmpImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = tmpImage.createGraphics();
		mapView.paintLayer(g2);
		mapView.paintAddOnShape(g2); // disposes g2

	}

	/**
	 * The object of layer lyr under the view point (px, py), picked as CheckedMapTool does: five
	 * pixels of tolerance, and nothing from a missing or hidden layer or one out of its scale range.
	 */
	protected XGeometry pick(String lyr, int px, int py) {
		MapLayer layer = mapView.getLayer(lyr);
		if (layer == null)
			return null;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int mapScale = ctrl.getMapScaleFactor();
		LayerInfo info = layer.getLayerInfo();
		if (!info.isLayerVisible() || mapScale < info.getLayerMinScale() || mapScale > info.getLayerMaxScale())
			return null;
		double gab = ctrl.toWorldX(5) - ctrl.toWorldX(0);
		return layer.selected(ctrl.toWorldX(px), ctrl.toWorldY(py), gab);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		start_x = cur_x = end_x = e.getX();
		start_y = cur_y = end_y = e.getY();
		if (dragState != NONE && SwingUtilities.isLeftMouseButton(e))
			state = dragState;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		if (state != NONE)
			mapView.repaint();
	}

	/**
	 * Ends a rubber band (dragged()) or a drag pan: the world distance dragged is taken off the centre. BackMapService reads
	 * the start and end points and the old centre, so mousePanningTo() goes first.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		if (state != NONE && state == dragState) {
			state = NONE;
			mapView.repaint();
			dragged();
			return;
		}
		if (state != PANNING)
			return;
		if (end_x != start_x || end_y != start_y) {
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			double mcx = ctrl.getMapCenterX() - (ctrl.toWorldX(end_x) - ctrl.toWorldX(start_x));
			double mcy = ctrl.getMapCenterY() - (ctrl.toWorldY(end_y) - ctrl.toWorldY(start_y));
			mapView.mousePanningTo();
			mapView.mouseMoveTo(mcx, mcy);
		}
		state = NONE;
		tmpImage = null;
		mapView.repaint();
	}

	/**
	 * The release that ends the rubber band of dragState.
	 */
	protected void dragged() {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		cur_x = e.getX();
		cur_y = e.getY();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		cur_x = e.getX();
		cur_y = e.getY();
	}

	/**
	 * Centres the map on the world point under (px, py) and divides its size by f.
	 */
	protected void zoomAt(int px, int py, double f) {
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Envelope ext = ctrl.getWorldExtent();
		double cx = ctrl.toWorldX(px);
		double cy = ctrl.toWorldY(py);
		double dx = (ext.maxx - ext.minx) / f * 0.5;
		double dy = (ext.maxy - ext.miny) / f * 0.5;
		zoomTo(new Envelope(cx - dx, cy - dy, cx + dx, cy + dy));
	}

	/**
	 * The world extent of the box dragged from the start to the end point.
	 */
	protected Envelope worldBox() {
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		return new Envelope(ctrl.toWorldX(Math.min(start_x, end_x)), ctrl.toWorldY(Math.max(start_y, end_y)),
				ctrl.toWorldX(Math.max(start_x, end_x)), ctrl.toWorldY(Math.min(start_y, end_y)));
	}

	/**
	 * Zooms to the world extent. Until the new background is in, the old one is stretched into the
	 * place the old extent takes in the new view (tmpExtent).
	 */
	protected void zoomTo(Envelope to) {
		ScaleCtrl ctrl = mapView.getScaleCtrl().clone();
		Envelope old = ctrl.getWorldExtent().clone();
		ctrl.extent(to.clone());
		tmpExtent = new IntExtent((int) ctrl.toScreenX(old.minx), (int) ctrl.toScreenY(old.maxy),
				(int) ctrl.toScreenX(old.maxx), (int) ctrl.toScreenY(old.miny));
		mapView.mouseZoomTo(to);
	}

	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);
	}

	/**
	 * Draws the dragged screen copy, or the rubber band of the current state.
	 */
	protected void drawDefaultMapToolEvent(Graphics g) {
		if (state == NONE)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		if (state == PANNING) {
			if (tmpImage != null) {
				g2.setColor(mapView.getBackground());
				g2.fillRect(0, 0, mapView.getWidth(), mapView.getHeight());
				g2.drawImage(tmpImage, end_x - start_x, end_y - start_y, null);
			}
		} else {
			LineStyle lineStyle = mapView.getLineStyle();
			g2.setColor(lineStyle.getColor());
			g2.setStroke(lineStyle.getStroke());
			if (state == BOX) {
				g2.drawRect(Math.min(start_x, end_x), Math.min(start_y, end_y),
						Math.abs(end_x - start_x), Math.abs(end_y - start_y));
			} else if (state == LINE) {
				g2.drawLine(start_x, start_y, end_x, end_y);
			} else if (state == CIRCLE) {
				int r = (int) Point2D.distance(start_x, start_y, end_x, end_y);
				g2.drawOval(start_x - r, start_y - r, r * 2, r * 2);
				g2.drawLine(start_x, start_y, end_x, end_y);
			}
		}
		g2.dispose();
	}
}
