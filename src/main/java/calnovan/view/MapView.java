/*
 * Renders a map in a Swing panel. Map layers are loaded and drawn on a background thread into an
 * off-screen image, and their labels are then drawn on top in reverse layer order. paint copies
 * several pieces onto the panel: a tiled background image, that layer image, an overlay of add-on
 * shapes and the tool and decoration graphics. Every extent change (move, zoom, history step,
 * search-and-move) sets the ScaleCtrl, restarts the draw through loadAndDrawScreen and then asks
 * the inner BackMapService to rebuild its tiles. BackMapService fetches tiles for the first
 * visible OpenMapLayer below all FeatureLayers in a thread pool, and a Swing Timer repaints until
 * they arrive. init must supply the ScaleCtrl before any extent or draw method runs, because those
 * methods read it.
 */
package calnovan.view;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPolygon;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.DirectConnector;
import calnovan.io.ReqSelect;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.StrUtil;
import com.jhlabs.image.PerspectiveFilter;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.tool.IntExtent;
import calnovan.view.tool.MapTool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.Timer;

public class MapView extends JPanel {
   private static final long serialVersionUID = -454403875300023922L;
   public static final int DRAW_2D = 20;
   public static final int DRAW_25D = 25;
   protected TextStyle txtStyle = TextStyle.getDefaultStyle();
   protected LineStyle lineStyle = LineStyle
         .getDefaultStyle(new Color(56, 157, 255));
   protected FillStyle fillStyle = FillStyle.getDefaultStyle(new Color(172,
         212, 250));
   protected ScaleCtrl scaleCtrl;
   /**
    * Starts at -1 and is only stored and returned here; nothing in this class draws differently by
    * it.
    */
   protected int drawMode = -1;
   private BufferedImage watermark = null;
   private boolean drawWatermark = false;
   private float watermarkAlpha = 0.5f;
   private Image northSignImage = null;
   private boolean drawNorthSign = false;
   private boolean drawScaleBar = false;
   protected MapEventListener mapEventListener = null;
   /**
    * Kept in the order Sorter gives after sortLayer. drawOffScreen draws layers in this order, and
    * drawLabels walks the labelled ones backwards.
    */
   protected ArrayList<MapLayer> mapLayers = new ArrayList<MapLayer>(32);
   protected BackMapService backMapService = null;
   /**
    * moveExtent, initExtent and fullExtent add a clone of the world extent after each move;
    * prevExtent and nextExtent only walk the list and never add to it.
    */
   protected ExtentHistory history = new ExtentHistory();
   protected boolean autoRefresh = false;
   protected OffScreen offScreen; // 지도 OffScreen
   protected OffScreen addOnScreen; // 추가 도형 OffScreen
   protected ArrayList<AddOnShape> addOnShapes = new ArrayList<AddOnShape>(5); // 추가 도형
   /**
    * Only stored and returned here; background tiles run on BackMapService's own executor instead.
    */
   protected ThreadPoolExecutor threadPoolExecutor = null;
   /**
    * Only the value 301 makes drawLabels share one list of drawn label areas across layers; any
    * other value, including this default, passes null to every layer.
    */
   protected int labelCollisionMode = 302;
   /**
    * Created lazily by clearSearchedLayer, filled by makeSearchedLayer and painted over the layer
    * image at the end of paintLayer.
    */
   protected TempMapLayer searchedLayer = null;
   private boolean menuVisible = true;
   protected MapTool mapTool;
   /**
    * Volatile because caller threads and the draw thread itself both read and replace it, and
    * loadAndDrawScreen joins on it.
    */
   private volatile Thread drawThread = null;
   /**
    * loadAndDrawScreen sets it to true to stop a running draw; the new draw thread sets it back to
    * false when it starts. The loops in drawOffScreen and drawLabels test it between layers.
    */
   private volatile boolean interrupted = false;
   private HeatMapService heatMapService = null; // HeatMap Service Class
   private boolean heatMapVisible = false;

   /**
    * scaleCtrl stays null here, so init must run before resizeScreen will draw or any extent
    * method is called.
    */
   public MapView() {
      offScreen = new OffScreen();
      addOnScreen = new OffScreen();
      backMapService = new BackMapService();
      heatMapService = new HeatMapService(this);
   }

   /**
    * The new tool must not be null, because activate is called on it directly. The old tool is
    * removed from all three listener kinds first, so mouse events never reach both tools.
    */
   public void setMapTool(MapTool tool) {
      if (mapTool != null) {
         mapTool.deactivate();
         removeMouseListener(mapTool);
         removeMouseMotionListener(mapTool);
         removeMouseWheelListener(mapTool);
      }
      mapTool = tool;
      mapTool.activate(this);
      addMouseListener(mapTool);
      addMouseMotionListener(mapTool);
      addMouseWheelListener(mapTool);
      clearSelectedValue();
   }

   public MapTool getMapTool() {
      return mapTool;
   }

   /**
    * Only stores the control and logs both sizes; nothing is drawn until an extent method or
    * resizeScreen runs.
    */
   public void init(ScaleCtrl ctrl) {
      scaleCtrl = ctrl;
      Debug.debug("MapView init.... view: " + getWidth() + " / " + getHeight()
            + "  ctrl: " + ctrl.getScreenWidth() + " / "
            + ctrl.getScreenHeight());
   }

   public boolean isHeatMapVisible() {
      return heatMapVisible;
   }

   public void setHeatMapVisible(boolean visible) {
      this.heatMapVisible = visible;
   }

   /**
    * Marks the heat map visible even when no service exists. The points are used at the next
    * drawOffScreen, which loads and draws the heat map only while it is visible.
    */
   public void setHeatMap(String scheme, int alpha,
         ArrayList<HeatMapService.HeatPoint> points) {
      if (heatMapService != null) {
         heatMapService.setScheme(scheme, alpha);
         heatMapService.setHeatPoints(points);
      }
      heatMapVisible = true;
   }

   public void setMenuVisible(boolean visible) {
      menuVisible = visible;
   }

   public boolean isMenuVisible() {
      return menuVisible;
   }

   public MapEventListener getMapEventListener() {
      return mapEventListener;
   }

   public void setMapEventListener(MapEventListener mapEventListener) {
      this.mapEventListener = mapEventListener;
   }

   /**
    * With no listener the event is only logged, and the log line calls toString on the event
    * object, so that object must not be null.
    */
   public void fireMapEvent(MapEvent event) {
      if (mapEventListener != null)
         mapEventListener.performMapEvent(event);
      else
         Debug.debug(event.getEventString() + " "
               + event.getEventObject().toString());
   }

   public void setThreadPoolExecutor(ThreadPoolExecutor executor) {
      threadPoolExecutor = executor;
   }

   public ThreadPoolExecutor getThreadPoolExecutor() {
      return threadPoolExecutor;
   }

   public int getLabelCollisionMode() {
      return labelCollisionMode;
   }

   public void setLabelCollisionMode(int labelCollisionMode) {
      this.labelCollisionMode = labelCollisionMode;
   }

   public boolean isAutoRefresh() {
      return autoRefresh;
   }

   /*
    * 각각의 layer가 그려질때마다 Canvas(view)를 다시 그리기 기본값은 False 레이어가 그려지는 시간이 가변적인 환경일 때 활용
    */
   public void setAutoRefresh(boolean autoRefresh) {
      this.autoRefresh = autoRefresh;
   }

   public boolean isDrawNorthSign() {
      return drawNorthSign;
   }

   /**
    * A null image makes drawNorthSign fall back to the line-drawn arrow.
    */
   public void setNorthSignImage(Image image) {
      this.northSignImage = image;
   }

   public void setDrawNorthSign(boolean drawDirect) {
      this.drawNorthSign = drawDirect;
   }

   public BufferedImage getWatermark() {
      return watermark;
   }

   public float getWatermarkAlpha() {
      return watermarkAlpha;
   }

   /**
    * alpha goes to AlphaComposite.getInstance when drawing, which rejects values outside 0 to 1.
    */
   public void setWatermark(BufferedImage img, float alpha) {
      watermark = img;
      watermarkAlpha = alpha;
   }

   public void setDrawWatermark(boolean drawWatermark) {
      this.drawWatermark = drawWatermark;
   }

   public boolean isDrawScaleBar() {
      return drawScaleBar;
   }

   public void setDrawScaleBar(boolean drawScaleBar) {
      this.drawScaleBar = drawScaleBar;
   }

   public void setDrawMode(int mode) {
      drawMode = mode;
   }

   public int getDrawMode() {
      return drawMode;
   }

   public TextStyle getTextStyle() {
      return txtStyle;
   }

   public void setTextStyle(TextStyle txt) {
      // A null style is ignored and the previous one kept; the line and fill setters below behave
      // the same way.
      if (txt != null)
         txtStyle = txt;
   }

   public LineStyle getLineStyle() {
      return lineStyle;
   }

   public void setLineStyle(LineStyle line) {
      if (line != null)
         lineStyle = line;
   }

   public FillStyle getFillStyle() {
      return fillStyle;
   }

   public void setFillStyle(FillStyle fill) {
      if (fill != null)
         fillStyle = fill;
   }

   public OffScreen getOffScreen() {
      return offScreen;
   }

   public OffScreen getAddOnScreen() {
      return addOnScreen;
   }

   /**
    * Returns null when no background layer is visible, because getLayer then gives an empty name.
    */
   public OffScreen getBackMapScreen() {
      if (backMapService == null
            || StrUtil.isEmpty(backMapService.getLayer()))
         return null;
      return backMapService.bgScreen;
   }

   public ScaleCtrl getScaleCtrl() {
      return scaleCtrl;
   }

