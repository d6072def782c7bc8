/*
 * Describes how a polygon area is filled: a base color, a named texture, an optional image URL, an
 * opacity and a hatch line width. When an image is loaded, setPaint keeps an unaltered ARGB copy
 * in orgImage, and ensurePaintColor rebuilds the TexturePaint from that copy with the current
 * color and opacity. This rebuild happens each time the color, the opacity or the image changes.
 * createHatch draws small tiles for texture names of the @HATCH_ kind, and toXML writes the same
 * attributes that StyleParser reads back.
 */
package calnovan.view.style;

import calnovan.utils.Debug;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * <p>面(ポリゴン,領域)スタイル</p>
 * <ul>
 * <li>状態色</li>  
 * <li>タイルパターン</li>  
 * <li>参照URL</li>  
 * <li>透過度</li>  
 * <li>ハッチング線幅</li>  
 * </ul>
 * <p>参照URLのイメージと状態色・透過度でタイルパターンを生成。</p>
 * <p>状態色もしくは透過度を変更した場合にタイルパターンを再生成 </p>
 */
public class FillStyle implements Cloneable {
  private Color color = null;   //状態色
  private Paint paint = null;    //描画パターン  
  private BufferedImage orgImage = null;
  private String txtrName = null;  // タイル
  private String url = null;     // 参照URL
  private float opacity = 1.0f;  // 透過
  private float hatchSize = 0.25f; // 線幅

  
  /**
   * ハッチングパターン
   * @param name @HATCH_...形式の名前
   * @param color 線色
   * @param lineWidth 線幅(0以下の場合は0.25)
   */
  public static BufferedImage createHatch(String name, Color color, float lineWidth) {
    // Draws one 6x6 transparent tile. Names are matched case-insensitively, and an unknown name
    // returns a fully transparent tile.
    final int size = 6;
    BufferedImage ptrn = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = ptrn.createGraphics();
    g2.setColor(color);
    if (lineWidth<=0.0f) {
      lineWidth = 0.25f;
    }
    // Uses stroke type 100, the type that StyleParser.getLine falls back to.
    Stroke s = StrokeManager.getManager().createStroke(100, lineWidth);
    g2.setStroke(s);
    if (name.equalsIgnoreCase("@HATCH_H_LINE")) {
      g2.drawLine(0,3, size,3);
    } else if (name.equalsIgnoreCase("@HATCH_V_LINE")) {
      g2.drawLine(3,0, 3,size);
    } else if (name.equalsIgnoreCase("@HATCH_F_SLASH")) {
      // The forward slash runs from the bottom left to the top right, so adjoining tiles join into
      // continuous diagonals. GRID draws both diagonals.
      g2.drawLine(0,size, size,0);
    } else if (name.equalsIgnoreCase("@HATCH_B_SLASH")) {
      g2.drawLine(0,0, size,size);
    } else if (name.equalsIgnoreCase("@HATCH_GRID")) {
      g2.drawLine(0,0, size,size);
      g2.drawLine(0,size, size,0);
    } else if (name.equalsIgnoreCase("@HATCH_DOT")) {
      // Fills only the 3x3 top-left quarter, so tiling gives a dot every 6 pixels.
      g2.fillRect(0,0, 3,3);
    }
    return ptrn;
  }

  public static FillStyle getDefaultStyle() {
    // The default is opaque white with no texture and full opacity.
    return new FillStyle(new Color(255,255,255, 255), null, 1.0f);
  }

  public static FillStyle getDefaultStyle(Color c) {
    return new FillStyle(c, null, 1.0f);
  }

  public static FillStyle check(FillStyle style) {
    if (style==null) {
      return getDefaultStyle();
    }
    return style;
  }

  //コンストラクタ　--------------------------    
  public FillStyle() {
  }
  
  /**
   * コンストラクタ
   * @param fillColor 状態色
   * @param textureName 塗り潰しテクスチャ名
   * @param opacity 透過度
   */
  public FillStyle(Color fillColor, String textureName, float opacity) {
    // Falls back to a hatch width of 0.25 when no width is given.
    setStyle(fillColor, textureName, opacity, 0.25f);
  }

  public FillStyle(Color fillColor, String textureName, float opacity, float hsize) {
    setStyle(fillColor, textureName, opacity, hsize);
  }

  /**
   * Stores the values only. The paint is not rebuilt here, so a paint built before this call keeps
   * its old color and opacity.
   */
  public void setStyle(Color fillColor, String textureName, float opacity, float hsize) {
    this.color = fillColor;
    this.txtrName = textureName;
    this.opacity = opacity;
    this.hatchSize = hsize;
  }
    
  public float getHatchSize() {
    return hatchSize;
  }

  public void setHatchSize(float hatchSize) {
    this.hatchSize = hatchSize;
  }
      
  /**
   * 設定色を返します<br/>
   * 
   * @return 設定色
   */
  public Color getColor() {
    return this.color;
  }
  

  /**
   * 設定色を指定します<br>
   * パターンが設定されていた場合は設定色を考慮したタイルパターンを生成します
   * 設定中は処理負荷が発生するので漫然と呼び出す場合は色の変化を把握すること。
   * @param fillColor 設定色
   */
  public void setColor(Color fillColor) {
    // Always rebuilds the texture, even when the color is unchanged, because there is no equality
    // check here as there is in setOpacity.
    color = fillColor;
    ensurePaintColor();
  }
  
