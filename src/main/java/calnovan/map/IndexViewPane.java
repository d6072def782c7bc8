package calnovan.map;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapEventListener;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * <p><b>Class Name</b>      : IndexViewPane</p>
 * <p><b>Package Name</b>    : calnovan.map</p>
 * <p><b>Description</b></p>
 * <div>
 * 색인도: 설정의 색인 레이어를 전체 범위로 그리고, 본 지도의 현재 범위를 표시한다.
 * </div>
 *
 */
public class IndexViewPane extends JPanel {

	private static final long serialVersionUID = 4750286183575592025L;

	private volatile Envelope extent = null;
	private MapView indexView = null;

	public IndexViewPane() {
		super(new BorderLayout());
		setPreferredSize(new Dimension(200, 160));
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		indexView = new MapView() {
			private static final long serialVersionUID = 1L;

			// the current extent of the main map, over the index layers
			protected void paintViewScreen(Graphics g) {
				super.paintViewScreen(g);
				Envelope env = extent;
				if (env == null || scaleCtrl == null) {
					return;
				}
				Graphics2D g2 = (Graphics2D) g.create();
				Rectangle r = ScaleCtrl.toScreen(env, scaleCtrl);
				g2.setColor(Color.RED);
				g2.setStroke(new BasicStroke(2f));
				g2.drawRect(r.x, r.y, Math.max(r.width, 2), Math.max(r.height, 2));
				g2.dispose();
			}
		};
		// the index map's own events go nowhere
		indexView.setMapEventListener(new MapEventListener() {
			public void performMapEvent(MapEvent e) {
			}
		});
		add(indexView, BorderLayout.CENTER);
		indexView.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (indexView.getScaleCtrl() != null) {
					indexView.getScaleCtrl().setScreenSize(indexView.getWidth(), indexView.getHeight());
					indexView.fullExtent();
				}
			}
		});
	}

	/**
	 * Shows the configuration's index layers over its full extent.
	 */
	public void setMapCfg(MapCfg cfg) {
		indexView.clearLayers();
		indexView.init(MapViewPane.createScaleCtrl(cfg, indexView.getWidth(), indexView.getHeight()));
		indexView.setThreadPoolExecutor(cfg.getThreadPool());
		for (LayerInfo info : cfg.toIndexInfoArray()) {
			indexView.addLayer(info);
		}
		indexView.sortLayer();
		if (indexView.getWidth() > 0 && indexView.getHeight() > 0) {
			indexView.fullExtent();
		}
	}

	/**
	 * Marks the main map's extent.
	 */
	public void setExtent(Envelope env) {
		extent = env.clone();
		indexView.repaint();
	}

	public void destroy() {
		indexView.clearLayers();
	}
}