   public int getLayerSize() {
      return mapLayers.size();
   }

   /**
    * A null result from the factory is dropped. The list is not re-sorted here, so sortLayer must
    * run before the new layer takes its place in draw order or becomes a background layer.
    */
   public void addLayer(LayerInfo info) {
      MapLayer mapLayer = MapLayerFactory.createLayer(this, info);
      if (mapLayer != null)
         addLayer(mapLayer);
   }

   public synchronized void addLayer(MapLayer layer) {
      if (layer != null)
         mapLayers.add(layer);
   }

   /**
    * Only the first layer whose name matches, ignoring case, is destroyed and removed. Sorting
    * again afterwards rebuilds the background layer list without it.
    */
   public synchronized void removeLayer(String name) {
      if (name == null)
         return;
      boolean removed = false;
      Iterator<MapLayer> it = mapLayers.iterator();
      while (it.hasNext()) {
         MapLayer lyr = it.next();
         if (lyr.getLayerInfo().getLayerName().equalsIgnoreCase(name)) {
            lyr.destroy();
            it.remove();
            removed = true;
            break;
         }
      }

      if (removed)
         sortLayer(); // sort layers
   }

   /**
    * Each layer is destroyed before the list is cleared, and backMapService.clear also drops the
    * chosen tile provider and its layer info.
    */
   public synchronized void clearLayers() {
      int size = mapLayers.size();
      for (int i = 0; i < size; i++) {
         MapLayer layer = mapLayers.get(i);
         layer.destroy();
      }
      mapLayers.clear();

      if (backMapService != null)
         backMapService.clear();
   }

   /**
    * The layers as they are now, for the draw thread; the list changes only under this lock.
    */
   private synchronized MapLayer[] layerArray() {
      return mapLayers.toArray(new MapLayer[mapLayers.size()]);
   }

   public MapLayer getLayer(int idx) {
      return mapLayers.get(idx);
   }

   public MapLayer getLayer(String name) {
      if (name == null)
         return null;
      int size = mapLayers.size();
      for (int i = 0; i < size; i++) {
         MapLayer layer = mapLayers.get(i);
         if (layer.getLayerInfo().getLayerName().equalsIgnoreCase(name))
            return layer;
      }
      return null;
   }

   public MapLayer getLayerByID(String id) {
      if (id == null)
         return null;
      int size = mapLayers.size();
      for (int i = 0; i < size; i++) {
         MapLayer layer = mapLayers.get(i);
         if (layer.getLayerInfo().getLayerID().equalsIgnoreCase(id))
            return layer;
      }
      return null;
   }

   /**
    * grp must not be null, since equalsIgnoreCase is called on it. The result is a sorted copy,
    * and mapLayers itself is not changed.
    */
   public MapLayer[] getLayersByGroup(String grp) {
      ArrayList<MapLayer> list = new ArrayList<MapLayer>();
      int size = mapLayers.size();
      for (int x = 0; x < size; x++) {
         MapLayer lyr = mapLayers.get(x);
         if (grp.equalsIgnoreCase(lyr.getLayerInfo().getGroupName()))
            list.add(lyr);
      }
      Sorter.sortLayerByOrder(list); // sort layers
      return list.toArray(new MapLayer[list.size()]);
   }

   /**
    * Same selection as getLayersByGroup, but by dataset name; dataset must not be null.
    */
   public MapLayer[] getLayersByDataSet(String dataset) {
      ArrayList<MapLayer> list = new ArrayList<MapLayer>();
      int size = mapLayers.size();
      for (int x = 0; x < size; x++) {
         MapLayer lyr = mapLayers.get(x);
         if (dataset.equalsIgnoreCase(lyr.getLayerInfo().getDataset()))
            list.add(lyr);
      }
      Sorter.sortLayerByOrder(list); // sort layers
      return list.toArray(new MapLayer[list.size()]);
   }

   /**
    * After sorting, the background list is rebuilt from the OpenMapLayers that come before the
    * first FeatureLayer in order. An OpenMapLayer placed after any FeatureLayer is never a
    * background layer.
    */
   public synchronized void sortLayer() {
      Sorter.sortLayerByOrder(mapLayers);

      if (backMapService != null)
         backMapService.clearLayer();

      // 백그라운드 맵 서비스는 벡터 레이어 하위로 동작
      for (MapLayer lyr : mapLayers) {
         // Stops the scan so that only layers under the vector layers can become background
         // layers.
         if (lyr instanceof FeatureLayer)
            break;

         if (lyr instanceof OpenMapLayer)
            backMapService.addLayer((OpenMapLayer) lyr);
      }
   }

   public boolean isAddOnShapeEmpty() {
      if (addOnShapes == null || addOnShapes.isEmpty())
         return true;
      else
         return false;
   }

   /**
    * Returns the first shape whose name matches, ignoring case, or null when none does.
    */
   public AddOnShape getAddOnShape(String name) {
      Iterator<AddOnShape> it = addOnShapes.iterator();
      while (it.hasNext()) {
         AddOnShape p = it.next();
         if (p == null)
            it.remove();
         if (p.getName().equalsIgnoreCase(name))
            return p;
      }
      return null;
   }

   public void insertAddOnShape(AddOnShape obj) {
      if (obj == null)
         return;
      addOnShapes.add(obj);
   }

   public boolean containsAddOnShape(String name) {
      Iterator<AddOnShape> it = addOnShapes.iterator();
      while (it.hasNext()) {
         AddOnShape p = it.next();
         if (p == null)
            it.remove();
         if (p.getName().equalsIgnoreCase(name))
            return true;
      }
      return false;
   }

   public AddOnShape removeAddOnShape(String name) {
      Iterator<AddOnShape> it = addOnShapes.iterator();
      while (it.hasNext()) {
         AddOnShape p = it.next();
         if (p == null) {
            it.remove();
            continue;
         }
         if (p.getName().equalsIgnoreCase(name)) {
            it.remove();
            return p;
         }
      }
      return null;
   }

   /**
    * Compares the exact class, so instances of subclasses stay; every shape of that class is
    * removed in one pass.
    */
   public void removeAddOnShape(Class<?> cls) {
      Iterator<AddOnShape> it = addOnShapes.iterator();
      while (it.hasNext()) {
         AddOnShape p = it.next();
         if (p == null)
            it.remove();
         if (p.getClass() == cls)
            it.remove();
      }
   }

   /**
    * The type name is compared case-sensitively, unlike the name lookups above.
    */
   public void removeAddOnTypes(String typeName) {
      Iterator<AddOnShape> it = addOnShapes.iterator();
      while (it.hasNext()) {
         AddOnShape p = it.next();
         if (p == null)
            it.remove();
         if (p.getTypeName().equals(typeName))
            it.remove();
      }
   }

   public AddOnShape[] getAddOnShape() {
      return addOnShapes.toArray(new AddOnShape[addOnShapes.size()]);
   }

   public void clearAddOnShape() {
      addOnShapes.clear();
   }

   /**
    * Looks up geometries by the layer's key column and adds one visible AddOnGeomMarker per
    * result, each styled with the layer's searched style. Only the add-on overlay is redrawn, not
    * the layers. It returns false, leaving earlier markers alone, when the layer is unknown or
    * nothing matches.
    */
   public boolean markGeometry(String lyr, String[] key) {
      // search layer 를 찾아서 정보 얻기
      MapLayer map = getLayer(lyr);
      if (map == null)
         return false;

      // 마크할 지오메트리 얻기
      XGeometry[] geom = map.find(map.getLayerInfo().getKeyColumn(), key);
      if (geom == null || geom.length == 0)
         return false;

      removeAddOnShape("MarkGeometry"); // 기존 객체 삭제

      for (int x = 0; x < geom.length; x++) {
         AddOnGeomMarker addOn = new AddOnGeomMarker("MarkGeometry");
         addOn.set(geom[x], map.getLayerInfo().getSearchedStyle());
         addOn.setVisible(true);
         insertAddOnShape(addOn);
      }
      redrawAddOnScreen(); // 추가된 도형 그리기
      return true;
   }

   /**
    * The heat map and all layers are interrupted and waiting threads are woken before a new
    * drawThread starts. A still-running draw sees interrupted set and returns early from its
    * loops; the caller waits for it unless the caller is that draw thread.
    */
   protected void loadAndDrawScreen() {
      if (heatMapService != null)
         heatMapService.interrupt(); // heatmap
      // Both images are cleared before the old draw is stopped, so nothing half-drawn from the
      // previous extent stays on screen.
      resetOffScreen(); // offscreen reset - addon offscreen도 동시에 ...
      // 현재 드로잉쓰레드를 인터럽트 한다.
      interrupted = true;

      // 레이어 Load 작업 스레드의 기동을 기다린다.
      synchronized (this) {
         // 레이어 각각에 인터럽트 전달
         for (MapLayer lyr : mapLayers)
            lyr.interrupt();
         try {
            // Wakes any thread waiting on this view's monitor so that it can see the interrupt.
            notifyAll();
         } catch (Exception e) {
         } // 대기상태 해제
      }

      // 현재 스레드가 DrawThread 가 아니면 DrawThread 가 종료될 때까지 대기한다.
      if (drawThread != null && Thread.currentThread() != drawThread) {
         try {
            // Waits for the previous draw thread to finish, so two draws never write into
            // offScreen at once. This is skipped when the draw thread itself calls in, because it
            // would wait on itself.
            drawThread.join();
         } catch (Exception e) {
         }
         drawThread = null;
      }

      // OpenMap Load, Draw & Paint on Window Initialize
      drawThread = new Thread(new Runnable() {
         public void run() {
            // The flag is cleared inside the new thread, after the old draw has been joined, so
            // the old draw still sees true until it returns.
            interrupted = false; // 인터럽트 해제.

            // 전체 레이어 LOAD
            for (MapLayer lyr : layerArray()) {
               if (interrupted)
                  return; // 인터럽트가 걸렸으면 바로 return

               // The current background layer is drawn from tiles by BackMapService, so it is not
               // loaded as an ordinary layer.
               if (backMapService != null
                     && backMapService.getLayer().equals(
                           lyr.getLayerInfo().getLayerName()))
                  continue; // 백그라운드 레이어는 LOAD 하지 않음

               lyr.load();
            }

            drawOffScreen(); // Draw OffScreen & Paint Window
            // drawThread is cleared only if it still refers to this thread, so a newer draw
            // started in the meantime is not forgotten.
            if (drawThread == Thread.currentThread())
               drawThread = null;
         }
      }, "drawThread " + System.currentTimeMillis());
      drawThread.start();
   }

