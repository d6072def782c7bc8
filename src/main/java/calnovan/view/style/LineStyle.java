/*
 * Describes how a line is stroked: a numeric type, a width, a color and an arrow flag. The Stroke
 * is fetched from StrokeManager using the type and width, and setStyle, setType and setWidth fetch
 * it again whenever one of them changes. setStroke replaces the Stroke directly without changing
 * type or width, so toXML, which writes type, width and color, does not reflect a stroke set that
 * way.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Stroke;

/**
 * <p>線スタイル</p>
 * <ul>
 * <li>タイプ</li>  
 * <li>幅</li>  
 * <li>状態色</li>  
 * <li>終端要素</li>  
 * </ul>
 *
 * typeからストロークを生成するのでtype変更時可の設計
 */
public class LineStyle implements Cloneable {
  private Stroke stroke = null;
  private Color  color = null;  //組み合わせが衝突するが状態色はstrokeからは検索しない
  private int type = 1;
  private float width = 0.25f;
  private boolean arrow = false;
  
  public static LineStyle getDefaultStyle() {
    // The default is type 100, width 1.0, black and no arrow. The color variant below uses width
    // 2.0 instead.
    return new LineStyle(100, 1.0f, Color.BLACK, false);
  }

  public static LineStyle getDefaultStyle(Color color) {
    return new LineStyle(100, 2.0f, color, false);
  }

  /**
   * Lets callers use a style that may be null without checking. The null case gets a new default
   * instance on each call.
   */
  public static LineStyle check(LineStyle style) {
    if (style==null) {
      return getDefaultStyle();
    }
    return style;
  }
  public static LineStyle check(LineStyle style, Color color) {
    if (style==null) {
      return getDefaultStyle(color);
    }
    return style;
  }
  
  //コンストラクタ  --------------------------    
  public LineStyle() {
  }

  public LineStyle(int type, float w, Color color, boolean isArrow) {
    setStyle(type, w, color, isArrow);
  }
   
  public void setStyle(int type, float w, Color color, boolean isArrow) {
    this.stroke = StrokeManager.getManager().getLine(type, w);
    this.type = type;
    this.width = w;
    this.arrow = isArrow;
    this.color = color;
  }
  

  public boolean isArrow() {
    return arrow;
  }
  public void setArrow(boolean lineArrow) {
    this.arrow = lineArrow;
  }
  
  public Color getColor() {
    return color;
  }
  
  public void setColor(Color lineColor) {
    this.color = lineColor;
  }
  
  public Stroke getStroke() {
    return stroke;
  }
  
  public void setStroke(Stroke lineStroke) {
    this.stroke = lineStroke;
  }
  
  public int getType() {
    return type;
  }
  
  public void setType(int lineType) {
    this.type = lineType;
    // Fetches the stroke again using the stored width, so the type and width stay matched.
    this.stroke = StrokeManager.getManager().getLine(getType(), width);
  }
  
  public float getWidth() {
    return width;
  }

  public void setWidth(float lineWidth) {
    this.width = lineWidth;
    this.stroke = StrokeManager.getManager().getLine(getType(), lineWidth);
  }
    
    public String toXML() {
      StringBuilder sb = new StringBuilder(100);
      sb.append("<Line type=");
      // Writes the type as its name, which StyleParser.getLine maps back to the number. The arrow
      // attribute is written only when it is true.
      sb.append(XMLUtil.cvt(StrokeManager.toString(type)));    
      sb.append(" width=").append(XMLUtil.cvt(width));
      if (arrow) {
        sb.append(" arrow=").append(XMLUtil.cvt(arrow));        
      }
      sb.append(" color=").append(XMLUtil.cvt(color) ).append("/>");
      return sb.toString();
    }
  
  /**
   * Copies references, so the two styles share the same Stroke and Color objects.
   */
  public void reset(LineStyle s) {
    this.stroke = s.stroke;
    this.color = s.color;
    this.type = s.type;
    this.width = s.width;
    this.arrow = s.arrow;
  }  
  
  /**
   * The clone shares the Stroke and Color objects. This needs no extra copying, because the
   * setters replace them rather than change them.
   */
  public LineStyle clone() {
    LineStyle s = new LineStyle();
    s.stroke = this.stroke;
    s.color = this.color;
    s.type = this.type;
    s.width = this.width;
    s.arrow = this.arrow;
    return s;
  }
  
}
