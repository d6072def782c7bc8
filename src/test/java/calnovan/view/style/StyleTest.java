/*
 * Parses styles with StyleParser, checks each parsed part, writes the style back with toXML and
 * reparses it to the same XML. Line type names go both ways through StrokeManager. A clone must
 * not share its parts. FeatureLayer.ensureStyle must choose theme and range-theme styles from
 * feature values on the sample layers. A label drawn along a path with a negative halo size must
 * still show its text.
 */
package calnovan.view.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.XPoint;
import calnovan.view.FeatureLayer;
import calnovan.view.LayerInfo;
import calnovan.view.LineStringLayer;
import calnovan.view.MapView;
import calnovan.view.PolygonLayer;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.StyleParser;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * Styles through StyleParser and Style.toXML, and theme styles picked by FeatureLayer.
 */
class StyleTest {

	/**
	 * One style that sets all four elements and most of their attributes. The halo colour carries
	 * alpha in its last byte, and #FFFFFF80 gives alpha 128.
	 */
	private static final String ALL = "<Style name='all'>"
			+ "<Symbol name='_undefined' minSize='8' maxSize='16' color='#0064C8' opacity='0.5' xoffset='2' yoffset='-3'/>"
			+ "<Text font='Dialog' style='1' minSize='10' maxSize='14' color='#202020' haloColor='#FFFFFF80'"
			+ " haloSize='1.5' align='RIGHT' xoffset='4' yoffset='5'/>"
			+ "<Line type='DASHDOT' width='2.5' color='#C83232' arrow='true'/>"
			+ "<Fill pattern='@HATCH_GRID' color='#1E50A0' opacity='0.7' hatch='0.5'/></Style>";

	@Test
	void eachStyleElementIsParsedAndWrittenBack() {
		Style s = StyleParser.parse(ALL);
		assertEquals(101, s.getStyleType());
		SymbolStyle sym = s.getSymbolStyle();
		assertEquals(16, sym.getMaxSize());
		assertEquals(-3, sym.getYOffset());
		TextStyle txt = s.getTextStyle();
		assertEquals(LabelObject.ALIGN_RIGHT, txt.getAlign());
		// The text maxSize of 14 becomes the size of the maximum font.
		assertEquals(14, txt.getMaxFont().getSize());
		assertEquals(new Color(255, 255, 255, 128), txt.getHaloColor());
		// DASHDOT reads as line type 103.
		assertEquals(103, s.getLineStyle().getType());
		assertTrue(s.getLineStyle().isArrow());
		assertEquals("@HATCH_GRID", s.getFillStyle().getPaintName());
		assertEquals(0.5f, s.getFillStyle().getHatchSize());

		String xml = s.toXML();
		// Written and rewritten XML must match, so every attribute that is read is also written.
		assertEquals(xml, StyleParser.parse(xml).toXML());
	}

	@Test
	void lineTypeNamesAndUnknownName() {
		// toString maps a type to its name and asString maps the name back, for each type 100 to
		// 104.
		for (int t = 100; t <= 104; t++) {
			assertEquals(t, StrokeManager.asString(StrokeManager.toString(t)));
		}
		// asString returns -1 for an unknown name, while the parser falls back to type 100, which
		// is written back as SOLID.
		assertEquals(-1, StrokeManager.asString("WAVY"));
		Style s = StyleParser.parse("<Style name='w'><Line type='WAVY' width='1.0' color='#000000'/></Style>");
		assertEquals(100, s.getLineStyle().getType());
		assertTrue(s.toXML().contains("type=\"SOLID\""));
	}

	@Test
	void cloneCopiesTheParts() {
		Style s = StyleParser.parse(ALL);
		Style c = s.clone();
		// makeLabel writes the scaled sizes into the clone only
		c.getSymbolStyle().setScaledSize(3);
		c.getTextStyle().setScaledSize(30);
		// The original's scaled sizes stay at 16, its symbol maxSize, and at 10, its text minSize.
		assertEquals(16, s.getSymbolStyle().getScaledSize());
		assertEquals(10, s.getTextStyle().getScaledFont().getSize());
		assertNotSame(s.getLineStyle(), c.getLineStyle());
		assertNotSame(s.getFillStyle(), c.getFillStyle());
		// The parts are separate objects, yet the clone writes the same XML even though its scaled
		// sizes changed, so scaled sizes are not part of toXML.
		assertEquals(s.toXML(), c.toXML());
	}

	@Test
	void themeAndRangeThemePickedForFeatureValues() throws Exception {
		MapCfg cfg = new MapCfg();
		try (InputStream is = new FileInputStream("codebase/sample.xml")) {
			cfg.loadCfg(is);
		}
		MapView view = new MapView();
		LayerInfo[] infos = cfg.toLayerInfoArray();
		// Layers built straight from the sample's LayerInfos without drawing: infos[1] holds the
		// polygons, infos[2] the lines.
		FeatureLayer polygons = new PolygonLayer(view, infos[1]);
		FeatureLayer lines = new LineStringLayer(view, infos[2]);
		try {
			// Polygon B has its own theme style; Polygon C has no theme item and gets the default
			// style "poly".
			assertSame(cfg.getStyle("polyB"), polygons.ensureStyle(feature(2, "Polygon B")));
			assertSame(cfg.getStyle("poly"), polygons.ensureStyle(feature(3, "Polygon C")));
			// range keys "1~1" and "2~3" include both ends
			assertSame(cfg.getStyle("line"), lines.ensureStyle(feature(1, "Line A")));
			// KEY 1 hits the single-value range, and KEY 3 the upper end of the second range.
			assertSame(cfg.getStyle("lineWide"), lines.ensureStyle(feature(3, "Line C")));

			// a hidden theme hides what it styles
			infos[1].getThemeStyles().get("Polygon A").setVisible(false);
			// The style returned for a hidden theme item reports isVisible false.
			assertTrue(!polygons.ensureStyle(feature(1, "Polygon A")).isVisible());
		} finally {
			// Both layers and the configuration pool are released even when an assertion fails.
			polygons.destroy();
			lines.destroy();
			cfg.destroyThreadPool();
		}
	}

	/**
	 * Builds a feature with a Long KEY and a NAME; these two values are all ensureStyle is given
	 * to choose by.
	 */
	private static XPoint feature(long key, String name) {
		XPoint p = new XPoint(200000, 450000);
		p.set("KEY", Long.valueOf(key));
		p.set("NAME", name);
		return p;
	}

	@Test
	void pathLabelWithNegativeHaloDrawsWithoutHalo() {
		LabelObject label = new LabelObject(0, 0, 0, 5);
		// The halo size is -1.
		label.setTextStyle(new TextStyle("Dialog", 0, 12, 12, Color.BLACK, Color.WHITE, -1f));
		LabelItem item = new LabelItem("NAME", 0, 0);
		item.setValue("Line A");
		label.setText(new LabelItem[] { item });
		// The text follows a straight path at y 50 from x 10 to 190.
		label.setTextPath(new GeneralPath(new Line2D.Double(10, 50, 190, 50)));
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		label.draw(img.createGraphics());
		int n = 0;
		// Counts non-transparent pixels on row 46, just above the path line, where glyphs are
		// drawn. Any such pixel shows the text was drawn despite the negative halo.
		for (int x = 0; x < 200; x++)
			n += img.getRGB(x, 46) >>> 24 > 0 ? 1 : 0;
		assertTrue(n > 0);
	}
}
