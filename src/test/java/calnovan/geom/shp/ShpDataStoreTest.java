/*
 * Checks that ShpDataStore reads the three sample shapefiles from codebase/data. For each file, a
 * first execute must return every record in order, whatever box it is given, with the expected
 * geometry type and KEY, NAME and _gid attributes. For the polygons only, a second execute with a
 * small box must return just the one polygon that reaches into it.
 */
package calnovan.geom.shp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import calnovan.geom.Envelope;
import calnovan.geom.XGeometry;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The sample shapefiles in codebase/data through ShpDataStore.
 */
class ShpDataStoreTest {

	/**
	 * Drains the store after an execute: next() advances and getGeometry(null) returns the current
	 * record, so the list keeps the order the store yields, on which the per-index checks below
	 * depend.
	 */
	private static List<XGeometry> readAll(ShpDataStore ds) throws Exception {
		List<XGeometry> list = new ArrayList<XGeometry>();
		while (ds.next()) {
			list.add(ds.getGeometry(null));
		}
		return list;
	}

	@Test
	void firstPassReadsEveryRecordThenTheIndexAnswersTheBox() throws Exception {
		String[] files = { "points", "lines", "polygons" };
		String[] names = { "Point", "Line", "Polygon" };
		int[] counts = { 4, 3, 3 };
		int[] types = { 1, 5, 6 };
		for (int f = 0; f < files.length; f++) {
			ShpDataStore ds = new ShpDataStore();
			ds.open("codebase/data/" + files[f]);
			try {
				// The first pass returns every record, whatever the box.
				ds.execute(new Envelope(0, 0, 1, 1));
				List<XGeometry> all = readAll(ds);
				assertEquals(counts[f], all.size());
				for (int i = 0; i < all.size(); i++) {
					XGeometry g = all.get(i);
					assertEquals(types[f], g.getType());
					// Record i, counted from 0, carries KEY i+1, a NAME ending in A, B, C and _gid
					// 100+i; the third polygon, for example, is KEY 3, "Polygon C", _gid 102.
					assertEquals(Long.valueOf(i + 1), g.get("KEY"));
					assertEquals(names[f] + " " + (char) ('A' + i), g.get("NAME"));
					assertEquals(Long.valueOf(100 + i), g.get("_gid"));
				}
				if (f == 2) {
					// Only polygon B (201000..209000, 447000..455000, with a hole) reaches into this box.
					ds.execute(new Envelope(205000, 446000, 210000, 448000));
					List<XGeometry> hit = readAll(ds);
					assertEquals(1, hit.size());
					assertEquals("Polygon B", hit.get(0).get("NAME"));
					assertEquals(455000, hit.get(0).getEnvelope().maxy, 1e-6);
				}
			} finally {
				ds.close();
			}
		}
	}
}
