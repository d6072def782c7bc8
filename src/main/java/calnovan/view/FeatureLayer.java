package calnovan.view;

import calnovan.geom.Coordinate;
import calnovan.geom.CoordinateSeq;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.shp.SHP2GEOM;
import calnovan.geom.shp.ShapeFileReader;
import calnovan.geom.shp.ShpDataStore;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReadNet;
import calnovan.io.ReqExtent;
import calnovan.io.WKB2GEOM;
import calnovan.io.XColumn;
import calnovan.io.geotrans.GeoTrans;
import calnovan.utils.Debug;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.Queue;
import calnovan.utils.StrUtil;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LabelManager;
import calnovan.view.style.LabelObject;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.style.ThemeStyle;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * <code>FeatureLayer</code> 형상정보를 가진 레이어이다. 데이터 읽기, 렌더링, 라벨링 작업을 나뉘어서 처리하며
 * 처리 순서는 아래와 같다.
 * <ol><li>initLayer 레이어 및 속성 읽는 객체 생성</li>
 * <li>load 데이터 읽기. 레이어 가시 설정에 따라서 객체를 생성및 비움.</li>
 * <li>최초 레이어 로딩 시 Loader 쓰레드에서 작업</li>
 * <li>형상정보 필터링 작업</li>
 * <li>renderLayer 레이어 드로우 기본 작업. OffScreen 객체에 드로우 함.</li>
 * <li>printLayer 화면표시가 아닌 프린트 전용 드로우 기본 작업.</li>
 * <li>renderLabel 생성된 라벨을 출력하는 작업</li></ol>
 *
 */
public abstract class FeatureLayer extends MapLayer {

	/** EXTENT 별로 요청한 형상정보를 저장하기 위한 공간  */
	public static final int ELEMENTS = 512;
	/** 데이터 로딩시에 렌더링 작업을 위해서 깨우는 시점 */
	public static final int WAKEUP_CNT = 256;
	/** 라벨 생성 쓰레드 갯수 */
	private static final int LABEL_MAKER = 3;
	/** 렌더링 작업 타입: 로딩 중에 작업 */
	private static final int RENDER_WITH_LOAD = 10;
	/** 렌더링 작업 타입: 로딩 후에 작업 */
	private static final int RENDER_AFTER_LOAD = 20;
	/** 로딩 작업을 시작하여 데이터를 받을 때 렌더링 쓰레드를 깨우기 위한 LOCK 객체 */
	private final Object renderLock = new Object();
	/** 데이터를 로딩하는 DataLoader 형상정보를 로딩하는 객체. SHP 파일 이면 Connector 를 사용하지 않는다 */
	private volatile DataLoader dataLoader = null;
	/** 라벨을 생성하는 쓰레드 배열. LABEL_MAKER 만큼 생성 */
	private LabelMaker[] labelMaker = null;
	/** 렌더링 작업시에 스타일을 재정의 할 필요가 있는지 여부 */
	private boolean needEnsureStyle = false;
	/** 렌더링 작업 시 심볼 표출 여부 결정 */
	private boolean doImageLabel = false;
	/** 렌더링 작업 시 라벨 표출 여부 결정 */
	private boolean doTextLabel = false;
	/** 스타일 적용이 가능한 최소 축척: 라벨작업 시 사용 */
	private int labelMinScale;
	/** 스타일 적용이 가능한 최대 축척: 라벨작업 시 사용 */
	private int labelMaxScale;
	/** 생성된 라벨을 관리하는 객체 */
	private LabelManager labelManager;
	/** 라벨 생성 쓰레드 처리를 위한 그룹 */
	private ExecGroup labelMakerGroup = new ExecGroup("LabelMaker");
	/** 라벨 생성 시 라벨 생성 쓰레드를 위한 계획 저장 큐 */
	private Queue<LabelPlan> planQueue = new Queue<LabelPlan>();
	/** 형상정보를 가진 객체리스트 */
	private GeoList elements = null;
	/** 적용된 테마 명 목록, 렌더링 작업 시에 테마스타일 명을 저장 */
	private HashSet<String> existThemes = null;
	/** 라벨 X좌표를 가진 칼럼명 */
	private String ANNOX = null;
	/** 라벨 Y좌표를 가진 칼럼명 */
	private String ANNOY = null;
	/** 형상정보 시퀀스를 가진 칼럼명 */
	private String GID = null;
	/** 데이터 로더가 새로 데이터를 읽었는지 여부 */
	private boolean layerReloaded = true;
	/** 데이터 로딩이 완료된 상태 */
	private volatile boolean loadDataComplete = false;
	/** 렌더링 작업이 완료 되었는지의 여부를 가지는 변수 */
	private volatile boolean renderLayerComplete = true;
	/** 사용자가 중지를 요청한 상태를 저장하는 변수 */
	private volatile boolean interrupted = false;
	/** 데이터 로딩 스레드 객체 */
	private volatile Thread loaderThread = null;
	/** 다른좌표계를 가진 레이어 표출을 위해서 추가된 변환 객체 */
	private GeoTrans geoTrans = null;

