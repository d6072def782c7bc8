/*
 * Starts the broker server in this JVM, on two free ports over one database service, then sends
 * extent requests through BrokerConnector (HTTP) and DirectConnector (socket) and compares the
 * rows. It also reads a shapefile dataset over HTTP with ReadNet. Two further tests build a
 * MapView from codebase/sample.xml, pointed at this server, to check searchAndMove and how an
 * error reply during a layer load is reported. The @BeforeAll setup must succeed before any test
 * runs, and the server it starts is shared by all of them.
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.broker.BrokerServer;
import calnovan.broker.GmxService;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.utils.ExByteBuffer;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the broker stand-in in this JVM against the MariaDB loaded from stubs/broker.sql
 * (-Dbroker.jdbc, default jdbc:mariadb://localhost:3306/gmx); fails when it cannot be reached.
 */
class BrokerTest {

	/**
	 * The columns every extent request asks for; run() passes the same array to
	 * FeatureLayer.readGeometry, so its order must match the order of values in each reply row.
	 */
	static final XColumn[] COLS = { new XColumn("geom", 15), new XColumn("_gid", 24),
			new XColumn("KEYNO", 24), new XColumn("NAME", 27) };
	static String url;
	static int direct;

	@BeforeAll
	static void start() throws Exception {
		GmxService service = new GmxService(System.getProperty("broker.jdbc", "jdbc:mariadb://localhost:3306/gmx"), "gmx", "gmx");
		// Opening and closing one connection at the start makes setup fail at once when the
		// database cannot be reached, before any server is started.
		try (Connection c = service.connect()) {
		}
		int port = freePort();
		// freePort closes its socket before returning, so two calls can give the same number; the
		// loop retries until the direct port differs from the broker port.
		do direct = freePort(); while (direct == port);
		new BrokerServer(service, new File("codebase/data"), Files.createTempDirectory("img").toFile()).start(port, direct);
		url = "http://localhost:" + port + "/broker";
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static ReqExtent extent(String clause) {
		ReqExtent req = new ReqExtent("gmx");
		req.setTargetName("sample_points");
		for (XColumn c : COLS) req.addColumn(c);
		req.setClause(clause);
		// Points B (200000,450000) and C (205000,455000) only
		req.setBound(199000, 449000, 206000, 456000);
		return req;
	}

	/** Runs a request as FeatureLayer's GmxDataLoader does; returns the NAMEs, or the error text. */
	static List<String> run(Connector con, Request req) throws Exception {
		// The reply is read through DataInput, as FeatureLayer does, and the connector is closed
		// in finally even when reading throws.
		DataInput in = new DataInput();
		List<String> out = new ArrayList<String>();
		try {
			con.open();
			con.execute(req, in, ExByteBuffer.allocateDirect(1024));
			in.readHeader();
			while (in.readMore()) {
				// Status 51 marks an error reply whose first column is the message text, so such
				// rows become "ERROR <text>" rather than geometries.
				if (in.getStatus() == 51) {
					out.add("ERROR " + in.getString(1));
				} else {
					XGeometry g = calnovan.view.FeatureLayer.readGeometry(COLS, in);
					// Each row becomes "type, class of _gid, NAME", e.g. "1 Long Point B", so one
					// string checks the geometry type, that _gid arrives as a Long, and the name.
					out.add(g.getType() + " " + g.get("_gid").getClass().getSimpleName() + " " + g.get("NAME"));
				}
			}
		} finally {
			con.close();
		}
		// Sorting removes any dependence on reply order, so the expected lists are written in
		// sorted order.
		out.sort(null);
		return out;
	}

	@Test
	void extentInBoundThroughBrokerAndDirect() throws Exception {
		List<String> expect = List.of("1 Long Point B", "1 Long Point C");
		// Both paths, broker over HTTP and the direct socket, must return the same two rows for
		// the same request.
		assertEquals(expect, run(new BrokerConnector(new URL(url), "gmx"), extent(null)));
		assertEquals(expect, run(new DirectConnector("direct", "localhost", direct), extent(null)));
	}

	@Test
	void exceptedKeysNarrowTheExtent() throws Exception {
		ReqExtent req = extent(null);
		// With key 101 excepted, Point B is no longer returned, leaving only Point C from the same
		// bound.
		req.setExceptedKey("101");
		assertEquals(List.of("1 Long Point C"), run(new BrokerConnector(new URL(url), "gmx"), req));
	}

	@Test
	void shpNetDatasetInBoundsThroughReadNet() throws Exception {
		// Asks for the "points" shapefile dataset over the same bound used by extent(), so the
		// same two points are expected.
		HttpURLConnection http = (HttpURLConnection) new URL(url
				+ "?SVC=GetShpNet&NAME=points&MINX=199000&MINY=449000&MAXX=206000&MAXY=456000").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		ReadNet rn = new ReadNet(Channels.newChannel(http.getInputStream()));
		rn.execute();
		List<String> names = new ArrayList<String>();
		XColumn[] cols = rn.getColumns();
		while (rn.next()) {
			for (int i = 0; i < cols.length; i++) {
				// Every column of a row is read by its type code; values of codes 13, 24 and 26
				// are discarded, and any other column is read as a string and collected, which
				// here yields the names.
				switch (cols[i].getType()) {
					case 13: rn.getWKB(i + 1); break;
					case 24: rn.getLong(i + 1); break;
					case 26: rn.getDouble(i + 1); break;
					default: names.add(rn.getString(i + 1));
				}
			}
		}
		rn.close();
		names.sort(null);
		assertEquals(List.of("Point B", "Point C"), names);
	}

	/** A 400x400 MapView of the sample configuration (its broker at this server) over its initial extent. */
	static MapView view(MapCfg cfg, String xml, LinkedBlockingQueue<MapEvent> events) throws Exception {
		// The sample's broker address is replaced with this test server's URL before the
		// configuration is loaded.
		cfg.loadCfg(xml.replace("http://localhost:8090/broker", url));
		MapView view = new MapView();
		view.setSize(400, 400);
		ScaleCtrl ctrl = new ScaleCtrl(cfg.getFullExtent().clone(), cfg.getInitExtent().clone(), cfg.getMinScale(), cfg.getMaxScale());
		ctrl.setScreenSize(400, 400);
		// The initial extent is applied only after setScreenSize, so it is fitted to the 400x400
		// screen.
		ctrl.extent(cfg.getInitExtent().clone());
		view.init(ctrl);
		view.setThreadPoolExecutor(cfg.getThreadPool());
		// Every map event is queued so the tests can wait on it from another thread.
		view.setMapEventListener(events::add);
		for (LayerInfo info : cfg.toLayerInfoArray()) view.addLayer(info);
		view.sortLayer();
		return view;
	}

	static String sample() throws Exception {
		return new String(Files.readAllBytes(Paths.get("codebase/sample.xml")), "UTF-8");
	}

	@Test
	void searchAndMoveGoesToTheFeatureAndNoMatchIsFalse() throws Exception {
		MapCfg cfg = new MapCfg();
		try {
			MapView view = view(cfg, sample(), new LinkedBlockingQueue<MapEvent>());
			// KEYNO 3 is Point C (205000, 455000): a point is centred
			assertTrue(view.searchAndMove("db_points", "3"));
			Envelope e = view.getScaleCtrl().getWorldExtent();
			// The centre of the new extent must be within one world unit of Point C.
			assertEquals(205000, (e.minx + e.maxx) / 2, 1);
			assertEquals(455000, (e.miny + e.maxy) / 2, 1);
			assertFalse(view.searchAndMoveWhere("db_points", "NAME = 'nothing'"));
			// A search with no match returns false and must leave the extent where the previous
			// search put it.
			assertEquals(e.minx, view.getScaleCtrl().getWorldExtent().minx);
		} finally {
			// The thread pool comes from the loaded configuration and is destroyed even when an
			// assertion fails.
			cfg.destroyThreadPool();
		}
	}

	@Test
	void errorReplyOfALayerLoadIsAnErrorMessage() throws Exception {
		MapCfg cfg = new MapCfg();
		LinkedBlockingQueue<MapEvent> events = new LinkedBlockingQueue<MapEvent>();
		try {
			// Adding a clause on a column that does not exist to the db_points dataset makes the
			// server answer that layer's load with an error.
			MapView view = view(cfg, sample().replace("dataset=\"sample_points\"", "dataset=\"sample_points\" clause=\"NO_SUCH_COLUMN = 1\""), events);
			view.resizeScreen(400, 400);
			MapEvent e;
			do {
				// Waits up to 20 seconds for each event and skips any that are not "ErrorMessage";
				// if nothing arrives in time, e is null and assertNotNull fails.
				e = events.poll(20, TimeUnit.SECONDS);
			} while (e != null && !"ErrorMessage".equals(e.getEventString()));
			assertNotNull(e);
			String msg = String.valueOf(e.getEventObject());
			// The message must start with the layer name followed by " >> " and must carry the
			// server's error text.
			assertTrue(msg.startsWith("db_points >> ") && msg.contains("NO_SUCH_COLUMN"), msg);
		} finally {
			cfg.destroyThreadPool();
		}
	}
}
