/*
 * Drives GMXMAP through AppletRun.call, which takes a command line made of a method name and its
 * arguments, with double quotes around arguments that contain spaces. The tests run in the fixed
 * @Order sequence and share one applet: test 1 loads the sample configuration and sets view, which
 * the later tests use, and tests that change the map tool or layer visibility set it back. Results
 * are read from call's return strings, the applet's getters, opaque pixel counts in the view's
 * off-screen and add-on images, and callback lines captured on the console after a mark.
 */
package calnovan.ria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.utils.Base64Util;
import calnovan.utils.Zip;
import calnovan.view.MapView;
import calnovan.view.tool.SelectObject;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URLDecoder;
import java.time.Duration;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * GMXMAP driven through the page stand-in, with the sample configuration (needs a display: Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GMXMAPTest {

	static AppletRun run;
	/**
	 * Set by test 1; the later tests fail with a NullPointerException if it has not run first.
	 */
	static MapView view;

	@BeforeAll
	static void start() throws Exception {
		run = new AppletRun();
	}

	/**
	 * Counts pixels whose alpha is not zero; test 4 expects zero once every toggled layer is
	 * hidden, so undrawn areas must stay transparent.
	 */
	static int opaque(BufferedImage img) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				if ((img.getRGB(x, y) >>> 24) != 0) {
					n++;
				}
			}
		}
		return n;
	}

	/** Runs the line and returns the next _gmxMapDrawFinished report. */
	static String callAndDraw(String line) throws Exception {
		int m = run.mark();
		run.call(line);
		String done = run.waitDraw(m);
		// The failure message is the command whose draw report did not arrive within 20 s.
		assertNotNull(done, line);
		return done;
	}

	@Test
	@Order(1)
	void startsThenDrawsTheConfiguration() throws Exception {
		// Mark 0 searches all output since launch, so a load report written before this test began
		// is still found.
		assertNotNull(run.waitFor(0, "_gmxMapLoaded()"));
		// the report carries the drawn extent (callAndDraw waits for it)
		callAndDraw("replaceMapCfgXML @codebase/sample.xml");
		view = run.applet.getMapViewPane().getMapView();
		assertEquals(6, view.getLayerSize());
		assertTrue(opaque(view.getOffScreen().getImage()) > 0);
	}

	@Test
	@Order(2)
	void moveExtentThenBounds() throws Exception {
		callAndDraw("moveExtent 194000 444000 196000 446000");
		double[] b = run.applet.getMapBounds();
		// The drawn extent keeps the requested centre (195000, 445000) within 1 and may be larger
		// than the request, but it must still contain the whole requested box.
		assertEquals(195000, (b[0] + b[2]) / 2, 1);
		assertEquals(445000, (b[1] + b[3]) / 2, 1);
		assertTrue(b[0] <= 194000 && b[2] >= 196000 && b[1] <= 444000 && b[3] >= 446000);
	}

	@Test
	@Order(3)
	void addShapeDrawsValidWktOnly() throws Exception {
		// The double quotes keep the style and the WKT as one argument each, despite their spaces.
		String style = "\"<Style name='s'><Line type='SOLID' width='2' color='#FF0000'/></Style>\"";
		// A closed ring that parses returns "true" and paints the add-on image; the truncated WKT
		// two lines below returns "false" rather than throwing.
		assertEquals("true", run.call("addShape " + style + " \"POLYGON ((194500 444500, 195500 444500, 195500 445500, 194500 444500))\" true false"));
		assertTrue(opaque(view.getAddOnScreen().getImage()) > 0);
		assertEquals("false", run.call("addShape " + style + " \"POLYGON ((1 2, oops\" true false"));
	}

	@Test
	@Order(4)
	void setLayerVisibleHidesTheLayer() throws Exception {
		// Hides five layers by name; resetExtent then forces a draw, and callAndDraw waits for its
		// report before the image is checked for emptiness.
		for (String l : new String[] {"points", "lines", "polygons", "db_points", "net_lines"}) {
			run.call("setLayerVisible " + l + " false");
		}
		callAndDraw("resetExtent");
		assertFalse(run.applet.isLayerVisible("polygons"));
		assertEquals(0, opaque(view.getOffScreen().getImage()));
		for (String l : new String[] {"points", "lines", "polygons", "db_points", "net_lines"}) {
			run.call("setLayerVisible " + l + " true");
		}
		// Showing the layers again restores the state the later tests need, which the non-empty
		// image confirms.
		callAndDraw("resetExtent");
		assertTrue(opaque(view.getOffScreen().getImage()) > 0);
	}

	@Test
	@Order(5)
	void srchBoxDragReportsThePolygon() throws Exception {
		run.call("setMapTool SrchBox");
		int m = run.mark();
		// Press, drag and release run in one event-thread task, dragging from (100, 100) to (200,
		// 180) in view pixels with button 1 held and releasing with no buttons down.
		SwingUtilities.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, 200, 180, 0, false, MouseEvent.BUTTON1));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, 0, 200, 180, 1, false, MouseEvent.BUTTON1));
		});
		assertNotNull(run.waitFor(m, "_gmxPolygonSelected("));
		// Switches back to Panning so that the search tool does not stay active for the later
		// tests.
		run.call("setMapTool Panning");
	}

	@Test
	@Order(6)
	void setCheckedObjectAddsTheMarker() throws Exception {
		run.call("setCheckedObject points KEY 1 checked");
		// The marker name joins layer, key column and key value: points, KEY and 1 give
		// pointsKEY1.
		assertTrue(view.containsAddOnShape("pointsKEY1"));
		run.call("setCheckedObject points KEY 1 unchecked");
		assertFalse(view.containsAddOnShape("pointsKEY1"));
	}

	@Test
	@Order(7)
	void layerAndStyleXml() throws Exception {
		String xml = run.applet.getLayerXML(true);
		assertTrue(xml.startsWith("<MapLayers><Title>sample</Title>"), xml);
		assertTrue(xml.contains("polygons") && xml.contains("points"), xml);
		assertTrue(run.applet.getStyleXML("polygons").contains("poly"));
		// An unknown layer yields a message string rather than an exception or null.
		assertTrue(run.applet.getStyleXML("nothing").startsWith("Layer not found"));
	}

	@Test
	@Order(8)
	void setPrintArgumentsUnpackToTheConfiguration() throws Exception {
		int m = run.mark();
		// setPrint answers through _gmxShowPrint; its first argument is URL-encoded Base64 of
		// zipped UTF-8, decoded here in the reverse order.
		run.call("setPrint");
		String[] a = AppletRun.args(run.waitFor(m, "_gmxShowPrint("));
		String xml = new String(Zip.unzip(Base64Util.base64Decode(URLDecoder.decode(a[0], "UTF-8"))), "UTF-8");
		// The expected XML is flattened the same way: tabs and line breaks removed and double
		// quotes turned into single ones.
		String expected = run.applet.getMapCfgXML().replace("\t", "").replace("\r", "").replace("\n", "").replace("\"", "'");
		assertEquals(expected, xml);
		// There are five arguments in all; only the first is decoded.
		assertEquals(5, a.length);
	}

	/**
	 * assertTimeoutPreemptively runs the call on another thread and abandons it after 10 s, so a
	 * command left waiting on one it queued fails the test instead of hanging the run.
	 */
	@Test
	@Order(9)
	void commandQueuedFromACommandDoesNotWaitOnItself() throws Exception {
		// selectLayerObject's command queues setCursor from the command thread
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> run.call("selectLayerObject points"));
		// The command leaves SelectObject as the map tool, and the next line resets it to Panning.
		assertTrue(view.getMapTool() instanceof SelectObject);
		run.call("setMapTool Panning");
	}

	@Test
	@Order(10)
	void view25DTurnsOnAndOff() throws Exception {
		// Each setting is read back through isView25D before the other is applied, and the test
		// ends with 2.5D turned off.
		run.call("setView25D true");
		assertTrue(run.applet.isView25D());
		run.call("setView25D false");
		assertFalse(run.applet.isView25D());
	}
}