	/**
	 * 레이어 객체 생성자
	 *
	 * @param mapView  지도 표현 컴포넌트 객체
	 * @param layerInfo 레이어 정보
	 */
	public FeatureLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
		elements = new GeoList(ELEMENTS);
		existThemes = new HashSet<String>();
		labelManager = new LabelManager();
		initLayer();
	}

	/**
	 * 형상표시를 위한 좌표계 변환은 전적으로 ScaleCtrl에서 일어난다.
	 *
	 * @param scaleCtrl ScaleCtrl 객체
	 * @see ScaleCtrl
	 */
	public void setScaleCtrl(ScaleCtrl scaleCtrl) {
		// Loaders also set the ScaleCtrl on each geometry they add.
		this.elements.setScaleCtrl(scaleCtrl);
	}

	/**
	 * 속성 정보를 검색하여 첫번 째 객체만 되는 형상객체를 리턴한다.
	 *
	 * @param field 검색 할 속성 명
	 * @param value 검색 할 값
	 * @return 형상객체
	 */
	public XGeometry selected(String field, String value) {
		int size = elements.size();
		String val;
		XGeometry geom;
		for (int x = 0; x < size; x++) {
			geom = elements.get(x);
			// The comparison ignores case, and the first match in list order wins. Elements without
			// the field are skipped.
			if (geom.get(field) == null) {
				continue;
			}
			val = geom.get(field).toString();
			if (value.equalsIgnoreCase(val)) {
				return geom;
			}
		}
		return null;
	}

	/**
	 * 화면좌표를 넘겨 화면 상의 형상객체를 리턴한다.
	 *
	 * @param x  화면 X 좌표
	 * @param y 화면 Y 좌표
	 * @param snapArea 스냅영역
	 * @return 형상객체
	 */
	public XGeometry selected(double x, double y, double snapArea) {

		int type = layerInfo.getLayerType();
		boolean nothingToSelect = (elements.isEmpty() || !LayerInfo.isFeature(type));
		if (nothingToSelect) {
			return null;
		}

		Envelope world = mapView.getScaleCtrl().getWorldExtent();
		int size = elements.size();
		XGeometry geom;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		// For type 1, every element is cast to XPoint and tested against a square around it; other
		// types use the geometry's own selected test.
		if (type == 1) {
			XPoint p;
			Envelope box;
			double width;
			Integer symSize;
			for (int i = 0; i < size; i++) {
				p = (XPoint) elements.get(i);
				symSize = (Integer) p.get("scaled-symbol-size");
				if (symSize == null) {
					symSize = 20;
				}
				// width is half the symbol size in world units. Example: symSize 20 gives the
				// world distance of 10 pixels, so the box is 20 pixels wide around the point.
				width = Math.abs(ctrl.toWorldX((symSize.intValue() / 2))
						- ctrl.toWorldX(0));
				box = new Envelope(p.x - width, p.y - width, p.x + width, p.y + width);
				if (box.contains(x, y)) {
					return p;
				} else if (!box.intersect(world)) {
				}

			}

		} else {
			for (int i = 0; i < size; i++) {
				geom = elements.get(i);
				if (geom.selected(x, y, snapArea)) {
					return geom;
				}
			}
		}
		return null;
	}

	/**
	 * loadDataComplete 변수 값 리턴
	 *
	 * @return 데이터 로딩 완료 여부
	 */
	@Override
	public boolean isLoadComplete() {
		return loadDataComplete;
	}

	/**
	 * 객체의 갯수
	 *
	 * @return 갯수
	 */
	@Override
	public int size() {
		return elements.size();
	}

	/**
	 * 형상개체 리턴
	 *
	 * @return 형상개체 배열
	 */
	public XGeometry[] getGeometries() {
		return elements.toArray();
	}

	/**
	 * 값 검색하여 해당하는 형상객체 목록 배열 리턴
	 *
	 * @param field  검색 할 필드명
	 * @param value 검색 할 값
	 * @return 형상객체 배열
	 */
	@Override
	public XGeometry[] find(String field, String[] value) {
		// This returns null for an empty layer but an empty array when nothing matches. A geometry
		// is added once per matching entry in value, so repeated values give repeated results.
		if (elements.isEmpty()) {
			return null;
		}
		int size = elements.size();
		ArrayList<XGeometry> rv = new ArrayList<XGeometry>();
		Object obj;
		String text;
		for (int x = 0; x < size; x++) {
			obj = elements.get(x).get(field);
			if (obj == null) {
				continue;
			}
			text = obj.toString();
			for (int y = 0; y < value.length; y++) {
				if (text.equalsIgnoreCase(value[y])) {
					rv.add(elements.get(x));
				}
			}
		}
		return rv.toArray(new XGeometry[rv.size()]);
	}

	/**
	 * 테마 속성 여부 판단
	 *
	 * @param themeName  판단 할 테마 명
	 * @return true : 테마존재, false : 테마없음
	 */
	@Override
	public boolean isExistTheme(String themeName) {
		return existThemes.contains(themeName);
	}

	/**
	 * 렌더링작업시 작업쓰레드를 깬다.
	 */
	public void wakeupRenderLock() {
		synchronized (renderLock) {
			try {
				// notify wakes a single waiter. renderWithLoad also times out every 10 ms, so a
				// missed notify only delays it.
				renderLock.notify();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 작업 중 중지요청
	 */
	@Override
	public void interrupt() {
		this.interrupted = true;
		// Marking loading and rendering complete and waking renderLock lets renderWithLoad and the
		// label makers leave their loops; stopWork then tells the loader to stop.
		this.loadDataComplete = true;
		this.renderLayerComplete = true;
		this.wakeupRenderLock();
		if (dataLoader != null) {
			dataLoader.stopWork();
		}
	}

	/**
	 * 데이터 로딩 작업 완료 여부를 false 로 리셋하고 형상객체를 비운다.
	 */
	public void clearGeometries() {
		loadDataComplete = false;
		if (this.elements != null) {
			this.elements.clear();
		}
	}

	/**
	 * Loader 쓰레드에서 데이터 로딩이 끝났는지 알려주기 위한 메소드
	 */
	public void loadComplete() {
		// The flag is set before the wake-up, so a woken renderer sees loading as finished.
		loadDataComplete = true;
		this.wakeupRenderLock();
	}

	/**
	 * 더 이상 사용하지 않을 객채 메모리 디스트로이
	 */
	@Override
	public void destroy() {
		if (dataLoader != null) {
			this.dataLoader.close();
		}

		if (this.elements != null) {
			this.elements.clear();
			this.elements = null;
		}
		if (this.planQueue != null) {
			this.planQueue.clear();
			this.planQueue = null;
		}
		if (this.existThemes != null) {
			this.existThemes.clear();
			this.existThemes = null;
		}
		if (this.labelManager != null) {
			this.labelManager.clear();
			this.labelManager = null;
		}
		if (this.labelMakerGroup != null) {
			this.labelMakerGroup.clear();
			this.labelMakerGroup = null;
		}
		this.loaderThread = null;
		super.destroy();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see calnovan.view.MapLayer#initLayer()
	 */
	@Override
	public final void initLayer() {
		String lyrID = layerInfo.getLayerID();
		// The two fixed layer IDs select the SHP loaders with the unprefixed "_annox", "_annoy"
		// and "_gid". Any other ID reads through a connector.
		if (!StrUtil.isEmpty(lyrID) && "Shp@File@Layer".equalsIgnoreCase(lyrID)) {
			// 등록 시 "Shp@File@Layer" 이름으로
			ANNOX = "_annox";
			ANNOY = "_annoy";
			GID = "_gid";
			dataLoader = new ShpDataLoader(layerInfo.getDataset());
		} else if (!StrUtil.isEmpty(lyrID) && "Shp@Net@Layer".equalsIgnoreCase(lyrID)) {
			// 등록 시 "Shp@Net@Layer" 이름으로
			ANNOX = "_annox";
			ANNOY = "_annoy";
			GID = "_gid";
			dataLoader = new ShpNetDataLoader(layerInfo.getDataset());
		} else {
			ReqExtent reqExtent = new ReqExtent(layerInfo.getNodeName());
			reqExtent.setTargetName(layerInfo.getDataset());
			reqExtent.setClause(layerInfo.getExtentClause());
			reqExtent.setCRS(layerInfo.getCrsName());
			reqExtent.setUser(layerInfo.getUserName());
			XColumn[] items = layerInfo.getExtentColumns();
			for (int x = 0; x < items.length; x++) {
				// The column names take the prefix of the first geometry column, e.g. prefix "t"
				// gives "t._annox", "t._annoy" and "t._gid".
				if (ANNOX == null && items[x].isGeom()) {
					String p = items[x].getPrefix();
					ANNOX = (p == null) ? "_annox" : p + "._annox";
					ANNOY = (p == null) ? "_annoy" : p + "._annoy";
					GID = (p == null) ? "_gid" : p + "._gid";
				}
				reqExtent.addColumn(items[x]);
			}
			reqExtent.setPkey(layerInfo.getKeyColumn());
			dataLoader = new GmxDataLoader(reqExtent, layerInfo.getConnector().createNew());
		}
		this.labelMaker = new LabelMaker[LABEL_MAKER];
		for (int x = 0; x < LABEL_MAKER; x++) {
			labelMaker[x] = new LabelMaker(this.labelMakerGroup);
		}
		Debug.debug(layerInfo.getLayerName() + " initLayerOK lyrID : " + lyrID);
	}

	/**
	 * renderWithLoad 와 renderAfterLoad 두 곳에서 사용되는 객체 렌더링 메소드
	 *
	 * @param g2d 객체를 드로우 하기 위한 Graphic
	 */
	private void renderAllElements(Graphics2D g2d) {
		int cnt = 0;
		int size = elements.size();
		//Render 객체 사이즈 만큼 반복
		XGeometry g;
		Envelope env = new Envelope();
		for (int x = 0; x < size; x++) {
			// 중지 여부 판단
			if (interrupted) {
				Debug.debug(layerInfo.getLayerName() + " User Interrupted.... renderAllElements()");
				return;
			}
			//객체를 얻어와 null 아닐 경우 화면에 드로우
			g = elements.get(x);
			if (g != null) {
				env.expandToInclude(g.getEnvelope());
				render(g2d, g);
			}
			//객체 렌더링 카운트 처리
			cnt++;
			// Every WAKEUP_CNT items, e.g. after 256, 512 and so on, the view is repainted when
			// auto refresh is on, so partial drawing shows.
			if ((cnt % WAKEUP_CNT == 0) && mapView.isAutoRefresh()) {
				mapView.repaint();
				env.setToNull();
				Thread.yield();
			}
		}
	}

	/**
	 * 객체를 모두 로딩한 이후에 렌더링
	 *
	 * @param g2d 렌더드로우 객체
	 */
	private void renderAfterLoad(Graphics2D g2d) {
		// 폴리곤 높이 표시 모드에서는 높이 순으로 정렬한다
		if ((mapView.getDrawMode() == MapView.DRAW_25D) &&
				LayerInfo.isPolygon(layerInfo.getLayerType()) && layerReloaded) {
			Sorter.sortGeomByHeight(elements);
		}
		this.renderAllElements(g2d);
	}

	/**
	 * 객체를 렌더드로우하면서 데이터 객체를 읽는다.
	 *
	 * @param g2d 렌더드로우 객체
	 */
	private synchronized void renderWithLoad(Graphics2D g2d) {
		//부분 처리 할 때
		int cnt = 0;
		Envelope env;
		XGeometry g; //Render 객체 가져오기
		// This draws while the loader is still filling the list. Each pass draws what is
		// available, then waits up to 10 ms on renderLock, which loaders notify while adding
		// records and in loadComplete. It ends when every loaded item is drawn and loading is
		// complete, or on renderLayerComplete or interrupt.
		while (true) {
			env = new Envelope();
			while (elements.hasNext()) { // 개수 검증
				if (renderLayerComplete || interrupted) {
					cnt = elements.size();
					Debug.debug(layerInfo.getLayerName() + " User renderLayerComplete1.... renderWithLoad()");
					break;
				}
				//객체를 얻어와 화면에 드로우
				g = elements.next();
				env.expandToInclude(g.getEnvelope());
				render(g2d, g);
				//객체 렌더링 카운트 처리
				cnt++;
				if ((cnt % WAKEUP_CNT == 0) && mapView.isAutoRefresh()) {
					mapView.repaint();
					env.setToNull();
				}
			}
			//중지 여부 판단
			if (renderLayerComplete || interrupted) {
				cnt = elements.size();
				Debug.debug(layerInfo.getLayerName() + " User Interrupted2.... renderWithLoad().wait()");
				break;
			}
			// 다 그렸는데 끝이 아니면 로딩할 동안 기다린다.
			if ((cnt >= elements.size()) && loadDataComplete) { //전부 끝났다면
				break;
			} else { //부분처리인 경우
				Thread.yield();
				synchronized (renderLock) {
					try {
						renderLock.wait(10L);//10E-3초 기다림
					} catch (Exception ignored) {
					}
				}
			}
		}
		//전부 렌더링 끝나면(끝까지 로딩되면) 높이 순으로 정렬하여 다시 그린다. 포인트는 효과 없음.
		if ((mapView.getDrawMode() == MapView.DRAW_25D) &&
				LayerInfo.isPolygon(layerInfo.getLayerType()) && layerReloaded) {
			Sorter.sortGeomByHeight(elements);
			renderAllElements(g2d);
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see calnovan.view.MapLayer#renderLayer(calnovan.view.OffScreen)
	 */
	@Override
	public boolean renderLayer(OffScreen offScreen) {
		try {
			return renderLayer0(offScreen);
		} catch (Exception e) {
			Debug.debug(layerInfo.getLayerName() + " >> " + IOUtil.getStackTrace(e));
			return false;
		} finally {
			// The flag is set here even after an exception. That lets the LabelMaker threads leave
			// their loop once the queue is drained, so the join in renderLabel can return.
			renderLayerComplete = true;
		}
	}

	/**
	 * 일반적인 렌더링 로직을 구현. loadDataComplete 가 true 이면
	 * renderAfterLoad 에서 그렇지 않으면 renderWithLoad 에서 그린다.
	 *
	 * @param offScreen 오프 스크린 객체
	 * @return 라벨 렌더링 필요 여부
	 */
	private boolean renderLayer0(OffScreen offScreen) {
		planQueue.clear();
		existThemes.clear();
		labelManager.clear();
		// This must be false before the label makers start. A LabelMaker leaves its loop as soon
		// as renderLayerComplete is true and the plan queue is empty, so starting with the flag
		// set could end it before any plan is queued.
		renderLayerComplete = false;
		long start = System.currentTimeMillis();
		this.resetRenderOption();

		//그리려고 하는 Layer 의 최대, 최소 축적 사이에 있는지 확인 후.
		//그렇지 않으면 종료
		if (!drawLayer) {
			renderLayerComplete = true;
			return false;
		}
		//Graphic 객체를 가져오고.
		Graphics2D g2d = offScreen.getGraphic();
		ThreadPoolExecutor executor = mapView.getThreadPoolExecutor();
		//라벨만들기 쓰레드 생성.
		for (int x = 0; x < LABEL_MAKER; x++) {
			labelMaker[x].resetService();
			executor.execute(labelMaker[x]);
		}
		int mode = loadDataComplete ? RENDER_AFTER_LOAD : RENDER_WITH_LOAD;
		//데이터 로딩이 완료된 상태이면 renderAfterLoad 그렇지 않으면 renderWithLoad
		switch (mode) {
		case RENDER_WITH_LOAD: {
			this.renderWithLoad(g2d);
			break;
		}
		case RENDER_AFTER_LOAD: {
			this.renderAfterLoad(g2d);
			break;
		}
		default:
			break;
		}

		long end = System.currentTimeMillis();
		Debug.debug(layerInfo.getLayerName() + " DRAW Elapse: " + (end - start) + "(ms)" + " COUNT: " + elements.size());
		return isDrawLabel();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see calnovan.view.MapLayer#printLayer(java.awt.Graphics2D)
	 */
	@Override
	public boolean printLayer(Graphics2D g2d) {

		this.resetRenderOption();
		//옵션 리셋후
		//그리려고 하는 Layer 의 최대, 최소 축적 사이에 있는지 확인 후.
		//그렇지 않으면 종료
		if (!drawLayer) {
			return false;
		}
		//객체 사이즈를 가져와서 그리려고 하는 객체의 레이어(Geometry)를 가져옴
		int size = elements.size();
		for (int x = 0; x < size; x++) {
			this.render(g2d, elements.get(x));
		}

		labelManager.clear();
		LabelPlan lbl;
		while (true) {
			lbl = planQueue.removeNoWait();
			if (lbl == null) {
				break;
			} else {
				this.makeLabel(lbl.g2d, lbl.geom, lbl.style);
			}
		}
		return isDrawLabel();

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see calnovan.view.MapLayer#resetRenderOption()
	 */
	@Override
	public void resetRenderOption() {
		//현재 축척을 가져와서.
		int mapScaleFactor = mapView.getScaleCtrl().getMapScaleFactor();

		/*****************************
		 * 레이어를 표시하기 위해서 필요한 옵션 설정 부분
		 *****************************/
		//레이어 visible 여부와 현재 축척이 최대, 최소 축적 사이에 있는지 확인
		if (layerInfo.isLayerVisible() && (mapScaleFactor >= layerInfo.getLayerMinScale())
				&& (mapScaleFactor <= layerInfo.getLayerMaxScale()) ) {
			drawLayer = true;
		} else {
			drawLayer = false;
		}

		/*****************************
		 * 심볼을 표시하기 위해서 필요한 옵션 설정 부분
		 *****************************/
		//심볼을 렌더드로우 가능하게 설정
		if (layerInfo.isSymbolVisible()
				&& (mapScaleFactor >= layerInfo.getSymbolMinScale())
				&& (mapScaleFactor <= layerInfo.getSymbolMaxScale())) {
			doImageLabel = true;
		} else {
			doImageLabel = false;
		}

		if (layerInfo.isThemeStyle() || (searchedValue != null)
				|| (selectedValue != null)) {
			//테마스타일을 사용하거나 검색 또는 선택된 객체가 있으면 스타일 재정의 작업이 필요하다.
			needEnsureStyle = true;
		} else {
			needEnsureStyle = false;
		}

		/*****************************
		 * 라벨을 표시하기 위해서 필요한 옵션 설정 부분
		 *****************************/
		doTextLabel = layerInfo.isLabelVisible();
		if (doTextLabel) {
			//최소, 최대 축적이 있을 경우
			int[] scale = LabelItem.getVisibleScale(layerInfo.getLabelItems());
			// When getVisibleScale returns null, the bounds from an earlier call stay. Both start
			// at 0, so with no range ever set, any scale above 0 turns text labels off.
			if (scale != null) {
				labelMinScale = scale[0];
				labelMaxScale = scale[1];
			}
			//객체 현재 축적이 라벨 속성축적을 벗어난 경우.
			if ((mapScaleFactor > labelMaxScale) || (mapScaleFactor < labelMinScale)) {
				doTextLabel = false;
			}
		}
	}
	/**
	 * 심볼 이나 라벨 렌더링을 사용해야 하는지에 대한 요건을 검증한다.
	 * @return 요건 확인여부: true 이면 OK, false 이면 심볼이나 라벨 렌더링을 생략한다
	 */
	private boolean isDrawLabel(){
		if ((!doImageLabel && !doTextLabel)) {
			return false;
		}
		return true;
	}

	/**
	 * size 스케일링
	 * @param minSize 최소사이즈
	 * @param maxSize 최대사이즈
	 * @param minScale 최소축적
	 * @param maxScale 최대축적
	 * @param curScale 현재축적
	 * @return 현재축적에 대응 scaled size
	 */
	public static int getScaledSize(int minSize, int maxSize, int minScale, int maxScale, int curScale) {
		// Equal sizes return at once, before any division by the scale range.
		if (minSize == maxSize) {
			return minSize;
		}
		// The scale is mapped linearly onto the size range, with the largest size at minScale and
		// the smallest at maxScale, then clamped. Example: sizes 8..24 and scales 1000..5000 at
		// curScale 2000 give rate 0.25 and 24 - round(0.25 * 16) = 20.
		double rate = (curScale - minScale) * 1.0 / (maxScale - minScale) * 1.0;
		int size = maxSize - (int) Math.round(rate * (maxSize - minSize));

		size = (size < minSize) ? minSize : size;
		size = (size > maxSize) ? maxSize : size;
		return size;
	}

	/**
	 * 객체의 속성값 정보를 넘겨서 적절한 스타일 리턴
	 *
	 * @param geom XGeometry
	 * @return Style
	 */
	public Style ensureStyle(XGeometry geom) {
		Style style = null;
		if (layerInfo.isThemeStyle()) { // 테마스타일이 존재하면
			if (layerInfo.isRangeTheme()) {
				style = getThemeStyleByRange(geom);
			} else {
				style = getThemeStyleByValue(geom);
			}
		} else {
			style = layerInfo.getDefaultStyle(); // 기본 스타일
		}

		// The theme lookups return null when the theme column is missing or no range matches, and
		// the default style is used then.
		if (style == null) {
			style = layerInfo.getDefaultStyle();
			Debug.debug(layerInfo.getLayerName() + " Null Style. Use Default Style ");
		}

		// toString is called on the key column value, so every geometry styled here needs that
		// attribute.
		String key = geom.get(layerInfo.getKeyColumn()).toString();
		// 검색 시 스타일 적용
		if (!StrUtil.isEmpty(key)) {

			// The searched style is applied first, then the selected style, so a key in both lists
			// gets the selected style. checkSymbolStyle sets the image on the layer's own searched
			// or selected style before it is cloned.
			if ((searchedValue != null) && (searchedValue.length > 0)
					&& StrUtil.contains(searchedValue, key)) {
				Style srchedStyle = layerInfo.getSearchedStyle();
				this.checkSymbolStyle(style.getSymbolStyle(), srchedStyle.getSymbolStyle());
				style = srchedStyle.clone();
			}

			// 선택 시 스타일 적용
			if ((selectedValue != null) && (selectedValue.length > 0)
					&& StrUtil.contains(selectedValue, key)) {
				Style selectedStyle = layerInfo.getSelectedStyle();
				this.checkSymbolStyle(style.getSymbolStyle(),
						selectedStyle.getSymbolStyle());
				style = selectedStyle.clone();
			}
		}

		return style;
	}

	/**
	 * 스타일 2에 이미지가 없으면 스타일 1의 이미지를 설정한다.
	 *
	 * @param orgStyle   스타일 1
	 * @param otherStyle 스타일 2
	 */
	private void checkSymbolStyle(SymbolStyle orgStyle, SymbolStyle otherStyle) {
		if ((orgStyle == null) || (otherStyle == null)) {
			return;
		}
		if ((orgStyle.getImage() != null) && (otherStyle.getImage() == null)) {
			otherStyle.setImage(orgStyle.getImage());
		}
	}

	/**
	 * 객체의 속성값 정보를 넘겨서 적절한 스타일 리턴 Value 기반의 테마를 적용함.
	 *
	 * @param geom XGeometry
	 * @return 스타일
	 */
	protected Style getThemeStyleByValue(XGeometry geom) {
		Style style = null;
		Object item = geom.get(layerInfo.getThemeColumn());
		if (item == null) {
			return null;
		}
		// Keys are matched after trimming, e.g. " A " looks up "A".
		String itemKey = item.toString().trim();

		ThemeStyle themeStyle = layerInfo.getThemeStyles().get(itemKey);
		if (themeStyle == null) {
			style = layerInfo.getDefaultStyle(); // 기본 스타일
			style.setVisible(true);
		} else {
			style = themeStyle.getStyle();
			style.setVisible(themeStyle.isVisible());
			// 적용된 테마 이름을 저장한다.
			existThemes.add(themeStyle.getThemeName());
		}
		return style;
	}

	/**
	 * 객체의 속성값 정보를 넘겨서 적절한 스타일 리턴 Range 기반의 테마를 적용함.
	 * 테마 키는 "최소~최대" 형식이다.
	 *
	 * @param geom XGeometry
	 * @return Style
	 */
	protected Style getThemeStyleByRange(XGeometry geom) {
		Style style = null;
		Object item = geom.get(layerInfo.getThemeColumn());
		if (item == null) {
			return null;
		}
		// A non-numeric theme value throws NumberFormatException out of this method.
		Double value = Double.parseDouble(item.toString());

		String[] sep = null;
		ThemeStyle themeStyle = null;
		for (String s : layerInfo.getThemeStyles().keySet()) {
			if (interrupted) {
				Debug.debug(" User Interrupted.... getThemeStyleByRange()");
				break;
			}
			// Keys are "min~max" with both ends inclusive, e.g. "0~100" matches 0 and 100. When
			// ranges overlap, the first match in the map's iteration order is used.
			sep = s.split("~");
			if ((value >= Double.parseDouble(sep[0].trim()))
					&& (value <= Double.parseDouble(sep[1].trim()))) {
				themeStyle = layerInfo.getThemeStyles().get(s);
				if (themeStyle == null) {
					style = layerInfo.getDefaultStyle(); // 기본 스타일
					style.setVisible(true);
				} else {
					style = themeStyle.getStyle();
					style.setVisible(themeStyle.isVisible());
					// 적용된 테마 이름을 저장한다.
					existThemes.add(themeStyle.getThemeName());
				}
				break;
			}
		}
		return style;
	}

	/**
	 * 아이템, 이미지, 어디에 그릴 것이지를 결정하여 LabelObject 을 생성한다.
	 *
	 * @param g2d 생성된 오프스크린 그래픽
	 * @param geom XGeometry
	 * @param style 스타일
	 */
	private void makeLabel(Graphics2D g2d, XGeometry geom, Style style) {
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int curScale = ctrl.getMapScaleFactor();
		int[] anno = getAnnoLoc(geom, ctrl, mapView.getSize());
		double angle = getAnnoAngle(geom);
		int type = layerInfo.getLayerType();
		LabelObject label = new LabelObject(anno[0], anno[1], angle, type);
		if (LayerInfo.isPoint(type) && (style.getStyleType() != Style.NORMAL)) {
			label.setLineStyle(style.getLineStyle());
		}

		SymbolStyle symStyle = style.getSymbolStyle();
		//스케일링 작업 및 심볼 설정 여부 판단
		if (doImageLabel) {

			scaledSymbolStyle(symStyle, layerInfo.getSymbolMinScale(), layerInfo.getSymbolMaxScale(), curScale);
			if (symStyle != null) {
				// The scaled size is stored on the geometry. selected(x, y, snapArea) reads it
				// back to size the hit box and uses 20 when no label has set it.
				geom.set("scaled-symbol-size", symStyle.getScaledSize());

				//심볼 오프셋만큼 라벨 X,Y좌표 조정
				label.setAnnoX(label.getAnnoX() + symStyle.getXOffset());
				label.setAnnoY(label.getAnnoY() + symStyle.getYOffset());

				//심볼 이미지 설정
				setImageLabel(label, symStyle);
				style.setSymbolStyle(symStyle); // 스타일은 다시 저장한다.
			}
		}

		//텍스트 스타일을 가져와서 설정
		TextStyle fntStyle = style.getTextStyle();
		LabelItem[] lbls = layerInfo.getLabelItems();

		//스케일 작업 및 설정 여부 판단
		if (doTextLabel && !TextStyle.isNull(fntStyle, lbls)) {
			this.scaledFontStyle(fntStyle, this.labelMinScale, this.labelMaxScale, curScale);
			this.setTextLabel(label, fntStyle, lbls, geom, curScale, g2d);
			style.setTextStyle(fntStyle);// 스타일은 다시 저장한다.
		}

		//이미지나 텍스트 설정 가능한 경우 라벨을 설정함.
		if (!(!doImageLabel || SymbolStyle.isNull(symStyle) ) ||
			 !(!doTextLabel || TextStyle.isNull(fntStyle, lbls) )) {
			if (LabelObject.isValid(label)) {
				/** 라벨 설정 가능**/
				if (LayerInfo.isPoint(type)) {
					//포인트 형상정보에 대한 라벨 속성 값 설정
					geom.set("label-bound", label.getBounds());
				}
				// Labels from styles other than type 101 are fixed and added with mode 303. Type
				// 101 labels follow the map's collision mode.
				if (style.getStyleType() != Style.NORMAL) {
					label.setFixed(true);
					this.labelManager.add(label, 303);
				} else {
					this.labelManager.add(label, this.mapView.getLabelCollisionMode());
				}
			}
		}

	}

	/**
	 * 각각의 형상 객체는 개별적으로 스타일을 가져서야 하므로 XGeometry 에 적용 할 스타일은 모든 형상 마다 찾아
	 * 설정해 주어야 한다.
	 *
	 * @param g2d 객체를 드로우 하기 위한 그래픽 객체.
	 * @param geom XGeometry 객체
	 */
	public void render(Graphics2D g2d, XGeometry geom) {
		if (geom == null) {
			return;
		}
		//needEnsureStyle 에 따라서 ensureStyle 메소드를 실행하여 스타일을 가져오던지
		//아니면 LayerInfo 에 저장되어 있는 스타일을 가져온다
		Style style = needEnsureStyle ? ensureStyle(geom) : layerInfo.getDefaultStyle();

		//스타일이 사용하는 상태가 아닌 경우 객체 렌더링을 하지 않으니 리턴해
		if (!style.isVisible()) {
			return;
		}

		//라벨작업을 처리
		if (isDrawLabel()) {
			// The plan gets a clone of the style, because makeLabel writes scaled symbol and font
			// sizes back into the style it is given and runs on the LabelMaker threads.
			planQueue.add(new LabelPlan(g2d, geom, style.clone()));
		}
		this.renderShape(geom, style, g2d);
	}

	/**
	 * 타입별 형상 렌더링 추상 메소드
	 * renderShape 메소드는 FeatureLayer 를 상속한 각각의 LayerType 별로 구현한다.
	 *
	 * @param geom 형상정보 개채.
	 * @param style render 메소드에서 해당 객체에 대해 결정한 스타일. 이것으로 그린다.
	 * @param g2d 객체를 드로우 하기 위한 그래픽 객체.
	 */
	public abstract void renderShape(XGeometry geom, Style style, Graphics2D g2d);

	/**
	 * 라벨 생성 쓰레드가 끝나길 기다린 후 생성된 라벨을 그린다.
	 * drawn 이 있으면 이미 그려진 라벨 영역과 충돌하지 않는 라벨만 그린다.
	 *
	 * @param g2d 객체를 드로우 하기 위한 그래픽 객체.
	 * @param drawn 그려냈던 라벨 영역
	 */
	@Override
	public void renderLabel(Graphics2D g2d, LiteList<Area> drawn) {

		this.labelMakerGroup.join(); //다 끝나길 기다린다.
		if (labelManager.isEmpty()) {
			return;
		}
		int size = labelManager.size();
		LabelObject obj;
		if (drawn == null) { //컬렉션 라벨 적용이 아닐경우
			for (int x = 0; x < size; x++) {
				if (interrupted) {
					Debug.debug("User Interrupted.... renderLabel()");
					return;
				}
				obj = labelManager.get(x);
				if (obj != null) {
					obj.draw(g2d);
				}
			}
			return;
		}
		LabelObject lbl;
		Area bound;
		for (int x = 0; x < size; x++) {
			if (interrupted) {
				Debug.debug("User Interrupted.... renderLabel2()");
				return;
			}
			lbl = labelManager.get(x);
			bound = lbl.getBounds();
			// Fixed labels are drawn and recorded even where they overlap areas already in drawn;
			// other labels are skipped on collision.
			if (lbl.isFixed()) {
				lbl.draw(g2d);
				drawn.add(bound);
			} else if (!LabelManager.collision(drawn, bound)) {
				lbl.draw(g2d);
				drawn.add(bound);
			}
		}
	}

	/**
	 * 라벨위치의 심볼 크기 사각형(각도가 있으면 회전)을 라벨 영역에 추가한다.
	 *
	 * @param label LabelObject
	 * @param style 심볼 스타일. ImageObject 의 모양과 사이즈 정보가 있다.
	 */
	protected void setImageLabel(LabelObject label, SymbolStyle style) {

		int size = style.getScaledSize();
		int x = label.getAnnoX();
		int y = label.getAnnoY();
		double angle = label.getAngle();
		// Example: size 16 at anchor (100, 50) gives the square 92..108 by 42..58.
		Area bounds = new Area(new Rectangle2D.Double(x - (size / 2 ), y - (size / 2), size, size));
		if (angle != 0) {
			bounds = bounds.createTransformedArea(AffineTransform.getRotateInstance(-angle, x, y));
		}
		label.setSymStyle(style);
		label.expandBounds(bounds);
	}

	/**
	 * 글자 정보를 가져와서 LabelObject에 설정함.
	 *
	 * @param label LabelObject
	 * @param fntStyle TextStyle
	 * @param labels LabelItem[]
	 * @param geom XGeometry
	 * @param mapScale int mapScale
	 * @param g2 Graphics2D
	 */
	protected void setTextLabel(LabelObject label, TextStyle fntStyle, LabelItem[] labels, XGeometry geom,
								int mapScale, Graphics2D g2) {
		int align = fntStyle.getAlign();
		int symHalfSize = label.getSymbolSize() / 2;
		int haloSize = (int) fntStyle.getHaloSize();

		// makeLabel has already added the symbol offset to the anchor, so it is taken off again
		// here and the text offset applies from the original anchor.
		int annoX = label.getAnnoX() + fntStyle.getXOffset();
		int annoY = label.getAnnoY() + fntStyle.getYOffset();
		SymbolStyle symStyle = label.getSymStyle();
		if (label.isSymbolic()) {
			annoX -= symStyle.getXOffset();
			annoY -= symStyle.getYOffset();
		}
		double angle = label.getAngle();
		g2.setFont(fntStyle.getScaledFont());

		FontRenderContext frContext = g2.getFontRenderContext();
		int gabY = 0;
		int size = labels.length;
		ArrayList<LabelItem> visible = new ArrayList<LabelItem>(size);
		Area bounds = new Area();
		for (int i = 0; i < size; i++) {
			LabelItem lbl = labels[i].clone(); // 원본을 망가뜨려서는 안되기 때문에
			if ((mapScale < lbl.getMinScale()) || (mapScale > lbl.getMaxScale())) {
				continue;
			}
			String value = null;
			// A missing or unreadable column leaves value null, and the item is skipped like an
			// empty one.
			try {
				value = geom.get(lbl.getColumn()).toString();
				lbl.setValue(value);
			} catch (Exception ignored) {
			}
			if (StrUtil.isEmpty(value)) {
				continue;
			}

			TextLayout textLayout = new TextLayout(value, fntStyle.getScaledFont(), frContext);
			Rectangle strBounds = textLayout.getBounds().getBounds();
			int strHalfWidth = strBounds.width / 2;
			int strHalfHeight = strBounds.height / 2;
			int cx = annoX - strHalfWidth;
			int cy = annoY;
			strBounds.width += haloSize;
			strBounds.height += haloSize;

			// Example: a 40 by 12 text box, halo 2, anchor x 100 and a 16 pixel symbol start cx at
			// 80. Align 10 gives 80 - (20 + 8) - 1 = 51, so the text ends at 91, left of the
			// symbol edge at 92. Align 12 gives 109, right of the edge at 108. Align 11 keeps 80,
			// centred on the anchor.
			switch (align) {
			case LabelObject.ALIGN_LEFT: {
				cx = (cx - (strHalfWidth + symHalfSize)) - (haloSize / 2);
				cy = cy  + gabY + strHalfHeight;

				strBounds.x = cx - (haloSize / 2);
				strBounds.y = (annoY + gabY) - strHalfHeight - (haloSize / 2);

				break;
			}
			case LabelObject.ALIGN_CENTER: {
				cy = cy + gabY + strHalfHeight;
				strBounds.x = cx - (haloSize / 2);
				strBounds.y = (annoY + gabY) - strHalfHeight - (haloSize / 2);
				break;
			}
			case LabelObject.ALIGN_RIGHT: {
				cx = cx + strHalfWidth + symHalfSize + (haloSize / 2);
				cy = cy + gabY + strHalfHeight;

				strBounds.x = cx - (haloSize / 2);
				strBounds.y = (annoY + gabY) - strHalfHeight - (haloSize / 2);

				break;
			}
			case LabelObject.ALIGN_BOTTOM: {
				cy = (cy + gabY + strBounds.height + symHalfSize) - (haloSize / 2);

				strBounds.x = cx - (haloSize / 2);
				strBounds.y = annoY + gabY + symHalfSize;
				break;
			}
			default:
				break;
			}
			bounds.add(new Area(strBounds));
			// Each visible item moves the next one down by its text height. strBounds.height
			// includes the halo, so subtracting it adds only the text height, e.g. 12 for a 12
			// pixel line with halo 2.
			gabY += strBounds.height - haloSize;
			lbl.setLocXY(cx, cy);
			visible.add(lbl);
		}
		if (visible.size() == 0) {
			return;
		}
		// The combined box is rotated by -angle around the text anchor, as setImageLabel does
		// around the symbol anchor.
		if (angle != 0) {
			bounds = bounds.createTransformedArea(AffineTransform.getRotateInstance(-angle, annoX, annoY));
		}
		label.setTextStyle(fntStyle);
		label.setText(visible.toArray(new LabelItem[visible.size()]));
		label.expandBounds(bounds);
	}

	/**
	 * 심볼의 사이즈를 현재 축적과 비교해서 적절히 조절
	 *
	 * @param symStyle SymbolStyle
	 * @param minScale int
	 * @param maxScale int
	 * @param curScale int
	 */
	protected void scaledSymbolStyle(SymbolStyle symStyle, int minScale, int maxScale, int curScale) {
		if (symStyle == null) {
			return;
		}
		int size = getScaledSize(symStyle.getMinSize(), symStyle.getMaxSize(), minScale, maxScale, curScale);
		symStyle.setScaledSize(size);
	}

	/**
	 * 글자 사이즈를 현재 축적에 따라서 사이즈 조절
	 *
	 * @param fntStyle TextStyle
	 * @param minScale int
	 * @param maxScale int
	 * @param curScale int
	 */
	protected void scaledFontStyle(TextStyle fntStyle, int minScale, int maxScale, int curScale) {
		if (fntStyle == null) {
			return;
		}
		int size = getScaledSize(fntStyle.getMinFont().getSize(), fntStyle.getMaxFont().getSize(), minScale, maxScale, curScale);
		fntStyle.setScaledSize(size);
	}

	/**
	 * 라벨 좌표 칼럼 값으로 화면상의 라벨 위치를 구한다. 라벨 위치가 화면(x1, y1, x2, y2)을 벗어나면
	 * 폴리곤이나 라인의 화면에 보이는 부분에서 라벨좌표를 다시 구한다.
	 *
	 * @param geom  XGeometry
	 * @param ctrl ScaleCtrl
	 * @param size Dimension
	 * @return int[]
	 */
	protected int[] getAnnoLoc(XGeometry geom, ScaleCtrl ctrl, Dimension size) {
		Coordinate c;
		int annoX = 0;
		int annoY = 0;
		try {
			// A missing or non-Double ANNOX or ANNOY value falls back to the geometry's own label
			// location.
			annoX = (int) Math.round(ctrl.toScreenX(
					((Double) geom.get(ANNOX)).doubleValue()));
			annoY = (int) Math.round(ctrl.toScreenY(
					((Double) geom.get(ANNOY)).doubleValue()));
		} catch (Exception ignored) {
			// 레이블 위치 재계산
			Debug.debug(layerInfo.getLayerName() + " 라벨위치 재계산");
			c = geom.getLabelLocate();
			annoX = (int) Math.round(ctrl.toScreenX(c.x));
			annoY = (int) Math.round(ctrl.toScreenY(c.y));
		}

		//라벨 정보가 스크린 범위를 벗어날 경우
		int x1 = 0;
		int y1 = 0;
		int x2 = size.width + x1;
		int y2 = size.height + y1;
		// When the anchor is off screen, a new one is taken from the visible part of the geometry.
		// The clipped shapes are in screen coordinates, so their label location is used without
		// toScreen. If clipping leaves nothing or throws, the off-screen anchor is kept.
		if ((annoX < x1) || (annoY < y1) || (annoX > x2) || (annoY > y2)) {
			if ((geom.getType() == 6)
					|| (geom.getType() == 3)) {
				Area visible = new Area(geom);
				visible.intersect(new Area(new Rectangle(x1, y1, size.width, size.height)));
				if (!visible.isEmpty()) {
					try {
						XMultiPolygon poly = Utility.toPolygon(visible);
						c = poly.getLabelLocate();
						annoX = (int) c.x;
						annoY = (int) c.y;
					} catch (Exception ignored) {
					}
				}
			} else if (geom.getType() == 2) {
				CoordinateSeq[] lines;
				CoordinateSeq seq = ScaleCtrl.toScreen(
						((XLineString) geom).getCoordinate(), ctrl);
				lines = Utility.intersects(seq, new Envelope(x1, y1, x2, y2));

				if ((lines != null) && (lines.length > 0)) {
					try {
						XMultiLineString line = new XMultiLineString(lines);
						c = line.getLabelLocate();
						annoX = (int) c.x;
						annoY = (int) c.y;
					} catch (Exception ignored) {
					}
				}
			} else if (geom.getType() == 5) {
				CoordinateSeq[] lines = ((XMultiLineString) geom).getCoordinate();
				CoordinateSeq[] seq = new CoordinateSeq[lines.length];
				for (int x = 0; x < lines.length; x++) {
					seq[x] = ScaleCtrl.toScreen(lines[x], ctrl);
				}
				seq = Utility.intersects(seq, new Envelope(x1, y1, x2, y2));
				if ((seq != null) && (seq.length > 0)) {
					try {
						XMultiLineString line = new XMultiLineString(seq);
						c = line.getLabelLocate();
						annoX = (int) c.x;
						annoY = (int) c.y;
					} catch (Exception ignored) {
					}
				}
			}
		}

		return new int[]{annoX, annoY};
	}

	/**
	 * 객체의 각도를 조회
	 *
	 * @param geom XGeometry
	 * @return double
	 */
	protected double getAnnoAngle(XGeometry geom) {
		double annoA = 0;
		// The angle column holds degrees and is converted to radians, e.g. 90 gives about 1.571. A
		// missing or unparsable value gives 0.
		if (layerInfo.isAngledLabel() || layerInfo.isAngledSymbol()) {
			try {
				String angle = geom.get(layerInfo.getAngleColumn()).toString();
				annoA = Math.toRadians(Double.parseDouble(angle));
			} catch (Exception ignore) {
			}
		}
		return annoA;
	}

	/**
	 * 데이터를 로딩하는 메소드. 레이어가 보이지 않거나 축척 범위를 벗어나면 데이터를 삭제하고,
	 * 전체 로딩이면 데이터가 없을 때만 전체 범위를, 부분 로딩이면 화면 범위를 조금 넓혀 로더 쓰레드로 읽는다.
	 */
	@Override
	public void load() {
		interrupted = false;
		ScaleCtrl mapCtrl = mapView.getScaleCtrl();
		int mapScaleFactor = mapCtrl.getMapScaleFactor();
		// 표시 범위를 벗어나면 데이터를 삭제한다
		if (!layerInfo.isLayerVisible()
				|| (mapScaleFactor < layerInfo.getLayerMinScale())
				|| (mapScaleFactor > layerInfo.getLayerMaxScale())) {
			// clearGeometries sets loadDataComplete to false and loadComplete sets it back to
			// true. The next render then takes the after-load path over an empty list, instead of
			// waiting for a loader that is never started.
			clearGeometries(); // load 가 완료 되었다고 설정해도 데이터를 삭제한다.
			loadComplete();
			layerReloaded = false;
			Debug.debug(layerInfo.getLayerName()
					+ " 스케일범위 벗어남 : " + mapScaleFactor);
			return;
		}

		if (layerInfo.isFullLoading()) {
			if (elements.isEmpty()) {
				startLoaderThread(mapCtrl.getFullExtent());
				Debug.debug(layerInfo.getLayerName() + " 전체로드 읽기");
			} else {
				// Full loading reads the full extent only once. Later calls keep the list and
				// clear layerReloaded, so the height sort is not repeated.
				loadComplete();
				layerReloaded = false;
			}
		} else {
			// 화면 50 픽셀에 해당하는 월드 거리
			double bufWidth = mapCtrl.toWorldX(50) - mapCtrl.toWorldX(0);
			double bufHeight = mapCtrl.toWorldY(50) - mapCtrl.toWorldY(0);
			// 범위 바깥으로 약간 넓힘
			Envelope world = mapCtrl.getWorldExtent();
			Envelope revise = new Envelope(world.minx - bufWidth,
					world.miny + bufHeight, world.maxx + bufWidth,
					world.maxy - bufHeight);
			startLoaderThread(revise);
		}
	}

	/**
	 * 이전 로더 쓰레드가 끝나길 기다린 후 로더 쓰레드 시작
	 *
	 * @param bounds 데이터 로딩 범위
	 */
	private synchronized void startLoaderThread(Envelope bounds) {
		// Only one loader runs at a time. This waits in 1 ms steps until the previous loader
		// thread ends; every loader sets loaderThread to null in its finally block.
		while ((loaderThread != null) && loaderThread.isAlive()) {
			try {
				this.wait(1L);
			} catch (Exception ignored) {
			}
		}
		// 로더 설정
		dataLoader.setBound(bounds);
		// The snapshot must be taken before clearGeometries empties the list.
		// GmxDataLoader.prepare reuses geometries from this array; the SHP loaders ignore it.
		dataLoader.setLoaded(elements.toArray());
		clearGeometries(); // 이전 데이터 삭제
		loaderThread = new Thread(dataLoader, "LoaderThread " + System.currentTimeMillis());
		loaderThread.start();
	}

	/**
	 * 입력받은 형상에 대한 변환정보를 설정한다.
	 * @param geoTrans 형상 변환 정보
	 */
	public void setGeoTrans(GeoTrans geoTrans){
		this.geoTrans = geoTrans;
	}

	/**
	 * 형상에 대한 변환 정보 리턴
	 * @return 현재의 변환정보
	 */
	public GeoTrans getGeoTrans(){
		return this.geoTrans;
	}

	/**
	 * URL 로 요청하여 SHP 레이어 타입의 형상을 읽기 위한 데이터 로더 객체.
	 */
	class ShpNetDataLoader implements DataLoader {

		private String bounds = null;

		private String url;

		public ShpNetDataLoader(String url) {
			this.url = url;
		}

		@Override
		public void close() {
		}

		@Override
		public void setBound(Envelope bound) {
			// The bounds pass through reverseTrans and are appended to the dataset URL as
			// parameters, e.g. "&MINX=100.0&MINY=200.0&MAXX=300.0&MAXY=400.0".
			Envelope env = geoTrans != null ? geoTrans.reverseTrans(bound) : bound;
			StringBuilder sb = new StringBuilder();
			sb.append("&MINX=").append(env.minx);
			sb.append("&MINY=").append(env.miny);
			sb.append("&MAXX=").append(env.maxx);
			sb.append("&MAXY=").append(env.maxy);
			this.bounds = sb.toString();
		}

		@Override
		public void setLoaded(XGeometry[] g) {
		}

		@Override
		public synchronized void stopWork() {
			try {
				notifyAll();
			} catch (Exception ignore) {
			}
		}

		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			HttpURLConnection http = null;
			ReadNet reader = null;
			try {
				String reqURL = url + bounds;
				http = (HttpURLConnection) new URL(reqURL).openConnection();
				http.setRequestMethod("POST");
				http.setRequestProperty("Content-Type", "application/octet-stream");
				http.setDoInput(true);
				http.setDoOutput(true);
				http.setUseCaches(false);
				http.connect();
				int code = http.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {  //200
					reader = new ReadNet(Channels.newChannel(http.getInputStream()));
					reader.execute();
					XColumn[] columns = reader.getColumns();
					// The columns from the response are kept only when the layer has none yet.
					if (layerInfo.getExtentColumns() == null) {
						layerInfo.setExtentColumns(columns);
					}
					int readCount = 0;
					elements.clear();
					ExByteBuffer buf = ExByteBuffer.allocateDirect(1024 * 1024);
					while (reader.next()) {
						XGeometry geom = readGeometry(columns, reader, buf, geoTrans);
						if (geom == null) {
							continue;
						}
						geom.setScaleCtrl(ctrl);
						Long fid = (Long) geom.get(GID);
						geom.setFID(fid);
						if (interrupted) {
							throw new IOException("User Interrupted.... prepare()");
						}
						elements.add(geom);
						if (readCount % WAKEUP_CNT == 0) {
							wakeupRenderLock();
							Thread.yield();
						}
					}
				}
			} catch (IOException e) {
				Debug.debug(layerInfo.getLayerName() + " >> " + e);
			} catch (Exception e) {
				Debug.debug(layerInfo.getLayerName() + " >> " + IOUtil.getStackTrace(e));
				StringBuilder sb = new StringBuilder(256);
				sb.append(layerInfo.getLayerName()).append(" >> ");
				sb.append(IOUtil.getStackTrace(e));
				mapView.fireMapEvent(new MapEvent(this, sb.toString(), "ErrorMessage"));
			} finally {
				if (reader != null) {
					reader.close();
				}
				layerReloaded = true;
				FeatureLayer.this.loadComplete();
				long elapse = (System.currentTimeMillis() - startTime);
				Debug.debug(layerInfo.getLayerName() + " LOAD Elapse: " + elapse + "(ms) COUNT: " + elements.size());
				loaderThread = null;
			}
		}

		private XGeometry readGeometry(XColumn[] items, ReadNet reader, ExByteBuffer buf, GeoTrans trans) throws Exception {
			XGeometry geom = null;
			HashMap<String, Object> props = new HashMap<String, Object>(items.length);
			XColumn item = null;
			for (int i = 0; i < items.length; i++) {
				item = items[i];
				switch (item.getType()) {
					case 23: {
						// ReadNet columns use 1-based indexes, hence i + 1.
						props.put(item.getName(), reader.getInt(i + 1));
						break;
					}
					case 24: {
						props.put(item.getName(), reader.getLong(i + 1));
						break;
					}
					case 13: {
						buf.clear();
						buf.put(reader.getWKB(i + 1));
						buf.flip();
						geom = WKB2GEOM.convert(buf, trans);
						break;
					}
					case 25: {
						props.put(item.getName(), reader.getFloat(i + 1));
						break;
					}
					case 26: {
						props.put(item.getName(), reader.getDouble(i + 1));
						break;
					}
					case 27: {
						props.put(item.getName(), reader.getString(i + 1));
						break;
					}
					default:
						break;
				}
			}
			if (geom != null) {
				geom.setProperties(props);
			}
			props = null;
			return geom;
		}
	}

	/**
	 * SHP 레이어 타입의 형상을 읽기 위한 데이터 로더 객체.
	 * 레이어 데이터셋을 SHP 파일로 연다.
	 */
	class ShpDataLoader implements DataLoader {

		/**
		 * 읽기 요청 범위
		 */
		private Envelope bounds = null;
		/**
		 * Shp 파일 읽기를 위한 객체
		 */
		private ShpDataStore shpDs = new ShpDataStore();

		public ShpDataLoader(String file) {
			try {
				shpDs.open(FeatureLayer.this.layerInfo.getDataset());
			} catch (Exception e) {
				Debug.debug(layerInfo.getLayerName() + " >> " + IOUtil.getStackTrace(e));
			}
		}

		@Override
		public void close() {
			if (shpDs != null) {
				shpDs.close();
			}
		}

		@Override
		public void setBound(Envelope env) {
			this.bounds = env.clone();
		}

		@Override
		public void setLoaded(XGeometry[] g) {
		}

		@Override
		public synchronized void stopWork() {
			try {
				this.notifyAll();
			} catch (Exception ignored) {
			}
		}

		@Override
		public void run() {

			long startTime = System.currentTimeMillis();
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			try {

				ArrayList<XColumn> cols = shpDs.getXColumns();
				if (layerInfo.getExtentColumns() == null) {
					ArrayList<XColumn> tmp = new ArrayList<XColumn>(cols);
					// These added columns carry the names SHP layers use for ANNOX, ANNOY and GID,
					// the same names static readGeometry sets from a ShapeFileReader.
					tmp.add(new XColumn("_gid", 24));
					tmp.add(new XColumn("_annox", 26));
					tmp.add(new XColumn("_annoy", 26));
					tmp.add(new XColumn("_geometry", 15));
					layerInfo.setExtentColumns(tmp.toArray(new XColumn[tmp.size()]));
				}

				XGeometry geom;
				Envelope env;
				int readCount = 0;
				elements.clear();

				// The store is queried with the bounds passed through reverseTrans, while each
				// geometry read with geoTrans is tested against the original bounds.
				shpDs.execute(geoTrans != null ? geoTrans.reverseTrans(bounds) : bounds);
				while (shpDs.next()) {
					geom = shpDs.getGeometry(geoTrans);
					if (geom == null) {
						continue;
					}
					geom.setScaleCtrl(ctrl);
					Long fid = ((Long) geom.get(GID));
					geom.setFID(fid);
					env = geom.getEnvelope();
					if (bounds.intersect(env)) {
						elements.add(geom);
					}
					// readCount counts every record read, including those outside bounds.
					readCount++;
					if (interrupted) {
						throw new IOException("User Interrupted.... prepare()");
					}
					if ((readCount % WAKEUP_CNT) == 0) {
						wakeupRenderLock();
						Thread.yield();
					}
				}
			} catch (IOException e) {
				Debug.debug(layerInfo.getLayerName() + " >> " + e);
			} catch (Exception e) {
				Debug.debug(layerInfo.getLayerName() + " >> " + IOUtil.getStackTrace(e));
				StringBuilder sb = new StringBuilder(256);
				sb.append(layerInfo.getLayerName()).append(" >> ");
				sb.append(IOUtil.getStackTrace(e));
				mapView.fireMapEvent(new MapEvent(this, sb.toString(), "ErrorMessage"));
			} finally {
				layerReloaded = true;
				FeatureLayer.this.loadComplete();
				long elapse = System.currentTimeMillis() - startTime;
				Debug.debug(layerInfo.getLayerName() + "Store SHP: " + shpDs.getShpRecords() +
						" IDX: " + shpDs.getIndexCounts() + " LOAD Elapse: " + elapse + "(ms) COUNT: " + elements.size());
				loaderThread = null;
			}
		}
	}

	/**
	 * 공간DBMS 데이터 및 GMX 데이터를 읽기 위한 데이터 로더 객체.
	 */
	class GmxDataLoader implements DataLoader {

		/**
		 * 범위 요청 객체
		 */
		private ReqExtent reqExtent = null;
		private DataInput resIn = null;
		private Connector connector = null;
		private XGeometry[] loaded = null;
		private Envelope bounds = null;
		/**
		 * 이전 요청 범위
		 */
		private Envelope prevEnvelope = null;

		public GmxDataLoader(ReqExtent req, Connector con) {
			reqExtent = req;
			connector = con;
		}

		@Override
		public void close() {
			IOUtil.close(connector, resIn);
			loaded = null;
		}

		@Override
		public void setBound(Envelope env) {
			bounds = env.clone();
			reqExtent.setBound(env.minx, env.miny, env.maxx, env.maxy);
		}

		@Override
		public void setLoaded(XGeometry[] g) {
			loaded = g;
		}

		@Override
		public synchronized void stopWork() {
			if (connector != null) {
				connector.close();
			}
			try {
				this.notifyAll();
			} catch (Exception ignored) {
			}
		}

		/**
		 * Earlier geometries are reused only when setLoaded passed an array and the layer is
		 * cachable. Items fully inside the overlap of the previous and current bounds are kept,
		 * and the server is told to skip that area through setDisjoint. Items inside the new
		 * bounds but outside the overlap are kept, and their GIDs go into a comma-separated
		 * exclusion list, e.g. "7,12". All other items are dropped here.
		 */
		private void prepare() throws Exception {
			if ((loaded == null) || !layerInfo.isCachable()) {
				return;
			}
			Envelope intersect = Envelope.intersection(prevEnvelope, bounds);
			StringBuilder sb = new StringBuilder(512);
			Envelope tmp;
			for (int x = 0; x < loaded.length; x++) {
				if (interrupted) {
					throw new IOException("User Interrupted.... prepare()");
				}
				tmp = loaded[x].getEnvelope();
				if (intersect.contains(tmp)) { // 완전히 포함되는 것
					elements.add(loaded[x]);
				} else if (bounds.contains(tmp)) {
					elements.add(loaded[x]);
					// 제외 리스트에 포함 해야할 것
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(loaded[x].get(GID));
				}
			}
			/*
			 * 기 로딩된 데이터를 set한다. 이때 설정된 clause는 1. 기 로딩된 데이터중 bounds와 완전히 포함되는 데이터는
			 * 제외(이때는 disjoint을 이용하여 서버에서 필터링) 2. 기 로딩된 데이터중 bounds와 걸쳐있는 데이터도 제외(이때는
			 * 제외 키 목록을 이용)
			 */
			reqExtent.setExceptedKey(sb.toString());
			reqExtent.setDisjoint(intersect);
			// The current bounds become the overlap reference for the next load. This only happens
			// when the reuse path above runs.
			prevEnvelope = bounds.clone();
		}

		private void error(DataInput res) throws Exception {
			StringBuilder error = new StringBuilder(128);
			error.append(layerInfo.getLayerName()).append(" >> ");
			while (res.readMore()) {
				error.append(res.getString(1));
				if (interrupted) {
					throw new IOException("User Interrupted.... error(DataInput res)");
				}
			}
			mapView.fireMapEvent(new MapEvent(this, error.toString(), "ErrorMessage"));
		}

		private void load(DataInput res) throws Exception {
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			XColumn[] items = layerInfo.getExtentColumns();
			XGeometry geom = null;
			Long fid;
			int loadCount = 0;
			while (res.readMore()) {
				if (interrupted) {
					throw new IOException("User Interrupted.... load(DataInput res)");
				}
				geom = readGeometry(items, res);
				if (geom == null) {
					continue;
				}
				fid = (Long) geom.get(GID);
				geom.setFID(fid);
				// A record whose fid is already held, such as one kept by prepare, is not added a
				// second time.
				if (!elements.contains(fid)) {
					geom.setScaleCtrl(ctrl);
					elements.add(geom);
					loadCount++;
				}
				if ((loadCount % WAKEUP_CNT) == 0) {
					wakeupRenderLock();
					Thread.yield();
				}
			}
		}

		@Override
		public void run() {
			if (resIn == null) {
				resIn = new DataInput();
			}
			long startTime = System.currentTimeMillis();
			ExBufferManager pool = ExBufferManager.getManager();
			ExByteBuffer byteBuf = pool.getByteBuffer();
			try {
				prepare();
				connector.open();
				connector.execute(reqExtent, resIn, byteBuf);
				resIn.readHeader();
				// A header status of 51 makes the rest of the response read as text and reported
				// as an "ErrorMessage" map event instead of as geometries.
				if (resIn.getStatus() == 51) {
					error(resIn);
				} else {
					load(resIn);
				}
			} catch (IOException e) {
				Debug.debug(layerInfo.getLayerName() + " >> " + e);
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder(256);
				sb.append(layerInfo.getLayerName()).append(" >> ");
				sb.append(IOUtil.getStackTrace(e));
				mapView.fireMapEvent(new MapEvent(this, sb.toString(), "ErrorMessage"));
			} finally {
				IOUtil.close(connector, resIn);
				// The next run then builds a fresh DataInput.
				if (resIn != null) {
					resIn = null;
				}
				layerReloaded = true;
				// The buffer taken from the shared pool at the start of run is returned on every
				// path.
				pool.putByteBuffer(byteBuf);

				loadComplete();
				long elapse = (System.currentTimeMillis() - startTime);
				Debug.debug(layerInfo.getLayerName() + " LOAD Elapse: " + elapse + "(ms) COUNT: " + elements.size());
				loaderThread = null;
			}
		}
	}

	/**
	 * 라벨 작업
	 */
	class LabelPlan {

		/**
		 * This is one queued label job: the geometry, the graphics it was rendered on, and the
		 * style clone made for it.
		 */
		Style style;
		XGeometry geom;
		Graphics2D g2d;

		public LabelPlan(Graphics2D g2, XGeometry g, Style s) {
			this.style = s;
			this.geom = g;
			this.g2d = g2;
		}
	}

	/**
	 * 라벨 작업 쓰레드
	 */
	class LabelMaker implements Runnable, ExecGroupService {

		ExecGroup grp = null;

		public LabelMaker(ExecGroup g) {
			this.grp = g;
		}

		public void resetService() {
			// One member is registered before the task is submitted, and run always calls finish
			// after its loop. So renderLabel's join waits for all LABEL_MAKER threads of this
			// pass.
			grp.regist();
		}

		@Override
		public void run() {
			LabelPlan lbl;
			while (true) {
				if (interrupted) {
					planQueue.clear();
					Debug.debug(layerInfo.getLayerName() + "User Interrupted.... LabbelMaker");
					break;
				}
				// The shared plan queue is polled with a 1 ms sleep when empty, and all makers
				// drain it together. A maker stops on interrupt, clearing the queue, or once
				// rendering is complete and the queue is empty.
				lbl = planQueue.removeNoWait();
				if (renderLayerComplete && (lbl == null)) {
					break;
				}
				if (lbl != null) {
					makeLabel(lbl.g2d, lbl.geom, lbl.style);
				} else {
					try {
						Thread.sleep(1L);
					} catch (InterruptedException ignored) {
					}
				}
			}
			this.grp.finish(); // 끝남을 알린다
			try {
				notifyAll();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * SHP Reader 으로 읽은 데이터를 가지고 XGeometry 객체를 생성한다.
	 *
	 * @param items XColumn[]
	 * @param sfr ShapeFileReader
	 * @return XGeometry
	 * @throws Exception IOException
	 */
	public static XGeometry readGeometry(XColumn[] items, ShapeFileReader sfr) throws Exception {
		XGeometry geom = null;
		HashMap<String, Object> props = new HashMap<String, Object>(        items.length);
		for (int i = 0; i < items.length; i++) {
			switch (items[i].getType()) {
				case 23:
				case 24: {
					// ShapeFileReader columns use 0-based indexes, and codes 23 and 24 are both
					// read as long.
					props.put(items[i].getName(), sfr.getLong(i));
					break;
				}
				case 25: {
					props.put(items[i].getName(), sfr.getFloat(i));
					break;
				}
				case 26: {
					props.put(items[i].getName(), sfr.getDouble(i));
					break;
				}
				case 27: {
					props.put(items[i].getName(), sfr.getString(i));
					break;
				}
				default:
					break;
			}
		}
		geom = SHP2GEOM.convert(sfr.getShape());
		if (geom != null) {
			Coordinate cd = geom.getLabelLocate();
			// "_gid" is taken from the shape's index record offset.
			props.put("_gid", sfr.getShpReader().getIndexRecord().getOffset());
			props.put("_annox", cd.x);
			props.put("_annoy", cd.y);
			geom.setProperties(props);
		}
		props = null;
		return geom;
	}
	/**
	 * 서버 응답 데이터를 가지고 XGeometry 객체를 생성한다.
	 *
	 * @param items XColumn
	 * @param resIn DataInput
	 * @return XGeometry
	 * @throws Exception IOException
	 */
	public static XGeometry readGeometry(XColumn[] items, DataInput resIn) throws Exception {
		XGeometry geom = null;
		HashMap<String, Object> props = new HashMap<String, Object>(items.length);
		XColumn item = null;
		for (int i = 0; i < items.length; i++) {
			item = items[i];
			switch (item.getType()) {
				case 21: {
					props.put(item.getName(), resIn.getByte(i + 1));
					break;
				}
				case 22: {
					props.put(item.getName(), resIn.getShort(i + 1));
					break;
				}
				case 23: {
					props.put(item.getName(), resIn.getInt(i + 1));
					break;
				}
				case 24: {
					props.put(item.getName(), resIn.getLong(i + 1));
					break;
				}
				case 13: {
					geom = resIn.getGeomFromWKB(i + 1);
					break;
				}
				case 15: {
					geom = resIn.getGeomFromGMX(i + 1);
					break;
				}
				case 25: {
					props.put(item.getName(), resIn.getFloat(i + 1));
					break;
				}
				case 26: {
					props.put(item.getName(), resIn.getDouble(i + 1));
					break;
				}
				case 27: {
					props.put(item.getName(), resIn.getString(i + 1));
					break;
				}
				case 28: {
					props.put(item.getName(), resIn.getBytes(i + 1));
					break;
				}
				case 40: {
					props.put(item.getName(), resIn.getImage(i + 1));
					break;
				}
				default:
					break;
			}
		}
		if (geom != null) {
			geom.setProperties(props);
		}
		props = null;
		return geom;
	}

	/**
	 * 데이터 로딩 인터페이스
	 */
	interface DataLoader extends Runnable {

		/**
		 * startLoaderThread calls setBound and setLoaded before run starts on a new thread. Each
		 * run calls loadComplete and sets loaderThread to null in its finally block.
		 */
		void setBound(Envelope bound);

		void stopWork();

		void setLoaded(XGeometry[] geoms);

		void run();

		void close();
	}
}
