/*
 * Holds the settings of one map layer and writes them back out as a Layer or Index XML element.
 * Fields start at fixed defaults: visible, labelled and symbolised, with scale ranges from 0 to
 * Integer.MAX_VALUE. Setters then fill them in. The getters for node name, user name and connector
 * fall back to the MapCfg given at construction whenever the layer's own value is null. Label and
 * menu arrays grow by copying on each add. clear() empties the themes, labels, menus, extent
 * columns and connector, but keeps the scalar settings and styles. Layers sort by order, lowest
 * first.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.Connector;
import calnovan.io.XColumn;
import calnovan.utils.XMLUtil;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.ThemeStyle;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p><b>Class Name</b>      : LayerInfo</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어 하나의 설정: ID(Shp@File@Layer, Shp@Net@Layer 또는 서버 테이블), 타입, 데이터셋, 컨넥터,
 * 키/범위 칼럼, 축척, 보임 여부, 스타일, 라벨, 테마. 그리는 순서(order)로 정렬된다.
 * 지도 설정 XML 의 Layer / Index 요소로 자신을 쓰고, MapCfgParser 가 읽는다.
 * 사용자와 노드를 지정하지 않으면 MapCfg 의 것을 쓸 때마다 가져온다.
 * </div>
 *
 */
public class LayerInfo implements Comparable<LayerInfo> {

	/** 레이어 타입: 1 점, 2 선, 3 면, 4 다중점, 5 다중선, 6 다중면, 7 복합, 100 기타, 200 배경지도 */
	public static boolean isFeature(int type) {
		// Only types 1 through 7 count as features, so the other-data type 100 and the
		// background-map type 200 both return false.
		return type >= 1 && type <= 7;
	}

	/**
	 * Covers single and multi points only, so MapLayerFactory sends types 2, 5 and 7 to the line
	 * layer.
	 */
	public static boolean isPoint(int type) {
		return type == 1 || type == 4;
	}

	public static boolean isPolygon(int type) {
		return type == 3 || type == 6;
	}

	/**
	 * Supplies the inherited node name, user name and named connector. Because it is consulted on
	 * every getter call, later changes to it are seen here.
	 */
	private MapCfg cfg;
	private String layerID;
	private String layerName;
	private int layerType;
	private String groupName;
	private int order;
	private String dataset;
	private String connectorName;
	private Connector connector;
	private String nodeName;
	private String crsName;
	private String userName;
	private String keyColumn;
	private XColumn[] extentColumns;
	private String extentClause;
	private boolean layerVisible = true;
	private int layerMinScale = 0;
	private int layerMaxScale = Integer.MAX_VALUE;
	private boolean labeling = true;
	private boolean labelVisible = true;
	private boolean symboling = true;
	private boolean symbolVisible = true;
	private int symbolMinScale = 0;
	private int symbolMaxScale = Integer.MAX_VALUE;
	private boolean fullLoading = false;
	private boolean cachable = false;
	private Style defaultStyle;
	private Style searchedStyle;
	private Style selectedStyle;
	private String angleColumn;
	private boolean angledLabel = false;
	private boolean angledSymbol = false;
	private Envelope clipBounds;
	private LabelItem[] labelItems = new LabelItem[0];
	private String themeColumn;
	private boolean rangeTheme = false;
	/**
	 * A LinkedHashMap sits behind the HashMap type, so themes come back in insertion order and
	 * toXML writes ThemeItem elements in that order.
	 */
	private HashMap<String, ThemeStyle> themeStyles = new LinkedHashMap<String, ThemeStyle>();
	/**
	 * Starts as an empty array rather than null, so the for-each loops in toXML run without a null
	 * check.
	 */
	private LayerMenuEvent.MenuItem[] menuItems = new LayerMenuEvent.MenuItem[0];

	/**
	 * @param cfg 사용자 이름과 노드, 이름 있는 컨넥터를 물려줄 설정
	 */
	public LayerInfo(MapCfg cfg) {
		this.cfg = cfg;
		// The default style gets both a line and a fill style, so any geometry type has something
		// to draw with before a style is configured.
		Style s = new Style("_default");
		s.setLineStyle(LineStyle.getDefaultStyle());
		s.setFillStyle(FillStyle.getDefaultStyle());
		this.defaultStyle = s;
		// Both styles go through the setters, which store a clone typed SELECTED. The searched
		// style is given an explicit blue, and the selected style gets whatever
		// Style.getSelectedStyle uses for a null colour. After construction, all three styles are
		// non-null, which toXML relies on.
		setSearchedStyle(Style.getSelectedStyle(new Color(56, 157, 255)));
		setSelectedStyle(Style.getSelectedStyle(null));
	}

