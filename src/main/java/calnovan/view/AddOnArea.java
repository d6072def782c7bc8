/*
 * A polygon add-on shape in map coordinates. draw outlines it as a closed path and labels it
 * through CalcArea. Multi shapes also get a 16-pixel marker at the first vertex, which
 * isCloseButton hit-tests. fromXML and toXML share one form: a name attribute, a Multi flag, and
 * Points as comma-separated "x y" pairs.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.XMLUtil;
import calnovan.view.style.StrokeManager;
import calnovan.view.tool.CalcArea;
import calnovan.view.tool.PolyTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

public class AddOnArea extends AddOnShape{
    public   Point2D.Double[] pts;
    /**
     * Side length in pixels of the marker square, which is centred on the first vertex.
     */
    private static final int IMG = 16;
    private  boolean        multi = false;

    public AddOnArea(){
        super();
    }

    public AddOnArea(String name, boolean multi){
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
     * Only a visible multi shape with vertices can be hit. For a first vertex at view (100,50) the
     * square spans 92..108 by 42..58, so (105,55) hits. View coordinates are used here, while draw
     * uses screen coordinates.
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

    public void draw(MapView map, Graphics2D g2){
        if(pts == null || pts.length == 0) return;

        ScaleCtrl mapCtrl = map.getScaleCtrl();
        Path2D.Double  path  = new Path2D.Double();

        int  scrX = (int)mapCtrl.toScreenX(pts[0].x);
        int  scrY = (int)mapCtrl.toScreenY(pts[0].y);
        path.moveTo(scrX, scrY);

        for(int cnt=1; cnt < pts.length; cnt++){
            path.lineTo(mapCtrl.toScreenX(pts[cnt].x), mapCtrl.toScreenY(pts[cnt].y));
        }
        // The path is closed by drawing back to the first vertex instead of calling closePath.
        path.lineTo(mapCtrl.toScreenX(pts[0].x), mapCtrl.toScreenY(pts[0].y));


        PolyTool.drawViewPath(g2, path, map);
        CalcArea.drawPolyString(g2, pts, map, false);

        if(multi){
            try{
                int xx = IMG/2;
                // The marker image is decoded on every draw. Any failure is ignored, so only the
                // marker is skipped.
                BufferedImage  img = ImageIO.read( new ByteArrayInputStream(X.IMAGE_BYTES) );
                g2.drawImage(img, scrX-xx, scrY-xx, IMG, IMG, null);
                Color c = g2.getColor();
                Stroke s= g2.getStroke();
                g2.setColor(Color.RED);
                g2.setStroke( StrokeManager.getManager().getLine(100, 3.0F) );
                g2.drawRect(scrX-xx, scrY-xx, IMG, IMG);
                // The caller's colour and stroke are restored after the red outline.
                g2.setColor(c);
                g2.setStroke(s);
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Points text "1 2,3 4" gives vertices (1,2) and (3,4). Multi is true only for "true",
     * ignoring case. Any parse error returns null instead of throwing.
     */
    public static AddOnArea fromXML(Element root){
        try{
            String name = XMLUtil.getString(root.getAttributes(), "name");
            String multi= XMLUtil.getString(root, "Multi");
            String[] pair  = XMLUtil.getString(root, "Points").split(",");

            AddOnArea addon= new AddOnArea(name, Boolean.valueOf(multi).booleanValue());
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
            return null;
        }
    }

    /**
     * Requires pts to be set; the name attribute value comes from XMLUtil.cvt.
     */
    public String toXML(){
        StringBuilder sb = new StringBuilder();
        sb.append("<AddOnArea").append(" ").append("name=").
        append( XMLUtil.cvt(getName()) ).append(">");
        sb.append("<Multi>").append(multi).append("</Multi>");
        sb.append("<Points>");
        for(int x=0; x< pts.length; x++){
            if( x == 0 ) sb.append(pts[x].x).append(" ").append(pts[x].y);
            else sb.append(",").append(pts[x].x).append(" ").append(pts[x].y);
        }
        sb.append("</Points>");
        sb.append("</AddOnArea>");

        return sb.toString();
    }
}
