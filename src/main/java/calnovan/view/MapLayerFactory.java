package calnovan.view;

/**
 * <p><b>Class Name</b>      : MapLayerFactory</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * LayerInfo 의 레이어 타입에 맞는 레이어를 만든다.
 * 점 -> PointLayer, 면 -> PolygonLayer, 그 밖의 형상(선) -> LineStringLayer, 200 -> OpenMapLayer.
 * </div>
 *
 */
public class MapLayerFactory {

	/**
	 * @return 지원하지 않는 타입이면 null
	 */
	public static MapLayer createLayer(MapView mapView, LayerInfo info) {
		int type = info.getLayerType();
		if (type == 200 && info instanceof OpenMapLayerInfo)
			return new OpenMapLayer(mapView, info);
		if (!LayerInfo.isFeature(type))
			return null;
		if (LayerInfo.isPoint(type))
			return new PointLayer(mapView, info);
		if (LayerInfo.isPolygon(type))
			return new PolygonLayer(mapView, info);
		return new LineStringLayer(mapView, info);
	}
}
