package calnovan.map.tool;

import calnovan.geom.XGeometry;
import calnovan.io.XColumn;
import calnovan.map.MapViewPane;
import calnovan.view.LayerInfo;
import calnovan.view.tool.MapTool;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : InfoTool</p>
 * <p><b>Package Name</b>    : calnovan.map.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * 정보 보기: 클릭한 자리의 도형(위쪽 레이어부터) 속성을 지도 위에 보여준다.
 * </div>
 *
 */
public class InfoTool extends MapTool {

	private MapViewPane viewPane = null;

	public InfoTool(MapViewPane pane) {
		this.viewPane = pane;
	}

	@Override
	public String getName() {
		return "InfoView";
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() <= 1) {
			String html = info(getCurX(), getCurY());
			if (html != null) {
				JPopupMenu popup = new JPopupMenu();
				popup.add(new JLabel(html));
				popup.show(viewPane.getMapView(), getCurX(), getCurY());
			}
		}
	}

	/**
	 * The attributes of the first visible feature under the point, top layer first, as an HTML
	 * table; null when there is none.
	 */
	private String info(int px, int py) {
		for (int x = mapView.getLayerSize() - 1; x >= 0; x--) {
			LayerInfo info = mapView.getLayer(x).getLayerInfo();
			XGeometry geom = pick(info.getLayerName(), px, py);
			if (geom == null) {
				continue;
			}
			StringBuilder sb = new StringBuilder("<html><b>").append(info.getLayerName()).append("</b><table>");
			XColumn[] cols = info.getExtentColumns();
			for (int c = 0; cols != null && c < cols.length; c++) {
				String name = cols[c].getColName();
				// geometry and internal columns are not attributes
				if (cols[c].isGeom() || name.startsWith("_")) {
					continue;
				}
				sb.append("<tr><td>").append(name).append("</td><td>").append(geom.get(cols[c].getName())).append("</td></tr>");
			}
			return sb.append("</table></html>").toString();
		}
		return null;
	}
}
