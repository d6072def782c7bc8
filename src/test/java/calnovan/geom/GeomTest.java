package calnovan.geom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.io.WKB2GEOM;
import calnovan.io.WKT2GEOM;
import calnovan.utils.ExByteBuffer;

import java.awt.Rectangle;
import java.awt.geom.Area;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;

/**
 * WKT/WKB 읽기부터 GEOMETRY의 영역, 라벨 위치, 선택, 그리고 ScaleCtrl의 화면 변환과 축척 규칙.
 */
class GeomTest {

	private static final double E = 1e-9;

	/** wkt, type, envelope, label, a point selected with tol 1, a point not selected */
	private static final Object[][] CASES = {
		{ "POINT (10 20)", 1, env(10, 20, 10, 20), xy(10, 20), xy(10.5, 20), xy(13, 20) },
		{ "LINESTRING (0 0, 10 0, 10 30)", 2, env(0, 0, 10, 30), xy(10, 15), xy(11, 5), xy(5, 5) },
		// the hole is not part of the polygon
		{ "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (3 3, 7 3, 7 7, 3 7, 3 3))", 3, env(0, 0, 10, 10), xy(5, 5), xy(8, 8), xy(5, 5) },
		// points are not joined into a line
		{ "MULTIPOINT (1 1, 5 5)", 4, env(1, 1, 5, 5), xy(1, 1), xy(5, 5.5), xy(3, 3) },
		{ "MULTILINESTRING ((0 0, 1 0), (0 5, 20 5))", 5, env(0, 0, 20, 5), xy(10, 5), xy(15, 6), xy(15, 2) },
		// label from the largest ring, the second polygon's hole is not selected
		{ "MULTIPOLYGON (((0 0, 2 0, 2 2, 0 2, 0 0)), ((10 10, 20 10, 20 20, 10 20, 10 10), (12 12, 16 12, 16 16, 12 16, 12 12)))",
				6, env(0, 0, 20, 20), xy(15, 15), xy(1, 1), xy(14, 14) },
		{ "GEOMETRYCOLLECTION (POINT (50 50), LINESTRING (0 0, 0 10))", 7, env(0, 0, 50, 50), xy(50, 50), xy(0.5, 5), xy(25, 25) },
	};

	private static double[] env(double... v) {
		return v;
	}

	private static double[] xy(double... v) {
		return v;
	}

	/** WKT as the program reads it; collections come only through WKB (WKB2GEOM). */
	private static XGeometry read(String wkt) throws Exception {
		if (!wkt.startsWith("GEOMETRYCOLLECTION")) {
			return WKT2GEOM.convert(wkt);
		}
		byte[] wkb = new WKBWriter().write(new WKTReader().read(wkt));
		ExByteBuffer buf = ExByteBuffer.allocateDirect(wkb.length);
		buf.put(wkb);
		buf.flip();
		return WKB2GEOM.convert(buf);
	}

	@Test
	void wktToGeometryOfEachType() throws Exception {
		for (Object[] c : CASES) {
			String wkt = (String) c[0];
			XGeometry g = read(wkt);
			assertEquals(c[1], g.getType(), wkt);
			Envelope e = g.getEnvelope();
			assertArrayEquals((double[]) c[2], new double[] { e.minx, e.miny, e.maxx, e.maxy }, E, wkt);
			Coordinate l = g.getLabelLocate(); // no ScaleCtrl set
			assertArrayEquals((double[]) c[3], new double[] { l.x, l.y }, E, wkt);
			double[] in = (double[]) c[4], out = (double[]) c[5];
			assertTrue(g.selected(in[0], in[1], 1), wkt);
			assertFalse(g.selected(out[0], out[1], 1), wkt);
			// asText is WKT that WKT2GEOM and JTS read back (the SearchBuffer tool buffers it with JTS)
			assertEquals(new WKTReader().read(wkt), new WKTReader().read(g.asText()), wkt);
			if (g.getType() != 7) {
				assertEquals(g.asText(), WKT2GEOM.convert(g.asText()).asText());
			}
		}
	}

	@Test
	void polygonRingsHolesFirstShellLast() throws Exception {
		XPolygon p = (XPolygon) WKT2GEOM.convert("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (1 1, 5 1, 5 9, 1 9, 1 1))");
		// centroid: shell 100 at (5,5) minus hole 32 at (3,5)
		Coordinate c = Utility.getCentre(p);
		assertEquals(404.0 / 68, c.x, E);
		assertEquals(5, c.y, E);
		XMultiPolygon mp = (XMultiPolygon) WKT2GEOM.convert(
				"MULTIPOLYGON (((0 0, 2 0, 2 2, 0 2, 0 0)), ((10 10, 20 10, 20 20, 10 20, 10 10), (12 12, 16 12, 16 16, 12 16, 12 12)))");
		assertEquals(2, mp.getNumPolygon());
		assertEquals("POLYGON ((10 10, 20 10, 20 20, 10 20, 10 10), (12 12, 16 12, 16 16, 12 16, 12 12))", mp.getWidest().asText());
		// SHP2GEOM's ring orientation test and in-place reverse
		CoordinateSeq ring = ((XLineString) WKT2GEOM.convert("LINESTRING (0 0, 10 0, 10 10, 0 0)")).getCoordinate();
		assertTrue(Utility.isCCW(ring));
		CoordinateSeq.reverse(ring);
		assertFalse(Utility.isCCW(ring));
		assertEquals(new Coordinate(10, 10), ring.get(1));
	}

