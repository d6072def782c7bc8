package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.io.BrokerConnector;
import calnovan.io.geotrans.GeoParam;
import calnovan.view.cfg.MapCfg;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * <p><b>Class Name</b>      : OpenMapLayer</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 배경지도 레이어(타입 200). OpenMapLayerInfo 의 제공자 종류(DaumMap, DaumTileMap, DaumRoadView, WmtsMap,
 * 없으면 DaumMap)로 타일 제공자를 만든다. 타일은 MapView 의 BackMapService 가 제공자에게 받아 그리므로
 * 레이어 자신의 load/render 는 아무것도 하지 않는다. 출력(printLayer)은 타일을 직접 받아 그린다.
 * </div>
 *
 */
public class OpenMapLayer extends MapLayer {

	private OpenMap openMapProvider;
	// 출력 미리보기는 그릴 때마다 printLayer 를 부르므로 받은 타일을 URL 로 기억한다.
	private final ConcurrentHashMap<String, BufferedImage> printTiles = new ConcurrentHashMap<String, BufferedImage>();

	public OpenMapLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
		OpenMapLayerInfo info = (OpenMapLayerInfo) layerInfo;
		openMapProvider = createProvider(info.getMapKind());
		// 지도 좌표계는 레이어 설정의 MapCfg 의 것
		MapCfg cfg = info.getMapCfg();
		GeoParam app = new GeoParam(cfg.getMapEllip(), cfg.getMapBase(), info.getXnOffset(),
				info.getYeOffset());
		// Daum 제공자는 자신의 좌표계를 정해 두므로 base 인자를 쓰지 않는다. WmtsMap 은 지도 좌표계의 타일로 본다.
		openMapProvider.initParam(new GeoParam(app.ellipsoid, app.base), app);
		openMapProvider.setBaseMapVersion(info.getVersion());
	}

	private static OpenMap createProvider(String kind) {
		if ("DaumTileMap".equalsIgnoreCase(kind))
			return new DaumTileMap();
		if ("DaumRoadView".equalsIgnoreCase(kind))
			return new DaumRoadView();
		if ("WmtsMap".equalsIgnoreCase(kind))
			return new WmtsMap();
		return new DaumMap();
	}

	/**
	 * 첫 번째 보이는 배경지도 레이어만 출력한다: 현재(출력용) 축척에 맞는 레벨의 타일을 차례로 받아
	 * 그 화면 위치에 그린다. 받지 못한 타일은 건너뛴다. 라벨이 없으므로 false.
	 */
	public boolean printLayer(Graphics2D g2d) {
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int scale = ctrl.getMapScaleFactor();
		MapLayer first = null;
		for (int i = 0; first == null && i < mapView.getLayerSize(); i++)
			if (mapView.getLayer(i) instanceof OpenMapLayer && mapView.getLayer(i).getLayerInfo().isLayerVisible())
				first = mapView.getLayer(i);
		if (first != this || scale < layerInfo.getLayerMinScale() || scale > layerInfo.getLayerMaxScale())
			return false;
		OpenMap p = openMapProvider;
		p.reset(ctrl.getScreenWidth(), ctrl.getScreenHeight(), ctrl.getWorldExtent());
		for (int r = 0; r < p.getRows(); r++) {
			for (int c = 0; c < p.getCols(); c++) {
				int col = p.getStartCol() + c, row = p.getStartRow() - r;
				try {
					// BackMapService.TileImage 처럼 브로커 컨넥터면 GetOpenMap 으로 받는다.
					String url = p.getImageURL(col, row);
					if (layerInfo.getConnector() instanceof BrokerConnector)
						url = ((BrokerConnector) layerInfo.getConnector()).getURL() + "?SVC=GetOpenMap&BODY="
								+ URLEncoder.encode(url, "UTF-8");
					// 모서리: 좌상, 우상, 우하, 좌하
					Point2D.Double[] b = p.getTileBound(col, row);
					int sx = (int) Math.round(ctrl.toScreenX(Math.min(b[0].x, b[3].x)));
					int sy = (int) Math.round(ctrl.toScreenY(Math.max(b[0].y, b[1].y)));
					int ex = (int) Math.round(ctrl.toScreenX(Math.max(b[1].x, b[2].x)));
					int ey = (int) Math.round(ctrl.toScreenY(Math.min(b[2].y, b[3].y)));
					BufferedImage img = printTiles.get(url);
					if (img == null) {
						img = ImageIO.read(new URL(url));
						printTiles.put(url, img);
					}
					g2d.drawImage(img, sx, sy, ex - sx, ey - sy, null);
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	public OpenMap getOpenMapProvider() {
		return openMapProvider;
	}
}
