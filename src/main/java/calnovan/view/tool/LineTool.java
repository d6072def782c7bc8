/*
 * Builds a polyline from left clicks, storing points in world coordinates and drawing a
 * rubber-band segment from the last point to the pointer. A single click starts a new line if none
 * is in progress and appends its point. A double click passes its point to the doAfterDrawLine
 * hook and ends marking, so the line stays visible until the next single click clears it.
 * mouseMoved updates the pointer end position that drawViewPath reads, then repaints and fires a
 * "MouseMoved" event.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapEvent;
import calnovan.view.style.LineStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class LineTool extends MapTool {

    /**
     * World-coordinate points, converted to view coordinates on every draw so the path follows
     * scale changes.
     */
    protected ArrayList<Point2D.Double> marks = null;
    /**
     * True while a line is being drawn; decides whether a single click starts a new line and
     * whether the rubber band is drawn.
     */
    protected boolean marking = false;

    public LineTool() {
        super();
        marks = new ArrayList<Point2D.Double>();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        clearScreen();
        clearMarking();
    }

    @Override
    public void clearScreen() {
        super.clearScreen();
        clearMarking();
    }

    protected void clearMarking() {
        marks.clear();
        setMarking(false);
    }

    protected int getMarkSize() {
        return marks.size();
    }

    protected boolean isMarking() {
        return marking;
    }

    protected void setMarking(boolean mark) {
        marking = mark;
    }

    public Point2D.Double[] getMarks() {
        // The array is new, but the point objects in it are the same ones held in marks.
        return marks.toArray(new Point2D.Double[marks.size()]);
    }

    protected void addMark(Point2D.Double p) {
        // Point2D equality compares coordinates, so a point at exactly the same world location is
        // stored once.
        if (!marks.contains(p)) {
            marks.add(p);
        }
    }

    @Override
    public String getName() {
        return "LineTool";
    }

    @Override
    public int getType() {
        return 100;
    }


    /**
     * 鼠标点击
     *
     * @param e
     */
    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        ScaleCtrl ctrl = mapView.getScaleCtrl();

        //鼠标点击
        int clickCount = e.getClickCount();

        //世界坐标
        Point2D.Double pt = new Point2D.Double(ctrl.toWorldX(e.getX()), ctrl.toWorldY(e.getY()));

        if (clickCount == 1) {
            // The first single click after a finished line discards the old points.
            if (!isMarking()) {
                clearMarking();
                setMarking(true);
            }
            //增加标志点
            addMark(pt);

        } else if (clickCount >= 2) {
            //连续两次
            doAfterDrawLine(pt);
            setMarking(false);
        }

        mapView.repaint();
    }

    protected void doAfterDrawLine(Point2D.Double pt) {
        // 绘制完成后的操作，供子类覆盖
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Both the current and the end position follow the pointer, giving the rubber band its
        // free end.
        cur_x = end_x = e.getX();
        cur_y = end_y = e.getY();
        mapView.repaint();

        MapEvent event = new MapEvent(this, e, "MouseMoved");
        mapView.fireMapEvent(event);
    }

    /***
     * 工具绘图
     *
     * @param g
     */
    @Override
    public void drawMapToolEvent(Graphics g) {
        //基本绘图
        drawDefaultMapToolEvent(g);

        //线段绘图
        drawViewPath(g, getMarks());
    }

    /***
     * 绘制视图路径
     *
     * @param g
     * @param pts
     */
    protected void drawViewPath(Graphics g, Point2D.Double[] pts) {
        if (pts == null || pts.length == 0) {
            return;
        }
        int ex = getEndX();
        int ey = getEndY();
        ScaleCtrl ctrl = mapView.getScaleCtrl();

        /**
         * 绘制线
         */

        LineStyle lineStyle = mapView.getLineStyle();
        // A copy is drawn on so stroke and colour changes do not leak into the caller's Graphics;
        // it is disposed below.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setStroke(lineStyle.getStroke());
        // With one point only the rubber band is drawn, whether or not marking is still on.
        if (pts.length == 1) {
            g2.setColor(lineStyle.getColor());
            int sx = (int) ctrl.toViewX(pts[0].x);
            int sy = (int) ctrl.toViewY(pts[0].y);
            g2.drawLine(sx, sy, ex, ey);

        } else {
            drawViewPath0(g2, pts, ctrl);

            // A finished line is drawn without the trailing segment to the pointer.
            if (isMarking()) {

                g2.setColor(lineStyle.getColor());
                int sx = (int) ctrl.toViewX(pts[pts.length - 1].x);
                int sy = (int) ctrl.toViewY(pts[pts.length - 1].y);
                g2.drawLine(sx, sy, ex, ey);
            }
            pts = null;
        }
        g2.dispose();
        g2 = null;
    }

    protected void drawViewPath0(Graphics2D g2, Point2D.Double[] pts, ScaleCtrl ctrl) {
        LineStyle lineStyle = mapView.getLineStyle();
        g2.setColor(lineStyle.getColor());
        g2.setStroke(lineStyle.getStroke());
        // n points give n-1 segments, e.g. 3 points draw 0→1 and 1→2.
        for (int cnt = 0; cnt < pts.length - 1; cnt++) {

            g2.setColor(lineStyle.getColor());
            // The cast truncates view coordinates toward zero.
            int sx = (int) ctrl.toViewX(pts[cnt].x);
            int sy = (int) ctrl.toViewY(pts[cnt].y);
            int ex = (int) ctrl.toViewX(pts[cnt + 1].x);
            int ey = (int) ctrl.toViewY(pts[cnt + 1].y);
            g2.drawLine(sx, sy, ex, ey);
        }
    }

}
