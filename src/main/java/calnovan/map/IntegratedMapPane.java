package calnovan.map;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.map.ui.LayerList;
import calnovan.map.ui.LayerNode;
import calnovan.ria.RIA;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapEventListener;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;
import calnovan.view.style.Style;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p><b>Class Name</b>      : IntegratedMapPane</p>
 * <p><b>Package Name</b>    : calnovan.map</p>
 * <p><b>Description</b></p>
 * <div>
 * 지도 화면(MapViewPane), 제어 탭(layer, style, drawing), 색인도(IndexViewPane)를 묶은 화면.
 * 지도 이벤트(MapEvent)는 payload 를 source 로 하는 ActionEvent 로 넘긴다.
 * </div>
 *
 */
public class IntegratedMapPane extends JPanel implements MapEventListener {

	private static final long serialVersionUID = 2963271905462517330L;

	protected MapViewPane mapViewPane = null;
	protected IndexViewPane indexViewPane = null;
	protected JPanel sidePane = null;
	protected JTabbedPane tabPane = null;
	protected LayerList layerList = null;
	protected DefaultListModel styleNames = new DefaultListModel();
	protected HashMap<String, String> styles = new HashMap<String, String>();
	protected ActionListener actionListener = null;
	protected String dbNode = null;
	protected BrokerConnector mgrConn = null;
	protected String owner = null;
	private volatile boolean clearOnNextDraw = false;
	private boolean destroyed = false;

	public IntegratedMapPane(boolean isDoubleBuffered) {
		super(new BorderLayout(), isDoubleBuffered);
	}

