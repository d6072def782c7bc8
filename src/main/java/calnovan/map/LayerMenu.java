package calnovan.map;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.LayerInfo;
import calnovan.view.LayerMenuEvent;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.MapView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * <p><b>Class Name</b>      : LayerMenu</p>
 * <p><b>Package Name</b>    : calnovan.map</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어 메뉴: 메뉴가 보이는 동안 도형 위에서 오른쪽 클릭하면 그 레이어의 메뉴 항목을 보이고,
 * 고른 항목은 "ExecLayerMenu"(LayerMenuEvent)로 알린다. 항목은 LayerInfo 의 메뉴 항목
 * (설정 XML 의 &lt;Layer&gt;&lt;Menu name command/&gt;&lt;/Layer&gt;) 이다.
 * </div>
 *
 */
class LayerMenu extends MouseAdapter {

	private MapView mapView = null;
	JPopupMenu popup = null;

	LayerMenu(MapView view) {
		this.mapView = view;
		view.addMouseListener(this);
	}

	public void mousePressed(MouseEvent e) {
		showMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		showMenu(e);
	}

	/**
	 * Offers the menu of the top visible layer with menu items that has a feature under the mouse.
	 */
	private void showMenu(MouseEvent e) {
		if (!e.isPopupTrigger() || !mapView.isMenuVisible()) {
			return;
		}
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int mapScale = ctrl.getMapScaleFactor();
		double gab = ctrl.toWorldX(5) - ctrl.toWorldX(0);
		for (int x = mapView.getLayerSize() - 1; x >= 0; x--) {
			MapLayer layer = mapView.getLayer(x);
			final LayerInfo info = layer.getLayerInfo();
			LayerMenuEvent.MenuItem[] menu = info.getMenuItems();
			if (menu.length == 0 || !info.isLayerVisible() || mapScale < info.getLayerMinScale() || mapScale > info.getLayerMaxScale()) {
				continue;
			}
			XGeometry geom = layer.selected(ctrl.toWorldX(e.getX()), ctrl.toWorldY(e.getY()), gab);
			if (geom == null) {
				continue;
			}
			final String key = String.valueOf(geom.get(info.getKeyColumn()));
			popup = new JPopupMenu();
			for (final LayerMenuEvent.MenuItem item : menu) {
				JMenuItem mi = new JMenuItem(item.getName());
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						mapView.fireMapEvent(new MapEvent(LayerMenu.this, new LayerMenuEvent(info, item, key), "ExecLayerMenu"));
					}
				});
				popup.add(mi);
			}
			popup.show(mapView, e.getX(), e.getY());
			return;
		}
	}
}