   protected void resetOffScreen() {
      // Both images are sized from the ScaleCtrl screen size rather than from the panel size;
      // paint centres them, so any difference is cropped evenly on both sides.
      int w = scaleCtrl.getScreenWidth();
      int h = scaleCtrl.getScreenHeight();
      offScreen.resetScreen(w, h);
      addOnScreen.resetScreen(w, h);
   }

   /**
    * Draws onto addOnScreen without clearing it first; redrawAddOnScreen and resetOffScreen reset
    * it beforehand.
    */
   protected void drawAddOnScreen() {
      for (AddOnShape p : addOnShapes) {
         if (p.isVisible())
            p.draw(this, addOnScreen.getGraphic());
      }
   }

   /**
    * Works on a snapshot of the layers in several steps: it clears the images, loads the heat map,
    * and draws each layer inside its clip. Labels are then drawn, then the heat map and the add-on
    * shapes, and finally it repaints and fires RenderMapFinished. When interrupted it returns
    * early, with no repaint and no event. redrawScreen calls it directly on the caller's thread.
    */
   public void drawOffScreen() {
      MapLayer[] layers = layerArray();
      int size = layers.length;
      resetOffScreen();

      LiteList<MapLayer> labelLayers = new LiteList<MapLayer>(size);

      // Load HeatMap
      if (heatMapService != null && heatMapVisible)
         heatMapService.load();

      // Draw Layers
      for (int i = 0; i < size; i++) {
         if (interrupted)
            return; // 인터럽트가 걸렸으면 바로 return

         MapLayer lyr = layers[i];
         if (backMapService != null
               && backMapService.getLayer().equals(
                     lyr.getLayerInfo().getLayerName()))
            continue; // 백그라운드 레이어는 처리하지 않음

         Envelope clip = lyr.getLayerInfo().getClipBounds();
         // The clip envelope is turned into a screen rectangle and cut to the image. For example,
         // (-50,20,300,200) on an 800x600 image becomes (0,20,250,200).
         if (clip != null && !clip.isNull()) {
            // offScreen 에 보여야할 영역은 클리어 시켜야 한다.
            Rectangle r = ScaleCtrl.toScreen(clip, getScaleCtrl());
            r = r.intersection(new Rectangle(0, 0, offScreen.width(),
                  offScreen.height()));
            offScreen.setClip(r);
         }

         // FeatureLayer 는 레이블을 그려야할 레이어리스트에 추가한다.
         if (lyr.renderLayer(offScreen)) {
            labelLayers.add(lyr);
            if (interrupted)
               return; // 인터럽트가 걸렸으면 바로 return
         }

         // The clip is cleared after each layer so that it does not carry over to the next one.
         offScreen.resetClip();
         // With autoRefresh on, the panel shows progress after every layer that could draw,
         // instead of only at the end.
         if (autoRefresh && lyr.canDrawLayer())
            repaint();
      }
      drawLabels(offScreen.getGraphic(), labelLayers);

      // Draw HeatMap
      if (heatMapService != null && heatMapVisible)
         heatMapService.draw();

      drawAddOnScreen(); // AddOnShape 그리기
      repaint();
      fireMapEvent(new MapEvent(this, scaleCtrl.getWorldExtent().clone(),
            "RenderMapFinished"));
      System.gc();
   }

   /**
    * Walks the labelled layers from last to first, so the upper layers label first. In mode 301
    * the same drawn list goes to every layer in turn, so areas recorded by a later layer are
    * already present when an earlier one renders.
    */
   protected void drawLabels(Graphics2D g2d, LiteList<MapLayer> labelLayers) {

      long start = System.currentTimeMillis();
      int size = labelLayers.size();

      // Label Collision 이 되면 그려지지 않는다
      if (labelCollisionMode == 301) {
         LiteList<Area> drawn = new LiteList<Area>();

         // 맵레이어의 역순으로 레이블을 그린다
         for (int x = size - 1; x >= 0; x--) {
            MapLayer lyr = labelLayers.get(x); // featurelayer
            Envelope clip = lyr.getLayerInfo().getClipBounds();
            if (clip != null && !clip.isNull()) {
               // offScreen 에 보여야할 영역은 클리어 시켜야 한다.
               Rectangle r = ScaleCtrl.toScreen(clip, getScaleCtrl());
               r = r.intersection(new Rectangle(0, 0, offScreen.width(),
                     offScreen.height()));
               // The clip is set on the shared off-screen graphics, so setClip(null) after each
               // layer is needed to keep it from limiting the next one.
               g2d.setClip(r);
            }
            lyr.renderLabel(g2d, drawn);
            g2d.setClip(null);

            if (interrupted)
               break; // 인터럽트가 걸렸으면 중지
         }
         drawn = null;
      } else { // 디폴트는 Label Collision 체크하지 않음...
         // 맵레이어의 역순으로 레이블을 그린다
         for (int x = size - 1; x >= 0; x--) {
            MapLayer lyr = labelLayers.get(x); // featurelayer
            Envelope clip = lyr.getLayerInfo().getClipBounds();
            if (clip != null && !clip.isNull()) {
               // offScreen 에 보여야할 영역은 클리어 시켜야 한다.
               Rectangle r = ScaleCtrl.toScreen(clip, getScaleCtrl());
               r = r.intersection(new Rectangle(0, 0, offScreen.width(),
                     offScreen.height()));
               g2d.setClip(r);
            }
            lyr.renderLabel(g2d, null);
            g2d.setClip(null);

            if (interrupted)
               break; // 인터럽트가 걸렸으면 중지
         }
      }
      Debug.debug("DrawLabel: " + (System.currentTimeMillis() - start)
            + "(ms)");
   }

   @Override
   public void update(Graphics g) {
      // update() 에서 clear 하지 않음. clear 는 paintLayer() 에서 처리...
      paint(g);
   }

   /**
    * Draws the layers, then the add-on overlay, then the tool and decoration graphics, each on its
    * own copy of g. paintAddOnShape disposes the copy it receives itself.
    */
   @Override
   public void paint(Graphics g) {
      if (g == null)
         return;

      super.paint(g);
      Graphics2D g2 = (Graphics2D) g.create();
      paintLayer(g2); // 레이어 그리기
      g2.dispose();
      paintAddOnShape((Graphics2D) g.create()); // 추가 도형들 그리기
      paintViewScreen(g); // 각 도구모음의 도형 그리기..
   }

   /**
    * Fills the panel with the background colour, then stacks up to four things: the previous
    * background image stretched into its target box, the current tiles with their fade alpha, the
    * layer image, and the searched geometries. Each full image is cropped around its centre. For
    * example, a 1000x800 image on a 900x700 panel uses the source rectangle (50,50)-(950,750).
    */
   public void paintLayer(Graphics2D g2) {
      int w = getWidth();
      int h = getHeight();
      g2.setBackground(getBackground());
      g2.clearRect(0, 0, w, h);
      g2.setColor(getBackground());
      g2.fillRect(0, 0, w, h);

      // 이전 오프스크린 이미지 그리기(zoomed previous offscreen image)
      if (backMapService != null && backMapService.tmpBakImage != null) {
         int iw = backMapService.tmpBakImage.getWidth();
         int ih = backMapService.tmpBakImage.getHeight();
         int cx = iw / 2;
         int cy = ih / 2;
         IntExtent tgt = backMapService.tmpTgtExtent;
         // The whole previous image is scaled into tmpTgtExtent. When it is absent, the old image
         // is not shown.
         if (tgt != null)
            g2.drawImage(backMapService.tmpBakImage, tgt.x1, tgt.y1, tgt.x2,
                  tgt.y2, cx - iw / 2, cy - ih / 2, cx + iw / 2, cy + ih / 2,
                  null);
      }

      // 백그라운드 이미지 그리기(TMS or WMS etc)
      if (backMapService != null && backMapService.drawLayer
            && backMapService.bgScreen != null) {
         float alpha = backMapService.alpha;
         BufferedImage bgimg = backMapService.bgScreen.getImage();
         if (bgimg != null) {
            int cx = bgimg.getWidth() / 2;
            int cy = bgimg.getHeight() / 2;
            Composite origC = g2.getComposite();
            // Alpha above 1 is clamped to 1. zoomTo raises alpha from 0 in steps of 0.25, so tiles
            // fade in over the old image.
            g2.setComposite(AlphaComposite.getInstance(
                  AlphaComposite.SRC_OVER, alpha >= 1.0f ? 1.0f : alpha));
            g2.drawImage(bgimg, 0, 0, w, h, cx - w / 2, cy - h / 2, cx + w / 2,
                  cy + h / 2, null);
            g2.setComposite(origC);
         }
      }

      // 레이어 이미지 그리기
      if (offScreen != null && offScreen.getImage() != null) {
         BufferedImage img = offScreen.getImage();
         int cx = img.getWidth() / 2;
         int cy = img.getHeight() / 2;
         g2.drawImage(img, 0, 0, w, h, cx - w / 2, cy - h / 2, cx + w / 2, cy
               + h / 2, null);
      }

      // 레이어 검색된 도형 그리기
      if (searchedLayer != null)
         searchedLayer.drawLayer(g2);
   }

