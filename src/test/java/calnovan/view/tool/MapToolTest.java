/*
 * Drives the map tools directly with hand-built mouse events on a fresh SampleView for each test,
 * then checks the extent, the add-on shapes or the fired events. Expected map values follow from
 * 40 map units a pixel with the centre 200000,450000 at screen 200,200: map x = 200000 + (sx -
 * 200) * 40 and map y = 450000 - (sy - 200) * 40. Tests that change the extent end by waiting for
 * RenderMapFinished.
 */
package calnovan.view.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.Envelope;
import calnovan.geom.XGeometry;
import calnovan.view.AddOnDist;
import calnovan.view.AddOnShape;
import calnovan.view.MapEvent;
import calnovan.view.MapView;
import calnovan.view.SampleView;
import calnovan.view.SelectObjectEvent;
import calnovan.view.SrchAreaEvent;
import calnovan.view.SrchRadiusEvent;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tools on the sample MapView (SampleView: 40 map units a pixel, centre 200000 450000). Mouse
 * events go to the tool in the order MapView delivers them.
 */
class MapToolTest {

	/**
	 * Map units per screen pixel in the sample view.
	 */
	private static final double RES = 40;
	private SampleView sample;
	private MapView view;

	@BeforeEach
	void setUp() throws Exception {
		sample = new SampleView();
		view = sample.view;
	}

	@AfterEach
	void tearDown() {
		sample.close();
	}

	private MouseEvent mouse(int id, int x, int y, int clicks) {
		// Press and drag carry BUTTON1_DOWN_MASK; release and click carry no mask.
		int mods = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		return new MouseEvent(view, id, System.currentTimeMillis(), mods, x, y, clicks, false, MouseEvent.BUTTON1);
	}