	/**
	 * Builds the map, the control tabs and the index map on the layout side ("West" or "East"),
	 * and shows an empty configuration until the page gives one.
	 */
	public void init(String dbNode, BrokerConnector mgrConn, String owner, String layout,
			boolean ctrlVisible, boolean idxVisible, String[] toolTabs) throws Exception {
		this.dbNode = dbNode;
		this.mgrConn = mgrConn;
		this.owner = owner;

		mapViewPane = new MapViewPane(this);
		add(mapViewPane, BorderLayout.CENTER);

		tabPane = new JTabbedPane();
		for (String name : toolTabs) {
			if (name.equalsIgnoreCase("layer")) {
				layerList = new LayerList();
				layerList.setActionListener(new LayerListListener());
				tabPane.addTab(name, GUIUtil.getIcon("layer.png"), new JScrollPane(layerList));
			} else if (name.equalsIgnoreCase("style")) {
				final JList list = new JList(styleNames);
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				list.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
							try {
								replaceMapStyle(styles.get(list.getSelectedValue()));
							} catch (Exception ex) {
								Debug.debug(IOUtil.getStackTrace(ex));
							}
						}
					}
				});
				tabPane.addTab(name, GUIUtil.getIcon("style.png"), new JScrollPane(list));
			} else if (name.equalsIgnoreCase("drawing")) {
				JPanel p = new JPanel(new BorderLayout());
				p.add(mapViewPane.getDrawToolBar(), BorderLayout.NORTH);
				tabPane.addTab(name, GUIUtil.getIcon("drawing.png"), p);
			}
		}
		indexViewPane = new IndexViewPane();
		sidePane = new JPanel(new BorderLayout());
		sidePane.setPreferredSize(new Dimension(220, 0));
		sidePane.add(tabPane, BorderLayout.CENTER);
		sidePane.add(indexViewPane, BorderLayout.SOUTH);
		add(sidePane, layout);
		tabPane.setVisible(ctrlVisible);
		indexViewPane.setVisible(idxVisible);
		updateSidePane();

		MapCfg cfg = new MapCfg();
		cfg.createThreadPool(10);
		// no configuration yet: an empty map over a default extent
		cfg.setFullExtent(new Envelope(0, 0, 1000000, 1000000));
		cfg.setInitExtent(new Envelope(0, 0, 1000000, 1000000));
		cfg.setMinScale(1);
		cfg.setMaxScale(10000000);
		setMapCfg(cfg);
	}

	public void setActionListener(ActionListener l) {
		this.actionListener = l;
	}

	public MapViewPane getMapViewPane() {
		return mapViewPane;
	}

	public IndexViewPane getIndexViewPane() {
		return indexViewPane;
	}

	/**
	 * Hands the map's events on as ActionEvents whose source is the event's payload; every drawn
	 * extent is marked on the index map.
	 */
	public void performMapEvent(MapEvent ev) {
		if ("RenderMapFinished".equals(ev.getEventString())) {
			indexViewPane.setExtent((Envelope) ev.getEventObject());
			if (layerList != null) {
				layerList.repaint(); // the marks follow the page's setLayerVisible and the like
			}
			if (clearOnNextDraw) {
				clearOnNextDraw = false;
				clearAddOnScreen();
			}
		}
		fireAction(ev.getEventObject(), ev.getEventString());
	}

	private void fireAction(Object payload, String cmd) {
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(payload != null ? payload : this, ActionEvent.ACTION_PERFORMED, cmd));
		}
	}

	public void showTabPane(String name) {
		for (int x = 0; x < tabPane.getTabCount(); x++) {
			if (tabPane.getTitleAt(x).equalsIgnoreCase(name)) {
				tabPane.setSelectedIndex(x);
			}
		}
	}

	public void setDrawToolVisible(boolean v) {
		mapViewPane.getDrawToolBar().setVisible(v);
	}

	public boolean isDrawToolVisible() {
		return mapViewPane.getDrawToolBar().isVisible();
	}

	public void setMapCtrlPaneVisible(boolean v) {
		tabPane.setVisible(v);
		updateSidePane();
	}

	public boolean isMapCtrlPaneVisible() {
		return tabPane.isVisible();
	}

	public void setIndexMapVisible(boolean v) {
		indexViewPane.setVisible(v);
		updateSidePane();
	}

	public boolean isIndexMapVisible() {
		return indexViewPane.isVisible();
	}

	private void updateSidePane() {
		sidePane.setVisible(tabPane.isVisible() || indexViewPane.isVisible());
		revalidate();
	}

	/**
	 * Applies the configuration's styles and layer settings to the current layers of the same
	 * name.
	 */
	public void applyMapStyle(String xml) throws Exception {
		MapCfg cfg = loadMapCfg(xml);
		MapCfg cur = mapViewPane.getMapCfg();
		MapView view = mapViewPane.getMapView();
		for (LayerInfo info : cfg.getLayerInfos()) {
			MapLayer lyr = view.getLayer(info.getLayerName());
			if (lyr == null) {
				continue;
			}
			LayerInfo target = lyr.getLayerInfo();
			target.setLayerVisible(info.isLayerVisible());
			target.setLabelVisible(info.isLabelVisible());
			target.setSymbolVisible(info.isSymbolVisible());
			target.setSearchedStyle(info.getSearchedStyle());
			target.setSelectedStyle(info.getSelectedStyle());
			target.setDefaultStyle(info.getDefaultStyle());
		}
		for (Style s : cfg.getStyles().values()) {
			cur.addStyle(s);
		}
		cfg.destroy();
		initLayerList();
		view.resetExtent();
	}

	/**
	 * Makes the configuration the map's: its layers replace the current ones.
	 */
	public void replaceMapStyle(String xml) throws Exception {
		MapCfg cfg = loadMapCfg(xml);
		setMapCfg(cfg);
	}

	/**
	 * Keeps the configuration under the name, for the "style" tab.
	 */
	public void addMapStyle(String name, String xml) {
		if (!styles.containsKey(name)) {
			styleNames.addElement(name);
		}
		styles.put(name, xml);
	}

	public String getStyleTitle() {
		return mapViewPane.getMapCfg().getTitle();
	}

	/**
	 * Reads a configuration and readies it for use as GMXPRT does: images, connectors, user and
	 * manager connector.
	 */
	protected MapCfg loadMapCfg(String xml) throws Exception {
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(xml);
		RIA.loadImages(cfg, dbNode, mgrConn);
		MapCfgManager.ensureConnector(cfg, mgrConn);
		cfg.setUserName(owner);
		cfg.setMgrConnector(dbNode, mgrConn);
		return cfg;
	}

	protected void setMapCfg(MapCfg cfg) {
		mapViewPane.setMapCfg(cfg);
		indexViewPane.setMapCfg(cfg);
		initLayerList();
	}

	private void initLayerList() {
		if (layerList == null) {
			return;
		}
		MapView view = mapViewPane.getMapView();
		LayerInfo[] infos = new LayerInfo[view.getLayerSize()];
		for (int x = 0; x < infos.length; x++) {
			infos[x] = view.getLayer(x).getLayerInfo();
		}
		layerList.init(infos);
	}

	/**
	 * Remove all AddOnShapes
	 */
	public void clearAddOnScreen() {
		mapViewPane.getMapView().clearAddOnShape();
		mapViewPane.getMapView().redrawAddOnScreen();
	}

	/**
	 * The add-on shapes are removed when the next drawing finishes.
	 */
	public void setClearMapScreen() {
		clearOnNextDraw = true;
	}

	/**
	 * Clears the add-on shapes and the searched and selected marks now.
	 */
	public void doClearMapScreen() {
		clearOnNextDraw = false;
		mapViewPane.getMapView().clearAddOnShape();
		mapViewPane.getMapView().clearScreen();
		mapViewPane.getMapView().redrawScreen();
	}

	/**
	 * Releases the layers and the configuration's threads; a second call does nothing.
	 */
	public void destroy() {
		if (destroyed || mapViewPane == null) {
			return;
		}
		destroyed = true;
		indexViewPane.destroy();
		mapViewPane.getMapView().clearLayers();
		mapViewPane.getMapCfg().destroy();
	}

	/**
	 * Layer list marks: a changed flag redraws the map, the set-up mark becomes "LayerConfig" and
	 * a new row order becomes the layers' draw order.
	 */
	class LayerListListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if (cmd.equals("layerSetUpClicked")) {
				fireAction(e.getSource(), "LayerConfig");
				return;
			}
			if (cmd.equals("layerOrderChanged")) {
				// the list shows the top layer first
				ListModel model = layerList.getModel();
				int size = model.getSize();
				for (int x = 0; x < size; x++) {
					((LayerNode) model.getElementAt(x)).getLayerInfo().setOrder(size - x);
				}
				mapViewPane.getMapView().sortLayer();
			}
			mapViewPane.getMapView().resetExtent();
		}
	}
}