   /**
    * Draws the overlay image, cropped around its centre like the layer image, then disposes g2, so
    * the caller should pass a fresh copy.
    */
   public void paintAddOnShape(Graphics2D g2) {
      BufferedImage img = addOnScreen.getImage();
      if (img == null)
         return;
      int w = getWidth();
      int h = getHeight();
      int cx = img.getWidth() / 2;
      int cy = img.getHeight() / 2;
      g2.drawImage(img, 0, 0, w, h, cx - w / 2, cy - h / 2, cx + w / 2, cy + h
            / 2, this);
      g2.dispose();
   }

   /**
    * Tool graphics come first, then the watermark, north sign and scale bar, each painted over
    * what came before.
    */
   protected void paintViewScreen(Graphics g) {
      if (mapTool != null) {
         Graphics2D g2 = (Graphics2D) g.create();
         mapTool.drawMapToolEvent(g2);
         g2.dispose();
      }

      drawWatermark(g);
      drawNorthSign(g);
      drawScaleBar(g);
   }

   /**
    * Only moves the background tiles by the drag distance; the layers are not reloaded here.
    */
   public void mousePanningTo() {
      eventBackMapService(BackMapService.PANNING);
   }

   public void mouseMoveTo(double mcx, double mcy) {
      // MAP_MOVE_TO
      moveExtent(mcx, mcy);
   }

   public void mouseZoomTo(Envelope extent) {
      // MAP_ZOOM_TO - 최대 / 최소 체크하지 않음(마우스 박스에서 자유)
      moveExtent(extent);
   }

   /**
    * Any mode other than the three handled is ignored.
    */
   private void eventBackMapService(int mode) {
      if (backMapService == null)
         return;
      switch (mode) {
      case BackMapService.ZOOM_TO:
         backMapService.zoomTo();
         break;
      case BackMapService.PANNING:
         backMapService.panning();
         break;
      case BackMapService.REDRAW:
         backMapService.redraw();
         break;
      }
   }

   /**
    * Clears only the layers' searched values; clearScreen also empties the searched layer and the
    * selections.
    */
   protected void clearSearchedValue() {
      int size = mapLayers.size();
      for (int x = 0; x < size; x++)
         mapLayers.get(x).clearSearchedValue();
   }

   public void clearSelectedValue() {
      int size = mapLayers.size();
      for (int x = 0; x < size; x++)
         mapLayers.get(x).clearSelectedValue();
   }

   public void clearScreen() {
      clearSearchedLayer();

      int size = mapLayers.size();
      for (int x = 0; x < size; x++) {
         mapLayers.get(x).clearSearchedValue();
         mapLayers.get(x).clearSelectedValue();
      }
   }

   /**
    * Redraws synchronously on the calling thread with the layers as already loaded, bypassing
    * drawThread, and then rebuilds the background tiles.
    */
   public void redrawScreen() {
      drawOffScreen();
      eventBackMapService(BackMapService.ZOOM_TO);
   }

   public void redrawAddOnScreen() {
      // --> AddOnShape 에 AlphaComposite 적용시키기 위해서 addonscreen 을 리셋시켜준다
      addOnScreen.resetScreen(offScreen.width(), offScreen.height());
      drawAddOnScreen();
      repaint();
   }

   /**
    * Sizes below 1, or a call before init, are ignored. Otherwise the new size goes to the
    * ScaleCtrl before everything is reloaded.
    */
   public void resizeScreen(int w, int h) {
      if (w < 1 || h < 1 || scaleCtrl == null)
         return;

      scaleCtrl.setScreenSize(w, h);

      loadAndDrawScreen(); // 맵 스크린을 load & draw 한다.
      eventBackMapService(BackMapService.ZOOM_TO); // reset background move
                                                   // worker...
   }

   public void resetExtent() {
      loadAndDrawScreen(); // 맵 스크린을 load & draw 한다.
      eventBackMapService(BackMapService.ZOOM_TO); // reset background move
                                                   // worker...
   }

   public void initExtent() {
      // A clone is used so that later extent changes cannot alter the stored initial extent; the
      // same holds for the history entry added below.
      scaleCtrl.extent(scaleCtrl.getInitExtent().clone());
      loadAndDrawScreen(); // 맵 스크린을 load & draw 한다.
      eventBackMapService(BackMapService.ZOOM_TO); // reset background move
                                                   // worker...
      history.add(scaleCtrl.getWorldExtent().clone());
   }

   public void fullExtent() {
      scaleCtrl.extent(scaleCtrl.getFullExtent().clone());
      loadAndDrawScreen(); // 맵 스크린을 load & draw 한다.
      eventBackMapService(BackMapService.ZOOM_TO); // reset background move
                                                   // worker...
      history.add(scaleCtrl.getWorldExtent().clone());
   }

   /**
    * The background is rebuilt here only when a tool exists and is not panning; during a pan,
    * mousePanningTo moves the tiles instead. With no tool set, this call does not rebuild the
    * background.
    */
   public void moveExtent(Envelope extent) {
      scaleCtrl.extent(extent);
      loadAndDrawScreen(); // 맵 스크린을 load & draw 한다.
      if (mapTool != null && !mapTool.isPanning())
         eventBackMapService(BackMapService.ZOOM_TO); // reset background move
                                                      // worker...
      history.add(scaleCtrl.getWorldExtent().clone());
   }

   /**
    * Keeps the current size and centres on the point. For example, extent 0..100 by 0..50 moved to
    * (200,300) becomes 150..250 by 275..325.
    */
   public void moveExtent(double px, double py) {
      Envelope extent = scaleCtrl.getWorldExtent();
      double dx = (extent.maxx - extent.minx) * 0.5;
      double dy = (extent.maxy - extent.miny) * 0.5;
      extent.reset(px - dx, py - dy, px + dx, py + dy);
      moveExtent(extent);
   }

   /**
    * Turns the map scale into a screen scale factor and scales the current extent by it; the
    * result is then treated like any other move.
    */
   public void moveExtent(int scale) {
      Envelope extent = scaleCtrl.getWorldExtent();
      double scrScaleFactor = scaleCtrl.toScreenScaleFactor(scale);
      extent = scaleCtrl.scaledExtent(extent, scrScaleFactor);
      moveExtent(extent);
   }

   /**
    * Scales first and then centres on the point, so the result has the size for that scale around
    * (px,py).
    */
   public void moveExtent(double px, double py, int scale) {
      Envelope extent = scaleCtrl.getWorldExtent();
      double scrScaleFactor = scaleCtrl.toScreenScaleFactor(scale);
      extent = scaleCtrl.scaledExtent(extent, scrScaleFactor);

      double dx = (extent.maxx - extent.minx) * 0.5;
      double dy = (extent.maxy - extent.miny) * 0.5;
      extent.reset(px - dx, py - dy, px + dx, py + dy);
      moveExtent(extent);
   }

   /**
    * Steps back without adding to history, so nextExtent can return to the later extents.
    */
   public boolean prevExtent() {
      if (history.hasPrev()) {
         scaleCtrl.extent(history.prev());
         loadAndDrawScreen(); // 맵 스크린을 load & draw 한다.
         eventBackMapService(BackMapService.ZOOM_TO); // reset background move
                                                      // worker...
         return true;
      }
      return false;
   }

   public boolean nextExtent() {
      if (history.hasNext()) {
         scaleCtrl.extent(history.next());
         loadAndDrawScreen(); // 맵 스크린을 load & draw 한다.
         eventBackMapService(BackMapService.ZOOM_TO); // reset background move
                                                      // worker...
         return true;
      }
      return false;
   }

   /**
    * searched layer => 지정된 value를 그린다.
    * 
    * @param layerName
    * @param key
    */
   public boolean search(String layerName, String key) {
      return search(layerName, new String[] { key });
   }

   /**
    * searched layer => 지정된 value를 그린다.
    * 
    * @param layerName
    * @param keys
    */
   public boolean search(String layerName, String[] keys) {

      clearSearchedLayer(); // 기존 검색된 레이어 삭제

      // 원하는 레이어를 가져온다.
      MapLayer layer = getLayer(layerName);
      if (layer == null)
         return false;

      // 선택된 레이어에 검색값을 지정한다.
      layer.setSearchedValue(keys);
      return true;
   }

   /**
    * search and move => 검색및 이동 가능/불가능 리턴
    * 
    * @param layerName
    * @param where
    */
   public boolean searchAndMoveWhere(String layerName, String where) {
      // 원하는 레이어를 가져온다.
      MapLayer layer = getLayer(layerName);
      // where is used as given, ahead of any extent clause the layer defines.
      if (layer == null || StrUtil.isEmpty(where))
         return false;
      Envelope extent = searchAndMove0(layerName, where);
      if (extent == null)
         return false;
      moveExtent(extent);
      return true;
   }

   /**
    * search and move => 검색및 이동 가능/불가능 리턴
    * 
    * @param layerName
    * @param where
    * @param scale
    */
   public boolean searchAndMoveWhere(String layerName, String where, int scale) {
      // 원하는 레이어를 가져온다.
      MapLayer layer = getLayer(layerName);
      if (layer == null || StrUtil.isEmpty(where))
         return false;
      Envelope extent = searchAndMove0(layerName, where);
      if (extent == null)
         return false;
      // The found extent is set first, so moveExtent(scale) resizes around its centre to the
      // requested scale.
      scaleCtrl.extent(extent);
      moveExtent(scale);
      return true;
   }