	/**
	 * 그리는 순서(order)가 작은 것이 먼저(아래)
	 */
	@Override
	public int compareTo(LayerInfo o) {
		// Integer.compare avoids the overflow that subtracting orders could cause. For example,
		// order 2 against order 5 gives a negative result, so the order-2 layer is drawn first,
		// underneath.
		return Integer.compare(order, o.order);
	}

	public void clear() {
		// Scalar settings and styles survive. A null connector makes getConnector fall back to the
		// config's connector of the same name, and null extent columns make toXML skip the Item
		// elements.
		themeStyles.clear();
		labelItems = new LabelItem[0];
		menuItems = new LayerMenuEvent.MenuItem[0];
		extentColumns = null;
		connector = null;
	}

	public MapCfg getMapCfg() {
		return cfg;
	}

	public String getLayerID() {
		// Never returns null: an unset ID reads as the empty string.
		return (layerID == null) ? "" : layerID;
	}

	public void setLayerID(String id) {
		this.layerID = id;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String name) {
		this.layerName = name;
	}

	public int getLayerType() {
		return layerType;
	}

	public void setLayerType(int type) {
		this.layerType = type;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String name) {
		this.groupName = name;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public void setConnectorName(String name) {
		this.connectorName = name;
	}

	/**
	 * MapCfgManager.ensureConnector 가 정한 컨넥터. 아직 없으면 설정의 같은 이름 컨넥터.
	 */
	public Connector getConnector() {
		// An explicitly set connector wins. Otherwise the config is asked by name on every call.
		// With neither a connector nor a name, the result is null.
		if (connector == null && connectorName != null) {
			return cfg.getConnector(connectorName);
		}
		return connector;
	}

	public void setConnector(Connector c) {
		this.connector = c;
	}

	public String getNodeName() {
		// A null own value defers to the config's manager node on each call, so setting null
		// restores inheritance.
		return (nodeName == null) ? cfg.getMgrNodeName() : nodeName;
	}

	public void setNodeName(String node) {
		this.nodeName = node;
	}

	public String getCrsName() {
		return crsName;
	}

	public void setCrsName(String crs) {
		this.crsName = crs;
	}

	public String getUserName() {
		// Inherits the config's user name in the same way as the node name.
		return (userName == null) ? cfg.getUserName() : userName;
	}

	public void setUserName(String user) {
		this.userName = user;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public void setKeyColumn(String key) {
		this.keyColumn = key;
	}

	public XColumn[] getExtentColumns() {
		return extentColumns;
	}

	public void setExtentColumns(XColumn[] columns) {
		this.extentColumns = columns;
	}

	public String getExtentClause() {
		return extentClause;
	}

	public void setExtentClause(String clause) {
		this.extentClause = clause;
	}

	public boolean isLayerVisible() {
		return layerVisible;
	}

	public void setLayerVisible(boolean b) {
		this.layerVisible = b;
	}

	public int getLayerMinScale() {
		return layerMinScale;
	}

	public int getLayerMaxScale() {
		return layerMaxScale;
	}

	public void setLayerScale(int min, int max) {
		// Stores both bounds as given, without checking that min is at most max.
		this.layerMinScale = min;
		this.layerMaxScale = max;
	}

	public boolean isLabeling() {
		return labeling;
	}

	public void setLabeling(boolean b) {
		this.labeling = b;
	}

	public boolean isLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean b) {
		this.labelVisible = b;
	}

	public boolean isSymboling() {
		return symboling;
	}

	public void setSymboling(boolean b) {
		this.symboling = b;
	}

	public boolean isSymbolVisible() {
		return symbolVisible;
	}

	public void setSymbolVisible(boolean b) {
		this.symbolVisible = b;
	}

	public int getSymbolMinScale() {
		return symbolMinScale;
	}

	public int getSymbolMaxScale() {
		return symbolMaxScale;
	}

	public void setSymbolScale(int min, int max) {
		this.symbolMinScale = min;
		this.symbolMaxScale = max;
	}

	public boolean isFullLoading() {
		return fullLoading;
	}

	public void setFullLoading(boolean b) {
		this.fullLoading = b;
	}

	public boolean isCachable() {
		return cachable;
	}

	public void setCachable(boolean b) {
		this.cachable = b;
	}

	public Style getDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(Style s) {
		this.defaultStyle = s;
	}

	public Style getSearchedStyle() {
		return searchedStyle;
	}

	/**
	 * 복제본을 검색 스타일 타입으로 보관한다 (null 은 무시).
	 */
	public void setSearchedStyle(Style s) {
		// A null argument leaves the current style in place, so the constructor's default can only
		// be replaced, never removed. The stored style is a clone, so later edits to the caller's
		// object do not reach this layer. It is typed SELECTED just like the selected style.
		if (s != null) {
			this.searchedStyle = s.clone();
			this.searchedStyle.setStyleType(Style.SELECTED);
		}
	}

	public Style getSelectedStyle() {
		return selectedStyle;
	}

	/**
	 * 복제본을 선택 스타일 타입으로 보관한다 (null 은 무시).
	 */
	public void setSelectedStyle(Style s) {
		if (s != null) {
			this.selectedStyle = s.clone();
			this.selectedStyle.setStyleType(Style.SELECTED);
		}
	}

	public String getAngleColumn() {
		return angleColumn;
	}

	public void setAngleColumn(String column) {
		this.angleColumn = column;
	}

	public boolean isAngledLabel() {
		return angledLabel;
	}

	public void setAngledLabel(boolean b) {
		this.angledLabel = b;
	}

	public boolean isAngledSymbol() {
		return angledSymbol;
	}

	public void setAngledSymbol(boolean b) {
		this.angledSymbol = b;
	}

	public Envelope getClipBounds() {
		return clipBounds;
	}

	public void setClipBounds(Envelope env) {
		this.clipBounds = env;
	}

	public LabelItem[] getLabelItems() {
		return labelItems;
	}

	public void addLabelItem(LabelItem item) {
		// Each add allocates a new array one longer than the old one. An array returned earlier by
		// getLabelItems is left unchanged.
		LabelItem[] items = new LabelItem[labelItems.length + 1];
		System.arraycopy(labelItems, 0, items, 0, labelItems.length);
		items[labelItems.length] = item;
		this.labelItems = items;
	}

	/**
	 * 레이어 메뉴 항목 (설정 XML 의 Menu 요소)
	 */
	public LayerMenuEvent.MenuItem[] getMenuItems() {
		return menuItems;
	}

	public void addMenuItem(LayerMenuEvent.MenuItem item) {
		// Grows the menu array by copying, in the same way as the label items.
		LayerMenuEvent.MenuItem[] items = new LayerMenuEvent.MenuItem[menuItems.length + 1];
		System.arraycopy(menuItems, 0, items, 0, menuItems.length);
		items[menuItems.length] = item;
		this.menuItems = items;
	}

	public String getThemeColumn() {
		return themeColumn;
	}

	public void setThemeColumn(String column) {
		this.themeColumn = column;
	}

	public boolean isRangeTheme() {
		return rangeTheme;
	}

	public void setRangeTheme(boolean b) {
		this.rangeTheme = b;
	}

	/**
	 * 테마 키(값 또는 "최소~최대") → 테마 스타일. 넣은 순서를 지킨다.
	 */
	public HashMap<String, ThemeStyle> getThemeStyles() {
		return themeStyles;
	}

	public boolean isThemeStyle() {
		// Theming is active only when a column is named and at least one style exists. A column
		// with no styles counts as not themed.
		return themeColumn != null && !themeStyles.isEmpty();
	}

	public String toLayerXML() {
		return toXML("Layer");
	}

	public String toIndexXML() {
		return toXML("Index");
	}

	/**
	 * 하위 클래스가 덧붙일 속성
	 */
	protected void appendAttributes(StringBuilder sb) {
	}

	private static void attr(StringBuilder sb, String name, String value) {
		// Null values produce no attribute at all, so unset optional strings are simply absent
		// from the XML.
		if (value != null) {
			sb.append(' ').append(name).append('=').append(XMLUtil.cvt(value));
		}
	}

	/**
	 * Output order is fixed: the opening tag with its attributes, then subclass attributes, then
	 * the Item, Clip, Label, Menu and Theme children, then the closing tag. Primitive settings are
	 * always written. Optional strings appear only when set. Node and user are written from their
	 * raw fields, so values inherited from MapCfg are not written.
	 */
	private String toXML(String tag) {
		StringBuilder sb = new StringBuilder(1000);
		sb.append('<').append(tag);
		attr(sb, "id", layerID);
		attr(sb, "name", layerName);
		sb.append(" type=").append(XMLUtil.cvt(layerType));
		attr(sb, "group", groupName);
		sb.append(" order=").append(XMLUtil.cvt(order));
		attr(sb, "dataset", dataset);
		attr(sb, "connector", connectorName);
		attr(sb, "node", nodeName);
		attr(sb, "crs", crsName);
		attr(sb, "user", userName);
		attr(sb, "key", keyColumn);
		attr(sb, "clause", extentClause);
		sb.append(" visible=").append(XMLUtil.cvt(layerVisible));
		sb.append(" minScale=").append(XMLUtil.cvt(layerMinScale));
		sb.append(" maxScale=").append(XMLUtil.cvt(layerMaxScale));
		sb.append(" labeling=").append(XMLUtil.cvt(labeling));
		sb.append(" labelVisible=").append(XMLUtil.cvt(labelVisible));
		sb.append(" symboling=").append(XMLUtil.cvt(symboling));
		sb.append(" symbolVisible=").append(XMLUtil.cvt(symbolVisible));
		sb.append(" symbolMinScale=").append(XMLUtil.cvt(symbolMinScale));
		sb.append(" symbolMaxScale=").append(XMLUtil.cvt(symbolMaxScale));
		sb.append(" fullLoading=").append(XMLUtil.cvt(fullLoading));
		sb.append(" cachable=").append(XMLUtil.cvt(cachable));
		// Calls getName on all three styles, so each must be non-null. The constructor sets them
		// all, and only setDefaultStyle can replace the default with null.
		attr(sb, "style", defaultStyle.getName());
		attr(sb, "searchedStyle", searchedStyle.getName());
		attr(sb, "selectedStyle", selectedStyle.getName());
		attr(sb, "angleColumn", angleColumn);
		sb.append(" angledLabel=").append(XMLUtil.cvt(angledLabel));
		sb.append(" angledSymbol=").append(XMLUtil.cvt(angledSymbol));
		// Runs before the '>' is appended, so subclass attributes land inside the opening tag.
		appendAttributes(sb);
		sb.append('>');
		if (extentColumns != null) {
			for (XColumn c : extentColumns) {
				sb.append("<Item name=").append(XMLUtil.cvt(c.getName()))
						.append(" type=").append(XMLUtil.cvt(c.getType())).append("/>");
			}
		}
		// Writes a clip only when bounds are set and the envelope does not report itself as null.
		if (clipBounds != null && !clipBounds.isNull()) {
			sb.append("<Clip minx=").append(XMLUtil.cvt(clipBounds.minx))
					.append(" miny=").append(XMLUtil.cvt(clipBounds.miny))
					.append(" maxx=").append(XMLUtil.cvt(clipBounds.maxx))
					.append(" maxy=").append(XMLUtil.cvt(clipBounds.maxy)).append("/>");
		}
		for (LabelItem l : labelItems) {
			sb.append("<Label column=").append(XMLUtil.cvt(l.getColumn()))
					.append(" minScale=").append(XMLUtil.cvt(l.getMinScale()))
					.append(" maxScale=").append(XMLUtil.cvt(l.getMaxScale())).append("/>");
		}
		for (LayerMenuEvent.MenuItem m : menuItems) {
			sb.append("<Menu name=").append(XMLUtil.cvt(m.getName()))
					.append(" command=").append(XMLUtil.cvt(m.getCommand())).append("/>");
		}
		// Unlike isThemeStyle, this writes a Theme element whenever a column is named, even when
		// it holds no items.
		if (themeColumn != null) {
			sb.append("<Theme column=").append(XMLUtil.cvt(themeColumn))
					.append(" range=").append(XMLUtil.cvt(rangeTheme)).append('>');
			for (Map.Entry<String, ThemeStyle> e : themeStyles.entrySet()) {
				ThemeStyle t = e.getValue();
				sb.append("<ThemeItem key=").append(XMLUtil.cvt(e.getKey()));
				attr(sb, "name", t.getThemeName());
				// A theme item without a style gets no style attribute, because attr skips null.
				attr(sb, "style", t.getStyle() == null ? null : t.getStyle().getName());
				sb.append(" visible=").append(XMLUtil.cvt(t.isVisible())).append("/>");
			}
			sb.append("</Theme>");
		}
		sb.append("</").append(tag).append('>');
		return sb.toString();
	}
}
