package calnovan.map;

import calnovan.utils.Debug;
import calnovan.view.LayerInfo;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <p><b>Class Name</b>      : GUIUtil</p>
 * <p><b>Package Name</b>    : calnovan.map</p>
 * <p><b>Description</b></p>
 * <div>
 * 화면 구성용 이미지: 코드베이스의 icons/ 이미지, 클래스패스 이미지, 레이어 범례 아이콘
 * </div>
 *
 */
public class GUIUtil {

	private static URL imageBase = null;

	public static void setImageBase(URL url) {
		imageBase = url;
	}

	/**
	 * An icon under the image base (code base "icons/"), or null when it cannot be read.
	 */
	public static ImageIcon getIcon(String name) {
		try {
			return new ImageIcon(ImageIO.read(new URL(imageBase, name)));
		} catch (Exception e) {
			Debug.debug("Load Icon Fail. => " + name);
			return null;
		}
	}

	/**
	 * A classpath image, or null when it cannot be read.
	 */
	public BufferedImage loadImageJar(String path) {
		try {
			return ImageIO.read(getClass().getClassLoader().getResource(path));
		} catch (Exception e) {
			Debug.debug("Load Image Fail. => " + path);
			return null;
		}
	}

	/**
	 * A w x h swatch of the layer's style: a symbol or dot for points, a line for lines, a filled
	 * box for polygons; other layers get an empty box.
	 */
	public static Icon getLegendIcon(String layerName, int layerType, Style style, int w, int h, boolean border) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		LineStyle line = (style == null) ? null : style.getLineStyle();
		FillStyle fill = (style == null) ? null : style.getFillStyle();
		SymbolStyle sym = (style == null) ? null : style.getSymbolStyle();
		Color lineColor = (line == null) ? Color.DARK_GRAY : line.getColor();
		if (LayerInfo.isPoint(layerType)) {
			if (sym != null && sym.getImage() != null) {
				g.drawImage(sym.getImage(), (w - h) / 2, 0, h, h, null);
			} else {
				g.setColor(sym != null && sym.getColor() != null ? sym.getColor() : lineColor);
				g.fillOval(w / 2 - h / 4, h / 4, h / 2, h / 2);
			}
		} else if (LayerInfo.isPolygon(layerType)) {
			if (fill != null) {
				g.setPaint(fill.getPaint() != null ? fill.getPaint() : fill.getColor());
				g.fillRect(2, 2, w - 4, h - 4);
			}
			g.setColor(lineColor);
			g.drawRect(2, 2, w - 5, h - 5);
		} else if (LayerInfo.isFeature(layerType)) {
			g.setColor(lineColor);
			g.setStroke(new BasicStroke(2f));
			g.drawLine(2, h / 2, w - 3, h / 2);
		} else {
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(2, 2, w - 5, h - 5);
		}
		g.dispose();
		return new ImageIcon(img);
	}
}
