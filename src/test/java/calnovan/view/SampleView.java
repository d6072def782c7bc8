package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.view.cfg.MapCfg;
import calnovan.view.tool.Panning;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test set-up: a MapView built from codebase/sample.xml in MapView's start-up order, 400x400
 * pixels over the initial extent (192000..208000, 442000..458000: 40 map units a pixel), its
 * first drawing done. Its map events go to events.
 */
public class SampleView {

	public static final int SIZE = 400;
	public final MapCfg cfg = new MapCfg();
	public final MapView view = new MapView();
	public final LinkedBlockingQueue<MapEvent> events = new LinkedBlockingQueue<MapEvent>();

	public SampleView() throws Exception {
		cfg.loadCfg(new File("codebase/sample.xml").toURI().toURL());
		view.setSize(SIZE, SIZE);
		ScaleCtrl ctrl = new ScaleCtrl(cfg.getFullExtent().clone(), cfg.getInitExtent().clone(),
				cfg.getMinScale(), cfg.getMaxScale());
		ctrl.setScreenSize(SIZE, SIZE);
		ctrl.extent(cfg.getInitExtent().clone());
		view.init(ctrl);
		view.setThreadPoolExecutor(cfg.getThreadPool());
		view.setMapEventListener(events::add);
		view.setAutoRefresh(cfg.isDrawWithAutoRefresh());
		view.setLabelCollisionMode(cfg.getLabelCollisionLevel());
		for (LayerInfo info : cfg.toLayerInfoArray())
			view.addLayer(info);
		view.sortLayer();
		view.setMapTool(new Panning());
		awaitDraw(() -> view.resizeScreen(SIZE, SIZE));
		events.clear();
	}

	public void close() {
		cfg.destroyThreadPool();
	}

	public MapEvent awaitEvent(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			MapEvent e = events.poll(100, TimeUnit.MILLISECONDS);
			if (e != null && name.equals(e.getEventString()))
				return e;
		}
		throw new AssertionError("no " + name);
	}

	/** Runs a drawing action and waits for the RenderMapFinished of the extent it leaves. */
	public void awaitDraw(Runnable action) throws InterruptedException {
		events.clear();
		action.run();
		Envelope now = view.getScaleCtrl().getWorldExtent();
		MapEvent e;
		do {
			e = awaitEvent("RenderMapFinished");
		} while (!same((Envelope) e.getEventObject(), now));
	}

	public static boolean same(Envelope a, Envelope b) {
		return a.minx == b.minx && a.miny == b.miny && a.maxx == b.maxx && a.maxy == b.maxy;
	}
}
