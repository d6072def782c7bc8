/*
 * Loads MapCfg from the sample file, an input stream or an XML string and checks the parsed
 * values. It then writes the configuration with toXML, reloads it, and requires the reloaded
 * configuration's toXML to match the first. Each configuration holds a thread pool, which is
 * destroyed in finally for both copies. The second test also covers how layers get connectors
 * through MapCfgManager.ensureConnector, and how a layer without its own user or node takes the
 * configuration's.
 */
package calnovan.view.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.io.BrokerConnector;
import calnovan.io.DirectConnector;
import calnovan.view.LayerInfo;
import calnovan.view.OpenMapLayerInfo;
import calnovan.view.style.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * The map configuration read by MapCfgParser and written by MapCfg.toXML.
 */
class MapCfgParserTest {

	/**
	 * Parses a configuration given as an XML string.
	 */
	private static MapCfg load(String xml) throws Exception {
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(xml);
		return cfg;
	}

	@Test
	void sampleLoadsWritesBackAndLoadsToTheSame() throws Exception {
		MapCfg cfg = new MapCfg();
		try (InputStream is = new FileInputStream("codebase/sample.xml")) {
			cfg.loadCfg(is);
		}
		// Stays null until the reload succeeds, so finally destroys only a pool that exists.
		MapCfg again = null;
		try {
			assertEquals("sample", cfg.getTitle());
			assertEquals(7, cfg.getStyleSize());
			assertEquals(190000.0, cfg.getFullExtent().minx);
			assertEquals(1000000, cfg.getMaxScale());
			assertEquals(10, cfg.getThreadPool().getCorePoolSize());
			assertEquals(301, cfg.getLabelCollisionLevel());
			assertEquals(298.257222101, cfg.getMapEllip().OF);
			assertEquals(600000.0, cfg.getMapBase().xn);
			assertEquals(1, cfg.getIndexInfoSize());
			assertEquals("sample", cfg.toLayerGroupArray()[0].getName());

			// The layers in file order: index 1 is the polygon shapefile layer, 2 a range-themed
			// layer and 3 the point layer.
			LayerInfo[] infos = cfg.toLayerInfoArray();
			assertEquals(6, infos.length);
			LayerInfo poly = infos[1];
			assertEquals("polygons", poly.getLayerName());
			assertEquals("points", infos[3].getLayerName());
			assertEquals("Shp@File@Layer", poly.getLayerID());
			// The dataset is stored without an extension; the .shp beside it must exist relative
			// to the working directory.
			assertTrue(new File(poly.getDataset() + ".shp").isFile());
			// assertSame: the layer holds the configuration's own Style object, not a copy.
			assertSame(cfg.getStyle("poly"), poly.getDefaultStyle());
			assertTrue(poly.isThemeStyle());
			assertFalse(poly.isRangeTheme());
			assertSame(cfg.getStyle("polyB"), poly.getThemeStyles().get("Polygon B").getStyle());
			assertEquals("NAME", poly.getLabelItems()[0].getColumn());
			assertEquals("detail", poly.getMenuItems()[0].getCommand());
			assertTrue(infos[2].isRangeTheme());
			assertEquals(1000000, infos[3].getSymbolMaxScale());

			// Written XML is compared with rewritten XML, not with the sample file, so the
			// sample's own formatting and attribute order do not matter.
			String xml = cfg.toXML();
			again = load(xml);
			assertEquals(xml, again.toXML());
			assertEquals(6, again.getLayerInfoSize());
		} finally {
			cfg.destroyThreadPool();
			if (again != null) {
				again.destroyThreadPool();
			}
		}
	}

