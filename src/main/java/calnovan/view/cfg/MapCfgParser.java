/*
 * Reads the map configuration XML through SAX events and fills the given MapCfg. While inside
 * StyleDefinition every element is forwarded to StyleParser, and each completed Style is added to
 * the configuration at its end tag. A Layer or Index element creates a LayerInfo that is added to
 * the layer or index list at once and kept in info until its end tag, so child elements such as
 * Item, Label, Menu, Theme and ThemeItem modify it. Styles are looked up by name while a layer is
 * read, so StyleDefinition has to come before the layers that name its styles.
 */
package calnovan.view.cfg;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.io.DirectConnector;
import calnovan.io.XColumn;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.utils.XMLUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.LayerMenuEvent;
import calnovan.view.OpenMapLayerInfo;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LabelManager;
import calnovan.view.style.Style;
import calnovan.view.style.ThemeStyle;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p><b>Class Name</b>      : MapCfgParser</p>
 * <p><b>Package Name</b>    : calnovan.view.cfg</p>
 * <p><b>Description</b></p>
 * <div>
 * 지도 설정 XML(MapCfg.toXML 의 형식)을 읽어 MapCfg 에 채우는 SAX 핸들러.
 * 스타일 요소는 StyleParser 에 넘기고, 레이어가 이름으로 가리키는 스타일과 컨넥터는 앞서 읽은 것에서 찾는다.
 * 요소 이름은 대소문자를 가리지 않는다.
 * </div>
 *
 */
public class MapCfgParser extends DefaultHandler {

	private final MapCfg cfg;
	private final StyleParser styleParser = new StyleParser();
	private boolean inStyle = false;
	private boolean inIndex = false;
	/**
	 * Non-null only between a Layer or Index start tag and its end tag; layer child elements
	 * outside that span are ignored.
	 */
	private LayerInfo info = null;
	private ArrayList<XColumn> columns = new ArrayList<XColumn>();
	/**
	 * Running counter shared by layers and indexes; it gives the order of any element without an
	 * order attribute.
	 */
	private int order = 0;

	public MapCfgParser(MapCfg cfg) {
		this.cfg = cfg;
	}

