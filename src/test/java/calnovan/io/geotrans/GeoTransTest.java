package calnovan.io.geotrans;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

		LatiLong gp = trans.STM2TGP(4484124.4, 127106.5);
		assertEquals(40.5, gp.latitude, 1e-6);
		assertEquals(-73.5, gp.longitude, 1e-6);

		XnYe tm = trans.getTgtModel().GP2TM(40.5, -73.5);
		assertEquals(4484124.4, tm.x, 0.1);
		assertEquals(127106.5, tm.y, 0.1);
	}

	@Test
	void parseXmlThenToXml() throws Exception {
		String xml = "<param code=\"5186\"><ellipsoid name=\"GRS80\" a=\"6378137.0\" f=\"298.257222101\"/>"
				+ "<base name=\"WTM127\" xn=\"600000.0\" ye=\"200000.0\" lat=\"38.0\" lon=\"127.0\" sf=\"1.0\"/></param>";
		GeoParam p = GeoParam.parseXML(xml.replace('"', '\''));
		assertEquals(5186, p.getEpsg());
		assertEquals(1 / 298.257222101, p.ellipsoid.F, 1e-15);
		assertEquals(xml, p.toXML());
	}
}
