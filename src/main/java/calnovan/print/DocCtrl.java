package calnovan.print;

import java.awt.Rectangle;
import java.util.HashMap;

/**
 * <p><b>Class Name</b>      : DocCtrl</p>
 * <p><b>Package Name</b>    : calnovan.print</p>
 * <p><b>Description</b></p>
 * <div>
 * 문서 화면 제어 객체. 출력 양식의 단위(mm)를 출력 화소(1/72 inch)로 바꾸고,
 * 양식 문자에 넣을 값(addTextValues)을 가진다. 미리보기는 같은 화소를 Graphics 배율로 줄여 그린다.
 * </div>
 *
 */
public class DocCtrl {
	private static final double SCALE = 72.0 / 25.4;	// 1 mm 당 출력 화소

	private HashMap<String, String> values;

	public DocCtrl(HashMap<String, String> values) {
		this.values = values;
	}

	public double getScale() {
		return SCALE;
	}

	private int toPixel(double v) {
		return (int) Math.round(v * SCALE);
	}

	public Rectangle toPixel(double x, double y, double w, double h) {
		return new Rectangle(toPixel(x), toPixel(y), toPixel(w), toPixel(h));
	}

	/**
	 * 양식 문자의 키에 해당하는 값, 없으면 null
	 */
	public String getValue(String key) {
		return values.get(key);
	}
}
