/*
 * Holds one map's settings in one place: the coordinate system, named styles and connectors, layer
 * groups, display and index layers, symbol and pattern images, and a worker thread pool. loadCfg
 * hands the XML to a SAX parser that fills this object through its add and put methods.
 * applySymbolPatternImages then binds the loaded images to the styles that name them, so it must
 * run after both styles and images are in. toXML writes most of the state back in the same
 * sectioned layout. destroy shuts the pool and connectors down and drops most collections, so the
 * object should not be used after it.
 */
package calnovan.view.cfg;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DirectConnector;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.utils.ExBufferManager;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 지도 설정 정보를 관리하기 위한 클래스로써 지도 명칭, Full Extent, 컨넥터 정보, 스타일, 레이어,
 * 지도 좌표계, 지도 축척 등을 저장 및 관리할 수 있다.
 */
public class MapCfg {

	/**
	 * Only the collections are created here; the thread pool, both extents and the manager
	 * connector stay null until set.
	 */
	public MapCfg() {
		styles = new HashMap<String, Style>();
		connectors = new HashMap<String, Connector>();
		layerGroups = new ArrayList<LayerGroup>();
		layerInfos = new ArrayList<LayerInfo>();
		indexInfos = new ArrayList<LayerInfo>(5);
		symbolImages = new HashMap<String, BufferedImage>();
		patternImages = new HashMap<String, BufferedImage>();
	}

	/**
	 * 설정 정보 명칭
	 */
	private String cfgTitle = "_mapConfig";
	/**
	 * 지도 EPSG 코드
	 */
	private int epsg = 5186;
	/**
	 * 지도 원점 좌표 및 축척
	 */
	private Base mapBase = new Base("WTM127", 10, 600000.0, 200000.0, 38.0,
			127.0, 1.0);
	/**
	 * 지도 타원체
	 */
	private Ellipsoid mapEllip = new Ellipsoid("GRS80", 6378137.0, 298.257222101);

	public String getTitle() {
		return cfgTitle;
	}

	public void setTitle(String cfgTitle) {
		this.cfgTitle = cfgTitle;
	}

	public void setEpsg(int epsgCode) {
		this.epsg = epsgCode;
	}

	public int getEpsg() {
		return this.epsg;
	}

	public void setMapBase(Base base) {
		mapBase = base;
	}

	public Base getMapBase() {
		return mapBase;
	}

	public void setMapEllip(Ellipsoid ellip) {
		mapEllip = ellip;
	}

	public Ellipsoid getMapEllip() {
		return mapEllip;
	}

	/**
	 * 스레드 풀 (ThreadPoolExecutor)
	 */
	private ThreadPoolExecutor threadPool = null;
	/**
	 * 컨넥터 정보들
	 */
	private HashMap<String, Connector> connectors = null;
	/**
	 * 레이어 그룹 정보들
	 */
	private ArrayList<LayerGroup> layerGroups = null;
	/**
	 * 레이어 정보들
	 */
	private ArrayList<LayerInfo> layerInfos = null;
	/**
	 * 색인 전용 레이어 정보들
	 */
	private ArrayList<LayerInfo> indexInfos = null;
	/**
	 * 스타일 정보들
	 */
	private HashMap<String, Style> styles = null;
	/**
	 * 지도 전체 범위
	 */
	private Envelope fullExtent = null;
	/**
	 * 초기 표출 범위
	 */
	private Envelope initExtent = null;
	/**
	 * 최소 축척
	 */
	private int minScale = 0;
	/**
	 * 최대 축척
	 */
	private int maxScale = 0;
	/**
	 * DrawWithAutoRefresh
	 */
	private boolean drawWithAutoRefresh = true;
	/**
	 * 레이블 충돌 레벨
	 */
	private int labelCollisionLevel = 303;
	/**
	 * 심벌 이미지
	 */
	private HashMap<String, BufferedImage> symbolImages = null;
	/**
	 * 패턴 이미지
	 */
	private HashMap<String, BufferedImage> patternImages = null;
	/**
	 * 사용자 이름
	 */
	private String userName = "_Default_User";
	/**
	 * Connector 요청 브로커
	 */
	private String mgrNodeName;
	/**
	 * Set together with mgrNodeName through setMgrConnector; it is not written by toXML and not
	 * destroyed by clear.
	 */
	private Connector mgrConnector;

	public boolean isDrawWithAutoRefresh() {
		return drawWithAutoRefresh;
	}

