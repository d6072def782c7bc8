/*
 * Checks that a stream written by WriteNet reads back through ReadNet over an in-memory byte
 * buffer. The writer sends one header (node name, table name, table type, source and target EPSG
 * codes, columns), then rows whose values are set by 1-based column index and committed by
 * execute, and then close. The reader must call execute once to take the header before next steps
 * through the rows. A writer closed with no header leaves a stream on which the reader's execute
 * fails with "end of record".
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;

import org.junit.jupiter.api.Test;

/**
 * WriteNet writes what ReadNet reads: header, rows, end.
 */
class NetTest {

	/**
	 * Reads only the bytes written so far: toByteArray returns a copy, so anything written after
	 * this call is not seen by the returned reader.
	 */
	private static ReadNet reader(ByteArrayOutputStream bos) {
		return new ReadNet(Channels.newChannel(new ByteArrayInputStream(bos.toByteArray())));
	}

	@Test
	void headerRowsAndEnd() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		WriteNet out = new WriteNet(Channels.newChannel(bos));
		XColumn key = new XColumn("t.KEY", 24);
		// The size "10" must survive the round trip, and the table prefix is dropped on reading:
		// "t.KEY" comes back as "KEY".
		key.setSize("10");
		XColumn[] cols = { key, new XColumn("NAME", 27), new XColumn("geom", 13) };
		out.sendHeader("shp", "points", 1, 5174, 5179, cols);
		// Each execute commits the values set since the previous one as one row, so two rows give
		// two next() calls that return true and then one that returns false.
		for (int r = 1; r <= 2; r++) {
			out.setLong(1, r);
			out.setString(2, "Point " + r);
			out.setBytes(3, new byte[] { 0, 0, 0, 0, 1 });
			out.execute();
		}
		out.close();

		ReadNet in = reader(bos);
		in.execute();
		assertEquals(1, in.getTblType());
		assertEquals("shp", in.getNodeName());
		assertEquals("points", in.getTblName());
		assertEquals(5174, in.getSrcEPSG());
		assertEquals(5179, in.getTgtEPSG());
		XColumn[] got = in.getColumns();
		assertEquals(3, got.length);
		assertEquals("KEY", got[0].getName());
		assertEquals(24, got[0].getType());
		assertEquals("10", got[0].getSize());
		for (int r = 1; r <= 2; r++) {
			assertTrue(in.next());
			assertEquals(r, in.getLong(1));
			assertEquals("Point " + r, in.getString(2));
			assertArrayEquals(new byte[] { 0, 0, 0, 0, 1 }, in.getWKB(3));
		}
		assertFalse(in.next());
		in.close();
	}

	@Test
	void streamWithoutHeaderEndsAtOnce() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new WriteNet(Channels.newChannel(bos)).close();
		IOException e = assertThrows(IOException.class, () -> reader(bos).execute());
		assertEquals("end of record", e.getMessage());
	}
}
