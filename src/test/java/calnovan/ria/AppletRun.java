package calnovan.ria;

import calnovan.stub.AppletLauncher;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * GMXMAP in the page stand-in, with the console (where _callJavaScript writes) captured.
 */
public class AppletRun {

	public final GMXMAP applet;
	private final AppletLauncher launcher;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public AppletRun() throws Exception {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				synchronized (out) {
					out.write(b);
				}
				console.write(b);
			}
		}, true, "UTF-8"));
		launcher = new AppletLauncher("codebase/", new String[] {"path=broker:node:db", "owner=tester",
				"layout=west:true:true", "tool_tab=layer:style:drawing"});
		applet = (GMXMAP) launcher.launch("calnovan.ria.GMXMAP");
	}

	public String call(String line) throws Exception {
		return launcher.call(line);
	}

	/** Where the next output starts. */
	public int mark() {
		synchronized (out) {
			return new String(out.toByteArray(), StandardCharsets.UTF_8).length();
		}
	}

	/**
	 * The first console line after mark that starts with text, waiting up to 20 s; null if none.
	 */
	public String waitFor(int mark, String text) throws InterruptedException {
		for (int t = 0; t < 200; t++) {
			String s;
			synchronized (out) {
				s = new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
			for (String line : s.substring(Math.min(mark, s.length())).split("\n")) {
				if (line.startsWith(text)) {
					return line.trim();
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * The _gmxMapDrawFinished report of the map's current extent, after mark.
	 */
	public String waitDraw(int mark) throws InterruptedException {
		double[] b = applet.getMapBounds();
		return waitFor(mark, "_gmxMapDrawFinished(" + b[0] + ", " + b[1] + ", " + b[2] + ", " + b[3] + ")");
	}

	/** The arguments of a callback line "name(a, b, ...)". */
	public static String[] args(String line) {
		String in = line.substring(line.indexOf('(') + 1, line.lastIndexOf(')'));
		return in.isEmpty() ? new String[0] : in.split(", ");
	}
}
