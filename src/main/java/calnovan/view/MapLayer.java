package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.utils.LiteList;

import java.awt.Graphics2D;
import java.awt.geom.Area;

/**
 * <p><b>Class Name</b>      : MapLayer</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 지도 레이어의 기본 클래스(FeatureLayer, OpenMapLayer).
 * 기본 구현은 아무것도 그리지 않고 찾지 않는다. 생성자는 initLayer() 를 부르지 않는다:
 * 하위 클래스가 자신의 필드를 초기화한 뒤에 부른다.
 * </div>
 *
 */
public abstract class MapLayer {

	protected MapView mapView;
	protected LayerInfo layerInfo;
	/** 현재 축척에서 그리는 레이어인지 여부(resetRenderOption 에서 정함) */
	protected boolean drawLayer = false;
	/** 검색된 객체의 키 값들, 없으면 null */
	protected String[] searchedValue = null;
	/** 선택된 객체의 키 값들, 없으면 null */
	protected String[] selectedValue = null;

	public MapLayer(MapView mapView, LayerInfo layerInfo) {
		this.mapView = mapView;
		this.layerInfo = layerInfo;
	}

	public LayerInfo getLayerInfo() {
		return layerInfo;
	}

	public void initLayer() {
	}

	public void destroy() {
		searchedValue = null;
		selectedValue = null;
	}

	public void interrupt() {
	}

	public void load() {
	}

	public boolean isLoadComplete() {
		return true;
	}

	public int size() {
		return 0;
	}

	public void resetRenderOption() {
	}

	/**
	 * offScreen 에 레이어를 그린다.
	 *
	 * @return 라벨을 그려야 하면 true
	 */
	public boolean renderLayer(OffScreen offScreen) {
		return false;
	}

	public boolean printLayer(Graphics2D g2d) {
		return false;
	}

	public void renderLabel(Graphics2D g2d, LiteList<Area> drawn) {
	}

	public boolean canDrawLayer() {
		return drawLayer;
	}

	public void setScaleCtrl(ScaleCtrl ctrl) {
	}

	public XGeometry selected(String field, String value) {
		return null;
	}

	public XGeometry selected(double x, double y, double snapArea) {
		return null;
	}

	public XGeometry[] find(String field, String[] value) {
		return null;
	}

	public boolean isExistTheme(String themeName) {
		return false;
	}

	public void setSearchedValue(String[] value) {
		searchedValue = value;
	}

	public void clearSearchedValue() {
		searchedValue = null;
	}

	public void clearSelectedValue() {
		selectedValue = null;
	}
}
