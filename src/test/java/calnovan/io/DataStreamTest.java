/*
 * Writes reply frames with DataOutput (header, records, tailer) into a byte stream and reads them
 * back with DataInput, column by column. It also checks that WKB2GEOM and the
 * WKB2GMX-then-GMX.read path give the same result for empty polygons, and that WKB2GMX refuses a
 * collection it cannot convert. Finally it checks that IOUtil.sendError produces a status-51
 * frame, byte for byte the same as the one DataOutput writes.
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPolygon;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.channels.Channels;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;

/**
 * DataOutput writes the reply frame that DataInput reads (the frame of IOUtil.sendError).
 */
class DataStreamTest {

	private static DataInput reader(byte[] bytes) {
		DataInput in = new DataInput();
		// A 16-byte buffer, far smaller than one record here, makes the reader handle records
		// longer than its buffer.
		in.setBuffer(ExByteBuffer.allocateDirect(16));
		in.registerChannel(Channels.newChannel(new ByteArrayInputStream(bytes)));
		return in;
	}

	private static byte[] wkb(String wkt) throws Exception {
		return new WKBWriter().write(new WKTReader().read(wkt));
	}

	private static ExByteBuffer buf(byte[] bytes) {
		ExByteBuffer b = ExByteBuffer.allocateDirect(bytes.length);
		b.put(bytes);
		b.flip();
		return b;
	}

	@Test
	void emptyPolygonAndUnknownCollectionMember() throws Exception {
		// an empty polygon, alone or as a multipolygon member, through WKB2GEOM and through GMX
		for (String wkt : new String[] { "POLYGON EMPTY", "MULTIPOLYGON (EMPTY, ((0 0, 2 0, 2 2, 0 0)))" }) {
			ExByteBuffer gmx = ExByteBuffer.allocateDirect(64);
			WKB2GMX.convert(buf(wkb(wkt)), gmx);
			gmx.flip();
			for (XGeometry g : new XGeometry[] { WKB2GEOM.convert(buf(wkb(wkt))), GMX.read(gmx) }) {
				// A lone empty polygon stays empty; a multipolygon with one empty member is not
				// empty. Both must print back exactly the WKT they came from.
				assertEquals(wkt.startsWith("POLYGON"), g.isEmpty(), wkt);
				assertEquals(wkt, g.asText());
				if (!g.isEmpty()) {
					// The widest member is the non-empty triangle, whose top is at y 2; a label
					// point must exist even though one member is empty.
					assertEquals(2, ((XMultiPolygon) g).getWidest().getEnvelope().maxy, 1e-3);
					assertNotNull(g.getLabelLocate());
				}
			}
		}
		// a collection holding a 3D point (type 1001) is refused, not written without its member
		ExByteBuffer in = ExByteBuffer.allocateDirect(64);
		// Hand-built WKB: byte order 0 (big-endian), type 7 with one member, then a member with
		// byte order 0, type 1001 and three doubles.
		in.put((byte) 0);
		in.putInt(7);
		in.putInt(1);
		in.put((byte) 0);
		in.putInt(1001);
		in.putDouble(1);
		in.putDouble(2);
		in.putDouble(3);
		in.flip();
		// The conversion must throw, rather than write a collection that lacks its member.
		assertThrows(Exception.class, () -> WKB2GMX.convert(in, ExByteBuffer.allocateDirect(64)));
	}

	@Test
	void rowsOfEveryTypeRoundTrip() throws Exception {
		String poly = "POLYGON((201000 447000,201000 455000,209000 455000,209000 447000,201000 447000),"
				+ "(203000 449000,207000 449000,207000 453000,203000 453000,203000 449000))";
		ExByteBuffer wkbBuf = ExByteBuffer.allocateDirect(512);
		wkbBuf.put(wkb(poly));
		wkbBuf.flip();
		ExByteBuffer gmx = ExByteBuffer.allocateDirect(64);
		WKB2GMX.convert(wkbBuf, gmx);
		gmx.flip();
		// The GMX bytes are copied into an array so they can be written as a plain bytes column.
		byte[] gmxBytes = new byte[gmx.buffer().remaining()];
		gmx.get(gmxBytes);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutput out = new DataOutput();
		out.registerChannel(Channels.newChannel(bos));
		// Status 50 goes into the header and must be what getStatus returns after readHeader.
		out.writeHeader((byte) 50);
		for (int r = 0; r < 2; r++) {
			// Each row fills columns 1 to 10 by index, one value type per column; only the int and
			// string depend on r, so the two rows can be told apart.
			out.setByte(1, (byte) -3);
			out.setShort(2, (short) -300);
			out.setInt(3, 70000 + r);
			out.setLong(4, 1L << 40);
			out.setFloat(5, 1.5f);
			out.setDouble(6, 201000.125);
			out.setString(7, "이름 " + r);
			out.setBytes(8, new byte[] { 1, 2, 3 });
			out.setBytes(9, wkb("LINESTRING(191000 441000,199000 449000,209000 451000)"));
			out.setBytes(10, gmxBytes);
			out.writeRecord();
		}
		// The tailer after the last record is what makes the third readMore return false.
		out.writeTailer();
		out.flush();

		DataInput in = reader(bos.toByteArray());
		in.readHeader();
		assertEquals(50, in.getStatus());
		for (int r = 0; r < 2; r++) {
			assertTrue(in.readMore());
			assertEquals(-3, in.getByte(1));
			assertEquals(-300, in.getShort(2));
			assertEquals(70000 + r, in.getInt(3));
			assertEquals(1L << 40, in.getLong(4));
			assertEquals(1.5f, in.getFloat(5));
			assertEquals(201000.125, in.getDouble(6));
			assertEquals("이름 " + r, in.getString(7));
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.getBytes(8));
			// Columns 9 and 10 were both written with setBytes; the reader chooses the decoding,
			// WKB for column 9 and GMX for column 10.
			XGeometry line = in.getGeomFromWKB(9);
			assertEquals(2, line.getType());
			assertEquals(191000, line.getEnvelope().minx, 1e-6);
			assertEquals(451000, line.getEnvelope().maxy, 1e-6);
			XGeometry gp = in.getGeomFromGMX(10);
			assertEquals(3, gp.getType());
			assertEquals(201000, gp.getEnvelope().minx, 1e-3);
			assertEquals(455000, gp.getEnvelope().maxy, 1e-3);
		}
		assertFalse(in.readMore());
	}

	@Test
	void errorReplyReadsAsStatus51() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Writes the error frame straight to the stream, and the reader must see one record
		// holding the message.
		IOUtil.sendError(bos, "table not found");
		DataInput in = reader(bos.toByteArray());
		in.readHeader();
		assertEquals(51, in.getStatus());
		assertTrue(in.readMore());
		assertEquals("table not found", in.getString(1));
		assertFalse(in.readMore());

		// DataOutput, called as IOUtil.sendError(SocketChannel, ...) calls it, writes the same bytes.
		ByteArrayOutputStream dos = new ByteArrayOutputStream();
		DataOutput out = new DataOutput();
		out.registerChannel(Channels.newChannel(dos));
		out.writeHeader((byte) 51);
		out.setString(1, "table not found");
		out.writeRecord();
		out.writeTailer();
		out.flush();
		// Both ways of writing the error must give identical bytes.
		assertArrayEquals(bos.toByteArray(), dos.toByteArray());
	}
}
