package calnovan.view.style;

import calnovan.utils.LiteList;

import java.awt.geom.Area;
import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : LabelManager</p>
 * <p><b>Package Name</b>    : calnovan.view.style</p>
 * <p><b>Description</b></p>
 * <div>
 * 한 레이어의 라벨 모음. 라벨 생성 스레드 여럿이 동시에 넣는다.
 * 충돌 레벨: 301 충돌 검사, 302 검사 없음, 303 고정.
 * </div>
 *
 */
public class LabelManager {

	private final ArrayList<LabelObject> labels = new ArrayList<LabelObject>(256);

	/**
	 * 충돌 레벨의 이름 (지도 설정 XML 에 쓴다). 모르는 값은 숫자 그대로.
	 */
	public static String collisionLevel(int level) {
		switch (level) {
		case 301: return "COLLISION";
		case 302: return "NONE";
		case 303: return "FIXED";
		}
		return String.valueOf(level);
	}

	/**
	 * bound 가 이미 그려진 영역 중 하나와 겹치는가
	 */
	public static boolean collision(LiteList<Area> drawn, Area bound) {
		if (bound == null) {
			return false;
		}
		for (int x = 0; x < drawn.size(); x++) {
			if (overlap(drawn.get(x), bound)) {
				return true;
			}
		}
		return false;
	}

	private static boolean overlap(Area a, Area b) {
		// 사각 범위가 겹칠 때만 영역을 비교한다
		if (a == null || !a.getBounds2D().intersects(b.getBounds2D())) {
			return false;
		}
		Area i = new Area(a);
		i.intersect(b);
		return !i.isEmpty();
	}

	/**
	 * 301 이면 이미 들어온 라벨과 겹치는 라벨은 버린다. 그 외는 그대로 넣는다.
	 */
	public synchronized void add(LabelObject obj, int mode) {
		if (mode == 301) {
			for (LabelObject o : labels) {
				if (overlap(o.getBounds(), obj.getBounds())) {
					return;
				}
			}
		}
		labels.add(obj);
	}

	public synchronized void clear() {
		labels.clear();
	}

	public synchronized boolean isEmpty() {
		return labels.isEmpty();
	}

	public synchronized int size() {
		return labels.size();
	}

	public synchronized LabelObject get(int idx) {
		return labels.get(idx);
	}
}
