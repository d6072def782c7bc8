/*
 * Holds one label placed on screen at an anchor point (annoX, annoY) with a rotation angle. A
 * label can have an optional symbol, one or more text items, a line style used for a frame, and an
 * optional path that the text follows. draw renders the parts in a fixed order: text along the
 * path without rotation, then the symbol and point text rotated about the anchor, then a frame
 * around the bounds for point layers. expandBounds builds the bounds Area step by step as parts
 * are placed, and isValid treats a label with no bounds as not placed.
 */
package calnovan.view.style;

import calnovan.view.LayerInfo;
import calnovan.view.OffScreen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * 1ラベル(1LABELで1シンボルと複数テキストを持つ)
 * 2ラベル(LINEAR...1ラベルの配置ルートラインとテキストを持つ)
 */
public class LabelObject {
  /**
   * The alignment codes 10 to 15 convert to and from their names through the two getAlign methods.
   */
  public static final int ALIGN_LEFT = 10;
  public static final int ALIGN_CENTER = 11;
  public static final int ALIGN_RIGHT = 12;
  public static final int ALIGN_BOTTOM = 13;
  public static final int ALIGN_TOP = 14;
  public static final int ALIGN_LINEAR = 15;
  
  private int annoX;        //アノテーション中心X座標(画面座標)
  private int annoY;        //アノテーション中心Y座標
  private double angle;     //回転 
  private Area bounds;      //フィーチャ自身もしくはアノテーションのバウンダリーboundaryをシンボルまたはテキストと合わせたもの
  
  private SymbolStyle symStyle;
  private LineStyle lineStyle;
  private TextStyle fntStyle;
  private LabelItem[] item;   //Text付箋
  private int type = 0;

  private GeneralPath textPath;
   
  private boolean fixed =false;
    
  public static boolean isValid(LabelObject obj) {
    if (obj==null || obj.bounds ==null) {
      return false;
    }
    return true;
  }
  

  
  /**
   * null gives CENTER, and any other unrecognised name gives -1.
   */
  public static final int getAlign(String s) {
    if (s==null) {
      return ALIGN_CENTER;
    } 
    if (s.equalsIgnoreCase("LEFT")) {
      return ALIGN_LEFT;
    } else if (s.equalsIgnoreCase("CENTER")) {
      return ALIGN_CENTER;
    } else if (s.equalsIgnoreCase("RIGHT")) {
      return ALIGN_RIGHT;
    } else if (s.equalsIgnoreCase("BOTTOM")) {
      return ALIGN_BOTTOM;
    } else if (s.equalsIgnoreCase("TOP")) {
      return ALIGN_TOP;
    } else if (s.equalsIgnoreCase("LINEAR")) {
      return ALIGN_LINEAR;
    }
    return -1;
  }

  /**
   * Any code outside the six alignment constants gives "UNKNOWN", including the -1 that the string
   * version returns.
   */
  public static final String getAlign(int  align) {
    switch(align){
      case(ALIGN_LEFT):   return "LEFT"; 
      case(ALIGN_CENTER): return "CENTER"; 
      case(ALIGN_RIGHT):  return "RIGHT"; 
      case(ALIGN_BOTTOM): return "BOTTOM"; 
      case(ALIGN_TOP):    return "TOP"; 
      case(ALIGN_LINEAR): return "LINEAR"; 
    }
    return "UNKNOWN";
  }

  public LabelObject(int annoX, int annoY, double angle, int type) {
    this.annoX = annoX;
    this.annoY = annoY;
    this.angle = angle;
    this.type = type;
  }

  public boolean isFixed() {
    return fixed;
  }
  
  public void setFixed(boolean fixed) {
    this.fixed = fixed ;
  }    

  public void draw(Graphics2D g2d) {  
    // Path text is drawn first and outside the rotation, because its glyphs already follow the
    // path's own direction.
    if (textPath!=null) {
      drawLinearTextLabel(g2d);
    }
    AffineTransform org = null;
    if (angle!=0.0) {
      org = g2d.getTransform();
      // Replaces the whole current transform with a rotation about the anchor instead of adding to
      // it, so the saved transform must be restored afterwards. The angle is negated before use.
      g2d.setTransform(AffineTransform.getRotateInstance(-angle, annoX, annoY ));
    }
    drawImageLabel(g2d);
    if (textPath==null) {
      drawTextLabel(g2d);
    }
    if (angle!=0.0) {
      g2d.setTransform(org);
    }
    // A frame is drawn only for point-type layers that have bounds and a line style. It pads the
    // bounds by 4 pixels on each side, so bounds at (100,50) of size 20x10 give a rectangle at
    // (96,46) of size 28x18.
    if (LayerInfo.isPoint(type) && bounds!=null && lineStyle!=null ) {
      g2d.setColor(lineStyle.getColor());
      g2d.setStroke(lineStyle.getStroke());
      Rectangle r = bounds.getBounds2D().getBounds();
      r.x -= 4; r.y -= 4;
      r.width += 8; r.height += 8;
      g2d.draw(r);
    }
  }
  
