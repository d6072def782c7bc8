/*
 * Round-trips requests through XML: toXML is parsed back by RequestParser.parse, and the result
 * must have the same class and give identical XML. The cases are an extent query with a bound, a
 * disjoint envelope and excepted keys, a select with typed setters for the clause's ? marks, and a
 * transaction that nests an insert, an update and a delete. The values carry characters that XML
 * must escape (&, <, <>, quotes), so escaping and unescaping are both exercised.
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import calnovan.geom.Envelope;

import org.junit.jupiter.api.Test;

/**
 * Request.toXML through RequestParser.parse gives back the same request.
 */
class RequestXMLTest {

	/**
	 * Comparing the second serialisation with the first catches any field the parser drops or
	 * alters, beyond the few fields each test checks by getter.
	 */
	private static Request roundTrip(Request req) throws Exception {
		String xml = req.toXML();
		Request back = RequestParser.parse(xml, new RequestParser());
		assertEquals(req.getClass(), back.getClass());
		assertEquals(xml, back.toXML());
		return back;
	}

	@Test
	void extent() throws Exception {
		ReqExtent req = new ReqExtent("gis");
		req.setCRS("EPSG:5174");
		req.setUser("viewer");
		req.setTargetName("sample_points t");
		req.addColumn(new XColumn("t.geom", 15));
		req.addColumn(new XColumn("t.name", 27));
		req.setClause("t.kind < 3 and t.name <> 'a&b'");
		// Fractional corners (190000.5, 460000.25) check that bound values are written without
		// truncation.
		req.setBound(190000.5, 440000, 210000, 460000.25);
		req.setDisjoint(new Envelope(195000, 445000, 205000, 455000));
		req.setExceptedKey("7,12");
		ReqExtent back = (ReqExtent) roundTrip(req);
		assertEquals("t.kind < 3 and t.name <> 'a&b'", back.getClause());
		assertArrayEquals(new double[] { 190000.5, 440000, 210000, 460000.25 }, back.getBound());
		assertEquals(205000, back.getDisjoint().maxx);
		assertEquals("7,12", back.getExceptedKey());

		// The empty result of Envelope.intersection on the first load means no disjoint area.
		req.setDisjoint(Envelope.intersection(null, new Envelope(0, 0, 1, 1)));
		// A null disjoint leaves the word disjoint out of the XML altogether.
		assertNull(req.getDisjoint());
		assertFalse(req.toXML().contains("disjoint"));
	}

	@Test
	void stringColumnSqlWithDefaultSize() {
		// With no size set, a type-27 column renders as VARCHAR(26), and its name is lowercased
		// and quoted: NAME becomes "name".
		assertEquals(" \"name\" VARCHAR(26) default null ", new XColumn("NAME", 27).sql());
	}

	@Test
	void select() throws Exception {
		ReqSelect req = new ReqSelect("gis");
		req.setUser("viewer"); // the parser gives an omitted user and crs its defaults
		req.setCRS("EPSG:5174");
		req.setTargetName("sample_polygons");
		req.addColumn(new XColumn("ST_AsBinary(geom)", 13));
		req.addColumn(new XColumn("key", 24));
		req.setClause("name = ? and key > ?");
		// Setters carry no name, only a type and a value, listed in the order of the clause's ?
		// marks; the embedded double quotes test attribute escaping.
		req.addSetter(new XColumn("", 27, "Polygon \"B\""));
		req.addSetter(new XColumn("", 24, "1"));
		ReqSelect back = (ReqSelect) roundTrip(req);
		assertEquals("ST_AsBinary(geom)", back.getColumns()[0].getName());
		assertEquals("Polygon \"B\"", back.getSetters()[0].getValue());
		assertEquals(24, back.getSetters()[1].getType());
	}

	@Test
	void transaction() throws Exception {
		ReqTransaction req = new ReqTransaction("gis");
		req.setUser("viewer"); // the parser gives an omitted user and crs its defaults
		req.setCRS("EPSG:5174");
		ReqInsert ins = new ReqInsert("gis");
		ins.setTargetName("sample_points");
		ins.addColumn(new XColumn("key", 24));
		ins.addColumn(new XColumn("name", 27));
		// Insert values are plain strings matched to the columns by position; "Point <E>" tests
		// escaping of angle brackets.
		ins.addValue("5");
		ins.addValue("Point <E>");
		ReqUpdate up = new ReqUpdate("gis");
		up.setTargetName("sample_points");
		up.addValue(new XColumn("name", 27, "Point F"));
		up.setClause("key = ?");
		up.addSetter(new XColumn("", 24, "5"));
		ReqDelete del = new ReqDelete("gis");
		del.setTargetName("sample_points");
		del.setClause("key = ?");
		del.addSetter(new XColumn("", 24, "4"));
		// The nested requests must come back in the order they were added, because the index-based
		// casts below rely on insert, update, delete.
		req.addRequest(ins);
		req.addRequest(up);
		req.addRequest(del);
		Request[] back = ((ReqTransaction) roundTrip(req)).getRequests();
		assertEquals(3, back.length);
		assertArrayEquals(new String[] { "5", "Point <E>" }, ((ReqInsert) back[0]).getValues());
		assertEquals("Point F", ((ReqUpdate) back[1]).getValues()[0].getValue());
		assertEquals("4", ((ReqDelete) back[2]).getSetters()[0].getValue());
	}
}
