/*
 * Holds text label settings: min and max fonts of one family and style, fill and halo colours,
 * halo size, alignment and offset. scaledFont starts as minFont; setScaledSize derives a resized
 * copy of minFont, and setMinFont resets it. toXML reads family, style and sizes back from the
 * fonts and writes the alignment through LabelObject.getAlign. clone is a field copy, and since
 * AWT Font and Color are immutable the copy shares them.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Font;

/**
 * <p><b>Class Name</b>      : TextStyle</p>
 * <p><b>Package Name</b>    : calnovan.view.style</p>
 * <p><b>Description</b></p>
 * <div>
 * 글자 스타일: 최소/최대 글꼴, 글자색, 후광(halo) 색과 크기, 정렬(LabelObject.ALIGN_*), 오프셋.
 * 축척에 따라 정한 크기의 글꼴은 getScaledFont 로 얻는다.
 * </div>
 *
 */
public class TextStyle implements Cloneable {

	private Font minFont;
	private Font maxFont;
	private Font scaledFont;
	private Color fillColor;
	private Color haloColor;
	private float haloSize;
	private int align = LabelObject.ALIGN_CENTER;
	private int xOffset;
	private int yOffset;

	public TextStyle(String font, int style, int minSize, int maxSize, Color fill, Color halo,
			float haloSize) {
		this.minFont = new Font(font, style, minSize);
		this.maxFont = new Font(font, style, maxSize);
		// The scaled font is the minimum font until setScaledSize is called.
		this.scaledFont = minFont;
		this.fillColor = fill;
		this.haloColor = halo;
		this.haloSize = haloSize;
	}

	public static TextStyle getDefaultStyle() {
		// Dialog plain, 12 points for both sizes, black text with a white halo of size 1.
		return new TextStyle(Font.DIALOG, Font.PLAIN, 12, 12, Color.BLACK, Color.WHITE, 1.0f);
	}

	/**
	 * 스타일이 없거나 라벨 항목이 없으면 글자 라벨을 만들지 않는다.
	 */
	public static boolean isNull(TextStyle t, LabelItem[] items) {
		return t == null || items == null || items.length == 0;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public Color getHaloColor() {
		return haloColor;
	}

	public float getHaloSize() {
		return haloSize;
	}

	public Font getMinFont() {
		return minFont;
	}

	public void setMinFont(Font f) {
		this.minFont = f;
		// Replacing the minimum font drops any size set earlier through setScaledSize.
		this.scaledFont = f;
	}

	public Font getMaxFont() {
		return maxFont;
	}

	public void setMaxFont(Font f) {
		// Unlike setMinFont, this leaves scaledFont unchanged.
		this.maxFont = f;
	}

	public Font getScaledFont() {
		return scaledFont;
	}

	public void setScaledSize(int size) {
		// The float cast matters: deriveFont(int) would change the style, not the size. For
		// example, a 10pt minFont with size 14 gives a 14pt font of the same family and style.
		this.scaledFont = minFont.deriveFont((float) size);
	}

	public int getXOffset() {
		return xOffset;
	}

	public int getYOffset() {
		return yOffset;
	}

	public void setOffset(int x, int y) {
		this.xOffset = x;
		this.yOffset = y;
	}

	public TextStyle clone() {
		try {
			// A shallow copy, which shares only Font and Color references besides the primitives.
			return (TextStyle) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder(200);
		sb.append("<Text font=").append(XMLUtil.cvt(minFont.getName()));
		// The style is written as the Font int, for example 0 for plain or 1 for bold.
		sb.append(" style=").append(XMLUtil.cvt(minFont.getStyle()));
		sb.append(" minSize=").append(XMLUtil.cvt(minFont.getSize()));
		sb.append(" maxSize=").append(XMLUtil.cvt(maxFont.getSize()));
		if (fillColor != null) {
			sb.append(" color=").append(XMLUtil.cvt(fillColor));
		}
		if (haloColor != null) {
			sb.append(" haloColor=").append(XMLUtil.cvt(haloColor));
		}
		sb.append(" haloSize=").append(XMLUtil.cvt(haloSize));
		// The alignment is written as LabelObject.getAlign's value for the int, not as the int
		// itself.
		sb.append(" align=").append(XMLUtil.cvt(LabelObject.getAlign(align)));
		sb.append(" xoffset=").append(XMLUtil.cvt(xOffset));
		sb.append(" yoffset=").append(XMLUtil.cvt(yOffset)).append("/>");
		return sb.toString();
	}
}