  /**
   * 透過度を返します0.0-1.0
   * @return 透過度
   */
  public float getOpacity() {
    return opacity;
  }

  /**
   * 透過度を指定します(0.0-1.0)<br>
   * 設定中は処理負荷が発生するので漫然と呼び出す場合は色の変化を把握すること。
   * @param opacity 透過度
   */
  public void setOpacity(float opacity) {
    // An unchanged value returns early, so repeated calls skip the image rebuild.
    if (this.opacity==opacity) {
      return;
    }
    this.opacity = opacity;
    ensurePaintColor();
  }
  
  public BufferedImage getPaintImage() {
    return orgImage;
  }
      
  public Paint getPaint() {
    return paint;
  }

  public void setPaintURL(String url) {
    // The url is stored even when loading fails, so toXML still writes it.
    this.url = url;
    if (!StrUtil.isEmpty(url)) {
      try {
        // Turns off ImageIO's disk cache. This setting applies to all of ImageIO, not only to this
        // object.
        ImageIO.setUseCache(false);
        setPaint(ImageIO.read(new URL(url)));
      } catch (IOException e) {
        // On an IO failure the error is logged, and paint and orgImage keep their previous values.
        Debug.debug("FillStyle Image Load Fail.... "+url);
      }
    }
  }
  /**
   * ペイントイメージを指定します<br>
   * 指定されたBufferedImageからタイルイメージを取得しpaint変数にセットします
   * @param img ペイントイメージ
   */  
  public void setPaint(BufferedImage img) {
    // A null image clears both the original copy and the paint, which turns off texture filling.
    if (img==null) {
      orgImage = null;
      paint = null; 
      return;
    }
    try {
      int w = img.getWidth();
      int h = img.getHeight();
      // Keeps an untouched ARGB copy, so every later recolor starts from the original pixels and
      // repeated color or opacity changes do not build on each other.
      orgImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      orgImage.getGraphics().drawImage(img, 0,0 ,null);
      Rectangle r = new Rectangle(0,0, img.getWidth(), img.getHeight());
      // The anchor rectangle is the same size as the image, so the texture tiles at its native
      // size starting from the origin.
      this.paint = new TexturePaint(img, r); // anchor
    } catch (Exception e) {
    }
    ensurePaintColor();
  }
  /**
   * 識別名を返す
   * @return 識別名
   */
  public String getPaintName() {
    return txtrName;
  }

  public void setPaintName(String textureName) {
    txtrName = textureName;
  }

  
  // 元イメージに状態色と透過度を適用してタイルパターンを作り直す
  private void ensurePaintColor() {
    // Does nothing unless a texture paint and its original image both exist, so a plain color fill
    // is never touched.
    if (this.paint==null || !(this.paint instanceof TexturePaint) ) {
      return;
    }
    if (this.orgImage==null) {
      return;
    }
    int w = orgImage.getWidth();
    int h = orgImage.getHeight();
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    image.getGraphics().drawImage(orgImage, 0,0, null);
    // A color with alpha 0 leaves the image's own colors in place, and an opacity of exactly 1.0
    // skips the transparency pass.
    if (color!=null && color.getAlpha()!=0) {
      image = Style.changeColor(image, color);
    }
    if (opacity!=1.0f) {
      image = Style.changeOpacity(image, opacity);
    }
    try {
      Rectangle r = new Rectangle(0,0, image.getWidth(), image.getHeight());
      this.paint = new TexturePaint(image, r);
    } catch (Exception e) {
    }
  }

  public String toXML() {
    StringBuilder sb = new StringBuilder(100);
    sb.append("<Fill pattern=").append(XMLUtil.cvt(txtrName))
    .append(" color=").append(XMLUtil.cvt(color))
    .append(" opacity=").append(XMLUtil.cvt(opacity))
    ;
    if (url!=null) {
      sb.append(" url=").append(XMLUtil.cvt(url));      
    }
    // The hatch width is written only for texture names that contain "@HATCH", because only hatch
    // tiles use it.
    if (txtrName!=null && txtrName.contains("@HATCH") ){
      sb.append(" hatch=").append(XMLUtil.cvt(hatchSize));            
    }
    sb.append("/>");
    return sb.toString();
  }
  
  /**
   * Copies field references from s, including the built paint. orgImage is not copied, so a later
   * recolor on this object still starts from its own original image.
   */
  public void reset(FillStyle s) {
    this.color = s.color;
    this.paint = s.paint;
    this.txtrName = s.txtrName;
    this.url = s.url;
    this.opacity = s.opacity;
    this.hatchSize = s.hatchSize;
  } 
  
  /**
   * The clone shares the same Color and Paint objects. Its orgImage stays null, so color or
   * opacity changes on the clone do not rebuild its texture.
   */
  public FillStyle clone() {
    FillStyle style = new FillStyle();
    style.color = this.color;
    style.paint = this.paint;
    style.txtrName = this.txtrName;
    style.url = this.url;
    style.opacity = this.opacity;
    style.hatchSize = this.hatchSize;
    return style;
  }  
}