	/**
	 * 자동 갱신 그리기 여부 설정
	 * 
	 * @param drawWithAutoRefresh
	 */
	public void setDrawWithAutoRefresh(boolean drawWithAutoRefresh) {
		this.drawWithAutoRefresh = drawWithAutoRefresh;
	}

	/**
	 * Label Collision Level
	 * 
	 * @param level
	 */
	public void setLabelCollisionLevel(int level) {
		this.labelCollisionLevel = level;
	}

	/**
	 * Label Collision Level
	 */
	public int getLabelCollisionLevel() {
		return labelCollisionLevel;
	}

	public void setMgrConnector(String node, Connector connector) {
		this.mgrNodeName = node;
		this.mgrConnector = connector;
	}

	public Connector getMgrConnector() {
		return mgrConnector;
	}

	public String getMgrNodeName() {
		return mgrNodeName;
	}

	/**
	 * 패턴 이미지 추가
	 */
	public void addPatternImage(String name, BufferedImage image) {
		this.patternImages.put(name, image);
	}

	/**
	 * 스타일 추가
	 */
	public void addStyle(Style style) {
		// Styles are keyed by their own name, so a second style with the same name replaces the
		// first.
		this.styles.put(style.getName(), style);
	}

	/**
	 * 심벌 이미지 추가
	 */
	public void addSymbolImage(String name, BufferedImage image) {
		this.symbolImages.put(name, image);
	}

	/**
	 * 스타일 명칭에 해당하는 패턴 및 심벌 이미지 적용
	 */
	public void applySymbolPatternImages() throws Exception {
		// Stops at the first image it cannot resolve, so styles handled before that point are
		// already updated and later ones are not.
		for (Style s : this.getStyles().values()) {

			// 심벌 이미지 처리
			SymbolStyle symStyle = s.getSymbolStyle();
			String symbolName = (symStyle == null) ? null : symStyle.getName();

			// An empty name or "_undefined" (any case) means the style uses no symbol.
			if (!StrUtil.isEmpty(symbolName)
					&& !symbolName.equalsIgnoreCase("_undefined")) {
				if (this.symbolImages.get(symbolName) == null) {
					throw new Exception("SymbolImage is not found. > "
							+ symbolName);
				} else {
					symStyle.setImage(this.symbolImages.get(symbolName));
				}
			}

			// 채우기 패턴 이미지 처리

			FillStyle fillStyle = s.getFillStyle();
			String textureName = (fillStyle == null) ? null : fillStyle
					.getPaintName();

			if (!StrUtil.isEmpty(textureName)
					&& !textureName.equalsIgnoreCase("_undefined")) {
				// Names with this prefix are drawn from the fill colour and hatch size, not looked
				// up. Any failure here is reported as a missing pattern, and the original
				// exception is not kept.
				if (textureName.startsWith("@HATCH_")) {
					try {
						BufferedImage img = FillStyle.createHatch(textureName,
								fillStyle.getColor(), fillStyle.getHatchSize());
						fillStyle.setPaint(img);
					} catch (Exception e) {
						throw new Exception("PatternImage is not found. > "
								+ textureName);
					}
				} else {
					if (this.patternImages.get(textureName) == null) {
						throw new Exception("PatternImage is not found. > "
								+ textureName);
					} else {
						fillStyle.setPaint(this.patternImages.get(textureName));
					}
				}

			}
		}
	}

	/**
	 * 속성 정보들 초기화
	 */
	private void clear() {
		// Connectors are destroyed before removal; groups, layers and index layers are only
		// emptied. Symbol and pattern images are left in place.
		this.clearConnectors();
		this.clearStyles();
		this.clearLayerGroups();
		this.clearLayerInfos();
		this.clearIndexInfos();
	}

	/**
	 * 컨넥터 정보 초기화
	 */
	public void clearConnectors() {
		if (connectors != null) {
			// Each connector's destroy runs before the map is emptied, so connectors held in the
			// map are owned by this config.
			for (Connector c : this.connectors.values()) {
				c.destroy();
			}
			this.connectors.clear();
		}
	}

	/**
	 * 색인 레이어 정보 초기화
	 */
	public void clearIndexInfos() {
		// Unlike the other clear methods, there is no null check; destroy leaves indexInfos
		// non-null, so this stays callable.
		for (LayerInfo info : this.indexInfos) {
			info.clear();
			info = null;
		}
		this.indexInfos.clear();
	}

	/**
	 * 레이어 그룹 정보 초기화
	 */
	public void clearLayerGroups() {
		if (layerGroups != null) {
			this.layerGroups.clear();
		}
	}

