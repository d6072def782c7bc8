package calnovan.view.tool;
import calnovan.view.*; import calnovan.view.cfg.MapCfg; import calnovan.geom.ScaleCtrl;
import java.awt.event.*; import java.awt.image.BufferedImage; import java.io.File;
import org.junit.jupiter.api.Test;
class TmpDrawTest {
	@Test void draw() throws Exception {
		MapCfg cfg = new MapCfg(); cfg.loadCfg(new File("codebase/sample.xml").toURI().toURL());
		MapView view = new MapView(); view.setSize(400, 400);
		ScaleCtrl ctrl = new ScaleCtrl(cfg.getFullExtent().clone(), cfg.getInitExtent().clone(), cfg.getMinScale(), cfg.getMaxScale());
		ctrl.setScreenSize(400, 400); view.init(ctrl); view.setThreadPoolExecutor(cfg.getThreadPool());
		for (LayerInfo info : cfg.toLayerInfoArray()) view.addLayer(info);
		view.sortLayer(); view.setMapTool(new Panning()); view.resizeScreen(400, 400); Thread.sleep(1000);
		MapTool[] tools = { new CalcDist(true), new CalcArea(true), new SrchPoly(), new SrchCross(), new SrchRadius(), new ZoomIn(), new Panning(), new SatPanTool(),
			new RoadView(new BufferedImage(10,10,2), new BufferedImage(20,30,2)) };
		for (MapTool t : tools) {
			view.setMapTool(t);
			int[][] pts = {{100,100},{200,120},{150,250}};
			for (int[] p : pts) {
				t.mousePressed(new MouseEvent(view, 501, 0, InputEvent.BUTTON1_DOWN_MASK, p[0], p[1], 1, false, 1));
				t.mouseDragged(new MouseEvent(view, 506, 0, InputEvent.BUTTON1_DOWN_MASK, p[0]+5, p[1]+7, 0, false, 1));
				t.mouseMoved(new MouseEvent(view, 503, 0, 0, p[0]+5, p[1]+7, 0, false, 0));
				paint(view, t);
				t.mouseReleased(new MouseEvent(view, 502, 0, 0, p[0]+5, p[1]+7, 1, false, 1));
				t.mouseClicked(new MouseEvent(view, 500, 0, 0, p[0]+5, p[1]+7, 1, false, 1));
			}
			if (t instanceof RoadView) ((RoadView) t).setRoadViewLocate(200000, 450000, 45);
			t.mousePressed(new MouseEvent(view, 501, 0, InputEvent.BUTTON1_DOWN_MASK, 155, 257, 2, false, 1));
			paint(view, t);
			t.mouseWheelMoved(new MouseWheelEvent(view, 507, 0, 0, 200, 200, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			Thread.sleep(300);
			paint(view, t);
			System.out.println(t.getName() + " addons " + view.getAddOnShape().length + " " + view.getScaleCtrl().getWorldExtent().minx);
		}
		view.redrawAddOnScreen();
		javax.imageio.ImageIO.write(img(view), "png", new File("/tmp/f/draw.png"));
	}
	static BufferedImage img(MapView v) { BufferedImage b = new BufferedImage(400,400,1); v.paint(b.getGraphics()); return b; }
	static void paint(MapView v, MapTool t) throws Exception { img(v); }
}
