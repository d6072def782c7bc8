/*
 * Describes how a point symbol is drawn: an image name or an image loaded from a URL, min and max
 * size, colour, opacity and offsets. scaledSize starts at maxSize and can be set by callers.
 * setImageURL reads the image and passes it through setImage, which keeps a faded copy when
 * opacity is below 1. clone shares the image, and toXML writes the attributes, leaving out a null
 * name, colour or URL.
 */
package calnovan.view.style;

import calnovan.utils.Debug;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * <p><b>Class Name</b>      : SymbolStyle</p>
 * <p><b>Package Name</b>    : calnovan.view.style</p>
 * <p><b>Description</b></p>
 * <div>
 * 심볼 스타일: 심볼 이미지 이름(또는 URL), 최소/최대 크기, 색, 투명도, 오프셋.
 * 이름이 비었거나 "_undefined" 이면 이미지 없이 색 사각형으로 그린다.
 * </div>
 *
 */
public class SymbolStyle implements Cloneable {

	private String name;
	private int minSize;
	private int maxSize;
	private Color color;
	private float opacity;
	private BufferedImage image;
	private String url;
	private int xOffset;
	private int yOffset;
	private int scaledSize;

	public SymbolStyle(String name, int minSize, int maxSize, Color color, float opacity) {
		this.name = name;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.color = color;
		this.opacity = opacity;
		// scaledSize starts at the largest size until a caller sets it.
		this.scaledSize = maxSize;
	}

	public static boolean isNull(SymbolStyle s) {
		return s == null;
	}

	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * 투명도가 1 보다 작으면 그만큼 투명하게 한 사본을 보관한다.
	 */
	public void setImage(BufferedImage img) {
		// Opacity comes only from the constructor, so every image set here is faded the same way.
		// For example, at opacity 0.5 an alpha of 255 becomes 128 (127.5 rounded). At opacity 1 or
		// more the original image object is kept.
		this.image = (img != null && opacity < 1.0f) ? Style.changeOpacity(img, opacity) : img;
	}

	/**
	 * URL 의 이미지를 바로 읽는다. 실패해도 URL 은 남아 toXML 에 쓰인다.
	 */
	public void setImageURL(String url) {
		this.url = url;
		if (!StrUtil.isEmpty(url)) {
			try {
				// setUseCache is a static ImageIO setting, so it affects every ImageIO read in the
				// JVM, not just this one.
				ImageIO.setUseCache(false);
				// A malformed URL throws MalformedURLException, an IOException, so it lands in the
				// catch. If ImageIO finds no reader it returns null, and setImage then stores
				// null.
				setImage(ImageIO.read(new URL(url)));
			} catch (IOException e) {
				Debug.debug("SymbolStyle Image Load Fail.... " + url);
			}
		}
	}

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getScaledSize() {
		return scaledSize;
	}

	public void setScaledSize(int size) {
		this.scaledSize = size;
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

	/**
	 * 이미지는 공유한다.
	 */
	public SymbolStyle clone() {
		SymbolStyle s = new SymbolStyle(name, minSize, maxSize, color, opacity);
		s.image = image;
		s.url = url;
		s.xOffset = xOffset;
		s.yOffset = yOffset;
		s.scaledSize = scaledSize;
		return s;
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder(150);
		sb.append("<Symbol");
		if (name != null) {
			sb.append(" name=").append(XMLUtil.cvt(name));
		}
		// Sizes, opacity and offsets are always written; scaledSize and the loaded image are never
		// written.
		sb.append(" minSize=").append(XMLUtil.cvt(minSize));
		sb.append(" maxSize=").append(XMLUtil.cvt(maxSize));
		if (color != null) {
			sb.append(" color=").append(XMLUtil.cvt(color));
		}
		sb.append(" opacity=").append(XMLUtil.cvt(opacity));
		if (url != null) {
			sb.append(" url=").append(XMLUtil.cvt(url));
		}
		sb.append(" xoffset=").append(XMLUtil.cvt(xOffset));
		sb.append(" yoffset=").append(XMLUtil.cvt(yOffset)).append("/>");
		return sb.toString();
	}
}
