package calnovan.view;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * <p><b>Class Name</b>      : Sorter</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어와 형상의 정렬
 * </div>
 *
 */
public class Sorter {

	/**
	 * LayerInfo 의 정렬 순서(그리는 순서)대로 정렬한다. 먼저 그리는(아래) 레이어가 앞에 온다.
	 */
	public static void sortLayerByOrder(ArrayList<MapLayer> layers) {
		layers.sort(new Comparator<MapLayer>() {
			public int compare(MapLayer a, MapLayer b) {
				return a.getLayerInfo().compareTo(b.getLayerInfo());
			}
		});
	}

	/**
	 * 2.5D 표시에서 낮은 형상부터 그리도록 높이 순으로 정렬한다. 높이는 PolygonLayer.getHeight 로 읽는다.
	 */
	public static void sortGeomByHeight(GeoList list) {
		list.sort(Comparator.comparingDouble(PolygonLayer::getHeight));
	}
}
