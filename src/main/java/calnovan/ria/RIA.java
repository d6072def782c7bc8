package calnovan.ria;

import calnovan.io.BrokerConnector;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.FillStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JProgressBar;

/**
 * <p><b>Class Name</b>      : RIA</p>
 * <p><b>Package Name</b>    : calnovan.ria</p>
 * <p><b>Description</b></p>
 * <div>
 * 애플릿 공통 기반. 초기 파라미터 읽기, 명령 큐(한 스레드에서 순서대로 실행),
 * 페이지 호출(_callJavaScript), 설정의 심벌/패턴 이미지 로딩.
 * </div>
 *
 */
@SuppressWarnings("removal")
public abstract class RIA extends JApplet {

	private static final long serialVersionUID = 6402716237335310125L;

	private final LinkedBlockingQueue<Cmd> queue = new LinkedBlockingQueue<Cmd>();
	private volatile Thread cmdThread = null;

	/**
	 * A queued command and the latch its caller waits on.
	 */
	private static class Cmd {
		MapActionEvent event;
		CountDownLatch done = new CountDownLatch(1);
		Cmd(MapActionEvent e) {
			event = e;
		}
	}

	/**
	 * Shows a loading bar while the parameters are read, then removes it.
	 */
	public void init() {
		JProgressBar bar = new JProgressBar(0, getLoadingBarMaximum());
		bar.setStringPainted(true);
		getContentPane().add(bar, BorderLayout.NORTH);
		validate();
		setInitParams();
		bar.setValue(getLoadingBarMaximum());
		getContentPane().remove(bar);
		validate();
	}

	protected abstract void setInitParams();

	protected abstract int getLoadingBarMaximum();

	public void destroy() {
		Thread t = cmdThread;
		cmdThread = null;
		if (t != null) {
			t.interrupt();
		}
	}

	public void showError(String msg) {
		Debug.debug("ERROR " + msg);
	}

	/**
	 * The page's script is not reachable, so the call is written as "name(arg, ...)".
	 */
	public void _callJavaScript(String fn, String[] args) {
		StringBuilder sb = new StringBuilder(fn).append("(");
		for (int x = 0; args != null && x < args.length; x++) {
			if (x > 0) {
				sb.append(", ");
			}
			sb.append(args[x]);
		}
		sb.append(")");
		Debug.debug(sb.toString());
	}

	/**
	 * The broker path of the "path" parameter, made absolute against the code base.
	 */
	public String parseURL(String path) throws MalformedURLException {
		return new URL(getCodeBase(), path).toString();
	}

	/**
	 * Runs the command on the command thread, in order. A caller on another thread waits until it
	 * has run; a command queued from inside a command runs after the current one.
	 */
	public void fireCmdEvent(MapActionEvent event) {
		Cmd cmd = new Cmd(event);
		Thread worker = ensureCmdThread();
		queue.add(cmd);
		if (Thread.currentThread() == worker) {
			return;
		}
		try {
			cmd.done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private synchronized Thread ensureCmdThread() {
		if (cmdThread == null) {
			final Thread t = new Thread(new Runnable() {
				public void run() {
					while (cmdThread == Thread.currentThread()) {
						Cmd cmd;
						try {
							cmd = queue.take();
						} catch (InterruptedException e) {
							break;
						}
						try {
							cmd.event.getListener().actionPerformed(cmd.event);
						} catch (Throwable e) {
							showError(cmd.event.getCommand() + " " + IOUtil.getStackTrace(e));
						} finally {
							cmd.done.countDown();
						}
					}
				}
			}, "RIA command");
			t.setDaemon(true);
			cmdThread = t;
			t.start();
		}
		return cmdThread;
	}

	/**
	 * Fetches every symbol and pattern image the configuration's styles name, through the manager
	 * broker: GET &lt;url&gt;?SVC=GetImage&amp;NODE=&lt;broker node&gt;&amp;DB=&lt;dbNode&gt;&amp;TYPE=symbol|pattern&amp;NAME=&lt;name&gt;
	 * answers the image file. Images a style already holds (from its url) are not fetched.
	 */
	public static void loadImages(MapCfg cfg, String dbNode, BrokerConnector conn) throws Exception {
		for (Style s : cfg.getStyles().values()) {
			SymbolStyle sym = s.getSymbolStyle();
			String name = (sym == null) ? null : sym.getName();
			if (isImageName(name) && cfg.getSymbolImage(name) == null) {
				BufferedImage img = sym.getImage();
				cfg.addSymbolImage(name, img != null ? img : fetchImage(conn, dbNode, "symbol", name));
			}
			FillStyle fill = s.getFillStyle();
			name = (fill == null) ? null : fill.getPaintName();
			if (isImageName(name) && !name.startsWith("@HATCH_") && cfg.getPatternImage(name) == null) {
				BufferedImage img = fill.getPaintImage();
				cfg.addPatternImage(name, img != null ? img : fetchImage(conn, dbNode, "pattern", name));
			}
		}
		cfg.applySymbolPatternImages();
	}

	private static boolean isImageName(String name) {
		return !StrUtil.isEmpty(name) && !name.equalsIgnoreCase("_undefined");
	}

	private static BufferedImage fetchImage(BrokerConnector conn, String dbNode, String type, String name) throws Exception {
		URL url = new URL(conn.getURL() + "?SVC=GetImage&NODE=" + URLEncoder.encode(conn.getBrokerNode(), "UTF-8")
				+ "&DB=" + URLEncoder.encode(dbNode, "UTF-8") + "&TYPE=" + type + "&NAME=" + URLEncoder.encode(name, "UTF-8"));
		BufferedImage img = ImageIO.read(url);
		if (img == null) {
			throw new Exception("Image not readable. > " + url);
		}
		return img;
	}
}
