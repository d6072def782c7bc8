/*
 * Draws an image marker anchored at one map point. By default the image is read from the classpath
 * resource calnovan/view/checked.png, and a load failure is ignored, leaving img null.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class AddOnChecked extends AddOnShape{
    private  BufferedImage   img = null;
    private  double  px = 0;
    private  double  py = 0;

    public AddOnChecked(String name){
        super(name);

        try{
            img = ImageIO.read( getClass().getClassLoader().getResource("calnovan/view/checked.png") );
        }
        catch(Exception e){
        }

        setTypeName("AddOnChecked");
    }

    public void set(double px, double py){
        this.px = px;
        this.py = py;
    }

    /**
     * Replaces the default image as well as the anchor point.
     */
    public void set(BufferedImage img, double px, double py){
        this.img = img;
        this.px  = px;
        this.py  = py;
    }


    public void destroy(){
        img = null;
        super.destroy();
    }

    public void draw(MapView map, Graphics2D g2){
        ScaleCtrl  ctrl = map.getScaleCtrl();
        int x  = (int)ctrl.toScreenX(px);
        int y  = (int)ctrl.toScreenY(py);

        // The image's bottom centre sits on the point, so a 20x30 image at screen (100,200) is
        // drawn from (90,170).
        int sx = x - img.getWidth()/2;
        int sy = y - img.getHeight();

        g2.drawImage( img, sx, sy, null );
    }
}
