/*
 * Bundles a symbol, text, line and fill style under one name, with a type (NORMAL or SELECTED) and
 * a visibility flag. getSelectedStyle builds a complete SELECTED style from a single colour. clone
 * builds a new Style and calls clone on each non-null part style. toXML writes the name and then
 * each non-null part in symbol, text, line, fill order. The static changeColor and changeOpacity
 * make ARGB copies of an image; SymbolStyle.setImage relies on changeOpacity.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * <p><b>Class Name</b>      : Style</p>
 * <p><b>Package Name</b>    : calnovan.view.style</p>
 * <p><b>Description</b></p>
 * <div>
 * 이름 있는 스타일: 심볼, 글자, 선, 채우기 스타일의 묶음.
 * 타입 101 은 일반 스타일, 102 는 검색/선택 스타일(라벨 고정, 포인트 라벨 테두리).
 * </div>
 *
 */
public class Style implements Cloneable {

	public static final int NORMAL = 101;
	public static final int SELECTED = 102;

	private String name;
	private int styleType = NORMAL;
	private boolean visible = true;
	private SymbolStyle symbolStyle;
	private TextStyle textStyle;
	private LineStyle lineStyle;
	private FillStyle fillStyle;

	public Style(String name) {
		this.name = name;
	}

	/**
	 * 검색/선택 객체용 스타일 (타입 102). 색이 null 이면 빨강.
	 */
	public static Style getSelectedStyle(Color color) {
		// A null colour falls back to red, so every part below gets a non-null colour.
		Color c = (color == null) ? Color.RED : color;
		Style s = new Style("_selected");
		s.styleType = SELECTED;
		s.lineStyle = new LineStyle(100, 2.0f, c, false);
		// The fill uses the same RGB with alpha 80 of 255, about 31% opaque, so selected areas
		// stay see-through.
		s.fillStyle = new FillStyle(new Color(c.getRed(), c.getGreen(), c.getBlue(), 80), null, 1.0f);
		// Min and max size are both 12, so the symbol's scaledSize also starts at 12.
		s.symbolStyle = new SymbolStyle(null, 12, 12, c, 1.0f);
		s.textStyle = TextStyle.getDefaultStyle();
		return s;
	}

	/**
	 * 이미지의 색을 바꾼다: 각 화소의 알파는 두고 RGB 를 color 로 바꾼 사본.
	 */
	public static BufferedImage changeColor(BufferedImage img, Color color) {
		int w = img.getWidth(), h = img.getHeight();
		// The copy is always TYPE_INT_ARGB, whatever the source type, so the alpha taken from
		// getRGB is kept.
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// The colour's own alpha is masked off. For example, colour 0x80FF0000 gives 0xFF0000, and
		// a source pixel 0x40123456 becomes 0x40FF0000.
		int rgb = color.getRGB() & 0x00FFFFFF;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				out.setRGB(x, y, (img.getRGB(x, y) & 0xFF000000) | rgb);
			}
		}
		return out;
	}

	/**
	 * 각 화소의 알파에 opacity 를 곱한 사본.
	 */
	public static BufferedImage changeOpacity(BufferedImage img, float opacity) {
		int w = img.getWidth(), h = img.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = img.getRGB(x, y);
				// The unsigned shift takes the top byte as the alpha. For example, alpha 200 with
				// opacity 0.5 gives 100.
				int a = Math.round(((p >>> 24) & 0xFF) * opacity);
				// The clamp handles opacity above 1 or below 0: for example, 200 × 1.5 = 300 is
				// stored as 255.
				a = Math.max(0, Math.min(255, a));
				out.setRGB(x, y, (a << 24) | (p & 0x00FFFFFF));
			}
		}
		return out;
	}

	public String getName() {
		return name;
	}

	public int getStyleType() {
		return styleType;
	}

	public void setStyleType(int type) {
		this.styleType = type;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public SymbolStyle getSymbolStyle() {
		return symbolStyle;
	}

	public void setSymbolStyle(SymbolStyle s) {
		this.symbolStyle = s;
	}

	public TextStyle getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(TextStyle s) {
		this.textStyle = s;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(LineStyle s) {
		this.lineStyle = s;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(FillStyle s) {
		this.fillStyle = s;
	}

	/**
	 * 각 부분 스타일도 복제한다.
	 */
	public Style clone() {
		Style s = new Style(name);
		s.styleType = styleType;
		s.visible = visible;
		s.symbolStyle = (symbolStyle == null) ? null : symbolStyle.clone();
		s.textStyle = (textStyle == null) ? null : textStyle.clone();
		s.lineStyle = (lineStyle == null) ? null : lineStyle.clone();
		s.fillStyle = (fillStyle == null) ? null : fillStyle.clone();
		return s;
	}

	/**
	 * StyleParser 가 읽는 형식. 타입과 보임 여부는 쓰지 않는다.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder(500);
		// Only the name and the parts are written, so parsing the result back gives a style with
		// the default type and visibility.
		sb.append("<Style name=").append(XMLUtil.cvt(name)).append(">");
		if (symbolStyle != null) {
			sb.append(symbolStyle.toXML());
		}
		if (textStyle != null) {
			sb.append(textStyle.toXML());
		}
		if (lineStyle != null) {
			sb.append(lineStyle.toXML());
		}
		if (fillStyle != null) {
			sb.append(fillStyle.toXML());
		}
		sb.append("</Style>");
		return sb.toString();
	}
}
