/*
 * Exercises GMXPRT as a page would start it. A subclass records showError messages, an AppletStub
 * supplies the parameters and the codebase directory as both bases, and the sample configuration
 * is packed as GMXMAP.setPrint packs it before showPrint or showAddonPrint is called. Each test
 * loads a fresh MapCfg, launches one GMXPRT, and destroys both afterwards. The checks paint the
 * preview and the printed page into images and count non-white pixels inside rectangles taken from
 * the form, so they test that something is drawn where the form puts the map, the index map and
 * the title, not exact pixels.
 */
package calnovan.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import calnovan.geom.Envelope;
import calnovan.ria.GMXPRT;
import calnovan.utils.Base64Util;
import calnovan.utils.Zip;
import calnovan.view.AddOnArea;
import calnovan.view.AddOnDist;
import calnovan.view.cfg.MapCfg;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * GMXPRT as the page starts it (needs a display: run under xvfb-run), fed the sample
 * configuration packed the way GMXMAP.setPrint packs it, and the sample form.
 */
@SuppressWarnings("removal")
class PrintTest {
	/**
	 * Forms and the configuration are read from this directory, which also serves as the applet's
	 * code and document base.
	 */
	static final File CODEBASE = new File("codebase");
	/**
	 * CFG and FORM share a file name but differ in use: CFG is loaded as the map configuration and
	 * FORM is registered as a print form.
	 */
	static final String CFG = "sample.xml";
	/**
	 * Passed as the idxLayer parameter; printRendersPageZeroOnly expects ink from it in the
	 * printed index box.
	 */
	static final String IDX = "index_polygons";
	static final String FORM = "sample.xml";

	/** GMXPRT that keeps what showError reports. */
	static class Prt extends GMXPRT {
		/**
		 * Collected in order, so tests can assert that there are none or an exact count and
		 * content.
		 */
		final List<String> errors = new ArrayList<String>();

		public void showError(String msg) {
			errors.add(msg);
		}

		/**
		 * Gives the tests access to the inherited printPane.
		 */
		PrintViewPane pane() {
			return printPane;
		}
	}

	MapCfg cfg;
	Prt prt;
	String packedCfg;

	@BeforeEach
	void loadCfg() throws Exception {
		cfg = new MapCfg();
		try (InputStream is = new FileInputStream(new File(CODEBASE, CFG))) {
			cfg.loadCfg(is);
		}
	}

	@AfterEach
	void close() {
		// prt is still null if the test failed before launch.
		if (prt != null)
			prt.destroy();
		cfg.destroy();
	}

	/** The middle half of the full extent, so the printed extent lies inside the index box. */
	Envelope env() {
		Envelope f = cfg.getFullExtent();
		// Shrinks each side by a quarter: a full extent spanning 0 to 400 gives 100 to 300.
		double dx = (f.maxx - f.minx) / 4, dy = (f.maxy - f.miny) / 4;
		return new Envelope(f.minx + dx, f.miny + dy, f.maxx - dx, f.maxy - dy);
	}

	/** UTF-8, zip, Base64, URL encoding: GMXMAP.setPrint's packing. */
	static String pack(String s) throws Exception {
		// The exact reverse of the unpacking in GMXMAPTest's setPrint test: UTF-8 bytes are
		// zipped, Base64 encoded and then URL encoded.
		return URLEncoder.encode(Base64Util.base64Encode(Zip.zip(s.getBytes("UTF-8"))), "UTF-8");
	}