	/**
	 * 레이어 정보 초기화
	 */
	public void clearLayerInfos() {
		if (layerInfos != null) {
			for (LayerInfo info : this.layerInfos) {
				info.clear();
				info = null;
			}
			this.layerInfos.clear();
		}
	}

	/**
	 * 스타일 정보 초기화
	 */
	public void clearStyles() {
		if (styles != null) {
			this.styles.clear();
		}
	}

	/**
	 * 스레드 풀 생성 (ThreadPoolExecutor)
	 */
	public void createThreadPool(int size) {
		// Sizes below 10 are raised to 10. Core and maximum size are equal, so the pool is fixed.
		// The queue holds 512 tasks; with the default policy, further submits throw
		// RejectedExecutionException.
		if (size < 10)
			size = 10; // 스레드 최소 개수
		this.threadPool = new ThreadPoolExecutor(size, size, 5L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
						512));

		// 전용 버퍼 초기화
		if (ExBufferManager.getManager() == null) {
			// The shared buffer manager is created once, on the first pool creation; later calls
			// keep the existing one.
			ExBufferManager.create(128000, size * 2, true);
		}
	}

	public void destroy() {
		// Must clear before nulling the fields, because clear walks the collections. symbolImages,
		// patternImages and indexInfos are not set to null.
		this.clear();
		this.destroyThreadPool();
		this.connectors = null;
		this.styles = null;
		this.layerGroups = null;
		this.layerInfos = null;
		this.threadPool = null;
		this.fullExtent = null;
		this.initExtent = null;
	}

	/**
	 * 스레드 풀 파괴 (ThreadPoolExecutor)
	 */
	public void destroyThreadPool() {
		if (threadPool == null)
			return;
		try {
			// Emptying the queue first means tasks not yet started are dropped; shutdownNow then
			// interrupts running workers. Exceptions are swallowed, and the field is not reset
			// here; destroy does that.
			threadPool.getQueue().clear();
			threadPool.setCorePoolSize(0);
			threadPool.setKeepAliveTime(100L, TimeUnit.MILLISECONDS);
			threadPool.shutdownNow();

		} catch (Exception ee) {
		}
	}

	/**
	 * 컨넥터 얻기
	 */
	public Connector getConnector(String name) {
		return this.connectors.get(name);
	}

	/**
	 * 컨넥터 명칭 목록 반환
	 */
	public String[] getConnectorKeys() {
		// Returns a copy of the names, so later changes to the map do not show in the array.
		return this.connectors.keySet().toArray(
				new String[connectors.size()]);
	}

	/**
	 * Full Extent(Full extent)
	 */
	public Envelope getFullExtent() {
		return fullExtent;
	}

	/**
	 * 색인 레이어 정보 ArrayList
	 */
	public ArrayList<LayerInfo> getIndexInfos() {
		// Returns the live list, so changes made by callers affect this config and toXML.
		return this.indexInfos;
	}

	public int getIndexInfoSize() {
		return this.indexInfos.size();
	}

	/**
	 * Inital Extent(초기 표출 범위)
	 */
	public Envelope getInitExtent() {
		return this.initExtent;
	}

	/**
	 * 레이어 그룹 정보 얻기
	 */
	public ArrayList<LayerGroup> getLayerGroups() {
		return layerGroups;
	}

	public int getLayerGroupSize() {
		return layerGroups.size();
	}

	/**
	 * 레이어 정보 ArrayList
	 */
	public ArrayList<LayerInfo> getLayerInfos() {
		return this.layerInfos;
	}

	public int getLayerInfoSize() {
		return layerInfos.size();
	}

	/**
	 * Max Scale(최대 축척)
	 */
	public int getMaxScale() {
		return this.maxScale;
	}

	/**
	 * Min Scale(최소 축척)
	 */
	public int getMinScale() {
		return minScale;
	}

	/**
	 * 패턴 이미지 얻기
	 */
	public BufferedImage getPatternImage(String key) {
		return this.patternImages.get(key);
	}

	public String[] getPatternNames() {
		return this.patternImages.keySet().toArray(
				new String[patternImages.size()]);
	}

	/**
	 * 스타일 얻기
	 */
	public Style getStyle(String name) {
		return this.styles.get(name);
	}

	/**
	 * 스타일 HashMap
	 */
	public HashMap<String, Style> getStyles() {
		return this.styles;
	}

	public int getStyleSize() {
		return this.styles.size();
	}

	/**
	 * 심벌 이미지 얻기
	 */
	public BufferedImage getSymbolImage(String key) {
		return this.symbolImages.get(key);
	}

	public String[] getSymbolNames() {
		return this.symbolImages.keySet().toArray(
				new String[symbolImages.size()]);
	}

	/**
	 * 스레드 풀 얻기
	 */
	public ThreadPoolExecutor getThreadPool() {
		return this.threadPool;
	}

	/**
	 * 사용자 이름 얻기
	 */
	public String getUserName() {
		return this.userName;
	}

	/**
	 * 지도 설정 Stream으로부터 로딩
	 * 
	 * @param is
	 *            설정 XML Stream
	 */
	public void loadCfg(InputStream is) throws Exception {
		XMLUtil.parseSAX(is, new MapCfgParser(this));
	}

	public void loadCfg(String xml) throws Exception {
		// The string is encoded as UTF-8 bytes before it reaches the same SAX path as the stream
		// overload.
		InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		this.loadCfg(is);
	}

	public void loadCfg(URL url) throws Exception {
		this.loadCfg(url.openStream());
	}

	public void putConnector(String name, Connector conn) {
		// A connector already stored under the same name is replaced without its destroy being
		// called.
		this.connectors.put(name, conn);
	}

	/**
	 * 컨넥터 삭제
	 */
	public Connector removeConnector(String name) {
		// The removed connector is returned and no longer destroyed by clearConnectors, so the
		// caller owns it.
		return this.connectors.remove(name);
	}

	/**
	 * 스타일 삭제
	 */
	public void removeStyle(String name) {
		this.styles.remove(name);
	}

	/**
	 * Full Extent(Full extent)
	 */
	public void setFullExtent(Envelope fullExtent) {
		this.fullExtent = fullExtent;
	}

	/**
	 * Inital Extent(초기 표출 범위)
	 */
	public void setInitExtent(Envelope initExtent) {
		this.initExtent = initExtent;
	}

	/**
	 * Max Scale(최대 축척)
	 */
	public void setMaxScale(int maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * Min Scale(최소 축척)
	 */
	public void setMinScale(int minScale) {
		this.minScale = minScale;
	}

	/**
	 * 사용자 이름 설정
	 */
	public void setUserName(String _usrName) {
		this.userName = _usrName;
	}

	/**
	 * 정렬된 색인 레이어 정보 배열
	 */
	public LayerInfo[] toIndexInfoArray() {
		LayerInfo[] infos = this.indexInfos.toArray(new LayerInfo[this.indexInfos
				.size()]);
		// Sorts a copy by the elements' natural order; the stored list keeps its own order.
		Arrays.sort(infos);
		return infos;
	}

	/**
	 * 정렬된 레이어 그룹 배열
	 */
	public LayerGroup[] toLayerGroupArray() {
		LayerGroup[] group = this.layerGroups.toArray(new LayerGroup[layerGroups
				.size()]);
		Arrays.sort(group);
		return group;
	}

	/**
	 * 정렬된 레이어 정보 배열
	 */
	public LayerInfo[] toLayerInfoArray() {
		LayerInfo[] infos = this.layerInfos.toArray(new LayerInfo[layerInfos
				.size()]);
		Arrays.sort(infos);
		return infos;
	}

	public LayerInfo[] toLayerInfoArray(String grp) {
		ArrayList<LayerInfo> list = new ArrayList<LayerInfo>();
		for (LayerInfo info : this.layerInfos) {
			// Group names match ignoring case. A layer with no group name never matches; a null
			// grp argument fails.
			if (grp.equalsIgnoreCase(info.getGroupName())) {
				list.add(info);
			}
		}
		LayerInfo[] infos = list.toArray(new LayerInfo[list.size()]);
		Arrays.sort(infos);
		return infos;
	}

	/**
	 * MapCfg를 XML 문자열로 변경한다.
	 * 
	 * @return XML 문자열
	 */
	public String toXML() {

		// Needs fullExtent, initExtent and the thread pool to be set, since their fields are read
		// without checks.
		StringBuilder sb = new StringBuilder();

		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<MapConfiguration name=").append(XMLUtil.cvt(cfgTitle))
				.append(">");
		sb.append("<StyleDefinition>");
		// Styles come out in HashMap order, not in the order they were added.
		for (Style s : this.styles.values()) {
			sb.append(s.toXML());
		}
		sb.append("</StyleDefinition>");

		sb.append("<MapDefinition>");

		sb.append("<FullExtent minx=").append(XMLUtil.cvt(fullExtent.minx))
				.append(" miny=").append(XMLUtil.cvt(fullExtent.miny))
				.append(" maxx=").append(XMLUtil.cvt(fullExtent.maxx))
				.append(" maxy=").append(XMLUtil.cvt(fullExtent.maxy))
				.append("/>");
		sb.append("<InitExtent minx=").append(XMLUtil.cvt(initExtent.minx))
				.append(" miny=").append(XMLUtil.cvt(initExtent.miny))
				.append(" maxx=").append(XMLUtil.cvt(initExtent.maxx))
				.append(" maxy=").append(XMLUtil.cvt(initExtent.maxy))
				.append("/>");
		sb.append("<Scale min=").append(XMLUtil.cvt(minScale)).append(" max=")
				.append(XMLUtil.cvt(maxScale)).append("/>");
		// Writes the core size: the clamped size after createThreadPool, or 0 after
		// destroyThreadPool.
		sb.append("<ThreadPool value=")
				.append(XMLUtil.cvt(threadPool.getCorePoolSize()))
				.append("/>");
		sb.append("<DrawWithAutoRefresh value=")
				.append(XMLUtil.cvt(drawWithAutoRefresh)).append("/>");
		sb.append("<LabelCollisionLevel value=")
				.append(XMLUtil.cvt(LabelManager
						.collisionLevel(labelCollisionLevel))).append("/>");

		// 컨넥터
		sb.append("<Connectors>");
		// Only direct and broker connectors are written; a connector of any other type is silently
		// left out.
		for (Connector xc : this.connectors.values()) {
			if (xc instanceof DirectConnector) {
				DirectConnector con = (DirectConnector) xc;
				sb.append("<DirectConnector name =")
						.append(XMLUtil.cvt(con.getName())).append(" host=")
						.append(XMLUtil.cvt(con.getHost())).append(" port=")
						.append(XMLUtil.cvt(con.getPort())).append("/>");
			} else if (xc instanceof BrokerConnector) {
				BrokerConnector con = (BrokerConnector) xc;
				sb.append("<BrokerConnector name =")
						.append(XMLUtil.cvt(con.getName())).append(" url=")
						.append(XMLUtil.cvt(con.getURL()))
						.append(" node=")
						.append(XMLUtil.cvt(con.getBrokerNode()))
						.append("/>");
			}
		}
		sb.append("</Connectors>");

		// 좌표 EPSG코드, 타원체, 원점좌표/축척
		sb.append("<MapCrs epsg=").append(XMLUtil.cvt(epsg)).append(">");
		sb.append("<MapEllipsoid name=").append(XMLUtil.cvt(mapEllip.name));
		sb.append(" a=").append(XMLUtil.cvt(mapEllip.A));
		sb.append(" f=").append(XMLUtil.cvt(mapEllip.OF)).append("/>");
		sb.append("<MapBase name=").append(XMLUtil.cvt(mapBase.name));
		sb.append(" xn=").append(XMLUtil.cvt(mapBase.xn));
		sb.append(" ye=").append(XMLUtil.cvt(mapBase.ye));
		sb.append(" lat=").append(XMLUtil.cvt(mapBase.lat));
		sb.append(" lon=").append(XMLUtil.cvt(mapBase.lon));
		sb.append(" sf=").append(XMLUtil.cvt(mapBase.sf)).append("/>");

		sb.append("</MapCrs>");

		sb.append("</MapDefinition>");

		// The index section is written only when at least one index layer exists.
		if (indexInfos != null && indexInfos.size() > 0) {
			sb.append("<IndexDefinition>");
			for (LayerInfo info : indexInfos)
				sb.append(info.toIndexXML());
			sb.append("</IndexDefinition>");
		}

		sb.append("<LayerDefinition>");
		// 레이어 그룹 출력
		sb.append("<LayerGroup>");
		// Groups and layers are written in list order, unsorted, unlike the toArray methods.
		for (LayerGroup grp : layerGroups) {
			sb.append("<GroupItem name=").append(XMLUtil.cvt(grp.getName()))
					.append(" index=").append(XMLUtil.cvt(grp.getIndex()))
					.append("/>");
		}
		sb.append("</LayerGroup>");
		// 레이어 정보 출력
		for (LayerInfo info : layerInfos) {
			sb.append(info.toLayerXML());
		}
		sb.append("</LayerDefinition>");
		sb.append("</MapConfiguration>");
		return sb.toString();
	}

}
