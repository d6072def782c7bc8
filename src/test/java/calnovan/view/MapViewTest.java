/*
 * Tests MapView drawing on a fresh SampleView for each test. A test usually shows one layer,
 * redraws through SampleView.awaitDraw so the off-screen image is finished, and then reads pixels
 * at map points that ScaleCtrl converts to screen pixels. Colours may differ by up to 2 per
 * channel. A pixel with alpha 0 means nothing was drawn there. Other tests cover the extent
 * history, a tile background served by a local HTTP server, a heat map, add-on shapes, and a
 * listener that moves the map while drawing. tearDown destroys the configuration's thread pool
 * after each test, so no state passes from one test to the next.
 */
package calnovan.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.io.BrokerConnector;
import calnovan.io.WKT2GEOM;
import calnovan.view.cfg.StyleParser;
import calnovan.view.style.Style;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sample MapView (SampleView) drawing its layers.
 */
class MapViewTest {

	/**
	 * Both the view and its images are 400 pixels square; SIZE / 2 is the screen centre.
	 */
	private static final int SIZE = SampleView.SIZE;
	private SampleView sample;
	private MapView view;

	/**
	 * The SampleView constructor returns only after the first drawing has finished and its events
	 * have been cleared.
	 */
	@BeforeEach
	void setUp() throws Exception {
		sample = new SampleView();
		view = sample.view;
	}

	@AfterEach
	void tearDown() {
		// Destroys the thread pool that the configuration handed to the view for drawing.
		sample.close();
	}

	/** Shows only the named layer (null: none). */
	private void showOnly(String name) {
		// Every layer is set: a null name equals no layer name, so showOnly(null) hides all
		// layers.
		for (int i = 0; i < view.getLayerSize(); i++) {
			LayerInfo info = view.getLayer(i).getLayerInfo();
			info.setLayerVisible(info.getLayerName().equals(name));
		}
	}

	/**
	 * Converts the map point to screen pixels with the current ScaleCtrl, truncates to int, and
	 * returns the ARGB value from the off-screen image. At 40 units a pixel from minx 192000, x
	 * 194000 is about pixel 50.
	 */
	private int pixel(double x, double y) {
		ScaleCtrl c = view.getScaleCtrl();
		return view.getOffScreen().getImage().getRGB((int) c.toScreenX(x), (int) c.toScreenY(y));
	}

	/**
	 * Passes only if each RGB channel is within 2 of the expected colour and alpha is above zero,
	 * so a transparent pixel fails even when its RGB bits match.
	 */
	private static void assertRGB(Color expected, int argb) {
		Color c = new Color(argb, true);
		assertTrue(Math.abs(c.getRed() - expected.getRed()) <= 2
				&& Math.abs(c.getGreen() - expected.getGreen()) <= 2
				&& Math.abs(c.getBlue() - expected.getBlue()) <= 2 && c.getAlpha() > 0,
				"expected " + expected + " but was " + c);
	}

	/** Pixels of the colour in a box of +-r pixels around the point. */
	private int count(double x, double y, int r, Color color) {
		// Scans a (2r+1)-square box around the point's screen pixel, with r 12 giving 625 pixels.
		// Only the low 24 RGB bits are compared, so alpha is ignored. The box must lie inside the
		// image, or getRGB throws.
		ScaleCtrl c = view.getScaleCtrl();
		int sx = (int) c.toScreenX(x), sy = (int) c.toScreenY(y), n = 0;
		BufferedImage img = view.getOffScreen().getImage();
		for (int j = sy - r; j <= sy + r; j++)
			for (int i = sx - r; i <= sx + r; i++)
				if ((img.getRGB(i, j) & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF))
					n++;
		return n;
	}

	@Test
	void drawsShapefileLayerInItsStyleWithLabels() throws Exception {
		// Polygon C, a triangle with no theme item, takes the layer style "poly"; its label
		// "Polygon C" is centred on (194000, 456000).
		showOnly("polygons");
		// awaitDraw returns only when RenderMapFinished reports the extent that resetExtent left,
		// so the pixels read next belong to the finished drawing.
		sample.awaitDraw(view::resetExtent);
		// 194000,454000 lies inside Polygon C, so the pixel must have the fill colour of style
		// "poly".
		assertRGB(new Color(0x8C, 0xC8, 0x8C), pixel(194000, 454000));
		Color text = new Color(0x20, 0x20, 0x20);
		int withLabel = count(194000, 456000, 12, text);

		view.getLayer("polygons").getLayerInfo().setLabelVisible(false);
		sample.awaitDraw(view::resetExtent);
		// With labels off, the same box must hold more than 10 fewer text-coloured pixels, so the
		// difference comes from the label and not from the fill.
		assertTrue(withLabel > count(194000, 456000, 12, text) + 10);
	}

