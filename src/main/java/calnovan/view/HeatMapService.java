package calnovan.view;

import calnovan.geom.ScaleCtrl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : HeatMapService</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 점들의 밀도로 열지도를 만든다. load() 는 그리기 쓰레드에서 현재 화면 영역의 밀도를 계산해 이미지로 만들고,
 * draw() 는 그 이미지를 지도 OffScreen 에 그린다.
 * 색은 파랑-청록-초록-노랑-빨강 한 가지이고(scheme 이름은 쓰지 않는다), alpha(0-255)는 가장 진한 곳의 불투명도이다.
 * </div>
 *
 */
public class HeatMapService {

	/** 점 하나가 퍼지는 반경(픽셀) */
	private static final int RADIUS = 20;

	private static final Color[] SCHEME = { Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW,
			Color.RED };

	private MapView mapView;
	private ArrayList<HeatPoint> points = new ArrayList<HeatPoint>();
	private int alpha = 180;
	private volatile BufferedImage heatImage = null;
	/** interrupt() 마다 바뀌어 진행 중인 load() 를 멈추게 한다. */
	private volatile int generation = 0;

	public HeatMapService(MapView mapView) {
		this.mapView = mapView;
	}

	public void setScheme(String name, int alpha) {
		this.alpha = Math.max(0, Math.min(255, alpha));
	}

	public synchronized void setHeatPoints(ArrayList<HeatPoint> points) {
		this.points = new ArrayList<HeatPoint>(points);
	}

	public void interrupt() {
		generation++;
	}

	/**
	 * 화면의 각 점 둘레 RADIUS 픽셀 안에 (1 - 거리/RADIUS) * 가중치를 더하고, 최대값으로 나눈 밀도를 색으로 바꾼다.
	 */
	public void load() {
		int gen = generation;
		heatImage = null;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int w = ctrl.getScreenWidth();
		int h = ctrl.getScreenHeight();
		if (w < 1 || h < 1)
			return;
		ArrayList<HeatPoint> pts;
		synchronized (this) {
			pts = points;
		}
		float[] grid = new float[w * h];
		float max = 0;
		for (HeatPoint p : pts) {
			if (gen != generation)
				return;
			int cx = (int) Math.round(ctrl.toScreenX(p.x));
			int cy = (int) Math.round(ctrl.toScreenY(p.y));
			for (int y = Math.max(0, cy - RADIUS); y <= Math.min(h - 1, cy + RADIUS); y++) {
				for (int x = Math.max(0, cx - RADIUS); x <= Math.min(w - 1, cx + RADIUS); x++) {
					double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
					if (d >= RADIUS)
						continue;
					int i = y * w + x;
					grid[i] += (float) ((1 - d / RADIUS) * p.weight);
					if (grid[i] > max)
						max = grid[i];
				}
			}
		}
		if (max <= 0)
			return;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < grid.length; i++) {
			if (grid[i] > 0)
				img.setRGB(i % w, i / w, toColor(grid[i] / max));
		}
		if (gen == generation)
			heatImage = img;
	}

	public void draw() {
		BufferedImage img = heatImage;
		Graphics2D g2 = mapView.getOffScreen().getGraphic();
		if (img != null && g2 != null)
			g2.drawImage(img, 0, 0, null);
	}

	// 0..1 의 밀도를 구성 색 사이에서 보간하고, 밀도에 비례한 불투명도를 준다.
	private int toColor(float v) {
		float pos = v * (SCHEME.length - 1);
		int i = Math.min((int) pos, SCHEME.length - 2);
		float t = pos - i;
		Color a = SCHEME[i];
		Color b = SCHEME[i + 1];
		int r = Math.round(a.getRed() + (b.getRed() - a.getRed()) * t);
		int g = Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * t);
		int bl = Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * t);
		int al = Math.round(alpha * v);
		return (al << 24) | (r << 16) | (g << 8) | bl;
	}

	/**
	 * 열지도의 점: 지도 좌표와 가중치
	 */
	public static class HeatPoint {
		public final double x;
		public final double y;
		public final double weight;

		public HeatPoint(double x, double y, double weight) {
			this.x = x;
			this.y = y;
			this.weight = weight;
		}
	}
}
