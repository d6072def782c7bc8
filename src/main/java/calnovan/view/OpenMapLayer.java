package calnovan.view;

import calnovan.io.geotrans.GeoParam;
import calnovan.view.cfg.MapCfg;

/**
 * <p><b>Class Name</b>      : OpenMapLayer</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 배경지도 레이어(타입 200). OpenMapLayerInfo 의 제공자 종류(DaumMap, DaumTileMap, DaumRoadView, WmtsMap,
 * 없으면 DaumMap)로 타일 제공자를 만든다. 타일은 MapView 의 BackMapService 가 제공자에게 받아 그리므로
 * 레이어 자신의 load/render 는 아무것도 하지 않는다.
 * </div>
 *
 */
public class OpenMapLayer extends MapLayer {

	private OpenMap openMapProvider;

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

	public OpenMap getOpenMapProvider() {
		return openMapProvider;
	}
}