	@Test
	void pointLayerDrawsItsSymbol() throws Exception {
		// Point B; symbols come from the label pass, at the colour of style "point"
		showOnly("points");
		sample.awaitDraw(view::resetExtent);
		// 200000,450000 is the view centre, screen pixel 200,200.
		assertRGB(new Color(0x00, 0x64, 0xC8), pixel(200000, 450000));
	}

	@Test
	void themeItemDrawsItsOwnStyle() throws Exception {
		// Polygon A is theme item "Polygon A" with style "polyA".
		showOnly("polygons");
		sample.awaitDraw(view::resetExtent);
		assertRGB(new Color(0xFF, 0xC8, 0x78), pixel(193500, 443500));

		view.getLayer("polygons").getLayerInfo().getThemeStyles().get("Polygon A").setVisible(false);
		sample.awaitDraw(view::resetExtent);
		// Alpha 0 after hiding the theme item: Polygon A is not drawn at all, rather than drawn in
		// the layer style.
		assertEquals(0, pixel(193500, 443500) >>> 24);
	}

	@Test
	void view25DRaisesPolygonsByTheirHeight() throws Exception {
		// Polygon A (443000..447000) is 400 high, 10 pixels: its roof rises over the top edge and
		// a darker wall fills the band over the bottom edge.
		showOnly("polygons");
		sample.awaitDraw(view::resetExtent);
		// 447200 is 200 units, 5 pixels, above Polygon A's top edge at 447000, so nothing is drawn
		// there in flat mode.
		assertEquals(0, pixel(195000, 447200) >>> 24);
		view.setDrawMode(MapView.DRAW_25D);
		sample.awaitDraw(view::resetExtent);
		// In 2.5D the roof, raised 10 pixels, now covers that point.
		assertTrue(pixel(195000, 447200) >>> 24 > 0);
		// 443200 lies 5 pixels above the bottom edge at 443000, inside the wall band, which takes
		// darker() of the theme fill.
		assertRGB(new Color(0xFF, 0xC8, 0x78).darker(), pixel(195000, 443200));
	}

	@Test
	void prevAndNextExtentRestoreTheHistory() throws Exception {
		sample.awaitDraw(view::initExtent);
		// Copied, because getWorldExtent returns the envelope that moveExtent changes later.
		Envelope init = view.getScaleCtrl().getWorldExtent().clone();
		// moves the live extent in place; the history must keep its own copy
		sample.awaitDraw(() -> view.moveExtent(200000, 450000));
		Envelope moved = view.getScaleCtrl().getWorldExtent().clone();
		// moveExtent(x, y) recentres the view on the point: (minx + maxx) / 2 must be 200000.
		assertEquals(200000, (moved.minx + moved.maxx) / 2, 1e-6);
		sample.awaitDraw(() -> view.moveExtent(new Envelope(196000, 446000, 204000, 454000)));
		Envelope zoomed = view.getScaleCtrl().getWorldExtent().clone();

		// A one-element array, because a lambda can only capture an effectively final local; it
		// holds the result of prevExtent or nextExtent.
		boolean[] ok = new boolean[1];
		// Stepping back gives the moved extent first and then the initial one; the comparison is
		// exact, through SampleView.same.
		sample.awaitDraw(() -> ok[0] = view.prevExtent());
		assertTrue(ok[0] && SampleView.same(moved, view.getScaleCtrl().getWorldExtent()));
		sample.awaitDraw(() -> ok[0] = view.prevExtent());
		assertTrue(ok[0] && SampleView.same(init, view.getScaleCtrl().getWorldExtent()));
		// Not wrapped in awaitDraw: at the start of the history prevExtent returns false and no
		// draw is awaited.
		assertFalse(view.prevExtent());
		// Two steps forward lead back to the zoomed extent, the last entry, after which nextExtent
		// returns false.
		sample.awaitDraw(() -> ok[0] = view.nextExtent());
		sample.awaitDraw(() -> ok[0] = view.nextExtent());
		assertTrue(ok[0] && SampleView.same(zoomed, view.getScaleCtrl().getWorldExtent()));
		assertFalse(view.nextExtent());
		// a new extent after going back drops the forward entries
		sample.awaitDraw(() -> ok[0] = view.prevExtent());
		// The move is made one step back in the history, so the zoomed extent that was ahead must
		// be gone.
		sample.awaitDraw(() -> view.moveExtent(195000, 445000));
		assertFalse(view.nextExtent());
	}