   /**
    * search and move => 검색및 이동 가능/불가능 리턴
    * 
    * @param layerName
    * @param key
    */
   public boolean searchAndMove(String layerName, String key) {
      return searchAndMove(layerName, new String[] { key });
   }

   /**
    * search and move => 검색및 이동 가능/불가능 리턴
    * 
    * @param layerName
    * @param keys
    */
   public boolean searchAndMove(String layerName, String[] keys) {
      // 원하는 레이어를 가져온다.
      MapLayer layer = getLayer(layerName);
      // A single key gives KEY ='a'; several keys give KEY in ('a','b'). For example, key column
      // ID with keys O'Neil and B gives ID in ('O''Neil','B').
      if (layer == null || keys == null || keys.length == 0)
         return false;

      LayerInfo layerInfo = layer.getLayerInfo();

      StringBuilder sb = new StringBuilder(100);
      sb.append(layerInfo.getKeyColumn());
      if (keys.length != 1) {
         sb.append(" in (");
         sb.append("'").append(escapeQuote(keys[0])).append("'");
         for (int i = 1; i < keys.length; i++)
            sb.append(",").append("'").append(escapeQuote(keys[i])).append("'");
         sb.append(")");
      } else
         sb.append(" ='").append(escapeQuote(keys[0])).append("'");

      Envelope extent = searchAndMove0(layerName, sb.toString());
      if (extent == null)
         return false;
      moveExtent(extent);
      return true;
   }

   /**
    * search and move => 검색및 이동 가능/불가능 리턴
    * 
    * @param layerName
    * @param key
    * @param scale
    */
   public boolean searchAndMove(String layerName, String key, int scale) {
      return searchAndMove(layerName, new String[] { key }, scale);
   }

   /**
    * search and move => 검색및 이동 가능/불가능 리턴
    * 
    * @param layerName
    * @param keys
    * @param scale
    */
   public boolean searchAndMove(String layerName, String[] keys, int scale) {
      // 원하는 레이어를 가져온다.
      MapLayer layer = getLayer(layerName);
      if (layer == null || keys == null || keys.length == 0)
         return false;

      LayerInfo layerInfo = layer.getLayerInfo();

      StringBuilder sb = new StringBuilder(100);
      sb.append(layerInfo.getKeyColumn());
      // Builds the same clause as the overload without a scale.
      if (keys.length != 1) {
         sb.append(" in (");
         sb.append("'").append(escapeQuote(keys[0])).append("'");
         for (int i = 1; i < keys.length; i++)
            sb.append(",").append("'").append(escapeQuote(keys[i])).append("'");
         sb.append(")");
      } else
         sb.append(" ='").append(escapeQuote(keys[0])).append("'");

      Envelope extent = searchAndMove0(layerName, sb.toString());
      if (extent == null)
         return false;
      // The found extent is set first, so the scale is applied around its centre.
      scaleCtrl.extent(extent);
      moveExtent(scale);
      return true;
   }

   // 문자열 리터럴 안의 작은따옴표를 이스케이프한다.
   private static String escapeQuote(String value) {
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * 지정된 레이어에서 where 을 만족하는 엔벨롭을 가져온다.
    * 
    * @param layerName
    * @param where
    */
   private Envelope searchAndMove0(String layerName, String where) {
      clearSearchedLayer(); // 기존 검색된 레이어 삭제

      // 원하는 레이어를 가져온다.
      MapLayer layer = getLayer(layerName);
      if (layer == null || StrUtil.isEmpty(where))
         return null;

      LayerInfo info = layer.getLayerInfo();
      // searchedLayer is never null after this call, because resetSearchedLayer creates it when
      // missing.
      makeSearchedLayer(layer, makeReqSelect(info, where)); // search 된
                                                            // 검색된 레이어 생성

      // 검색된 지오메트리가 있는가?
      if (searchedLayer.isEmpty())
         return null;

      // 검색 결과 엔벨로프 얻기
      Envelope extent = searchedLayer.getEnvelope();
      int size = searchedLayer.size(); // 검색된 지오메트리 레코드 수
      // A single result is adjusted further, because its own envelope can be a point or a thin
      // shape.
      if (size == 1) {
         switch (info.getLayerType()) {
         case 1: // 포인트타입 검색는 중심에 위치하도록...
            // A quarter of the layer's scale range, not its midpoint. For example, min 1000 and
            // max 5000 give 1000.
            int midScale = (info.getLayerMaxScale() - info.getLayerMinScale()) / 4;
            Envelope env = scaleCtrl.getWorldExtent();
            double scrScaleFactor = scaleCtrl.toScreenScaleFactor(midScale);
            env = scaleCtrl.scaledExtent(env, scrScaleFactor);
            double dx = (env.maxx - env.minx) * 0.5;
            double dy = (env.maxy - env.miny) * 0.5;
            double px = extent.center().x;
            double py = extent.center().y;
            // Centres the extent of that scale on the point, so a single point result is shown at
            // a fixed size instead of a zero-size box.
            extent.reset(px - dx, py - dy, px + dx, py + dy);
            break;
         case 3: // 폴리곤
            XPolygon poly = (XPolygon) searchedLayer.getGeometry(0);
            checkPolygonType(poly, extent);
            break;
         case 6: // 멀티폴리곤
            XMultiPolygon mPoly = (XMultiPolygon) searchedLayer.getGeometry(0);
            poly = mPoly.getWidest();
            checkPolygonType(poly, extent);
            break;
         }
      }

      // Adds half the longer side as a margin on every edge. For example, a 100x40 extent gets 50
      // on each side and becomes 200x140.
      double gab = Math.max(Math.abs(extent.maxx - extent.minx), Math
            .abs(extent.maxy - extent.miny)) * 0.5;
      extent.reset(extent.minx - gab, extent.miny - gab, extent.maxx + gab,
            extent.maxy + gab);
      return extent;
   }

   /**
    * Replaces the extent with a square whose side equals its longer side, centred on
    * Utility.getCentre of the polygon. For example, 100x40 with centre (10,20) becomes
    * (-40,-30)-(60,70).
    */
   private void checkPolygonType(XPolygon poly, Envelope extent) {
      Coordinate ct = Utility.getCentre(poly);
      double gab = Math.max(
            Math.abs(extent.maxx - extent.minx),
            Math.abs(extent.maxy - extent.miny)) * 0.5;
      extent.reset(ct.x - gab, ct.y - gab, ct.x + gab, ct.y + gab);
   }

   /**
    * Empties the existing searched layer and resets its draw mode to 101, or creates it on first
    * use.
    */
   private void clearSearchedLayer() {
      if (searchedLayer != null) {
         searchedLayer.clear();
         searchedLayer.setDrawMode(101);
      } else
         searchedLayer = new TempMapLayer(scaleCtrl, 101);
   }

   private void resetSearchedLayer(LayerInfo layerInfo) {
      clearSearchedLayer();
      searchedLayer.init(layerInfo.getSearchedStyle(),
            layerInfo.getLayerMinScale(), layerInfo.getLayerMaxScale());
   }

   /**
    * 검색용 ReqSelect 를 만든다.
    * 
    * @param layerInfo
    * @param where
    */
   private ReqSelect makeReqSelect(LayerInfo layerInfo, String where) {
      XColumn[] items = layerInfo.getExtentColumns();

      ReqSelect reqSelect = new ReqSelect(layerInfo.getNodeName());

      for (int x = 0; x < items.length; x++) {
         if (items[x].isGeom()) {
            XColumn col = items[x].clone();
            col.setName("ST_AsBinary(" + col.getName() + ")");
            reqSelect.addColumn(col);
         } else
            reqSelect.addColumn(items[x]);
      }
      reqSelect.setTargetName(layerInfo.getDataset()); // set dataset
      reqSelect.setCRS(layerInfo.getCrsName()); // set data crs
      reqSelect.setUser(layerInfo.getUserName()); // set layer user

      String clause = layerInfo.getExtentClause();
      if (StrUtil.isEmpty(clause))
         reqSelect.setClause(where);
      else
         reqSelect.setClause(where + " and " + clause);

      return reqSelect;
   }

   /**
    * 서버로부터 레이어 데이터를 가져오고, SearchLayer 를 생성한다.
    * 
    * @param layer
    * @param reqSelect
    */
   private void makeSearchedLayer(MapLayer layer, ReqSelect reqSelect) {
      LayerInfo layerInfo = layer.getLayerInfo();

      // 우선 기본적인 정보로 selected layer 초기화를 한다.
      resetSearchedLayer(layerInfo);

      DataInput resIn = new DataInput();

      // 서버로부터 데이터 읽어오기
      Connector connector = layerInfo.getConnector();
      ExBufferManager pool = ExBufferManager.getManager();
      ExByteBuffer byteBuf = pool.getByteBuffer();
      ArrayList<String> keys = new ArrayList<String>(50);
      try {
         connector.open();
         connector.execute(reqSelect, resIn, byteBuf);

         // 헤더 읽기(STATUS 와 KIND 등의 설정값)
         resIn.readHeader();

         // WKB
         if (resIn.getStatus() == 50) {
            XGeometry geom = null;
            while (resIn.readMore()) {
               geom = FeatureLayer.readGeometry(layerInfo.getExtentColumns(),
                     resIn);
               if (geom != null) {
                  geom.setScaleCtrl(scaleCtrl);
                  searchedLayer.addGeometry(geom);
                  // The key column has to be among the extent columns read with the geometry,
                  // since its value is taken from the geometry.
                  keys.add(geom.get(layerInfo.getKeyColumn()).toString());
               }
            }
         }

         layer.setSearchedValue(keys.toArray(new String[keys.size()]));
      } catch (Exception e) { // error
         searchedLayer.clear();
         StringBuilder esb = new StringBuilder(400);
         esb.append(layerInfo.getLayerName()).append(" >> ");
         esb.append(IOUtil.getStackTrace(e));
         fireMapEvent(new MapEvent(this, esb.toString(), "ErrorMessage"));
         return;
      } finally {
         pool.putByteBuffer(byteBuf);
         IOUtil.close(connector, resIn, reqSelect);
      }
   }

   /**
    * Renders the panel at its current size through print into a new image; ARGB keeps transparency
    * and RGB does not.
    */
   public BufferedImage getMapImage(boolean transparent) {
      int type = transparent ? BufferedImage.TYPE_INT_ARGB
            : BufferedImage.TYPE_INT_RGB;
      BufferedImage img = new BufferedImage(getWidth(), getHeight(), type);
      Graphics2D g2 = (Graphics2D) img.getGraphics();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
      print(g2);
      return img;
   }

   /**
    * Draws two cells, each one centimetre of screen wide. The first is outlined and the second
    * filled, with 0 at the left and the scale text where the second cell starts. For example, 38
    * pixels per centimetre gives cells from 10 to 48 and 48 to 86, starting 20 pixels above the
    * bottom.
    */
   protected void drawScaleBar(Graphics g) {
      if (!drawScaleBar)
         return;

      Graphics2D g2 = (Graphics2D) g.create();
      int cellBarWidth = (int) Math
            .round(scaleCtrl.getPixelsPerCentiMeter());
      int cellBarHeight = 10;
      int sx = 10;
      int sy = getHeight() - 20;

      g2.setColor(Color.black);
      g2.drawString("0", 10, sy - 2);
      g2.drawString(scaleCtrl.getMapScaleString(), sx + cellBarWidth, sy - 2);
      Rectangle2D.Double rec = new Rectangle2D.Double(sx, sy, cellBarWidth,
            cellBarHeight);
      g2.draw(rec);
      rec = new Rectangle2D.Double(sx + cellBarWidth, sy, cellBarWidth,
            cellBarHeight);
      g2.fill(rec);
      g2.draw(rec);
      g2.dispose();
   }

   /**
    * Without an image, draws at (40,40) a 20-pixel cross bar, a 40-pixel upright and a diagonal
    * from the left end to the top, with N centred above. An image is centred on the same point.
    */
   protected void drawNorthSign(Graphics g) {
      if (!drawNorthSign)
         return;

      final int SX = 40;
      final int SY = 40;
      final int W = 10;
      final int H = 20;
      Graphics2D g2 = (Graphics2D) g.create();

      if (northSignImage == null) {
         g2.setColor(Color.BLACK);
         g2.setStroke(new BasicStroke(1.0f));
         g2.drawLine(SX - W, SY, SX + W, SY);
         g2.drawLine(SX, SY - H, SX, SY + H);
         g2.drawLine(SX - W, SY, SX, SY - H);
         int w = g2.getFontMetrics().stringWidth("N");
         g2.drawString("N", SX - w / 2, SY - H);
      } else
         g2.drawImage(northSignImage, SX - northSignImage.getWidth(null) / 2,
               SY - northSignImage.getHeight(null) / 2, null);

      g2.dispose();
   }

   /**
    * Tiles the image over the panel from offset (10,10), stepping by its own size. For example, a
    * 100x50 image on a 300x120 panel is drawn at x 10, 110 and 210 and y 10, 60 and 110, nine
    * times in all.
    */
   protected void drawWatermark(Graphics g) {
      if (!drawWatermark)
         return;
      if (watermark == null)
         return;

      Graphics2D g2 = (Graphics2D) g.create();
      AlphaComposite alpha = AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER, watermarkAlpha);
      g2.setComposite(alpha);
      int w = watermark.getWidth();
      int h = watermark.getHeight();

      // paint watermark to background of map
      int xx = getWidth();
      int yy = getHeight();

      for (int x = 0; x < xx; x += w)
         for (int y = 0; y < yy; y += h)
            g2.drawImage(watermark, x + 10, y + 10, null);

      g2.dispose();
      return;
   }

