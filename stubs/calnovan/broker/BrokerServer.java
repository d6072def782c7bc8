// STAND-IN for the broker, data and tile servers: see the class comment below.
package calnovan.broker;

import calnovan.geom.Envelope;
import calnovan.geom.XGeometry;
import calnovan.geom.shp.ShpDataStore;
import calnovan.io.DataOutput;
import calnovan.io.WriteNet;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;

/**
 * <p><b>Class Name</b>      : BrokerServer</p>
 * <p><b>Package Name</b>    : calnovan.broker</p>
 * <p><b>Description</b></p>
 * <div>
 * Stand-in for the product's broker server, its data server and the background tile servers
 * (none of them available). One process, on the HTTP port given on the command line:
 * <ul>
 * <li>?SVC=GetGmxMap&amp;NODE= : the zipped request XML, answered from MariaDB (GmxService)</li>
 * <li>?SVC=GetImage&amp;TYPE=symbol|pattern&amp;NAME= : a named image from table gmx_images</li>
 * <li>?SVC=GetMapImage : stores the posted PNG; the reply's first line is its name</li>
 * <li>?CTL=GETTMPIMG&amp;Name= : a stored image</li>
 * <li>?SVC=GetShpNet&amp;NAME=&lt;shapefile&gt;&amp;MINX=..&amp;MAXY= : a Shp@Net@Layer dataset, the
 * shapefile's records in the bounds in WriteNet's format (ShpDataStore)</li>
 * <li>?SVC=GetOpenMap&amp;BODY=&lt;tile url&gt; and, as an HTTP proxy (-Dhttp.proxyHost), any tile url:
 * a generated 256x256 PNG showing the level, row and column of the url (.../L&lt;level&gt;/&lt;row&gt;/&lt;col&gt;.png)</li>
 * <li>any other path without a query: that file of ./codebase/, so that it serves as the applets'
 * code base (http://localhost:&lt;port&gt;/, the broker path then being "broker")</li>
 * </ul>
 * and DirectConnector's socket on the second port: int length | zipped request XML, answered as
 * GetGmxMap.
 * <p>Usage: BrokerServer &lt;port&gt; [&lt;direct port&gt; [&lt;jdbc url&gt; [&lt;user&gt; [&lt;password&gt; [&lt;shapefile dir&gt;]]]]]
 * (defaults: port+1, jdbc:mariadb://localhost:3306/gmx, gmx, gmx, codebase/data).</p>
 * </div>
 *
 */
public class BrokerServer implements HttpHandler {

	private static final Pattern TILE = Pattern.compile("(\\d+)/(-?\\d+)/(-?\\d+)\\.\\w+$");
	private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

	private final GmxService service;
	private final File shpDir;
	private final File imgDir;
	private final AtomicInteger imgCount = new AtomicInteger();

	public BrokerServer(GmxService service, File shpDir, File imgDir) {
		this.service = service;
		this.shpDir = shpDir;
		this.imgDir = imgDir;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		int direct = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
		GmxService service = new GmxService(args.length > 2 ? args[2] : "jdbc:mariadb://localhost:3306/gmx",
				args.length > 3 ? args[3] : "gmx", args.length > 4 ? args[4] : "gmx");
		File imgDir = Files.createTempDirectory("gmx-images").toFile();
		BrokerServer broker = new BrokerServer(service, new File(args.length > 5 ? args[5] : "codebase/data"), imgDir);
		broker.start(port, direct);
		Debug.debug("BrokerServer http " + port + ", direct " + direct + ", images " + imgDir);
	}