	@Test
	void connectorsAndServerLayersRoundTripAndGetConnectors() throws Exception {
		// A small configuration with one style and each MapDefinition element read below. It has
		// two named connectors and three layers: a broker layer with key, clause, extent columns
		// and clip box; a tile layer of type 200 on the direct connector; and a layer that names
		// its own node and user with connector 'none'.
		String xml = "<MapConfiguration name='t'><StyleDefinition><Style name='s'>"
				+ "<Line type='DOT' width='1.0' color='#000000'/></Style></StyleDefinition>"
				+ "<MapDefinition><FullExtent minx='0' miny='0' maxx='10' maxy='10'/>"
				+ "<InitExtent minx='0' miny='0' maxx='5' maxy='5'/><Scale min='1' max='100'/>"
				+ "<ThreadPool value='12'/><DrawWithAutoRefresh value='false'/>"
				+ "<LabelCollisionLevel value='302'/><Connectors>"
				+ "<DirectConnector name='direct' host='localhost' port='9001'/>"
				+ "<BrokerConnector name='broker' url='http://localhost:8080/broker' node='bn'/>"
				+ "</Connectors><MapCrs epsg='5181'><MapEllipsoid name='GRS80' a='6378137.0' f='298.257222101'/>"
				+ "<MapBase name='M' xn='500000.0' ye='200000.0' lat='38.0' lon='127.0' sf='1.0'/>"
				+ "</MapCrs></MapDefinition><LayerDefinition><LayerGroup/>"
				+ "<Layer id='roads' name='roads' type='5' connector='broker' key='t.id' clause='kind = 1'"
				+ " style='s' searchedStyle='s' visible='false'><Item name='t.geom' type='13'/>"
				+ "<Item name='t._gid' type='24'/><Clip minx='1' miny='1' maxx='9' maxy='9'/></Layer>"
				+ "<Layer name='tiles' type='200' map='DaumTileMap' version='2024' xnOffset='1.5'"
				+ " yeOffset='-2.0' connector='direct'/>"
				+ "<Layer name='other' type='1' node='db2' user='kim' connector='none'/>"
				+ "</LayerDefinition></MapConfiguration>";
		MapCfg cfg = load(xml);
		// Parsed from the first configuration's output, so the comparison below shows that toXML
		// and parsing agree.
		MapCfg again = load(cfg.toXML());
		try {
			assertEquals(cfg.toXML(), again.toXML());
			assertFalse(cfg.isDrawWithAutoRefresh());
			assertEquals(302, cfg.getLabelCollisionLevel());
			assertEquals(5181, cfg.getEpsg());
			assertEquals(12, cfg.getThreadPool().getCorePoolSize());

			// getLayerInfos keeps the order of the Layer elements in the XML.
			LayerInfo roads = cfg.getLayerInfos().get(0);
			assertFalse(roads.isLayerVisible());
			assertEquals("kind = 1", roads.getExtentClause());
			// Extent columns come from the Item elements in order, each keeping its type and name.
			assertEquals(13, roads.getExtentColumns()[0].getType());
			assertEquals("t._gid", roads.getExtentColumns()[1].getName());
			assertEquals(9.0, roads.getClipBounds().maxx);
			// a searched style is a copy that does not count as a normal style
			assertEquals(101, roads.getDefaultStyle().getStyleType());
			// The searched style's type is SELECTED, while the named style "s" keeps type 101.
			assertEquals(Style.SELECTED, roads.getSearchedStyle().getStyleType());
			assertEquals(101, cfg.getStyle("s").getStyleType());

			// The type-200 layer is read as an OpenMapLayerInfo, with its map kind, version and
			// offsets.
			OpenMapLayerInfo tiles = (OpenMapLayerInfo) cfg.getLayerInfos().get(1);
			assertEquals("DaumTileMap", tiles.getMapKind());
			assertEquals("2024", tiles.getVersion());
			assertEquals(-2.0, tiles.getYeOffset());

			// the named connector, else a copy of the manager connection
			BrokerConnector mgr = new BrokerConnector("mgr", new URL("http://localhost:9/m"), "mn");
			MapCfgManager.ensureConnector(cfg, mgr);
			LayerInfo other = cfg.getLayerInfos().get(2);
			// assertSame: the broker layer gets the very instance registered under "broker".
			assertSame(cfg.getConnector("broker"), roads.getConnector());
			assertTrue(tiles.getConnector() instanceof DirectConnector);
			// The 'none' layer gets a connector named "mgr" that is not the mgr object itself.
			assertEquals("mgr", other.getConnector().getName());
			assertNotSame(mgr, other.getConnector());

			// user and node not named by a layer come from the configuration when asked
			cfg.setUserName("owner");
			cfg.setMgrConnector("dbNode", mgr);
			// The roads layer names neither a user nor a node, so it reports the values set just
			// above after loading; "other" keeps its own.
			assertEquals("owner", roads.getUserName());
			assertEquals("dbNode", roads.getNodeName());
			assertEquals("kim", other.getUserName());
			assertEquals("db2", other.getNodeName());
		} finally {
			cfg.destroyThreadPool();
			// again was loaded before the try, so it is not null here.
			again.destroyThreadPool();
		}
	}
}