   /**
    * Draws the background map from tiles. imgArrays is indexed [col][row] and runs its TileImage
    * tasks on the executor, which draw into bgScreen. tmpMap keeps old tiles under col/row/level
    * for reuse while panning. tmpBakImage and tmpTgtExtent keep the previous picture on screen
    * until the new tiles arrive.
    */
   class BackMapService {
      private static final int ZOOM_TO = 10;
      private static final int PANNING = 30;
      private static final int REDRAW = 40;
      /**
       * Milliseconds the timers wait for the executor to go idle before they finish anyway.
       */
      private static final int DRAW_WAIT_TIME = 3000;

      private volatile OpenMap openMapProvider = null;
      private volatile OpenMapLayerInfo lyrInfo = null;
      private ArrayList<OpenMapLayer> bgLayers = null;
      private ThreadPoolExecutor executor = null;
      private TileImage[][] imgArrays = null;
      private Timer timer = null;
      private float alpha = 0.0f;
      private boolean filtering = false;
      private ConcurrentHashMap<String, TileImage> tmpMap = null;
      private OffScreen bgScreen; // 백그라운드 OffScreen
      private boolean drawLayer = false;
      private BufferedImage tmpBakImage = null;
      private IntExtent tmpTgtExtent = null;

      public BackMapService() {
         bgLayers = new ArrayList<OpenMapLayer>(5);
         // Runs 10 to 15 workers with a queue of 64. When the queue is full and all workers are
         // busy, the handler blocks the submitting thread in put until there is room.
         executor = new ThreadPoolExecutor(10, 15, 5L, TimeUnit.SECONDS,
               new ArrayBlockingQueue<Runnable>(64),
               new RejectedExecutionHandler() {
                  // 블로킹 큐가 가득차고, 실행스레드가 사용중이면
                  // 현재 스레드는 큐에 삽입하기 위해서 대기상태로 기다린다.
                  public void rejectedExecution(Runnable r,
                        ThreadPoolExecutor executor) {
                     try {
                        // This does the actual putting into the
                        // queue. Once the queue is full,
                        // the putting thread is blocked and
                        // wait in the queue.put method.
                        executor.getQueue().put(r);
                     } catch (InterruptedException e) {
                        throw new RuntimeException(
                              "Interrupted while submitting task", e);
                     }
                  }
               });
         bgScreen = new OffScreen();
      }

      synchronized void clear() {
         openMapProvider = null;
         lyrInfo = null;
         bgLayers.clear();
      }

      synchronized void clearLayer() {
         if (bgLayers != null)
            bgLayers.clear();
      }

      synchronized void addLayer(OpenMapLayer lyr) {
         bgLayers.add(lyr);
      }

      /**
       * Returns the name of the first visible background layer, or an empty string when none is
       * visible; callers compare layer names against it to skip it.
       */
      synchronized String getLayer() {
         String layer = "";
         for (OpenMapLayer lyr : bgLayers) {
            if (lyr.getLayerInfo().isLayerVisible()) {
               layer = lyr.layerInfo.getLayerName();
               break;
            }
         }
         return layer;
      }

      /**
       * Chooses the first visible background layer's provider and info. With none, the background
       * image is cleared to screen size and tmpBakImage becomes that blank copy. A layer outside
       * its scale range only turns drawing off and keeps the last image.
       */
      void resetRenderOption() {
         openMapProvider = null;
         lyrInfo = null;
         drawLayer = false;

         for (OpenMapLayer lyr : bgLayers) {
            if (lyr.getLayerInfo().isLayerVisible()) {
               openMapProvider = lyr.getOpenMapProvider();
               lyrInfo = (OpenMapLayerInfo) lyr.getLayerInfo();
               break;
            }
         }

         if (openMapProvider == null || lyrInfo == null) {
            drawLayer = false;
            bgScreen.resetScreen(scaleCtrl.getScreenWidth(), scaleCtrl
                  .getScreenHeight());
            tmpBakImage = bgScreen.copy();
            return;
         }

         // The current map scale must lie within the layer's min and max scale, both inclusive,
         // for tiles to be drawn.
         int mapScaleFactor = scaleCtrl.getMapScaleFactor();

         // 레이어가 보이지 않거나 스케일 범위 밖이면 그리지 않는다.
         if (!lyrInfo.isLayerVisible()
               || mapScaleFactor < lyrInfo.getLayerMinScale()
               || mapScaleFactor > lyrInfo.getLayerMaxScale()) {
            drawLayer = false;
            return;
         }

         // Perspective filtering is on only while the provider's base or ellipsoid differs from
         // the application's.
         filtering = !openMapProvider.baseBase.equals(openMapProvider.appBase)
               || !openMapProvider.baseEllipsoid
                     .equals(openMapProvider.appEllipsoid); // 필터링 여부를 설정한다.

         // Set only after every check passes; every other path above leaves it false.
         drawLayer = true;
      }

      /**
       * Empties the queue and stops the pool, then drops the reuse map and the layer list; after
       * this, executor and bgLayers are null.
       */
      void destroy() {
         // 스레드풀 종료시키기
         try {
            executor.getQueue().clear();
            executor.setCorePoolSize(0);
            executor.setKeepAliveTime(100, TimeUnit.MILLISECONDS);
            executor.shutdownNow();
            executor = null;
         } catch (Exception e) {
         }
         // 작업 타일이미지 맵 삭제
         if (tmpMap != null) {
            tmpMap.clear();
            tmpMap = null;
         }
         // 작업 OSM Layer 삭제, backmapservice reset
         if (bgLayers != null) {
            bgLayers.clear();
            bgLayers = null;
         }
      }