	/** Press, drag and release from (x1, y1) to (x2, y2). */
	private void drag(MapTool tool, int x1, int y1, int x2, int y2) {
		tool.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1));
		// A drag to the midpoint comes before the end point.
		tool.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		tool.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0));
		tool.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1));
	}

	/** A press, release and click; clicks is the click count of the sequence. */
	private void click(MapTool tool, int x, int y, int clicks) {
		tool.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks));
		tool.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks));
		tool.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, x, y, clicks));
	}

	private Envelope extent() {
		return view.getScaleCtrl().getWorldExtent();
	}

	private MapTool use(MapTool tool) {
		view.setMapTool(tool);
		return tool;
	}

	@Test
	void panningDragMovesTheCentreByTheDraggedDistance() throws Exception {
		// The Panning tool set by SampleView.
		MapTool tool = view.getMapTool();
		drag(tool, 100, 100, 150, 120);
		// 50 pixels right and 20 down: the map follows, so the centre goes 2000 west, 800 north
		assertEquals(198000, view.getScaleCtrl().getMapCenterX(), 1e-6);
		assertEquals(450800, view.getScaleCtrl().getMapCenterY(), 1e-6);
		// The width stays at 16000: panning moves the extent without zooming.
		assertEquals(16000, extent().maxx - extent().minx, 1e-6);
		assertFalse(tool.isPanning());
		sample.awaitEvent("RenderMapFinished");
	}

	@Test
	void zoomInBoxBecomesTheExtent() throws Exception {
		MapTool tool = use(new ZoomIn());
		// Dragged from lower right to upper left: a 200-pixel box, 8000 units, around the centre,
		// which becomes the extent 196000..204000 by 446000..454000.
		drag(tool, 300, 300, 100, 100);
		Envelope e = extent();
		assertEquals(196000, e.minx, 1e-6);
		assertEquals(446000, e.miny, 1e-6);
		assertEquals(204000, e.maxx, 1e-6);
		assertEquals(454000, e.maxy, 1e-6);
		// the old screen is stretched to twice its size around the centre while the map loads
		IntExtent tmp = tool.getTmpExtent();
		// Screen 0 maps to 200 - 2*200 = -200 and 400 to 200 + 2*200 = 600.
		assertEquals(-200, tmp.x1);
		assertEquals(600, tmp.y2);
		sample.awaitEvent("RenderMapFinished");
	}

	@Test
	void zoomOutBoxShrinksTheViewIntoTheBox() throws Exception {
		use(new ZoomOut());
		// The box is half the view each way, so the extent doubles to 32000 units. Its upper left
		// stays at 192000, 458000, while maxx becomes 224000 and miny 426000.
		drag(view.getMapTool(), 0, 0, 200, 200);
		// the whole view goes into the upper left quarter
		Envelope e = extent();
		assertEquals(192000, e.minx, 1e-6);
		assertEquals(458000, e.maxy, 1e-6);
		assertEquals(224000, e.maxx, 1e-6);
		assertEquals(426000, e.miny, 1e-6);
		sample.awaitEvent("RenderMapFinished");
	}

	@Test
	void calcDistAddsTheMeasuredPath() {
		MapTool tool = use(new CalcDist());
		click(tool, 100, 100, 1);
		click(tool, 130, 140, 1); // 50 pixels: 2000
		click(tool, 130, 200, 1); // 60 pixels: 2400
		click(tool, 130, 200, 2); // the double click ends the line
		AddOnShape[] shapes = view.getAddOnShape();
		assertEquals(1, shapes.length);
		// The double click at the last vertex adds no point: three single clicks give three
		// points.
		Point2D.Double[] pts = ((AddOnDist) shapes[0]).pts;
		assertEquals(3, pts.length);
		double len = 0;
		for (int i = 0; i < pts.length - 1; i++)
			len += pts[i].distance(pts[i + 1]);
		assertEquals(4400, len, 1e-6);
		// Screen 100,100 maps to 200000 - 100*40 = 196000 and 450000 + 100*40 = 454000.
		assertEquals(196000, pts[0].x, 1e-6);
		assertEquals(454000, pts[0].y, 1e-6);

		// a single measure replaces the one before
		click(tool, 10, 10, 1);
		click(tool, 20, 10, 1);
		click(tool, 20, 10, 2);
		// The single-measure tool keeps one AddOnDist, now with the new two points.
		assertEquals(1, view.getAddOnShape().length);
		assertEquals(2, ((AddOnDist) view.getAddOnShape()[0]).pts.length);
	}

	@Test
	void multiCalcDistCloseButtonRemovesThatMeasure() {
		// CalcDist(true) keeps several measures at once.
		MapTool tool = use(new CalcDist(true));
		click(tool, 100, 100, 1);
		click(tool, 200, 100, 1);
		click(tool, 200, 100, 2);
		click(tool, 100, 300, 1);
		click(tool, 200, 300, 1);
		click(tool, 200, 300, 2);
		assertEquals(2, view.getAddOnShape().length);

		// the close button sits on the first vertex
		click(tool, 103, 98, 1);
		AddOnShape[] shapes = view.getAddOnShape();
		assertEquals(1, shapes.length);
		// The first measure lay at screen y 100, 454000, and the second at y 300, 446000, so the
		// first is the one removed.
		assertEquals(446000, ((AddOnDist) shapes[0]).pts[0].y, 1e-6); // the second stays
	}

	@Test
	void srchBoxFiresTheDraggedArea() throws Exception {
		// From 50,300 to 250,100: x 194000..202000 and y 446000..454000.
		drag(use(new SrchBox()), 50, 300, 250, 100);
		MapEvent e = sample.awaitEvent("SearchRectangle");
		XGeometry area = (XGeometry) ((SrchAreaEvent) e.getEventObject()).getArea();
		Envelope env = area.getEnvelope();
		assertEquals(194000, env.minx, 1e-6);
		assertEquals(446000, env.miny, 1e-6);
		assertEquals(202000, env.maxx, 1e-6);
		assertEquals(454000, env.maxy, 1e-6);
		assertTrue(area.toString().startsWith("POLYGON"));
	}

	@Test
	void srchRadiusFiresCentreAndLength() throws Exception {
		// A 30,40 pixel offset is 50 pixels, 2000 units.
		drag(use(new SrchRadius()), 200, 200, 230, 240);
		SrchRadiusEvent r = (SrchRadiusEvent) sample.awaitEvent("SearchRadius").getEventObject();
		assertEquals(200000, r.getCenter().x, 1e-6);
		assertEquals(450000, r.getCenter().y, 1e-6);
		assertEquals(50 * RES, r.getLength(), 1e-6);
	}

	@Test
	void srchBufferShowsAndFiresTheBufferOfTheClickedFeature() throws Exception {
		// Screen 200,200 is Point B; the buffer of 1000 units reaches 199000 on the left and
		// 451000 at the top.
		click(use(new SrchBuffer("points", 1000, null)), 200, 200, 1); // Point B
		XGeometry area = (XGeometry) ((SrchAreaEvent) sample.awaitEvent("SearchBuffer").getEventObject()).getArea();
		Envelope env = area.getEnvelope();
		assertEquals(199000, env.minx, 1e-6);
		assertEquals(451000, env.maxy, 1e-6);
		assertEquals(1, view.getAddOnShape().length);
		// The buffer is also shown as one add-on shape of type "Srch".
		assertEquals("Srch", view.getAddOnShape()[0].getTypeName());
	}

	@Test
	void selectObjectFiresTheKeyOfTheClickedFeature() throws Exception {
		MapTool tool = use(new SelectObject("points"));
		// If this miss had fired SelectLayerObject, awaitEvent would return that event first and
		// the key check would fail.
		click(tool, 250, 250, 1); // nothing there
		// Two pixels right and one up of Point B.
		click(tool, 202, 199, 1); // Point B at 200000 450000, within five pixels
		SelectObjectEvent s = (SelectObjectEvent) sample.awaitEvent("SelectLayerObject").getEventObject();
		assertEquals("points", s.getLayer());
		assertEquals("KEY", s.getColumn());
		// The key value comes back as the String "2".
		assertEquals("2", s.getKeyValue());
		// awaitEvent drops the other events it polls before the match, so this checks only that
		// nothing followed the selection.
		assertTrue(sample.events.isEmpty());
	}
}
