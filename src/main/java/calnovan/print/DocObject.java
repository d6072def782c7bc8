package calnovan.print;

import calnovan.utils.Debug;
import calnovan.utils.IOUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * <p><b>Class Name</b>      : DocObject</p>
 * <p><b>Package Name</b>    : calnovan.print</p>
 * <p><b>Description</b></p>
 * <div>
 * 출력 양식의 일반 문서 객체: 사각형(BOX), 선(LINE), 문자(TEXT), 이미지(IMAGE).
 * 위치와 크기는 양식 단위(mm)이다. 선은 (x,y)에서 (x+w,y+h)까지 그린다.
 * 문자는 (x,y)가 기준선의 시작점이며, key 가 있으면 그 값(addTextValues)을, 없으면 양식의 문자를 쓴다.
 * 이미지는 key 값의 URL 에서 읽는다.
 * </div>
 *
 */
public class DocObject {
	public static final int BOX = 1;
	public static final int LINE = 2;
	public static final int TEXT = 3;
	public static final int IMAGE = 4;

	protected int kind;
	protected double x, y, w, h;
	protected double lineWidth = 0.3;	// mm
	protected double size = 4;			// 문자 크기(mm)
	protected boolean bold = false;
	protected String text = "";
	protected String key = null;
	private BufferedImage image = null;
	private String imageURL = null;

	public DocObject(int kind, double x, double y, double w, double h) {
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setFont(double size, boolean bold) {
		this.size = size;
		this.bold = bold;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 문서 객체를 출력한다.
	 */
	public void print(Graphics2D g2, DocCtrl ctrl) {
		Rectangle r = ctrl.toPixel(x, y, w, h);
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke((float) (lineWidth * ctrl.getScale())));
		switch (kind) {
		case BOX:
			g2.drawRect(r.x, r.y, r.width, r.height);
			break;
		case LINE:
			g2.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
			break;
		case TEXT: {
			String str = ctrl.getValue(key);
			if (str == null)
				str = text;
			float px = (float) (size * ctrl.getScale());
			g2.setFont(new Font("Dialog", bold ? Font.BOLD : Font.PLAIN, 1).deriveFont(px));
			g2.drawString(str, r.x, r.y);
			break;
		}
		case IMAGE: {
			BufferedImage img = getImage(ctrl.getValue(key));
			if (img != null)
				g2.drawImage(img, r.x, r.y, r.width, r.height, null);
			break;
		}
		}
	}

	/**
	 * 이미지는 URL 이 바뀔 때만 다시 읽는다.
	 */
	private BufferedImage getImage(String url) {
		if (url == null)
			return null;
		if (!url.equals(imageURL)) {
			imageURL = url;
			try {
				image = ImageIO.read(new URL(url));
			} catch (Exception e) {
				image = null;
				Debug.debug(IOUtil.getStackTrace(e));
			}
		}
		return image;
	}
}