      // 백맵을 패닝한다.
      public void panning() {
         resetRenderOption(); // 그리기 옵션 변경

         if (imgArrays == null || drawLayer == false
               || openMapProvider == null)
            return; // 작업 대상이 없으면 그대로 리턴

         // 기존 작업들 정리 Work
         cleanUpMoveWork();

         // 마우스 이동량만큼 옮긴 중심점을 구한다.
         Envelope prevEnv = scaleCtrl.getWorldExtent().clone();
         ScaleCtrl copyCtrl = scaleCtrl.clone();
         double mcx = copyCtrl.getMapCenterX()
               - (copyCtrl.toWorldX(mapTool.getEndX()) - copyCtrl
                     .toWorldX(mapTool.getStartX()));
         double mcy = copyCtrl.getMapCenterY()
               - (copyCtrl.toWorldY(mapTool.getEndY()) - copyCtrl
                     .toWorldY(mapTool.getStartY()));

         // 패닝 처리
         execMoveWork(mcx, mcy, prevEnv, copyCtrl);
      }

      /**
       * Copies the current background as a full-screen fallback, then submits every tile again in
       * ZOOM mode. The first pass disables and dequeues all tiles before the second re-enables
       * them, so no tile is queued twice. The timer repaints every 25 ms until the pool is idle or
       * 3 s pass, then drops the fallback.
       */
      public void redraw() {
         if (bgScreen != null) { // redraw 시 backgroundimage to tmp Image
            tmpBakImage = bgScreen.copy();
            tmpTgtExtent = new IntExtent(0, 0, bgScreen.width(), bgScreen
                  .height());
         }

         resetRenderOption();

         if (imgArrays == null || drawLayer == false
               || openMapProvider == null)
            return; // 작업 대상이 없으면 그대로 리턴

         // 이미 돌고 있는 타이머.. 멈추고 ... 페이드를 처리한다..
         if (timer != null) {
            timer.stop();
            timer = null;
         }

         // executor --> 기존 등록된 작업들 취소...
         if (executor != null)
            executor.getQueue().clear();

         // 기존 타일이미지 reset -- paintLayer()시 paint()하지 않도록 함...
         int rows = imgArrays[0].length;
         // Rows come from the inner arrays and columns from the outer one, because the grid is
         // indexed [col][row].
         int cols = imgArrays.length;

         for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
               if (imgArrays[c][r] != null) {
                  imgArrays[c][r].setMode(TileImage.NULL);
                  imgArrays[c][r].enable = false;
                  executor.remove(imgArrays[c][r]);
               }
            }
         }