	/** 400x200 screen over world x 1000..3000, y 1000..2000: 5 world units a pixel. */
	private static ScaleCtrl ctrl() {
		ScaleCtrl ctrl = new ScaleCtrl(new Envelope(0, 0, 10000, 10000), new Envelope(1000, 1000, 3000, 2000), 1000, 100000);
		ctrl.setScreenSize(400, 200);
		return ctrl;
	}

	@Test
	void worldToScreenAndBack() throws Exception {
		ScaleCtrl ctrl = ctrl();
		XPoint p = (XPoint) WKT2GEOM.convert("POINT (2000 1250)");
		p.setScaleCtrl(ctrl);
		// screen y points down
		assertEquals(200, p.getScrX());
		assertEquals(150, p.getScrY());
		assertEquals(2000, ctrl.toWorldX(p.getScrX()), E);
		assertEquals(1250, ctrl.toWorldY(p.getScrY()), E);
		XGeometry poly = WKT2GEOM.convert("POLYGON ((1500 1200, 2500 1200, 2500 1800, 1500 1800, 1500 1200))");
		poly.setScaleCtrl(ctrl);
		assertEquals(new Rectangle(100, 40, 200, 120), poly.getBounds());
		assertEquals(poly.getBounds(), ScaleCtrl.toScreen(poly.getEnvelope(), ctrl));
		assertTrue(poly.contains(150, 100));
		assertFalse(poly.contains(50, 100));
	}

	@Test
	void labelOfVisiblePartInScreenSpace() throws Exception {
		// as FeatureLayer.getAnnoLoc: a polygon with a hole, half off screen, clipped to the screen
		ScaleCtrl ctrl = ctrl();
		XGeometry g = WKT2GEOM.convert("POLYGON ((2000 1200, 4000 1200, 4000 1800, 2000 1800, 2000 1200), "
				+ "(2200 1400, 2400 1400, 2400 1600, 2200 1600, 2200 1400))");
		g.setScaleCtrl(ctrl);
		Area visible = new Area(g);
		visible.intersect(new Area(new Rectangle(0, 0, 400, 200)));
		XMultiPolygon mp = Utility.toPolygon(visible);
		assertEquals(1, mp.getNumPolygon());
		assertEquals(new Coordinate(300, 100), mp.getLabelLocate());
		assertFalse(mp.selected(260, 100, 0)); // hole
		assertTrue(mp.selected(220, 100, 0));

		// a line clipped to the screen box gives the pieces inside it
		CoordinateSeq line = ((XLineString) WKT2GEOM.convert("LINESTRING (-16 10, 48 10, 48 -22, 60 -22, 60 234)")).getCoordinate();
		CoordinateSeq[] pieces = Utility.intersects(line, new Envelope(0, 0, 400, 100));
		assertEquals("MULTILINESTRING ((0 10, 48 10, 48 0), (60 0, 60 100))", new XMultiLineString(pieces).asText());
		assertEquals(new Coordinate(60, 50), new XMultiLineString(pieces).getLabelLocate());
	}

	@Test
	void extentAndScaleRules() {
		ScaleCtrl ctrl = ctrl();
		// an extent of another shape is fitted around its centre
		ctrl.extent(new Envelope(0, 0, 100, 100));
		Envelope w = ctrl.getWorldExtent();
		assertArrayEquals(new double[] { -50, 0, 150, 100 }, new double[] { w.minx, w.miny, w.maxx, w.maxy }, E);
		// MapView.moveExtent(px, py) changes the live extent and passes it back
		w.reset(900, 900, 1100, 1000);
		ctrl.extent(w);
		assertEquals(1000, ctrl.getMapCenterX(), E);
		assertEquals(950, ctrl.getMapCenterY(), E);
		// scaledExtent keeps the centre and gives the asked scale
		ctrl.extent(ctrl.scaledExtent(ctrl.getWorldExtent(), ctrl.toScreenScaleFactor(5000)));
		assertEquals(5000, ctrl.getMapScaleFactor());
		assertEquals(1000, ctrl.getMapCenterX(), E);
		assertEquals(950, ctrl.getMapCenterY(), E);
		assertEquals("50m", ctrl.getMapScaleString()); // 1 cm at 1:5000
		// a clone moves alone; centerTo keeps the scale
		ScaleCtrl copy = ctrl.clone();
		copy.centerTo(5000, 6000);
		assertEquals(5000, copy.getMapScaleFactor());
		assertEquals(6000, copy.getMapCenterY(), E);
		assertEquals(950, ctrl.getMapCenterY(), E);
	}

	@Test
	void envelopeNullRules() {
		// FeatureLayer's first load: no previous envelope
		Envelope none = Envelope.intersection(null, new Envelope(0, 0, 10, 10));
		assertTrue(none.isNull());
		assertFalse(none.contains(new Envelope(1, 1, 2, 2)));
		Envelope e = new Envelope();
		e.expandToInclude(new Envelope(5, 5, 6, 6));
		e.expandToInclude(new Envelope(1, 2, 3, 4));
		assertArrayEquals(new double[] { 1, 2, 6, 6 }, new double[] { e.minx, e.miny, e.maxx, e.maxy }, E);
	}
}