	@Test
	void backgroundLayerLoadsTheTilesOfTheVisibleExtent() throws Exception {
		// a broker stand-in that answers GetOpenMap with a magenta tile and records the tile urls
		Set<String> asked = ConcurrentHashMap.newKeySet();
		// Every request is answered with one solid magenta 256x256 PNG, so any tile that is drawn
		// leaves magenta in the background image.
		BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = tile.createGraphics();
		g.setColor(Color.MAGENTA);
		g.fillRect(0, 0, 256, 256);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(tile, "png", png);
		// Port 0 lets the system choose a free port; getAddress reads it back to build the
		// connector URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/broker", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			// Records the URL-decoded text after BODY= in the raw query; this is the form compared
			// with getImageURL below.
			asked.add(URLDecoder.decode(q.substring(q.indexOf("BODY=") + 5), "UTF-8"));
			ex.sendResponseHeaders(200, png.size());
			try (OutputStream os = ex.getResponseBody()) {
				os.write(png.toByteArray());
			}
		});
		server.start();
		try {
			// The layer is built in code from the sample configuration, with a broker connector
			// that points at the local server.
			OpenMapLayerInfo info = new OpenMapLayerInfo(sample.cfg);
			info.setLayerID("OpenMap");
			info.setLayerName("background");
			info.setOrder(0);
			info.setMapKind("DaumMap");
			info.setConnector(new BrokerConnector("tiles",
					new URL("http://localhost:" + server.getAddress().getPort() + "/broker"), "n"));
			view.addLayer(info);
			view.sortLayer();
			showOnly("background");
			// initExtent gives the background layer a visible extent whose tiles it requests.
			sample.awaitDraw(view::initExtent);

			OpenMap map = ((OpenMapLayer) view.getLayer("background")).getOpenMapProvider();
			Envelope w = view.getScaleCtrl().getWorldExtent();
			double cx = (w.minx + w.maxx) / 2, cy = (w.miny + w.maxy) / 2;
			ArrayList<String> grid = new ArrayList<String>();
			String centre = null;
			// Walks the provider's grid, with columns rising from getStartCol and rows falling
			// from getStartRow. It records each tile URL and the URL of the tile that holds the
			// view centre.
			for (int r = 0; r < map.getRows(); r++) {
				for (int c = 0; c < map.getCols(); c++) {
					int col = map.getStartCol() + c, row = map.getStartRow() - r;
					grid.add(map.getImageURL(col, row));
					java.awt.geom.Point2D.Double[] b = map.getTileBound(col, row);
					// As read here, b[0] has the tile's min x and max y and b[2] its max x and min
					// y. The half-open bounds put a centre that lies on a shared edge into one
					// tile only.
					if (b[0].x <= cx && cx < b[2].x && b[2].y <= cy && cy < b[0].y)
						centre = map.getImageURL(col, row);
				}
			}
			// One 20-second deadline covers both waits below, which poll every 50 ms for the
			// server requests and for the background pixels.
			long end = System.currentTimeMillis() + 20000;
			while (!asked.contains(centre) && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(centre != null && asked.contains(centre), "centre tile " + centre);
			// Every URL the server received must be one the grid produced, so no tile outside the
			// visible extent was requested.
			assertTrue(grid.containsAll(asked), "only tiles of the grid: " + asked);

			BufferedImage bg = view.getBackMapScreen().getImage();
			// Waits until the centre of the background screen is no longer transparent, then
			// expects the magenta of the tile there.
			while (bg.getRGB(SIZE / 2, SIZE / 2) >>> 24 == 0 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertRGB(Color.MAGENTA, bg.getRGB(SIZE / 2, SIZE / 2));
		} finally {
			// Stopped in finally with no delay, so the server ends even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	void heatMapDrawsOverItsPoints() throws Exception {
		// All layers are hidden, so only the heat map can colour the pixels read.
		showOnly(null);
		ArrayList<HeatMapService.HeatPoint> pts = new ArrayList<HeatMapService.HeatPoint>();
		// One point of weight 1 at the view centre.
		pts.add(new HeatMapService.HeatPoint(200000, 450000, 1));
		view.setHeatMap("CLASSIC", 255, pts);
		sample.awaitDraw(view::resetExtent);
		// Red at the point itself.
		assertRGB(Color.RED, pixel(200000, 450000));
		// 30 pixels away lies beyond the spread of the point
		assertEquals(0, pixel(200000 + 30 * 40, 450000) >>> 24);
	}

	@Test
	void geometriesWithoutTheAskedAttribute() throws Exception {
		// no polygon has the theme column; the searched polygon A still draws
		showOnly("polygons");
		FeatureLayer lyr = (FeatureLayer) view.getLayer("polygons");
		// COLOUR is a theme column that no polygon has.
		lyr.getLayerInfo().setThemeColumn("COLOUR");
		view.search("polygons", "1");
		sample.awaitDraw(view::resetExtent);
		// Polygon A, found by the search, still draws with a visible pixel.
		assertTrue(pixel(193500, 443500) >>> 24 > 0);
		// only the last polygon has the field searched for
		XGeometry[] all = lyr.getGeometries();
		// MARK is set to "y" on the last geometry only; selected is asked for "Y" and must return
		// that same geometry.
		all[all.length - 1].set("MARK", "y");
		assertSame(all[all.length - 1], lyr.selected("MARK", "Y"));
	}

	@Test
	void addOnShapesDrawTheMembersOfACollection() throws Exception {
		// A one-member collection, the square 196000..204000 by 446000..454000, which covers the
		// middle 200 pixels of the view.
		XCollection c = new XCollection(new XGeometry[] { WKT2GEOM.convert(
				"POLYGON ((196000 446000, 204000 446000, 204000 454000, 196000 454000, 196000 446000))") });
		// Red outline and a fully opaque green fill, so the screen centre must read green.
		Style s = StyleParser.parse("<Style name='u'><Line type='SOLID' width='1.0' color='#FF0000'/>"
				+ "<Fill color='#00FF00' opacity='1.0'/></Style>");
		AddOnGeomMarker marker = new AddOnGeomMarker("marker");
		marker.set(c, s);
		AddOnUserShapes shapes = new AddOnUserShapes("shapes");
		shapes.add(c, s);
		// The two add-on kinds are checked in turn. clearAddOnShape removes the one before, so the
		// green comes from the current shape only.
		for (AddOnShape a : new AddOnShape[] { marker, shapes }) {
			view.clearAddOnShape();
			a.setVisible(true);
			view.insertAddOnShape(a);
			// The add-on screen is read right after redrawAddOnScreen, with no event awaited.
			view.redrawAddOnScreen();
			assertRGB(Color.GREEN, view.getAddOnScreen().getImage().getRGB(SIZE / 2, SIZE / 2));
		}
	}

	@Test
	void finishListenerMayMoveTheMap() throws Exception {
		// the first finish event moves the map on the draw thread; the new extent is drawn
		AtomicBoolean moved = new AtomicBoolean();
		// Replaces SampleView's listener. getAndSet returns false only the first time, so the
		// first RenderMapFinished triggers moveExtent from inside the listener and is not queued.
		// Every later event goes to the queue.
		view.setMapEventListener(e -> {
			if (!"RenderMapFinished".equals(e.getEventString()) || moved.getAndSet(true))
				sample.events.add(e);
			else
				view.moveExtent(196000, 446000);
		});
		// Not through awaitDraw, because the extent that matters is the one the listener moves to.
		view.resetExtent();
		// The event object is the extent that was drawn. A centre x of 196000 shows that the move
		// made during the first finish was drawn too.
		Envelope e = (Envelope) sample.awaitEvent("RenderMapFinished").getEventObject();
		assertEquals(196000, (e.minx + e.maxx) / 2, 1e-6);
	}
}