         for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
               if (imgArrays[c][r] != null) {
                  imgArrays[c][r].enable = true;
                  imgArrays[c][r].setMode(TileImage.ZOOM);
                  executor.execute(imgArrays[c][r]);
               }
            }
         }

         // image draw
         final long sTime = System.currentTimeMillis();
         // Tiles redrawn in place are shown fully opaque rather than faded in.
         alpha = 1.0f;
         if (timer == null) {
            timer = new Timer(1, new ActionListener() {
               public void actionPerformed(ActionEvent arg0) { // Timer 구현부
                  repaint(); // 지연(delay) 이후 수행될 코드
                  timer.setDelay(25);
                  if (executor.getActiveCount() == 0
                        || System.currentTimeMillis() - sTime >= DRAW_WAIT_TIME) {
                     tmpBakImage = null;
                     tmpTgtExtent = null;
                     repaint();
                     timer.stop();
                     timer = null;
                  }
               }
            });
            timer.start();
         } else {
            timer.setInitialDelay(1);
            timer.restart();
         }

      }

      /**
       * Stops the timer, empties the queue and disables every tile, then stores the tiles in
       * tmpMap by their col/row/level text. execMoveWork can then reuse images that were already
       * loaded.
       */
      private void cleanUpMoveWork() {
         // 기존의 타이머 작업이 살아있으면 종료한다.
         if (timer != null) {
            timer.stop();
            timer = null;
         }
         // 기존 작업 중이면 취소한다..
         if (executor != null)
            executor.getQueue().clear();
         // 기존 타일이미지 reset -- paintLayer()시 paint()하지 않도록 함...
         if (imgArrays == null)
            return;

         int rows = imgArrays[0].length;
         int cols = imgArrays.length;

         // PrevImages --> tmpHashMap
         if (tmpMap == null)
            tmpMap = new ConcurrentHashMap<String, TileImage>(cols * rows * 4);

         for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
               if (imgArrays[c][r] != null) {
                  imgArrays[c][r].setMode(TileImage.NULL);
                  imgArrays[c][r].enable = false;
                  executor.remove(imgArrays[c][r]);
                  tmpMap.put(imgArrays[c][r].toString(), imgArrays[c][r]);
               }
            }
         }
      }

      /**
       * Centres the copied control, resets the provider's tile grid and drops every stored tile of
       * another level or outside a window one grid size wider on each side. For example, start
       * column 100 with 4 columns keeps columns 96 to 108. Matching tiles are reused with the new
       * control and all tiles run in MOVE mode. The timer then calls redraw, which stops this
       * timer and starts its own.
       */
      private void execMoveWork(double mcx, double mcy, Envelope prevEnv,
            ScaleCtrl ctrl) {
         if (openMapProvider == null)
            return;

         ctrl.centerTo(mcx, mcy);
         Envelope world = ctrl.getWorldExtent();
         openMapProvider.reset(ctrl.getScreenWidth(), ctrl.getScreenHeight(),
               world);

         int rows = openMapProvider.getRows();
         int cols = openMapProvider.getCols();
         int level = openMapProvider.getMapLevel();
         int scol = openMapProvider.getStartCol();
         int srow = openMapProvider.getStartRow();
         int minx = scol - cols;
         int miny = srow - rows;
         int maxx = scol + cols + cols;
         int maxy = srow + rows + rows;

         Iterator<TileImage> it = tmpMap.values().iterator();
         while (it.hasNext()) {
            TileImage img = it.next();
            // Removing entries while iterating over values is allowed here, because
            // ConcurrentHashMap iterators do not throw on concurrent changes.
            if (img.lv != level || img.col < minx || img.col > maxx
                  || img.row < miny || img.row > maxy)
               tmpMap.remove(img.toString()); // 대상이 아니면 삭제한다.
         }

         // 다시 이전 타일 이미지에서 재사용 가능한 것들만 옮겨와서 쓴다.
         if (imgArrays == null || rows != imgArrays[0].length
               || cols != imgArrays.length)
            imgArrays = new TileImage[cols][rows];

         alpha = 1.0f;
         for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
               // Rows count downwards from the start row, matching the TileImage toString format,
               // so stored tiles are found by this key.
               String key = (scol + c) + "/" + (srow - r) + "/" + level;
               TileImage tmp = tmpMap.get(key);
               if (tmp != null) { // 이전 이미지 사용함. make enable...
                  tmp.ctrl = ctrl;
                  tmp.enable = true;
                  imgArrays[c][r] = tmp;
               } else
                  imgArrays[c][r] = new TileImage(scol + c, srow - r, level,
                        ctrl); // 새 이미지
               imgArrays[c][r].setMode(TileImage.MOVE);
               executor.execute(imgArrays[c][r]);
            }
         }

         // timer restart
         final long sTime = System.currentTimeMillis();
         alpha = 1.0f;
         if (timer == null) {
            timer = new Timer(1, new ActionListener() {
               public void actionPerformed(ActionEvent arg0) { // Timer 구현부
                  timer.setDelay(25);
                  if (executor.getActiveCount() == 0
                        || System.currentTimeMillis() - sTime >= DRAW_WAIT_TIME)
                     redraw();
               }
            });
            timer.start();
         } else {
            timer.setInitialDelay(1);
            timer.restart();
         }
      }

      /**
       * Keeps the previous background drawn into the tool's temporary box, or over the full screen
       * when the tool has none. It then discards every old tile and builds a new grid on the
       * view's own ScaleCtrl in ZOOM mode. alpha starts at 0, so the new tiles fade in over the
       * old picture.
       */
      public void zoomTo() {
         if (bgScreen != null && mapTool != null) {
            tmpBakImage = bgScreen.copy();
            tmpTgtExtent = mapTool.getTmpExtent();
            if (tmpTgtExtent == null) // special case : small image
               tmpTgtExtent = new IntExtent(0, 0, bgScreen.width(), bgScreen
                     .height());
         }

         resetRenderOption();

         if (drawLayer == false || openMapProvider == null)
            return; // 작업 대상이 없으면 그대로 리턴

         // 이미 돌고 있는 타이머.. 멈추고 ...
         if (timer != null) {
            timer.stop();
            timer = null;
         }

         // executor --> 기존 등록된 작업들 취소...
         if (executor != null)
            executor.getQueue().clear();

         // 기존 타일이미지 reset -- paintLayer()시 paint()하지 않도록 함...
         if (imgArrays != null) {
            int rows = imgArrays[0].length;
            int cols = imgArrays.length;
            for (int r = 0; r < rows; r++) {
               for (int c = 0; c < cols; c++) {
                  if (imgArrays[c][r] != null) {
                     imgArrays[c][r].setMode(TileImage.NULL);
                     imgArrays[c][r].enable = false;
                     executor.remove(imgArrays[c][r]);
                  }
               }
            }
            imgArrays = null; // 기존이미지 사용하지 않음.. 초기화..
         }

         Envelope world = scaleCtrl.getWorldExtent();
         openMapProvider.reset(scaleCtrl.getScreenWidth(), scaleCtrl
               .getScreenHeight(), world);
         bgScreen.resetScreen(scaleCtrl.getScreenWidth(), scaleCtrl
               .getScreenHeight());

         int rows = openMapProvider.getRows();
         int cols = openMapProvider.getCols();
         int level = openMapProvider.getMapLevel();
         imgArrays = new TileImage[cols][rows];

         int scol = openMapProvider.getStartCol();
         int srow = openMapProvider.getStartRow();

         for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
               imgArrays[c][r] = new TileImage(scol + c, srow - r, level,
                     scaleCtrl);
               imgArrays[c][r].setMode(TileImage.ZOOM);
               executor.execute(imgArrays[c][r]);
            }
         }

         final long sTime = System.currentTimeMillis();
         alpha = 0.0f;
         if (timer == null) {
            timer = new Timer(1, new ActionListener() {
               public void actionPerformed(ActionEvent arg0) { // Timer 구현부
                  timer.setDelay(25);
                  if (executor.getActiveCount() == 0
                        || System.currentTimeMillis() - sTime >= DRAW_WAIT_TIME) {
                     repaint();
                     // Once the pool is idle, or 3 s have passed, each 25 ms tick adds 0.25. Alpha
                     // runs 0.25, 0.5, 0.75, 1.0 and 1.25, and the step past 1 clamps it to 1,
                     // drops the fallback and stops the timer.
                     alpha += 0.25f;
                     if (alpha > 1.0f) {
                        alpha = 1.0f;
                        tmpBakImage = null;
                        tmpTgtExtent = null;
                        if (mapTool != null)
                           mapTool.resetTmpExtent();
                        repaint();
                        timer.stop();
                        timer = null;
                     }
                  }
               }
            });
            timer.start();
         } else {
            timer.setInitialDelay(1);
            timer.restart();
         }
      }

      /**
       * 
       * 비동기식 타일 이미지 클래스 1. executor 에 등록 2. 이동시 MOVE 모드 3. 줌인시
       * ZOOM 모드
       * 
       */
      class TileImage implements Runnable {
         private static final int ZOOM = 10;
         private static final int MOVE = 20;
         private static final int NULL = -1;

         /**
          * Four world corners, used by makeScrBound as 0 top-left, 1 top-right, 2 bottom-right and
          * 3 bottom-left.
          */
         private Point2D.Double[] bound;
         private BufferedImage image;
         private String url;
         private int col = 0, row = 0, lv = 0;

         private BufferedImage filtered = null;
         private PerspectiveFilter perFilter = null;

         private int bl_x = 0; // bottom_left
         private int bl_y = 0;
         private int br_x = 0; // bottom_right
         private int br_y = 0;
         private int tr_x = 0; // top_right
         private int tr_y = 0;
         private int tl_x = 0; // top_left
         private int tl_y = 0;

         /**
          * Cleared when the tile is taken off the grid; doWork and makeFilterImage check it so
          * that a cancelled tile no longer draws.
          */
         private boolean enable = false;
         private int mode = NULL;
         /**
          * The control used to project this tile. execMoveWork replaces it when a stored tile is
          * reused at a new position.
          */
         private ScaleCtrl ctrl = null;

         @Override
         protected void finalize() throws Throwable {
            // 메모리 완벽 release를 위해.. finalize() 로 release...
            bound = null;
            image = null;
            url = null;
            filtered = null;
            perFilter = null;
            ctrl = null;
            super.finalize();
         }

         public TileImage(int col, int row, int lv, ScaleCtrl ctrl) {
            this.col = col;
            this.row = row;
            this.lv = lv;
            this.ctrl = ctrl;
            enable = true;
         }

         private void setMode(int newMode) {
            mode = newMode;
         }

         /**
          * A tile set to NULL before a worker reaches it does nothing.
          */
         public void run() {
            if (mode == ZOOM || mode == MOVE)
               doWork();
         }

         /**
          * Caches the URL once but projects the corners again on every run, since the control may
          * have changed. Tiles whose box lies off screen clear their image and skip loading. The
          * rest are drawn with 2 pixels of overlap on each side; for example, a box from 100 to
          * 356 is drawn at 98 with width 260. MOVE mode repaints only that rectangle, while ZOOM
          * relies on the timer.
          */
         private void doWork() {
            if (enable == false || openMapProvider == null)
               return;

            if (url == null)
               url = openMapProvider.getImageURL(col, row);

            bound = openMapProvider.getTileBound(col, row);
            makeScrBound(ctrl);
            int sx = tl_x < bl_x ? tl_x : bl_x;
            int sy = tl_y < tr_y ? tl_y : tr_y;
            int ex = tr_x < br_x ? br_x : tr_x;
            int ey = bl_y > br_y ? bl_y : br_y;
            int scrw = ctrl.getScreenWidth();
            int scrh = ctrl.getScreenHeight();
            if (sx > scrw || sy > scrh || ex < 0 || ey < 0) {
               // 현재의 background-screen에 그려질 대상이 아니므로 처리하지 않는다.
               filtered = null; // 기존 이미지 삭제
               repaint(); // 화면 리프레쉬..
               return;
            }

            // 필요하다면 이미지를 로딩한다.
            if (image == null || url == null)
               loadImage();

            // 필요하면 원근 필터링을 적용한다.
            makeFilterImage(filtering);

            // 비동기적 작업인 관계로 외부에서 이미지 스케일 정보가 변경되었을수 있으므로 이곳에서 다시 그리기 처리를 한다.
            Graphics2D g2 = bgScreen.getGraphic();
            if (enable && filtered != null) {
               g2.drawImage(filtered, sx - 2, sy - 2, ex - sx + 4, ey - sy
                     + 4, null);

               if (filtered != null) {
                  filtered.flush();
                  if (mode == MOVE)
                     repaint(sx - 2, sy - 2, ex - sx + 4, ey - sy + 4);
               }
            }
         }

         /**
          * Rounds each projected corner to whole screen pixels.
          */
         private void makeScrBound(ScaleCtrl ctrl) {
            bl_x = (int) Math.round(ctrl.toScreenX(bound[3].x));
            bl_y = (int) Math.round(ctrl.toScreenY(bound[3].y));
            br_x = (int) Math.round(ctrl.toScreenX(bound[2].x));
            br_y = (int) Math.round(ctrl.toScreenY(bound[2].y));
            tr_x = (int) Math.round(ctrl.toScreenX(bound[1].x));
            tr_y = (int) Math.round(ctrl.toScreenY(bound[1].y));
            tl_x = (int) Math.round(ctrl.toScreenX(bound[0].x));
            tl_y = (int) Math.round(ctrl.toScreenY(bound[0].y));
         }

         /**
          * Corners are given relative to the top-left one, so the filter warps the tile into its
          * projected quad. For example, top-left (10,10) and top-right (265,12) give the corner
          * (255,2). Without filtering, filtered shares the loaded image.
          */
         private void makeFilterImage(boolean filter) {
            if (image == null || enable == false) {
               filtered = null;
               return;
            }

            if (filter) {
               if (perFilter == null)
                  perFilter = new PerspectiveFilter();
               perFilter.setCorners(0.0f, 0.0f, tr_x - tl_x, tr_y - tl_y, br_x
                     - tl_x, br_y - tl_y, bl_x - tl_x, bl_y - tl_y);
               filtered = perFilter.filter(image, null);
            } else
               filtered = image; // 이미지 레퍼런스 만 복사함.... !!!
         }

         /**
          * A DirectConnector reads the tile URL itself. A BrokerConnector requests the broker's
          * URL with SVC=GetOpenMap and the UTF-8 encoded tile URL as BODY, reading the reply in 4
          * KB chunks. Any failure leaves image null, and the broker path logs the request. Other
          * connector types load nothing.
          */
         public void loadImage() {
            Connector con = lyrInfo.getConnector();
            if (con instanceof DirectConnector) {
               try {
                  image = ImageIO.read(new URL(url));
               } catch (Exception e) {
               }
            } else if (con instanceof BrokerConnector) {
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               InputStream is = null;
               StringBuilder sb = new StringBuilder(200);
               try {
                  sb.append(((BrokerConnector) con).getURL());
                  sb.append("?SVC=GetOpenMap&BODY=");
                  sb.append(URLEncoder.encode(url, "UTF-8"));
                  is = new URL(sb.toString()).openStream();

                  byte[] bytebuff = new byte[4096];
                  int n = 0;
                  // Stops when read returns 0 or -1.
                  while ((n = is.read(bytebuff)) > 0)
                     bos.write(bytebuff, 0, n);

                  image = ImageIO.read(new ByteArrayInputStream(bos
                        .toByteArray()));
               } catch (Exception e) {
                  Debug.debug(sb.toString());
               } finally {
                  IOUtil.close(is);
               }
            }
            // For png tiles, the image is redrawn onto a 256x256 image filled with the panel's
            // background colour, so transparent parts show that colour.
            if (image != null && openMapProvider != null
                  && openMapProvider.getFormat().equalsIgnoreCase("png")) {
               // 배경색을 적용시킨다..
               BufferedImage tmp = new BufferedImage(256, 256,
                     BufferedImage.TYPE_INT_ARGB);
               tmp.getGraphics().drawImage(image, 0, 0, 256, 256,
                     MapView.this.getBackground(), null);
               image = tmp;
            }

         }

         /**
          * Stays true until doWork has fetched both the tile's URL and its bounds.
          */
         public boolean isNull() {
            if (bound == null || url == null)
               return true;
            else
               return false;
         }

         @Override
         public String toString() {
            // The same col/row/level text that execMoveWork builds to find stored tiles in tmpMap.
            return col + "/" + row + "/" + lv;
         }
      }
   }
}