	/** Starts GMXPRT with its parameters, registers the forms and runs showPrint or showAddonPrint. */
	Prt launch(String addon, String... forms) throws Exception {
		final URL base = CODEBASE.getAbsoluteFile().toURI().toURL();
		final HashMap<String, String> params = new HashMap<String, String>();
		// Only path and idxLayer are set; getParameter returns null for any other name.
		params.put("path", "broker:node:db");
		params.put("idxLayer", IDX);
		prt = new Prt();
		prt.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int w, int h) { }
		});
		// init then start, in the order an applet host calls them, before any form or print call.
		prt.init();
		prt.start();
		// Each form is registered with its file name as both arguments; a form that fails to load
		// is expected to reach showError.
		for (String f : forms)
			prt.addPrintForm(f, f);
		prt.addTextValues("title", "Sample title");

		// Flattens the configuration to one line with single quotes, the same form GMXMAPTest
		// expects from setPrint, before packing.
		String xml = cfg.toXML().replace("\t", "").replace("\r\n", "").replace("\r", "")
				.replace("\n", "").replace("\"", "'");
		Envelope e = env();
		// Kept so that showAddonPrintAlsoDrawsAddOnShapes can call showPrint again with the same
		// configuration.
		packedCfg = pack(xml);
		if (addon == null)
			prt.showPrint(packedCfg, e.minx, e.miny, e.maxx, e.maxy);
		else
			prt.showAddonPrint(packedCfg, pack(addon), e.minx, e.miny, e.maxx, e.maxy);
		return prt;
	}

	/** A form rectangle on the printed page, a few pixels inside its frame. */
	static Rectangle onPage(PageFormat pf, Rectangle r) {
		// Form rectangles are relative to the imageable area, so they are moved by its origin
		// (truncated to int) and then shrunk by 3 pixels per side so frame lines are not counted.
		Rectangle p = new Rectangle(r);
		p.translate((int) pf.getImageableX(), (int) pf.getImageableY());
		p.grow(-3, -3);
		return p;
	}

	/** Pixels in r that are not white. */
	static int ink(BufferedImage img, Rectangle r) {
		int n = 0;
		// Any colour other than pure white counts, with alpha ignored, so anti-aliased greys count
		// as ink.
		for (int y = r.y; y < r.y + r.height; y++)
			for (int x = r.x; x < r.x + r.width; x++)
				if ((img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					n++;
		return n;
	}

	/** Paints the preview until its map box shows the map; the layers load on their own threads. */
	static BufferedImage preview(PrintMapView v) throws Exception {
		int w = 500, h = 700;
		v.setSize(w, h);
		PageFormat pf = v.getFormDefine().getPageFormat();
		// Fits the page into 500 by 700 with 20 pixels of horizontal and 40 of vertical margin,
		// centred across and 10 pixels from the top; for a 600 by 800 page the zoom is
		// min(480/600, 660/800) = 0.8. The box is meaningful only if paint places the page the
		// same way.
		double zoom = Math.min((w - 20) / pf.getWidth(), (h - 40) / pf.getHeight());
		AffineTransform at = new AffineTransform();
		at.translate((w - pf.getWidth() * zoom) / 2, 10);
		at.scale(zoom, zoom);
		Rectangle box = at.createTransformedShape(onPage(pf, v.getDocMapView().getPrtBounds(v.getDocCtrl()))).getBounds();
		box.grow(-2, -2); // clear of the frame, which shows before the map
		// Repaints a fresh image up to 300 times with 100 ms apart, about 30 s in all, and returns
		// the first one with ink in the map box.
		for (int i = 0; i < 300; i++) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			v.paint(g);
			g.dispose();
			if (ink(img, box) > 0)
				return img;
			Thread.sleep(100);
		}
		// fail throws, so the return is never reached and exists only because the method must
		// return a value.
		fail("the map is not drawn in the preview's map box");
		return null;
	}

	/** Prints page 0 on a white page image. */
	static BufferedImage print(MapPrintWork work, PageFormat pf) throws Exception {
		// The page size in points becomes pixels one for one; the white fill makes ink count only
		// what print draws.
		BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		// Page 0 must report PAGE_EXISTS.
		assertEquals(Printable.PAGE_EXISTS, work.print(g, pf, 0));
		g.dispose();
		return img;
	}

	@Test
	void showPrintShowsFormWithMapInMapBox() throws Exception {
		launch(null, FORM);
		PrintMapView v = prt.pane().getPrintView();
		assertEquals(FORM, v.getFormDefine().getName());
		assertTrue(v.getLayerSize() > 0);
		preview(v);
		assertEquals(new ArrayList<String>(), prt.errors);
	}

	@Test
	void showAddonPrintAlsoDrawsAddOnShapes() throws Exception {
		Envelope e = env();
		// Both shapes sit around the centre of the printed extent within d, an eighth of its
		// width, so they fall well inside the map box.
		double cx = (e.minx + e.maxx) / 2, cy = (e.miny + e.maxy) / 2, d = (e.maxx - e.minx) / 8;
		AddOnArea area = new AddOnArea("area", false);
		area.set(new Point2D.Double[] { new Point2D.Double(cx - d, cy), new Point2D.Double(cx, cy + d),
				new Point2D.Double(cx + d, cy) });
		AddOnDist dist = new AddOnDist("dist", false);
		dist.set(new Point2D.Double[] { new Point2D.Double(cx - d, cy - d), new Point2D.Double(cx + d, cy - d) });
		launch("<AddonShape>" + area.toXML() + dist.toXML() + "</AddonShape>", FORM);

		PrintMapView v = prt.pane().getPrintView();
		assertEquals(2, v.getAddOnShape().length);
		preview(v);
		PageFormat pf = v.getFormDefine().getPageFormat();
		MapPrintWork work = new MapPrintWork(v);
		BufferedImage with = print(work, pf);
		// The same work is printed with and without add-ons, so any pixel in the map box that
		// differs comes from the add-on shapes.
		v.clearAddOnShape();
		BufferedImage without = print(work, pf);

		Rectangle box = onPage(pf, v.getDocMapView().getPrtBounds(v.getDocCtrl()));
		int diff = 0;
		for (int y = box.y; y < box.y + box.height; y++)
			for (int x = box.x; x < box.x + box.width; x++)
				if (with.getRGB(x, y) != without.getRGB(x, y))
					diff++;
		assertTrue(diff > 0, "add-on shapes change the printed map");

		// a plain print after it shows no add-on shapes
		prt.showPrint(packedCfg, e.minx, e.miny, e.maxx, e.maxy);
		assertEquals(0, prt.pane().getPrintView().getAddOnShape().length);
	}

	@Test
	void printRendersPageZeroOnly() throws Exception {
		launch(null, FORM);
		PrintMapView v = prt.pane().getPrintView();
		preview(v);
		PageFormat pf = v.getFormDefine().getPageFormat();
		MapPrintWork work = new MapPrintWork(v);
		HashMap<String, String> mark = new HashMap<String, String>();
		mark.put("watermark", "DRAFT"); // its translucency stays in the map box
		v.setDocVarValue(mark);
		BufferedImage page = print(work, pf);
		DocCtrl c = v.getDocCtrl();

		assertTrue(ink(page, onPage(pf, v.getDocMapView().getPrtBounds(c))) > 0, "map");
		Rectangle idx = onPage(pf, v.getDocIndexView().getPrtBounds(c));
		assertTrue(ink(page, idx) > 0, "index layer");
		// Counts strongly red pixels (red over 200, green and blue under 80) in the index box as
		// the mark of the printed extent.
		int red = 0;
		for (int y = idx.y; y < idx.y + idx.height; y++)
			for (int x = idx.x; x < idx.x + idx.width; x++) {
				Color p = new Color(page.getRGB(x, y));
				if (p.getRed() > 200 && p.getGreen() < 80 && p.getBlue() < 80)
					red++;
			}
		assertTrue(red > 0, "printed extent marked in the index box");

		// the form's text bound to "title" (x=90 mm, baseline y=225 mm, 4 mm high)
		Rectangle title = onPage(pf, c.toPixel(90, 220, 100, 6));
		assertTrue(ink(page, title) > 0, "title text");
		// An empty title value must leave the title box with no ink, so the value replaces the
		// form's own text instead of adding to it.
		HashMap<String, String> blank = new HashMap<String, String>();
		blank.put("title", "");
		v.setDocVarValue(blank);
		assertEquals(0, ink(print(work, pf), title), "the value replaces the form's own text");

		Graphics2D g = page.createGraphics();
		// Page 1 reports NO_SUCH_PAGE, so the form prints on a single page.
		assertEquals(Printable.NO_SUCH_PAGE, work.print(g, pf, 1));
		g.dispose();
	}

	@Test
	void formThatFailsToLoadIsReportedAndOthersShow() throws Exception {
		// The missing form comes first; it must be reported exactly once by name, while the form
		// after it still loads and is the only entry in the form box.
		launch(null, "missing.xml", FORM);
		assertEquals(1, prt.errors.size(), prt.errors.toString());
		assertTrue(prt.errors.get(0).contains("missing.xml"));
		PrintViewPane pane = prt.pane();
		assertEquals(1, pane.formBox.getItemCount());
		assertEquals(FORM, pane.getPrintView().getFormDefine().getName());
		preview(pane.getPrintView());
	}
}
