package calnovan.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * <p><b>Class Name</b>      : X</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 닫기 버튼 아이콘(16x16 PNG)의 바이트. 흰 바탕에 빨간 X 를 그려 만든다.
 * </div>
 *
 */
public class X {

	public static byte[] IMAGE_BYTES = create();

	private static byte[] create() {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 16, 16);
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(2.0f));
		g.drawLine(3, 3, 12, 12);
		g.drawLine(12, 3, 3, 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (Exception e) {
		}
		return out.toByteArray();
	}
}