	public void start(int port, int direct) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		final ServerSocketChannel server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress(direct));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final SocketChannel sc = server.accept();
						new Thread(new Runnable() {
							public void run() {
								direct(sc);
							}
						}).start();
					} catch (IOException e) {
						Debug.debug(IOUtil.getStackTrace(e));
					}
				}
			}
		}, "DirectConnector");
		t.start();
	}

	/**
	 * DirectConnector's socket: requests until the client closes.
	 */
	private void direct(SocketChannel sc) {
		try {
			ByteBuffer len = ByteBuffer.allocate(4);
			while (read(sc, len)) {
				len.flip();
				ByteBuffer body = ByteBuffer.allocate(len.getInt());
				len.clear();
				if (!read(sc, body)) break;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					service.answer(body.array(), Channels.newChannel(bos));
				} catch (Exception e) {
					IOUtil.sendError(sc, String.valueOf(e), new DataOutput());
					continue;
				}
				ByteBuffer out = ByteBuffer.wrap(bos.toByteArray());
				while (out.hasRemaining()) sc.write(out);
			}
		} catch (Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
		} finally {
			try { sc.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Fills buf; false at end of stream.
	 */
	private static boolean read(SocketChannel sc, ByteBuffer buf) throws IOException {
		while (buf.hasRemaining()) {
			if (sc.read(buf) < 0) return false;
		}
		return true;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		try {
			// a proxy request carries the whole url
			if (uri.getHost() != null) {
				tile(ex, uri.getPath());
				return;
			}
			Map<String, String> q = query(uri.getRawQuery());
			String svc = q.get("SVC");
			if ("GetGmxMap".equalsIgnoreCase(svc)) {
				gmx(ex);
			} else if ("GetOpenMap".equalsIgnoreCase(svc)) {
				tile(ex, new URI(q.get("BODY")).getPath());
			} else if ("GetImage".equalsIgnoreCase(svc)) {
				byte[] img = service.image(q.get("TYPE"), q.get("NAME"));
				send(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
			} else if ("GetMapImage".equalsIgnoreCase(svc)) {
				String name = "map_" + System.currentTimeMillis() + "_" + imgCount.incrementAndGet() + ".png";
				Files.write(new File(imgDir, name).toPath(), readAll(ex.getRequestBody()));
				send(ex, 200, "text/plain", (name + "\n").getBytes("UTF-8"));
			} else if ("GETTMPIMG".equalsIgnoreCase(q.get("CTL"))) {
				String name = q.get("Name");
				File f = new File(imgDir, String.valueOf(name));
				if (name != null && FILE_NAME.matcher(name).matches() && f.isFile()) {
					send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", ("No image " + name).getBytes("UTF-8"));
				}
			} else if ("GetShpNet".equalsIgnoreCase(svc)) {
				shpNet(ex, q);
			} else if (q.isEmpty() && !uri.getPath().contains("..") && new File("codebase", uri.getPath()).isFile()) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(new File("codebase", uri.getPath()).toPath()));
			} else {
				send(ex, 404, "text/plain", ("Unknown request " + uri).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
			try {
				send(ex, 500, "text/plain", IOUtil.getStackTrace(e).getBytes("UTF-8"));
			} catch (Exception ignore) {
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * GetGmxMap: the reply, or an error frame (status 51) through IOUtil.sendError.
	 */
	private void gmx(HttpExchange ex) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			service.answer(body, Channels.newChannel(bos));
		} catch (Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
			bos.reset();
			IOUtil.sendError(bos, String.valueOf(e));
		}
		send(ex, 200, "application/octet-stream", bos.toByteArray());
	}

	/**
	 * A Shp@Net@Layer dataset: columns _geom (WKB), _gid, _annox, _annoy and the DBF fields.
	 */
	private void shpNet(HttpExchange ex, Map<String, String> q) throws Exception {
		String name = q.get("NAME");
		if (name == null || !FILE_NAME.matcher(name).matches()) {
			send(ex, 404, "text/plain", ("No shapefile " + name).getBytes("UTF-8"));
			return;
		}
		ShpDataStore store = new ShpDataStore();
		store.open(new File(shpDir, name).getPath());
		try {
			// the first pass indexes every record; then the index answers the bounds
			while (store.next()) {
			}
			store.execute(q.get("MINX") == null ? new Envelope(-Double.MAX_VALUE, -Double.MAX_VALUE,
					Double.MAX_VALUE, Double.MAX_VALUE) : new Envelope(num(q, "MINX"), num(q, "MINY"),
					num(q, "MAXX"), num(q, "MAXY")));
			List<XColumn> cols = new ArrayList<XColumn>();
			cols.add(new XColumn("_geom", 13));
			cols.add(new XColumn("_gid", 24));
			cols.add(new XColumn("_annox", 26));
			cols.add(new XColumn("_annoy", 26));
			cols.addAll(store.getXColumns());

			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, 0);
			WriteNet out = new WriteNet(Channels.newChannel(ex.getResponseBody()));
			out.sendHeader("shp", name, 0, 0, 0, cols.toArray(new XColumn[cols.size()]));
			WKTReader wkt = new WKTReader();
			WKBWriter wkb = new WKBWriter();
			while (store.next()) {
				XGeometry g = store.getGeometry(null);
				if (g == null) continue;
				for (int i = 0; i < cols.size(); i++) {
					XColumn c = cols.get(i);
					Object v = g.get(c.getName());
					switch (c.getType()) {
						case 13: out.setBytes(i + 1, wkb.write(wkt.read(g.asText()))); break;
						case 24: out.setLong(i + 1, v == null ? 0 : ((Number) v).longValue()); break;
						case 26: out.setDouble(i + 1, v == null ? 0 : ((Number) v).doubleValue()); break;
						default: out.setString(i + 1, v == null ? "" : v.toString());
					}
				}
				out.execute();
			}
			out.close();
		} finally {
			store.close();
		}
	}

	private static double num(Map<String, String> q, String key) {
		return Double.parseDouble(q.get(key));
	}

	/**
	 * The tile for a url path ending in &lt;level&gt;/&lt;row&gt;/&lt;col&gt;.&lt;ext&gt;.
	 */
	private void tile(HttpExchange ex, String path) throws Exception {
		Matcher m = TILE.matcher(String.valueOf(path));
		if (!m.find()) {
			send(ex, 404, "text/plain", ("No tile " + path).getBytes("UTF-8"));
			return;
		}
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(236, 232, 220));
		g.fillRect(0, 0, 256, 256);
		g.setColor(new Color(170, 170, 170));
		g.drawRect(0, 0, 255, 255);
		g.setColor(new Color(90, 90, 90));
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
		g.drawString("level " + m.group(1), 20, 100);
		g.drawString("row " + m.group(2), 20, 130);
		g.drawString("col " + m.group(3), 20, 160);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		send(ex, 200, "image/png", bos.toByteArray());
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (raw == null) return q;
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		IOUtil.copyStream(in, bos);
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
