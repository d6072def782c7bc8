// STAND-IN for the browser page and its applet plug-in: see the class comment below.
package calnovan.stub;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * <p><b>Class Name</b>      : AppletLauncher</p>
 * <p><b>Package Name</b>    : calnovan.stub</p>
 * <p><b>Description</b></p>
 * <div>
 * STAND-IN for the browser page and its applet plug-in (JDK 17 has neither). It gives the applet
 * its parameters and code base, shows it in a window, calls init() and start(), then plays the
 * page's script: each line of standard input, "methodName arg ...", calls that public method of
 * the applet and prints what it returns. Arguments: String, int, double, float, boolean; String[]
 * comma separated (a comma inside parentheses does not split); "double quoted" text keeps its
 * spaces; @file stands for that file's text.
 * <br>Usage: AppletLauncher &lt;applet class&gt; &lt;code base dir or URL&gt; [name=value ...]
 * <br>e.g. AppletLauncher calnovan.ria.GMXMAP codebase/ path=broker:node:db owner=x layout=west:true:true tool_tab=layer:style:drawing
 * </div>
 *
 */
@SuppressWarnings({"deprecation", "removal"})
public class AppletLauncher implements AppletStub {

	private final URL codeBase;
	private final HashMap<String, String> params = new HashMap<String, String>();
	private Applet applet;
	private JFrame frame;

	public AppletLauncher(String codeBase, String[] nameValues) throws Exception {
		this.codeBase = codeBase.contains("://") ? new URL(codeBase) : new File(codeBase).getAbsoluteFile().toURI().toURL();
		for (String nv : nameValues) {
			int i = nv.indexOf('=');
			params.put(nv.substring(0, i), nv.substring(i + 1));
		}
	}

	/**
	 * Creates the applet, shows it in a window and runs init() and start().
	 */
	public Applet launch(String className) throws Exception {
		applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		frame = new JFrame(className);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(1000, 700);
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
		return applet;
	}

	/**
	 * Runs one script line and returns what the method gave, as text ("" for void).
	 */
	public String call(String line) throws Exception {
		ArrayList<String> tok = split(line);
		String name = tok.remove(0);
		for (Method m : applet.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != tok.size()) {
				continue;
			}
			Object[] args = new Object[tok.size()];
			try {
				for (int x = 0; x < args.length; x++) {
					args[x] = convert(m.getParameterTypes()[x], tok.get(x));
				}
			} catch (IllegalArgumentException e) {
				continue; // another overload may fit
			}
			Object r = m.invoke(applet, args);
			if (r == null) {
				return m.getReturnType() == void.class ? "" : "null";
			}
			if (r instanceof double[]) {
				return Arrays.toString((double[]) r);
			}
			return String.valueOf(r);
		}
		throw new NoSuchMethodException(name + " with " + tok.size() + " arguments");
	}

	private static ArrayList<String> split(String line) {
		ArrayList<String> tok = new ArrayList<String>();
		StringBuilder sb = null;
		boolean quoted = false;
		for (char c : line.trim().toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (sb == null) {
					sb = new StringBuilder();
				}
			} else if (Character.isWhitespace(c) && !quoted) {
				if (sb != null) {
					tok.add(sb.toString());
				}
				sb = null;
			} else {
				if (sb == null) {
					sb = new StringBuilder();
				}
				sb.append(c);
			}
		}
		if (sb != null) {
			tok.add(sb.toString());
		}
		return tok;
	}

	private static Object convert(Class<?> type, String s) throws Exception {
		if (s.startsWith("@")) {
			s = new String(Files.readAllBytes(Paths.get(s.substring(1))), StandardCharsets.UTF_8);
		}
		if (type == String.class) {
			return s;
		} else if (type == int.class) {
			return Integer.parseInt(s);
		} else if (type == double.class) {
			return Double.parseDouble(s);
		} else if (type == float.class) {
			return Float.parseFloat(s);
		} else if (type == boolean.class) {
			if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
				throw new IllegalArgumentException(s);
			}
			return Boolean.parseBoolean(s);
		} else if (type == String[].class) {
			// a comma inside parentheses (WKT coordinates) does not split
			ArrayList<String> parts = new ArrayList<String>();
			int depth = 0, from = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				} else if (c == ',' && depth == 0) {
					parts.add(s.substring(from, i));
					from = i + 1;
				}
			}
			parts.add(s.substring(from));
			return parts.toArray(new String[parts.size()]);
		}
		throw new IllegalArgumentException(type.getName());
	}

	public static void main(String[] args) throws Exception {
		AppletLauncher launcher = new AppletLauncher(args[1], Arrays.copyOfRange(args, 2, args.length));
		launcher.launch(args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				continue;
			}
			try {
				System.out.println("=> " + launcher.call(line));
			} catch (Exception e) {
				System.out.println("=> error " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		// the window stays until it is closed
	}

	// AppletStub
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	// the applet uses no browser services
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
