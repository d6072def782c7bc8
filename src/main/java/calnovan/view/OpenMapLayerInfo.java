package calnovan.view;

import calnovan.utils.XMLUtil;
import calnovan.view.cfg.MapCfg;

/**
 * <p><b>Class Name</b>      : OpenMapLayerInfo</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 배경지도(타입 200) 레이어 설정: 제공자 종류(DaumMap, DaumTileMap, DaumRoadView, WmtsMap),
 * 지도 버전, 지도 좌표의 오프셋(xn, ye). 타일은 레이어의 컨넥터(Direct 또는 Broker)로 읽는다.
 * Layer 요소의 map, version, xnOffset, yeOffset 속성.
 * </div>
 *
 */
public class OpenMapLayerInfo extends LayerInfo {

	private String mapKind;
	private String version;
	private double xnOffset;
	private double yeOffset;

	public OpenMapLayerInfo(MapCfg cfg) {
		super(cfg);
		setLayerType(200);
	}

	public String getMapKind() {
		return mapKind;
	}

	public void setMapKind(String kind) {
		this.mapKind = kind;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public double getXnOffset() {
		return xnOffset;
	}

	public double getYeOffset() {
		return yeOffset;
	}

	public void setOffset(double xn, double ye) {
		this.xnOffset = xn;
		this.yeOffset = ye;
	}

	@Override
	protected void appendAttributes(StringBuilder sb) {
		if (mapKind != null) {
			sb.append(" map=").append(XMLUtil.cvt(mapKind));
		}
		if (version != null) {
			sb.append(" version=").append(XMLUtil.cvt(version));
		}
		sb.append(" xnOffset=").append(XMLUtil.cvt(xnOffset));
		sb.append(" yeOffset=").append(XMLUtil.cvt(yeOffset));
	}
}
