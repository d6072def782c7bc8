package calnovan.view.style;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p><b>Class Name</b>      : StrokeManager</p>
 * <p><b>Package Name</b>    : calnovan.view.style</p>
 * <p><b>Description</b></p>
 * <div>
 * 선 종류(type)와 두께로 Stroke 를 만들고 보관한다.
 * 100 실선, 101 파선, 102 점선, 103 일점쇄선, 104 이점쇄선.
 * </div>
 *
 */
public class StrokeManager {

	private static final StrokeManager manager = new StrokeManager();

	/** type 100 부터의 이름 (XML 의 Line type) */
	private static final String[] NAMES = { "SOLID", "DASH", "DOT", "DASHDOT", "DASHDOTDOT" };

	/** type 100 부터의 대시 패턴 (두께 1 기준) */
	private static final float[][] DASHES = { null, { 6f, 4f }, { 1f, 3f }, { 8f, 3f, 1f, 3f },
			{ 8f, 3f, 1f, 3f, 1f, 3f } };

	private final ConcurrentHashMap<String, Stroke> cache = new ConcurrentHashMap<String, Stroke>();

	public static StrokeManager getManager() {
		return manager;
	}

	/**
	 * 이름으로 type 을 찾는다. 모르는 이름은 -1.
	 */
	public static int asString(String name) {
		for (int x = 0; name != null && x < NAMES.length; x++) {
			if (NAMES[x].equalsIgnoreCase(name.trim())) {
				return 100 + x;
			}
		}
		return -1;
	}

	/**
	 * type 의 이름. 모르는 type 은 실선으로 그려지므로 SOLID.
	 */
	public static String toString(int type) {
		int idx = type - 100;
		return (idx < 0 || idx >= NAMES.length) ? NAMES[0] : NAMES[idx];
	}

	/**
	 * 보관된 Stroke (없으면 만들어 보관한다)
	 */
	public Stroke getLine(int type, float width) {
		String key = type + ":" + width;
		Stroke s = cache.get(key);
		if (s == null) {
			s = createStroke(type, width);
			cache.put(key, s);
		}
		return s;
	}

	/**
	 * 새 Stroke. 대시 길이는 두께에 비례한다.
	 */
	public Stroke createStroke(int type, float width) {
		int idx = type - 100;
		float[] dash = (idx < 0 || idx >= DASHES.length) ? null : DASHES[idx];
		if (dash == null) {
			return new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		float w = Math.max(width, 1f);
		float[] d = new float[dash.length];
		for (int x = 0; x < d.length; x++) {
			d[x] = dash[x] * w;
		}
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, d, 0f);
	}

	public Stroke getDefaultLine() {
		return getLine(100, 1.0f);
	}
}