	@Override
	public void startDocument() throws SAXException {
		styleParser.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a)
			throws SAXException {
		// Only element names are lowercased; attribute names are still matched exactly, e.g.
		// "minScale".
		String q = qName.toLowerCase();
		// Tested before inStyle, so the StyleDefinition tag itself is never forwarded to the style
		// parser.
		if (q.equals("styledefinition")) {
			inStyle = true;
		} else if (inStyle) {
			styleParser.startElement(uri, localName, qName, a);
		} else if (q.equals("mapconfiguration")) {
			if (a.getValue("name") != null) {
				cfg.setTitle(a.getValue("name"));
			}
		} else if (q.equals("fullextent")) {
			cfg.setFullExtent(envelope(a));
		} else if (q.equals("initextent")) {
			cfg.setInitExtent(envelope(a));
		} else if (q.equals("scale")) {
			cfg.setMinScale(XMLUtil.getInt(a.getValue("min")));
			cfg.setMaxScale(XMLUtil.getInt(a.getValue("max")));
		} else if (q.equals("threadpool")) {
			cfg.createThreadPool(XMLUtil.getInt(a.getValue("value")));
		} else if (q.equals("drawwithautorefresh")) {
			cfg.setDrawWithAutoRefresh(XMLUtil.getBoolean(a.getValue("value")));
		} else if (q.equals("labelcollisionlevel")) {
			cfg.setLabelCollisionLevel(collisionLevel(a.getValue("value")));
		} else if (q.equals("directconnector")) {
			String name = a.getValue("name");
			cfg.putConnector(name, new DirectConnector(name, a.getValue("host"),
					XMLUtil.getInt(a.getValue("port"))));
		} else if (q.equals("brokerconnector")) {
			String name = a.getValue("name");
			try {
				// A malformed URL becomes a SAXException, which stops parsing of the whole
				// document.
				cfg.putConnector(name, new BrokerConnector(name, new URL(a.getValue("url")),
						a.getValue("node")));
			} catch (Exception e) {
				throw new SAXException("BrokerConnector url > " + a.getValue("url"), e);
			}
		} else if (q.equals("mapcrs")) {
			cfg.setEpsg(XMLUtil.getInt(a.getValue("epsg")));
		} else if (q.equals("mapellipsoid")) {
			cfg.setMapEllip(new Ellipsoid(a.getValue("name"), dbl(a, "a"), dbl(a, "f")));
		} else if (q.equals("mapbase")) {
			cfg.setMapBase(new Base(a.getValue("name"), 10, dbl(a, "xn"), dbl(a, "ye"),
					dbl(a, "lat"), dbl(a, "lon"), dbl(a, "sf")));
		} else if (q.equals("indexdefinition")) {
			inIndex = true;
		} else if (q.equals("layerdefinition")) {
			inIndex = false;
		} else if (q.equals("groupitem")) {
			cfg.getLayerGroups().add(new LayerGroup(a.getValue("name"),
					XMLUtil.getInt(a.getValue("index"))));
		} else if (q.equals("layer") || q.equals("index")) {
			// The layer is listed at its start tag so later child elements change the same object;
			// clearing columns keeps items from a previous layer out of this one.
			info = readLayer(a);
			columns.clear();
			(inIndex ? cfg.getIndexInfos() : cfg.getLayerInfos()).add(info);
		} else if (info == null) {
			return;
		} else if (q.equals("item")) {
			columns.add(new XColumn(a.getValue("name"), XMLUtil.getInt(a.getValue("type"))));
		} else if (q.equals("clip")) {
			info.setClipBounds(envelope(a));
		} else if (q.equals("label")) {
			info.addLabelItem(new LabelItem(a.getValue("column"), num(a, "minScale", 0),
					num(a, "maxScale", Integer.MAX_VALUE)));
		} else if (q.equals("menu")) {
			info.addMenuItem(new LayerMenuEvent.MenuItem(a.getValue("name"), a.getValue("command")));
		} else if (q.equals("theme")) {
			info.setThemeColumn(a.getValue("column"));
			info.setRangeTheme(bool(a, "range", false));
		} else if (q.equals("themeitem")) {
			// String.valueOf makes a missing attribute the text "null", which is looked up like
			// any name; when no style is found, the layer's default style is used.
			Style s = cfg.getStyle(String.valueOf(a.getValue("style")));
			info.getThemeStyles().put(a.getValue("key"), new ThemeStyle(a.getValue("name"),
					(s == null) ? info.getDefaultStyle() : s, bool(a, "visible", true)));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String q = qName.toLowerCase();
		if (q.equals("styledefinition")) {
			inStyle = false;
		} else if (inStyle && q.equals("style")) {
			cfg.addStyle(styleParser.getStyle());
		} else if (info != null && (q.equals("layer") || q.equals("index"))) {
			// Extent columns are set only when the layer had at least one Item element.
			if (!columns.isEmpty()) {
				info.setExtentColumns(columns.toArray(new XColumn[columns.size()]));
			}
			info = null;
		}
	}

	/**
	 * Layer / Index 요소의 속성으로 레이어 정보를 만든다. 순서가 없으면 나온 차례.
	 */
	private LayerInfo readLayer(Attributes a) {
		// Type 200 builds an OpenMapLayerInfo with map kind, version and offsets; missing offsets
		// become 0.0 through dbl.
		int type = num(a, "type", 0);
		LayerInfo li;
		if (type == 200) {
			OpenMapLayerInfo om = new OpenMapLayerInfo(cfg);
			om.setMapKind(a.getValue("map"));
			om.setVersion(a.getValue("version"));
			om.setOffset(dbl(a, "xnOffset"), dbl(a, "yeOffset"));
			li = om;
		} else {
			li = new LayerInfo(cfg);
			li.setLayerType(type);
		}
		li.setLayerID(a.getValue("id"));
		li.setLayerName(a.getValue("name"));
		li.setGroupName(a.getValue("group"));
		// The counter advances even when order is given: three layers without order get 0, 1, 2,
		// and if the second says order="10" the third still gets 2.
		li.setOrder(num(a, "order", order));
		order++;
		li.setDataset(a.getValue("dataset"));
		li.setConnectorName(a.getValue("connector"));
		li.setNodeName(a.getValue("node"));
		li.setCrsName(a.getValue("crs"));
		li.setUserName(a.getValue("user"));
		li.setKeyColumn(a.getValue("key"));
		li.setExtentClause(a.getValue("clause"));
		li.setLayerVisible(bool(a, "visible", true));
		li.setLayerScale(num(a, "minScale", 0), num(a, "maxScale", Integer.MAX_VALUE));
		li.setLabeling(bool(a, "labeling", true));
		li.setLabelVisible(bool(a, "labelVisible", true));
		li.setSymboling(bool(a, "symboling", true));
		li.setSymbolVisible(bool(a, "symbolVisible", true));
		li.setSymbolScale(num(a, "symbolMinScale", 0), num(a, "symbolMaxScale", Integer.MAX_VALUE));
		li.setFullLoading(bool(a, "fullLoading", false));
		li.setCachable(bool(a, "cachable", false));
		// The default style is replaced only when the name resolves; the searched and selected
		// styles are set even when the lookup returns null.
		Style s = cfg.getStyle(String.valueOf(a.getValue("style")));
		if (s != null) {
			li.setDefaultStyle(s);
		}
		li.setSearchedStyle(cfg.getStyle(String.valueOf(a.getValue("searchedStyle"))));
		li.setSelectedStyle(cfg.getStyle(String.valueOf(a.getValue("selectedStyle"))));
		li.setAngleColumn(a.getValue("angleColumn"));
		li.setAngledLabel(bool(a, "angledLabel", false));
		li.setAngledSymbol(bool(a, "angledSymbol", false));
		return li;
	}

	/**
	 * LabelManager.collisionLevel 의 이름 또는 숫자. 그 외는 303.
	 */
	private static int collisionLevel(String v) {
		// Level names are compared case-insensitively, then a number is tried; "none" gives 302, "
		// 5 " gives 5, and null or other text gives 303.
		for (int l = 301; l <= 303; l++) {
			if (LabelManager.collisionLevel(l).equalsIgnoreCase(v)) {
				return l;
			}
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 303;
		}
	}

	private static Envelope envelope(Attributes a) {
		return new Envelope(dbl(a, "minx"), dbl(a, "miny"), dbl(a, "maxx"), dbl(a, "maxy"));
	}

	private static double dbl(Attributes a, String name) {
		String v = a.getValue(name);
		// A missing attribute yields 0.0; text that is not a number throws NumberFormatException
		// out of the handler.
		return (v == null) ? 0.0 : Double.parseDouble(v.trim());
	}

	private static int num(Attributes a, String name, int def) {
		String v = a.getValue(name);
		// The default applies only when the attribute is absent; a present value is always
		// converted by XMLUtil.
		return (v == null) ? def : XMLUtil.getInt(v);
	}

	private static boolean bool(Attributes a, String name, boolean def) {
		String v = a.getValue(name);
		return (v == null) ? def : XMLUtil.getBoolean(v);
	}
}
