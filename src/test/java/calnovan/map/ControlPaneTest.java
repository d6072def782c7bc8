/*
 * Drives the GMXMAP control pane through AppletRun. It loads codebase/sample.xml once, moves to a
 * fixed extent, and then dispatches mouse presses on the event thread to the layer list, the map
 * view and the layer menu. Each action is checked either by a draw-finished report for the current
 * extent or by a callback line the applet writes to the console, searched only after a mark taken
 * before the action. All tests share one applet, so tests that change the extent or the
 * configuration put it back.
 */
package calnovan.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.ScaleCtrl;
import calnovan.ria.AppletRun;
import calnovan.view.MapView;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The control pane of GMXMAP: layer list, style tab, index map, layer menu (needs Xvfb).
 */
class ControlPaneTest {

	/**
	 * Shared by every test and set once in start, so all tests act on one applet instance.
	 */
	static AppletRun run;
	static IntegratedMapPane pane;
	static MapView view;
	static String sample;

	@BeforeAll
	static void start() throws Exception {
		run = new AppletRun();
		// Kept as text so that styleTabChoiceReplacesTheLayers can derive a second configuration
		// from it and restore the first.
		sample = new String(Files.readAllBytes(Paths.get("codebase/sample.xml")), "UTF-8");
		pane = (IntegratedMapPane) run.applet.getContentPane().getComponent(0);
		view = pane.getMapViewPane().getMapView();
		run.applet.replaceMapCfgXML(sample);
		// Tests assume this extent; indexMapMarksTheExtent moves away from it and back.
		callAndDraw(() -> run.applet.moveExtent(192000, 442000, 198000, 448000));
	}

	/**
	 * The mark is taken before r runs so only reports written afterwards count; waitDraw builds
	 * the expected line from the bounds read after r, so the report must name the new extent, and
	 * null means none came within waitFor's 20 s.
	 */
	static String callAndDraw(Runnable r) throws Exception {
		int m = run.mark();
		r.run();
		String done = run.waitDraw(m);
		assertNotNull(done);
		return done;
	}

