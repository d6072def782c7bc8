/*
 * A polyline measuring shape in map coordinates. draw strokes each segment and labels its end
 * vertex with the running total and the segment length. Distances from 1000 up are shown in km and
 * smaller ones in m. Multi shapes get the same corner marker and hit test as AddOnArea, and the
 * XML form matches AddOnArea's apart from the element name.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.style.LineStyle;
import calnovan.view.style.StrokeManager;
import calnovan.view.tool.CalcDist;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

public class AddOnDist extends AddOnShape{
    public   Point2D.Double[] pts;
    private static final int IMG = 16;
    private  boolean        multi = false;

    public AddOnDist(){
        super();
    }

    public AddOnDist(String name, boolean multi){
        super(name);
        this.multi = multi;

        setTypeName("Measure");
    }

    public void set(Point2D.Double[] ps){
        pts = ps;
    }

    public void destroy(){
        super.destroy();

        pts = null;
    }

    /**
     * Same rule as AddOnArea: only visible multi shapes with vertices, using a 16-pixel square
     * centred on the first vertex in view coordinates.
     */
    public boolean isCloseButton(MapView map, int px, int py){
        if(pts == null || pts.length == 0) return false;
        if(!isVisible()) return false;
        if(!multi) return false;

        ScaleCtrl mapCtrl = map.getScaleCtrl();
        int  scrX = (int)mapCtrl.toViewX(pts[0].x);
        int  scrY = (int)mapCtrl.toViewY(pts[0].y);

        Rectangle2D.Float rec = new Rectangle2D.Float(scrX-IMG/2, scrY-IMG/2, IMG, IMG);

        return rec.contains(px, py);
    }

    /**
     * Each segment is drawn from its own start vertex to the next, with one label per segment, so
     * n vertices give n-1 labels.
     */
    public void draw(MapView map, Graphics2D g2){
        LineStyle   lineStyle = map.getLineStyle();
        g2.setColor(lineStyle.getColor());
        StringBuilder sb      = new StringBuilder(50);
        double  totalLength= 0.0;
        double  unitLength = 0.0;
        int     cnt        = 0;
        FontMetrics fm     = g2.getFontMetrics();
        String f           = "######.##";
        ScaleCtrl ctrl     = map.getScaleCtrl();

        for(cnt=0;cnt < pts.length - 1; cnt++){
            g2.setColor(lineStyle.getColor());

            int sx = (int)ctrl.toScreenX(pts[cnt].x);
            int sy = (int)ctrl.toScreenY(pts[cnt].y);
            int ex = (int)ctrl.toScreenX(pts[cnt+1].x);
            int ey = (int)ctrl.toScreenY(pts[cnt+1].y);
            // A copy of the map's line style at width 2 draws the segment, then the map's own
            // stroke is restored.
            LineStyle tmp = lineStyle.clone();
            tmp.setWidth(2.0F);
            g2.setStroke(tmp.getStroke());
            g2.drawLine(sx, sy, ex, ey);
            g2.setStroke(lineStyle.getStroke());

            // The plain Euclidean distance in map units is shown as metres.
            unitLength  = Point2D.distance(
                    pts[cnt].x,
                    pts[cnt].y,
                    pts[cnt+1].x,
                    pts[cnt+1].y);
            totalLength += unitLength;

            // For segments of 600 and 700, the first label is built from 600 and 600 in metres.
            // The second is built from a total of 1300, which becomes 1.3 km, and a segment of 700
            // m. Both numbers are formatted with the same pattern.
            if(totalLength >= 1000){
                float totalKm = (float)(totalLength/1000d);
                sb.append(totalKm<=0 ? "0" : StrUtil.format(totalKm, f))
                .append(" km");
            }else{
                sb.append(totalLength <= 0 ? "0" :
                    StrUtil.format(totalLength, f)).append(" m");
            }


            if(unitLength >= 1000){
                unitLength /= 1000d;
                sb.append(" [").append(unitLength <= 0 ? "0" :
                    StrUtil.format(unitLength, f)).append(" km]");
            }else{
                sb.append(" [").append(unitLength <= 0 ? "0" :
                    StrUtil.format(unitLength, f)).append(" m]");
            }

            // Half the label's pixel width and a fixed 20 are passed as offsets for the box drawn
            // at the segment's end vertex.
            int xlen = fm.stringWidth(sb.toString()) / 2;
            int ylen = 20;
            int cx   = (int)ctrl.toScreenX(pts[cnt+1].x);
            int cy   = (int)ctrl.toScreenY(pts[cnt+1].y);

            CalcDist.drawBorderString(g2, sb.toString(), cx, cy, xlen, ylen, map);
            // The builder is emptied so each label starts fresh.
            sb.setLength(0);
        }


        if(multi){
            try{
                ScaleCtrl mapCtrl = map.getScaleCtrl();
                int  scrX    = (int)mapCtrl.toScreenX(pts[0].x);
                int  scrY    = (int)mapCtrl.toScreenY(pts[0].y);
                int  xx = IMG/2;
                // Decoded on each draw like in AddOnArea; any failure skips only the marker.
                BufferedImage  img = ImageIO.read( new ByteArrayInputStream(X.IMAGE_BYTES) );
                g2.drawImage(img, scrX-xx, scrY-xx, IMG, IMG, null);
                Color c = g2.getColor();
                Stroke s= g2.getStroke();
                g2.setColor(Color.RED);
                g2.setStroke( StrokeManager.getManager().getLine(100, 3.0F) );
                g2.drawRect(scrX-xx, scrY-xx, IMG, IMG);
                g2.setColor(c);
                g2.setStroke(s);
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Parses the same Points and Multi form as AddOnArea.fromXML, returning null on any malformed
     * value.
     */
    public static AddOnDist fromXML(Element root){
        try{
            String name = XMLUtil.getString(root.getAttributes(), "name");
            String multi= XMLUtil.getString(root, "Multi");
            String[] pair  = XMLUtil.getString(root, "Points").split(",");
            AddOnDist addon= new AddOnDist(name, Boolean.valueOf(multi).booleanValue());
            Point2D.Double[] pts = new Point2D.Double[pair.length];

            for(int x=0; x< pair.length; x++){
                String[] pt = pair[x].split(" ");
                pts[x] = new Point2D.Double(Double.valueOf(pt[0]).doubleValue(),
                        Double.valueOf(pt[1]).doubleValue());
            }
            addon.set(pts);

            return addon;
        }
        catch(Exception e){
            return  null;
        }
    }

    public String toXML(){
        StringBuilder sb = new StringBuilder();
        sb.append("<AddOnDist").append(" ").append("name=").
        append( XMLUtil.cvt(getName()) ).append(">");
        sb.append("<Multi>").append(multi).append("</Multi>");
        sb.append("<Points>");
        for(int x=0; x< pts.length; x++){
            if( x == 0 ) sb.append(pts[x].x).append(" ").append(pts[x].y);
            else sb.append(",").append(pts[x].x).append(" ").append(pts[x].y);
        }
        sb.append("</Points>");
        sb.append("</AddOnDist>");

        return sb.toString();
    }

}
