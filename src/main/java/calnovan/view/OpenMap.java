package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoModel;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.GeoTrans;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.geom.Point2D;

/**
 * <p><b>Class Name</b>      : OpenMap</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 배경 타일 지도 제공자의 기본 클래스.
 * 지도(app) 좌표계와 타일(base) 좌표계 사이의 변환, 현재 화면의 타일 격자(레벨, 시작 열/행, 열/행 수)를 가진다.
 * 명칭: S = app(source), T = base(target), TM = 평면 좌표(xn, ye), GP = 경위도.
 * </div>
 *
 */
public abstract class OpenMap {

	protected String version;
	/** 지도 좌표에 더해진 보정값(xn: 북, ye: 동) */
	protected double xnOffset = 0, yeOffset = 0;
	/** 현재 레벨의 픽셀당 타일 좌표 단위 */
	protected double mapScale;
	protected int mapLevel;
	protected int numCols, numRows, startColIndex, startRowIndex;
	protected GeoModel baseModel, appModel;
	public Base baseBase, appBase;
	public Ellipsoid baseEllipsoid, appEllipsoid;

	/** app -> base 변환 */
	private GeoTrans toBase;
	/** base -> app 변환 */
	private GeoTrans toApp;

	public abstract String getFormat();

	public abstract String getImageURL(int col, int row);

	public abstract String getImageChkedURL(int col, int row);

	/**
	 * 타일의 네 모서리(좌상, 우상, 우하, 좌하)를 지도 좌표로 돌려준다.
	 */
	public abstract Point2D.Double[] getTileBound(int col, int row);

	/**
	 * 화면 크기와 지도 영역으로 레벨과 타일 격자를 다시 계산한다.
	 */
	public abstract void reset(int scrWidth, int scrHeight, Envelope world);

	protected abstract int getLevel(double scale);

	protected abstract double getScale(double scale);

	public int getCols() {
		return numCols;
	}

	public int getRows() {
		return numRows;
	}

	public int getMapLevel() {
		return mapLevel;
	}

	public int getStartCol() {
		return startColIndex;
	}

	public int getStartRow() {
		return startRowIndex;
	}

	public double getXnOffset() {
		return xnOffset;
	}

	public double getYeOffset() {
		return yeOffset;
	}

	public void setXYOffset(double xn, double ye) {
		this.xnOffset = xn;
		this.yeOffset = ye;
	}

	public void setBaseMapVersion(String version) {
		this.version = version;
	}

	/**
	 * base: 타일 좌표계, app: 지도 좌표계와 보정값
	 */
	public void initParam(GeoParam base, GeoParam app) {
		this.baseEllipsoid = base.ellipsoid;
		this.baseBase = base.base;
		this.appEllipsoid = app.ellipsoid;
		this.appBase = app.base;
		setXYOffset(app.xnOffset, app.yeOffset);
		ensureModel();
	}

	/**
	 * 두 좌표계의 변환 모델을 만든다. 보정값은 모델에 넣지 않는다(호출하는 쪽에서 빼고 더한다).
	 */
	protected void ensureModel() {
		GeoParam app = new GeoParam(appEllipsoid, appBase);
		GeoParam base = new GeoParam(baseEllipsoid, baseBase);
		toBase = new GeoTrans();
		toBase.setModel(app, base);
		toApp = new GeoTrans();
		toApp.setModel(base, app);
		appModel = toBase.getSrcModel();
		baseModel = toBase.getTgtModel();
	}

	/** 지도 좌표 -> 타일 좌표 */
	public XnYe transFrom(double xn, double ye) {
		return STM2TTM(xn, ye);
	}

	/** 타일 좌표 -> 지도 좌표 */
	public XnYe transTo(double xn, double ye) {
		return TTM2STM(xn, ye);
	}

	protected XnYe STM2TTM(double xn, double ye) {
		return toBase.STM2TTM(xn, ye);
	}

	protected XnYe SGP2TTM(double lat, double lon) {
		return toBase.SGP2TTM(lat, lon);
	}

	protected XnYe TTM2STM(double xn, double ye) {
		return toApp.STM2TTM(xn, ye);
	}

	protected LatiLong TTM2SGP(double xn, double ye) {
		return toApp.STM2TGP(xn, ye);
	}

	/** 지도 좌표 -> 타일 좌표계의 경위도(타원체가 다르면 측지계 변환) */
	protected LatiLong STM2TGP(double xn, double ye) {
		return toBase.STM2TGP(xn, ye);
	}

	protected LatiLong SGP2TGP(double lat, double lon) {
		return toBase.SGP2TGP(lat, lon);
	}

	protected LatiLong TGP2SGP(double lat, double lon) {
		return toApp.SGP2TGP(lat, lon);
	}
}