	@Test
	void layerOnOffMarkTogglesTheLayer() throws Exception {
		final JList list = pane.layerList;
		// row 0 is the top layer; x 5 is its layer on/off mark
		final Rectangle r = list.getCellBounds(0, 0);
		final String name = ((calnovan.map.ui.LayerNode) list.getModel().getElementAt(0)).getLayerInfo().getLayerName();
		// The same Runnable runs twice: the first press hides the layer, and the second shows it
		// again.
		Runnable press = press(list, r.x + 5, r.y + 5, 0);
		callAndDraw(press);
		assertFalse(run.applet.isLayerVisible(name));
		callAndDraw(press);
		assertTrue(run.applet.isLayerVisible(name));
		// a shift-press on row 1 extends the selection from row 0; row 1's layer toggles
		final Rectangle r1 = list.getCellBounds(1, 1);
		final String name1 = ((calnovan.map.ui.LayerNode) list.getModel().getElementAt(1)).getLayerInfo().getLayerName();
		callAndDraw(press(list, r1.x + 5, r1.y + 5, MouseEvent.SHIFT_DOWN_MASK));
		assertFalse(run.applet.isLayerVisible(name1));
		assertTrue(run.applet.isLayerVisible(name));
		callAndDraw(press(list, r1.x + 5, r1.y + 5, MouseEvent.SHIFT_DOWN_MASK));
		assertTrue(run.applet.isLayerVisible(name1));
		// the set-up mark at the row's right end fires LayerConfig
		int m = run.mark();
		SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, r.x + r.width - 5, r.y + 5, 1, false, MouseEvent.BUTTON1)));
		assertNotNull(run.waitFor(m, "_gmxLayerConfigSelected("));
	}

	/**
	 * Returns, without running it, a button-1 press at (x, y) with mods added to the mask;
	 * invokeAndWait dispatches it on the event thread, and its checked exceptions are rethrown
	 * unchecked because Runnable.run cannot throw them.
	 */
	static Runnable press(JList list, int x, int y, int mods) {
		return () -> {
			try {
				SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED,
						System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK | mods, x, y, 1, false, MouseEvent.BUTTON1)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	/** The centre of the red extent mark on the index map. */
	static Point redCentre() throws Exception {
		final IndexViewPane idx = pane.getIndexViewPane();
		final BufferedImage img = new BufferedImage(idx.getWidth(), idx.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> idx.paint(img.getGraphics()));
		// Averages the coordinates of pixels that are pure red once alpha is masked off; at least
		// one must exist. For example, red pixels at (10, 20) and (12, 24) give the centre (11,
		// 22).
		long sx = 0, sy = 0, n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				if ((img.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		assertTrue(n > 0);
		return new Point((int) (sx / n), (int) (sy / n));
	}

	@Test
	void indexMapMarksTheExtent() throws Exception {
		callAndDraw(() -> run.applet.moveExtent(191000, 441000, 195000, 445000));
		Point low = redCentre();
		callAndDraw(() -> run.applet.moveExtent(205000, 455000, 209000, 459000));
		Point high = redCentre();
		// Moving the extent east and north must move the mark right and up; screen y grows
		// downward, so the larger northing gives the smaller y.
		assertTrue(high.x > low.x && high.y < low.y, low + " " + high);
		callAndDraw(() -> run.applet.moveExtent(192000, 442000, 198000, 448000));
	}

	@Test
	void layerMenuItemFiresLayerMenuClicked() throws Exception {
		// polygon 1 (KEY 1) covers (195000, 445000)
		ScaleCtrl ctrl = view.getScaleCtrl();
		// The scale control turns the map point (195500, 445500) into view pixels for the
		// right-button press.
		final int x = (int) ctrl.toViewX(195500);
		final int y = (int) ctrl.toViewY(445500);
		int m = run.mark();
		SwingUtilities.invokeAndWait(() -> {
			// The press, with popupTrigger set for button 3, and the click on the menu's first
			// item run in one event-thread task.
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
			((JMenuItem) pane.getMapViewPane().layerMenu.popup.getComponent(0)).doClick();
		});
		String line = run.waitFor(m, "_gmxLayerMenuClicked(");
		assertNotNull(line);
		// args splits the text between the parentheses at ", "; a[0], a[2], a[3] and a[4] are
		// checked.
		String[] a = AppletRun.args(line);
		assertEquals("polygons", a[0]);
		assertEquals("detail", a[2]);
		assertEquals("KEY", a[3]);
		// The key may be reported as 1 or in a decimal form such as 1.0, so either passes.
		assertTrue(a[4].equals("1") || a[4].startsWith("1."), a[4]);
	}

	@Test
	void styleTabChoiceReplacesTheLayers() throws Exception {
		// Renames the title to other and removes the lines layer with a non-greedy match that
		// spans newlines ((?s)); the six sample layers become the five expected below.
		String other = sample.replace("name=\"sample\"", "name=\"other\"")
				.replaceAll("(?s)<Layer id=\"Shp@File@Layer\" name=\"lines\".*?</Layer>", "");
		run.applet.addMapCfgXML("other", other);
		JList styles = null;
		// Takes the list inside the scroll pane of the tab titled style; if no tab has that title,
		// styles stays null and the selection step fails.
		for (int x = 0; x < pane.tabPane.getTabCount(); x++) {
			if (pane.tabPane.getTitleAt(x).equals("style")) {
				styles = (JList) ((JScrollPane) pane.tabPane.getComponentAt(x)).getViewport().getView();
			}
		}
		final JList list = styles;
		// Relies on row 0 being the configuration just added, as the title assertion confirms.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
		assertEquals("other", pane.getStyleTitle());
		assertNull(view.getLayer("lines"));
		assertEquals(5, view.getLayerSize());
		// Reloads sample so that later tests see all its layers again.
		callAndDraw(() -> run.applet.replaceMapCfgXML(sample));
	}
}
