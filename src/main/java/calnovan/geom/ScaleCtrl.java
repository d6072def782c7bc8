package calnovan.geom;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.DecimalFormat;

/**
 * <p><b>Class Name</b>      : ScaleCtrl</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * 월드 좌표(미터, y 위쪽)와 화면 좌표(픽셀, y 아래쪽) 변환 및 화면 범위와 축척 관리.
 * 축척 = 픽셀당 월드 거리 x 센티미터당 픽셀 x 100
 * </div>
 *
 */
public class ScaleCtrl implements Cloneable {

	private Envelope fullExtent;
	private Envelope initExtent;
	private Envelope world;
	private int minScale, maxScale;
	private int width, height;
	/**
	 * 픽셀당 월드 거리, 화면 크기가 정해지기 전에는 0
	 */
	private double res = 0;
	private double pixelsPerCm;

	public ScaleCtrl(Envelope fullExtent, Envelope initExtent, int minScale, int maxScale) {
		this.fullExtent = fullExtent;
		this.initExtent = initExtent;
		this.world = initExtent.clone();
		this.minScale = minScale;
		this.maxScale = maxScale;
		// 화면이 없으면 96 dpi
		int dpi = GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
		this.pixelsPerCm = dpi / 2.54;
	}

	/**
	 * 화면 범위 (내부 객체 그대로, 호출측이 바꾸면 extent()로 다시 넘긴다)
	 */
	public Envelope getWorldExtent() {
		return world;
	}

	/**
	 * 중심을 유지하며 env 전체가 화면에 들어가도록 범위를 맞춘다. env가 getWorldExtent() 자신이어도 된다.
	 */
	public void extent(Envelope env) {
		double w = env.maxx - env.minx, h = env.maxy - env.miny;
		double cx = (env.minx + env.maxx) * 0.5, cy = (env.miny + env.maxy) * 0.5;
		if (width < 1 || height < 1) {
			world.reset(env.minx, env.miny, env.maxx, env.maxy);
			return;
		}
		res = Math.max(w / width, h / height);
		centerTo(cx, cy);
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	public Envelope getInitExtent() {
		return initExtent;
	}

	/**
	 * 축척을 유지하고 중심만 옮긴다.
	 */
	public void centerTo(double x, double y) {
		double dx = width * res * 0.5, dy = height * res * 0.5;
		world.reset(x - dx, y - dy, x + dx, y + dy);
	}

	public double getMapCenterX() {
		return (world.minx + world.maxx) * 0.5;
	}

	public double getMapCenterY() {
		return (world.miny + world.maxy) * 0.5;
	}

	@Override
	public ScaleCtrl clone() {
		try {
			ScaleCtrl c = (ScaleCtrl) super.clone();
			c.fullExtent = fullExtent.clone();
			c.initExtent = initExtent.clone();
			c.world = world.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	/**
	 * 현재 축척 (1:n 의 n)
	 */
	public int getMapScaleFactor() {
		return (int) Math.round(res * pixelsPerCm * 100);
	}

	public int getMinMapScaleFactor() {
		return minScale;
	}

	public int getMaxMapScaleFactor() {
		return maxScale;
	}

	/**
	 * 축척 scale 에서의 픽셀당 월드 거리
	 */
	public double toScreenScaleFactor(int scale) {
		return scale / (pixelsPerCm * 100);
	}

	/**
	 * env의 중심을 유지하고 픽셀당 월드 거리가 scrScaleFactor인 화면 범위를 만든다.
	 */
	public Envelope scaledExtent(Envelope env, double scrScaleFactor) {
		double cx = (env.minx + env.maxx) * 0.5, cy = (env.miny + env.maxy) * 0.5;
		double dx = width * scrScaleFactor * 0.5, dy = height * scrScaleFactor * 0.5;
		return new Envelope(cx - dx, cy - dy, cx + dx, cy + dy);
	}

	public double getPixelsPerCentiMeter() {
		return pixelsPerCm;
	}

	/**
	 * 화면 1cm 가 나타내는 거리, 예) "250m", "1.5km"
	 */
	public String getMapScaleString() {
		double m = res * pixelsPerCm;
		DecimalFormat f = new DecimalFormat("#.##");
		return m >= 1000 ? f.format(m / 1000) + "km" : f.format(m) + "m";
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	/**
	 * 화면 크기를 바꾼다. 축척과 중심은 유지하고, 처음이면 현재 범위를 화면에 맞춘다.
	 */
	public void setScreenSize(int w, int h) {
		width = w;
		height = h;
		if (res > 0) {
			centerTo(getMapCenterX(), getMapCenterY());
		} else {
			extent(world);
		}
	}

	public double toScreenX(double x) {
		return (x - world.minx) / res;
	}

	public double toScreenY(double y) {
		return (world.maxy - y) / res;
	}

	public double toViewX(double x) {
		return toScreenX(x);
	}

	public double toViewY(double y) {
		return toScreenY(y);
	}

	public double toWorldX(int x) {
		return world.minx + x * res;
	}

	public double toWorldY(int y) {
		return world.maxy - y * res;
	}

	public static CoordinateSeq toScreen(CoordinateSeq seq, ScaleCtrl ctrl) {
		CoordinateSeq scr = new CoordinateSeq(seq.size());
		for (int i = 0; i < seq.size(); i++) {
			scr.append(ctrl.toScreenX(seq.getX(i)), ctrl.toScreenY(seq.getY(i)));
		}
		return scr;
	}

	public static Rectangle toScreen(Envelope env, ScaleCtrl ctrl) {
		int x1 = (int) Math.floor(ctrl.toScreenX(env.minx));
		int y1 = (int) Math.floor(ctrl.toScreenY(env.maxy));
		int x2 = (int) Math.ceil(ctrl.toScreenX(env.maxx));
		int y2 = (int) Math.ceil(ctrl.toScreenY(env.miny));
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}
}