  private void drawImageLabel(Graphics2D g2d) {
    if (symStyle==null) {
      return;
    }
    OffScreen.onHighQuality(g2d);
    int size = symStyle.getScaledSize();
    BufferedImage img = symStyle.getImage();
    if (img!=null ) {
      // Scales the image into a size×size square centred on the anchor. For example, size 16 at
      // anchor (100,50) draws at (92,42).
      g2d.drawImage(img, annoX-size/2, annoY-size/2, size, size, null);
    } else {
      Stroke s = g2d.getStroke();
      g2d.setStroke(StrokeManager.getManager().getDefaultLine());
      Color c = symStyle.getColor();
      // With no image and no color, no symbol is drawn.
      if (c!=null) {
        g2d.setColor(symStyle.getColor());
        g2d.fillRect(annoX-size/2, annoY-size/2, size, size);
      }
      g2d.setStroke(s);
    }
  }
  
  private void drawTextLabel(Graphics2D g2d) {
    if (item==null || item.length ==0) {
      return;
    }
    // fntStyle must be set whenever there are text items, or this line fails.
    Font fnt = fntStyle.getScaledFont();
    Color haloColor = fntStyle.getHaloColor();
    float haloSize = fntStyle.getHaloSize(); 
    FontRenderContext frc;
    LabelItem lbl;
    int itemCount = item.length;

    // With no halo, the text is drawn once with antialiasing turned off.
    if (haloSize<=0.0f) {
      OffScreen.offHighQuality(g2d);
      g2d.setFont(fnt);
      for (int x = 0; x<itemCount; x++) {         
        lbl = item[x];
        g2d.setColor(fntStyle.getFillColor());
        g2d.drawString(lbl.getValue(), lbl.getLocX(), lbl.getLocY());
      }
      return;
    }
    TextLayout tl=null;
    Shape sha=null;
    frc= g2d.getFontRenderContext(); 
    // The stroke is twice the halo size because a stroke is centred on the glyph outline, so only
    // half of it shows outside the letters. A halo of 1.5 gives a 3.0 stroke that reaches 1.5
    // pixels past each glyph edge. This stroke is not restored afterwards.
    g2d.setStroke(new BasicStroke(haloSize*2.0f, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
    // All halos are drawn before any fill, so one item's halo never covers another item's text.
    if (itemCount!=1) {
      OffScreen.onHighQuality(g2d);
      g2d.setColor(haloColor);
      for (int x = 0; x<item.length; x++) {         
        lbl = item[x];
        tl = new TextLayout(lbl.getValue(), fnt, frc);
        sha = tl.getOutline(AffineTransform.getTranslateInstance(lbl.getLocX(), lbl.getLocY()));
        g2d.draw(sha);
      }
      OffScreen.offHighQuality(g2d);
      g2d.setColor(fntStyle.getFillColor());
      g2d.setFont(fnt);
      for (int x = 0; x<item.length; x++) {         
        lbl = item[x];
        g2d.drawString(lbl.getValue(), lbl.getLocX(), lbl.getLocY());
      }
    } else {
      OffScreen.onHighQuality(g2d);
      lbl = item[0];
        g2d.setColor(haloColor);
        tl = new TextLayout(lbl.getValue(), fnt, frc);
        sha = tl.getOutline(AffineTransform.getTranslateInstance(lbl.getLocX(), lbl.getLocY()));
        g2d.draw(sha);
        // The halo outline uses antialiasing and the fill text does not, the same as in the
        // multi-item branch.
        OffScreen.offHighQuality(g2d);
        g2d.setColor(fntStyle.getFillColor());
        g2d.setFont(fnt);
        g2d.drawString(lbl.getValue(), lbl.getLocX(), lbl.getLocY());
    }
  }  
  
  private void drawLinearTextLabel(Graphics2D g2d) {
    if (item==null || item.length ==0) {
      return;
    }
    OffScreen.onHighQuality(g2d);
    Font fnt = fntStyle.getScaledFont();
    Color haloColor = fntStyle.getHaloColor();
    float haloSize = fntStyle.getHaloSize(); 
    
    Stroke orgStroke = g2d.getStroke();
    // Only the first text item is laid along the path.
    TextStroke textStroke=new  TextStroke(item[0].getValue(), fnt);
    if (haloSize>0.0f) {
      // Here the halo stroke is haloSize wide, not doubled, and it outlines the Area formed by the
      // glyphs placed along the path.
      g2d.setStroke(new BasicStroke(haloSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
      Area halo = new Area(textStroke.createStrokedShape(textPath));
      g2d.setColor(haloColor);
      g2d.draw(halo);
    }
    g2d.setColor(fntStyle.getFillColor());
    // Drawing the path with the text stroke places the glyphs along it, and the original stroke is
    // restored afterwards.
    g2d.setStroke( textStroke);
    g2d.draw(textPath);
    g2d.setStroke(orgStroke);
    OffScreen.offHighQuality(g2d);
  }  

  public void setLineStyle(LineStyle line) {
    this.lineStyle = line;
  }
  public void setTextStyle(TextStyle s) {
    this.fntStyle = s;
  }
  public void setText(LabelItem[] txt) {
    this.item = txt;
  }
  
  public LabelItem[] getText() {
    return item;
  }
  /**
   * Only a null array counts as empty, so an empty array returns false here.
   */
  public boolean isEmptyText() {
    if (item==null) {
      return true;
    }
    return false;
  }
  public LabelItem getText(int idx) {
    return item[idx];
  }

  public void setTextPath(GeneralPath linear) {
    this.textPath = linear;
  }
  public boolean isLinear() {
    if (textPath!=null )  {
      return true;
    }
    return false;
  }
  
  public int getAnnoX() {
    return annoX;
  }

  public void setAnnoX(int annoX) {
    this.annoX = annoX;
  }

  public int getAnnoY() {
    return annoY;
  }

  public void setAnnoY(int annoY) {
    this.annoY = annoY;
  }

  public double getAngle() {
    return angle;
  }

  public void setAngle(double angle) {
    this.angle = angle;
  }

  public Area getBounds() {
    return this.bounds;
  }
  
  /**
   * The first Area passed in is kept as it is, not copied, so later calls add into that same
   * object.
   */
  public void expandBounds(Area bounds) {
    if (this.bounds==null) {
      this.bounds = bounds;
    } else {
      this.bounds.add(bounds);
    }
  }
  
  public int getSymbolSize() {
    if (symStyle==null) {
      return 0;
    }
    return symStyle.getScaledSize();
  }
  public void setSymStyle(SymbolStyle symStyle) {
    this.symStyle = symStyle;
  }
  
  /**
   * Needs a loaded image, so a color-only symbol does not count.
   */
  public boolean isSymbolic() {
    if (symStyle!=null && symStyle.getImage()!=null) {
      return true;
    }
    return false;
  }
  
  public SymbolStyle getSymStyle() {
    return symStyle;
  }
  
  /**
   * Makes independent copies of the bounds, styles and path. The item array is copied, but the
   * LabelItem objects in it are shared.
   */
  public LabelObject clone() {
    LabelObject obj = new LabelObject(this.annoX, this.annoY, this.angle, this.type);
    if (bounds!=null) {
      obj.bounds = (Area)this.bounds.clone();
    }
    if (symStyle!=null) {
      obj.symStyle = symStyle.clone();
    }
    if (lineStyle!=null) {
      obj.lineStyle = lineStyle.clone();
    }
    if (fntStyle!=null) {
      obj.fntStyle = fntStyle.clone();
    }
    if (item!=null) {
      obj.item = item.clone();
    }
    if (this.textPath!=null){
      obj.textPath = (GeneralPath)this.textPath.clone();
    }
    obj.fixed = this.fixed;
    return obj;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("annoXY= ").append(annoX).append(",").append(annoY);
    sb.append(" ,angle=").append(angle);
    sb.append(" ,bounds=").append(bounds);
    if (item!=null) {
      for (int x=0; x<item.length; x++) {
        sb.append("item[").append(item[x].getColumn()).append("]=").append(item[x].getValue());
      }
    }
    return sb.toString();
  }
}
