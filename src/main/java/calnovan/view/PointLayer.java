package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * <p><b>Class Name</b>      : PointLayer</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 점 레이어. 심볼은 라벨과 함께(FeatureLayer.makeLabel) 크기가 조절되어 그려지므로 라벨 충돌 처리를 받는다.
 * 심볼이 라벨로 그려지지 않을 때(심볼 숨김, 심볼 축척 범위 밖)는 여기서 최소 크기로 그린다.
 * </div>
 *
 */
public class PointLayer extends FeatureLayer {

	public PointLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
	}

	@Override
	public void renderShape(XGeometry geom, Style style, Graphics2D g2d) {
		SymbolStyle sym = style.getSymbolStyle();
		if (sym == null || symbolByLabel())
			return;
		int size = sym.getMinSize();
		if (geom.getType() == 4) {
			XMultiPoint mp = (XMultiPoint) geom;
			for (int i = 0; i < mp.getNumPoint(); i++)
				drawSymbol(mp.getScrX(i), mp.getScrY(i), sym, size, g2d);
		} else if (geom.getType() == 1) {
			XPoint p = (XPoint) geom;
			drawSymbol(p.getScrX(), p.getScrY(), sym, size, g2d);
		}
	}

	// FeatureLayer.resetRenderOption 의 심볼 표시 조건과 같다.
	private boolean symbolByLabel() {
		int scale = mapView.getScaleCtrl().getMapScaleFactor();
		return layerInfo.isSymbolVisible() && scale >= layerInfo.getSymbolMinScale()
				&& scale <= layerInfo.getSymbolMaxScale();
	}

	/**
	 * (x, y) 를 중심으로 심볼을 그린다: 이미지가 있으면 이미지, 없으면 색으로 채운 사각형.
	 * 크기는 조절된 크기, 조절되지 않았으면 최소 크기.
	 */
	public static void drawPoint(int x, int y, SymbolStyle style, Graphics2D g2) {
		if (style == null)
			return;
		int size = style.getScaledSize() > 0 ? style.getScaledSize() : style.getMinSize();
		drawSymbol(x, y, style, size, g2);
	}

	private static void drawSymbol(int x, int y, SymbolStyle style, int size, Graphics2D g2) {
		BufferedImage img = style.getImage();
		if (img != null)
			g2.drawImage(img, x - size / 2, y - size / 2, size, size, null);
		else if (style.getColor() != null) {
			g2.setColor(style.getColor());
			g2.fillRect(x - size / 2, y - size / 2, size, size);
		}
	}
}
