/*
 * Checks the coordinate pieces: a transverse Mercator projection against a worked example, the
 * Bursa-Wolf shift and its inverse, degree-minute-second conversion for angles under one degree,
 * and GeoParam's XML parsing and writing. setModel takes a source and a target GeoParam; the TM
 * test passes the same one for both. Projected points are XnYe values whose x holds the northing
 * and y the easting.
 */
package calnovan.io.geotrans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import calnovan.geom.Envelope;

import org.junit.jupiter.api.Test;

class GeoTransTest {

	/**
	 * Snyder's worked TM example (Clarke 1866, lon0 75W, k0 0.9996): 40.5N 73.5W is
	 * easting 127106.5, northing 4484124.4.
	 */
	@Test
	void knownPointTmToLatLonAndBack() {
		GeoParam p = new GeoParam(new Ellipsoid("CLARKE1866", 6378206.4, 294.9786982),
				new Base("TM75W", 10, 0.0, 0.0, 0.0, -75.0, 0.9996));
		GeoTrans trans = new GeoTrans();
		trans.setModel(p, p);

		// Northing is passed first and GP2TM returns it in x, with the easting in y.
		LatiLong gp = trans.STM2TGP(4484124.4, 127106.5);
		assertEquals(40.5, gp.latitude, 1e-6);
		assertEquals(-73.5, gp.longitude, 1e-6);

		XnYe tm = trans.getTgtModel().GP2TM(40.5, -73.5);
		assertEquals(4484124.4, tm.x, 0.1);
		assertEquals(127106.5, tm.y, 0.1);
	}

	@Test
	void bursaWolfShiftAndReverseTrans() {
		BWCTR ctr = new BWCTR();
		// on the x axis only the scale (-6.43 ppm) and the translation act on x
		XnYe b = ctr.WCTR2CTR(6378137, 0, 0);
		// Worked value: 6378137 × 6.43e-6 ≈ 41.01, so x ≈ 6378137 − 41.01 + 115.8 ≈ 6378211.79.
		assertEquals(6378137 * (1 - 6.43e-6) + 115.8, b.x, 1e-3);
		XnYe w = ctr.CTR2WCTR(b.x, b.y, b.z);
		assertArrayEquals(new double[] { 6378137, 0, 0 }, new double[] { w.x, w.y, w.z }, 0.01);

		// reverseTrans undoes trans with the transform setCTR gave
		Base tm = new Base("TM127", 10, 600000, 200000, 38, 127, 1);
		GeoTrans trans = new GeoTrans();
		trans.setCTR(ctr);
		trans.setModel(new GeoParam(new Ellipsoid("BESSEL", 6377397.155, 299.1528128), tm),
				new GeoParam(new Ellipsoid("GRS80", 6378137, 298.257222101), tm));
		// Both models share the TM base and differ only in ellipsoid, so the datum shift acts on
		// the envelope; reverseTrans must give back the corners within 0.01.
		Envelope back = trans.reverseTrans(trans.trans(new Envelope(190000, 440000, 210000, 460000)));
		assertArrayEquals(new double[] { 190000, 440000, 210000, 460000 }, new double[] { back.minx, back.miny, back.maxx, back.maxy }, 0.01);
	}

	@Test
	void anglesBelowOneDegree() {
		// Below one degree the degree part is zero, so the minutes and the sign must carry the
		// value: "0.3000" is 0 degrees 30 minutes, which is 0.5, and -0.5 must stay negative
		// through DEG2DMS.
		assertEquals("0-30-00", DMS.formatDEG(0.5));
		assertEquals(0.5, DMS.DMS2DEG("0.3000"), 1e-12);
		assertEquals(-0.5, DMS.DMS2DEG(DMS.DEG2DMS(-0.5)), 1e-12);
		assertEquals(0.5, DMS.DMS2DEG(0, 30, 0), 1e-12);
	}

	@Test
	void parseXmlThenToXml() throws Exception {
		String xml = "<param code=\"5186\"><ellipsoid name=\"GRS80\" a=\"6378137.0\" f=\"298.257222101\"/>"
				+ "<base name=\"WTM127\" xn=\"600000.0\" ye=\"200000.0\" lat=\"38.0\" lon=\"127.0\" sf=\"1.0\"/></param>";
		// Swapping double quotes for single ones shows that parseXML accepts single-quoted
		// attributes, while toXML writes double quotes, as the last assertion compares.
		GeoParam p = GeoParam.parseXML(xml.replace('"', '\''));
		assertEquals(5186, p.getEpsg());
		// The f attribute is the inverse flattening; the parsed ellipsoid keeps its reciprocal in
		// F.
		assertEquals(1 / 298.257222101, p.ellipsoid.F, 1e-15);
		assertEquals(xml, p.toXML());
	}
}
