package calnovan.map;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.io.WKT2GEOM;
import calnovan.view.AddOnUserShapes;
import calnovan.view.LayerInfo;
import calnovan.view.MapEventListener;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.OpenMapLayer;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.StyleParser;
import calnovan.view.style.Style;
import calnovan.view.tool.Panning;
import calnovan.view.tool.RoadView;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * <p><b>Class Name</b>      : MapViewPane</p>
 * <p><b>Package Name</b>    : calnovan.map</p>
 * <p><b>Description</b></p>
 * <div>
 * MapView 를 담는 화면. 지도 설정(MapCfg)으로 MapView 를 구성하고, 사용자 도형, 화면 이미지,
 * 배경지도 offset, 로드뷰 위치를 다룬다.
 * </div>
 *
 */
public class MapViewPane extends JPanel {

	private static final long serialVersionUID = -1771427250140946432L;

	protected MapView mapView = null;
	protected MapCfg mapCfg = null;
	protected DrawToolBar drawToolBar = null;
	LayerMenu layerMenu = null;

	public MapViewPane(MapEventListener listener) {
		super(new BorderLayout());
		mapView = new MapView();
		mapView.setMapEventListener(listener);
		drawToolBar = new DrawToolBar(mapView);
		add(mapView, BorderLayout.CENTER);
		// the screen follows the component size
		mapView.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				mapView.resizeScreen(mapView.getWidth(), mapView.getHeight());
			}
		});
		layerMenu = new LayerMenu(mapView);
	}

	public MapView getMapView() {
		return mapView;
	}

	public MapCfg getMapCfg() {
		return mapCfg;
	}

	public DrawToolBar getDrawToolBar() {
		return drawToolBar;
	}

	/**
	 * Builds the map from the configuration, in MapView's start-up order: scale control, thread
	 * pool, settings, layers, sort, tool, then the initial extent. The previous configuration's
	 * layers and threads are released.
	 */
	public void setMapCfg(MapCfg cfg) {
		MapCfg old = mapCfg;
		mapView.clearLayers();
		mapCfg = cfg;
		mapView.init(createScaleCtrl(cfg, mapView.getWidth(), mapView.getHeight()));
		mapView.setThreadPoolExecutor(cfg.getThreadPool());
		mapView.setAutoRefresh(cfg.isDrawWithAutoRefresh());
		mapView.setLabelCollisionMode(cfg.getLabelCollisionLevel());
		for (LayerInfo info : cfg.toLayerInfoArray()) {
			mapView.addLayer(info);
		}
		mapView.sortLayer();
		// a tool is there before the first command sets its cursor
		if (mapView.getMapTool() == null) {
			mapView.setMapTool(new Panning());
		}
		if (old != null) {
			old.destroy();
		}
		// before the first layout the resize listener starts the drawing
		if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
			mapView.initExtent();
		}
	}

	/**
	 * A scale control over the configuration's extents and scales, showing its initial extent.
	 */
	static ScaleCtrl createScaleCtrl(MapCfg cfg, int w, int h) {
		ScaleCtrl ctrl = new ScaleCtrl(cfg.getFullExtent().clone(), cfg.getInitExtent().clone(), cfg.getMinScale(), cfg.getMaxScale());
		// without a size yet, the first resize fits the initial extent
		if (w > 0 && h > 0) {
			ctrl.setScreenSize(w, h);
		}
		return ctrl;
	}

	/**
	 * Adds the WKT shapes as one add-on. A single style applies to every shape.
	 */
	public void addMultiStyleShapes(String[] style, String[] wkt, boolean clear, boolean move) throws Exception {
		AddOnUserShapes addOn = new AddOnUserShapes("AddOnUserShapes");
		Envelope env = new Envelope();
		for (int x = 0; x < wkt.length; x++) {
			XGeometry geom = WKT2GEOM.convert(wkt[x]);
			Style s = StyleParser.parse(style.length == 1 ? style[0] : style[x]);
			if (geom == null || s == null) {
				throw new Exception("Invalid shape. > " + wkt[x]);
			}
			addOn.add(geom, s);
			env.expandToInclude(geom.getEnvelope());
		}
		if (clear) {
			mapView.removeAddOnTypes("AddOnUserShapes");
		}
		addOn.setVisible(true);
		mapView.insertAddOnShape(addOn);
		if (move && !env.isNull()) {
			if (env.maxx - env.minx == 0 && env.maxy - env.miny == 0) {
				mapView.moveExtent(env.minx, env.miny);
			} else {
				mapView.moveExtent(env);
			}
		} else {
			mapView.redrawAddOnScreen();
		}
	}

	/**
	 * The layer XML of every layer, or of the visible ones only.
	 */
	public String getLayerXML(boolean all) {
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < mapView.getLayerSize(); x++) {
			LayerInfo info = mapView.getLayer(x).getLayerInfo();
			if (all || info.isLayerVisible()) {
				sb.append(info.toLayerXML());
			}
		}
		return sb.toString();
	}

	public BufferedImage getScreenImage(boolean transparent) {
		return mapView.getMapImage(transparent);
	}

	/**
	 * The screen image with the mark text in its lower right corner.
	 */
	public BufferedImage getScreenImage(String mark) {
		BufferedImage img = mapView.getMapImage(false);
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		TextLayout text = new TextLayout(mark, new Font(Font.SANS_SERIF, Font.BOLD, 14), g2.getFontRenderContext());
		float x = (float) (img.getWidth() - text.getBounds().getWidth() - 10);
		float y = img.getHeight() - 10;
		g2.translate(x, y);
		g2.setColor(Color.WHITE);
		g2.setStroke(new BasicStroke(3f));
		g2.draw(text.getOutline(null));
		g2.setColor(Color.BLACK);
		text.draw(g2, 0, 0);
		g2.dispose();
		return img;
	}

	/**
	 * OpenMap 레이어의 offset을 설정함.
	 */
	public void setOpenMapOffset(String lyr, double xn, double ye) {
		MapLayer layer = mapView.getLayer(lyr);
		if (layer instanceof OpenMapLayer) {
			((OpenMapLayer) layer).getOpenMapProvider().setXYOffset(xn, ye);
			mapView.resetExtent();
		}
	}

	/**
	 * DisplayArea의 Offset을 설정함: every visible OpenMap layer.
	 */
	public void setVisibleOpenMapOffset(double xn, double ye) {
		for (int x = 0; x < mapView.getLayerSize(); x++) {
			MapLayer layer = mapView.getLayer(x);
			if (layer instanceof OpenMapLayer && layer.getLayerInfo().isLayerVisible()) {
				((OpenMapLayer) layer).getOpenMapProvider().setXYOffset(xn, ye);
			}
		}
		mapView.resetExtent();
	}

	/**
	 * Hands the road view position and heading to the RoadView tool, when it is the current tool.
	 */
	public void setRoadViewLocate(double x, double y, double deg) {
		if (mapView.getMapTool() instanceof RoadView) {
			((RoadView) mapView.getMapTool()).setRoadViewLocate(x, y, deg);
		}
	}
}
