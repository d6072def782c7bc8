/*
 * Keeps a transparent ARGB image and a single long-lived Graphics2D for it, with every instance
 * method synchronized on the object. resetScreen reallocates both when the size changes, disposing
 * the old graphics. At the same size, it only clears the pixels and the clip. getGraphic therefore
 * returns the same object until the size changes, and clips set through setClip apply to whoever
 * draws with it. Before the first resetScreen with a positive size, the image and graphic are null
 * and the width and height read 0.
 */
package calnovan.view;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * <p><b>Class Name</b>      : OffScreen</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 화면 밖에서 그리는 투명(ARGB) 이미지와 그 이미지의 Graphics2D.
 * getGraphic() 은 같은 크기인 동안 늘 같은 객체를 돌려주므로 setClip/resetClip 이 그리기에 적용된다.
 * </div>
 *
 */
public class OffScreen {

	private BufferedImage image = null;
	private Graphics2D graphic = null;

	/**
	 * w x h 크기의 투명 이미지로 만든다. 크기가 같으면 지우기만 한다.
	 */
	public synchronized void resetScreen(int w, int h) {
		// Non-positive sizes are ignored and the previous image is kept.
		if (w < 1 || h < 1)
			return;
		if (image == null || image.getWidth() != w || image.getHeight() != h) {
			if (graphic != null)
				graphic.dispose();
			// A new TYPE_INT_ARGB image starts fully transparent, so no clearing is needed before
			// returning.
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			graphic = image.createGraphics();
			return;
		}
		// Clearing uses a throwaway Graphics2D, so the shared graphic never has its composite
		// switched to Clear. Filling with the Clear composite sets every pixel to transparent.
		Graphics2D g = image.createGraphics();
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, w, h);
		g.dispose();
		// Drops any clip left by the previous frame, so the next frame can draw over the whole
		// image.
		graphic.setClip(null);
	}

	public synchronized Graphics2D getGraphic() {
		return graphic;
	}

	public synchronized BufferedImage getImage() {
		return image;
	}

	public synchronized int width() {
		return image == null ? 0 : image.getWidth();
	}

	public synchronized int height() {
		return image == null ? 0 : image.getHeight();
	}

	/** 이미지의 복사본, 이미지가 없으면 null */
	public synchronized BufferedImage copy() {
		if (image == null)
			return null;
		// Returns a separate snapshot, so the caller holds stable pixels while drawing on the
		// shared image continues.
		BufferedImage img = new BufferedImage(image.getWidth(), image.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return img;
	}

	public synchronized void setClip(Rectangle r) {
		if (graphic != null)
			graphic.setClip(r);
	}

	public synchronized void resetClip() {
		if (graphic != null)
			graphic.setClip(null);
	}

	public static void onHighQuality(Graphics2D g2) {
		// Turns on antialiasing for shapes and text and quality rendering. offHighQuality sets the
		// same three hints back to off and default.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	public static void offHighQuality(Graphics2D g2) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
	}
}
