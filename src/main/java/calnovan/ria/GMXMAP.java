/*
 * Exposes a map viewer to the hosting web page through public methods, and reports map events back
 * to the page as JavaScript calls. Most commands that change the map wrap their work in a
 * MapActionListener and pass it to fireCmdEvent instead of touching the IntegratedMapPane
 * directly, while getters read the pane on the caller's thread. start0 builds the pane from the
 * fields that setInitParams fills from host parameters, then installs IntegratedMapActionListener,
 * which turns pane action commands into calls such as _gmxMapDrawFinished. searchStack is shared
 * state: addSearchLayer(s) fills it, and the search commands run and clear it. setPrint and
 * setAddonPrint send the map configuration to the page compressed, Base64-encoded and URL-encoded.
 */
package calnovan.ria;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.io.BrokerConnector;
import calnovan.map.GUIUtil;
import calnovan.map.IndexViewPane;
import calnovan.map.IntegratedMapPane;
import calnovan.map.MapViewPane;
import calnovan.map.tool.InfoTool;
import calnovan.utils.Base64Util;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.utils.Zip;
import calnovan.view.AddOnChecked;
import calnovan.view.AddOnLocate;
import calnovan.view.AddOnShape;
import calnovan.view.LayerInfo;
import calnovan.view.LayerMenuEvent;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.OpenMap;
import calnovan.view.OpenMapLayer;
import calnovan.view.SelectObjectEvent;
import calnovan.view.SrchAreaEvent;
import calnovan.view.SrchCrossEvent;
import calnovan.view.SrchRadiusEvent;
import calnovan.view.cfg.StyleParser;
import calnovan.view.style.Style;
import calnovan.view.tool.CalcArea;
import calnovan.view.tool.CalcDist;
import calnovan.view.tool.CheckedMapTool;
import calnovan.view.tool.Panning;
import calnovan.view.tool.RoadView;
import calnovan.view.tool.SatPanTool;
import calnovan.view.tool.SelectObject;
import calnovan.view.tool.SrchBox;
import calnovan.view.tool.SrchBuffer;
import calnovan.view.tool.SrchCross;
import calnovan.view.tool.SrchPoly;
import calnovan.view.tool.SrchRadius;
import calnovan.view.tool.ZoomIn;
import calnovan.view.tool.ZoomOut;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 * Holds one IntegratedMapPane, created in start0, which nearly every public method reaches through
 * mapPane, so almost all of them throw NullPointerException before start0 has run.
 */
public class GMXMAP extends RIA {
	
	private static final long serialVersionUID = -5539780699941978909L;
	
	/**
	 * Built at the end of setInitParams from the "path" parameter and used to form server URLs in
	 * getMapImage0 and setEditedGrImage; it stays null if setInitParams fails at any earlier step.
	 */
	protected BrokerConnector mgrConn = null;
	/**
	 * Third colon-separated field of the "path" parameter; passed to mapPane.init in start0.
	 */
	protected String dbNode = "";
	/**
	 * Kept as "_calnovan" unless the "owner" parameter is present.
	 */
	protected String owner 	= "_calnovan";
	/**
	 * setInitParams only ever writes "West" or "East" here, taken from the first field of the
	 * "layout" parameter.
	 */
	protected String layout = "West";
	/**
	 * Second field of "layout", parsed with Boolean.parseBoolean, so any text other than "true" in
	 * any letter case gives false.
	 */
	protected boolean ctrlVisible = false;
	/**
	 * Third field of "layout", parsed the same way as ctrlVisible.
	 */
	protected boolean idxVisible = false;
	/**
	 * Default tab list passed to mapPane.init; the "tool_tab" parameter replaces it completely.
	 */
	protected String[] toolTabs = new String[]{
			"view", "legend", "layer", "style", "bookmark", "drawing", "index", "config"
	};
	/**
	 * Pending extra layer searches added by addSearchLayers; searchAndMoves and searchAndMoveWhere
	 * run every entry before their own search, and these commands and setSearchs empty the list in
	 * a finally block.
	 */
	protected ArrayList<SearchParam> searchStack = new ArrayList<SearchParam>();
	
	protected IntegratedMapPane mapPane = null;
	/**
	 * Cache of cursors by tool name; a name whose image failed to load gets no entry, so the next
	 * setCursor for that name tries the load again.
	 */
	protected HashMap<String, Cursor> cursors = new HashMap<String, Cursor>();
	
	/**
	 * Set the predefined Map Tools. ex) Full, Init, RoadView, SatOffset, ZoomIn, ZoomOut, Panning, Prev, Next,
	 * CalcDist, MultiCalcDist, CalcArea, MultiCalcArea, InfoView, SrchBox, SrchPoly, SrchRadius, SrchCross,
	 * 2DView, 25DView, Print
	 * 
	 * if you want to user special tool, you can overwrite => setCustomMapTool().
	 * @param mode
	 */
	public void setMapTool(final String mode) {
		// Names are matched case-insensitively in this order and the first match wins; any name
		// not listed, including an empty string, goes to setCustomMapTool.
		if (mode.equalsIgnoreCase("Full")) {
			// Full, Init, RoadView, Prev, Next and Print delegate to methods that queue their own
			// command, whereas the tool branches below install the tool directly on this thread.
			this.fullExtent();
		} else if (mode.equalsIgnoreCase("Init")) {
			this.initExtent();
		} else if (mode.equalsIgnoreCase("RoadView")) {
			this.setLoadView();
		} else if (mode.equalsIgnoreCase("SatOffset")) {
			// No setCursor call here, so this mode asks for no custom cursor.
			this.mapPane.getMapViewPane().getMapView().setMapTool(new SatPanTool());
		} else if (mode.equalsIgnoreCase("ZoomIn")) {
			// setCursor queues its work, and that work sets the cursor on whichever tool is
			// current when it runs, not necessarily the tool installed on the next line.
			this.setCursor("ZoomIn");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new ZoomIn());
		} else if (mode.equalsIgnoreCase("ZoomOut")) {
			this.setCursor("ZoomOut");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new ZoomOut());
		} else if (mode.equalsIgnoreCase("Panning")) {
			this.setCursor("Panning");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new Panning());
		} else if (mode.equalsIgnoreCase("Prev")) {
			this.prevExtent();
		} else if (mode.equalsIgnoreCase("Next")) {
			this.nextExtent();
		} else if (mode.equalsIgnoreCase("CalcDist")) {
			this.setCursor("CalcDist");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new CalcDist());
		} else if (mode.equalsIgnoreCase("MultiCalcDist")) {
			this.setCursor("MultiCalcDist");
			// The true argument selects the multi-segment variant of the same tool class;
			// MultiCalcArea below does the same with CalcArea.
			this.mapPane.getMapViewPane().getMapView().setMapTool(new CalcDist(true));
		} else if (mode.equalsIgnoreCase("CalcArea")) {
			this.setCursor("CalcArea");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new CalcArea());
		} else if (mode.equalsIgnoreCase("MultiCalcArea")) {
			this.setCursor("MultiCalcArea");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new CalcArea(true));
		} else if (mode.equalsIgnoreCase("InfoView")) {
			this.setCursor("InfoView");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new InfoTool(mapPane.getMapViewPane()));
		} else if (mode.equalsIgnoreCase("SrchBox")) {
			this.setCursor("SrchBox");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new SrchBox());
		} else if (mode.equalsIgnoreCase("SrchPoly")) {
			this.setCursor("SrchPoly");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new SrchPoly());
		} else if (mode.equalsIgnoreCase("SrchRadius")) {
			this.setCursor("SrchRadius");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new SrchRadius());
		} else if (mode.equalsIgnoreCase("SrchCross")) {
			this.setCursor("SrchCross");
			this.mapPane.getMapViewPane().getMapView().setMapTool(new SrchCross());
		} else if (mode.equalsIgnoreCase("2DView")) {
			// Draw-mode switches leave the current map tool in place.
			this.mapPane.getMapViewPane().getMapView().setDrawMode(MapView.DRAW_2D);
		} else if (mode.equalsIgnoreCase("25DView")) {
			this.mapPane.getMapViewPane().getMapView().setDrawMode(MapView.DRAW_25D);
		} else if (mode.equalsIgnoreCase("Print")) {
			this.setPrint();
		} else {
			// The base implementation is empty, so unknown names do nothing unless a subclass
			// overrides it.
			this.setCustomMapTool(mode);
		}
		// Runs for every mode, including custom and unknown ones.
		this.requestFocus();
	}
	
	/**
	 * If you wants to display watermark image on the Map View, you should use that method.
	 * @param urlString a URL relative to the code base => icons/watermark/watermark.png 
	 * @param alpha Image transparency(0.0 ~ 1.0)
	 */
	public void setWatermarkImage(final String urlString, final float alpha) {
		// The image is read inside the command, so a bad URL only surfaces when the command runs.
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				try {
					// urlString is resolved against the code base, so
					// "icons/watermark/watermark.png" becomes that path under the code base
					// directory.
					URL url = new URL(getCodeBase(), urlString);
					// ImageIO.read returns null when no registered reader understands the data,
					// and that null is passed on to setWatermark as is.
					BufferedImage img = ImageIO.read(url);
					mapPane.getMapViewPane().getMapView().setWatermark(img, alpha);
				} catch (Exception e) {
					// Failure is only logged; the watermark shown before stays as it was.
					Debug.debug("Load Watermark Image Fail. =>  " + urlString);
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SetWatermarkImage", "SetWatermarkImage"));
	}
	
	public void setDrawWatermark(boolean drawWatermark) {
		// Unlike setWatermarkImage this acts at once on the caller's thread.
		this.mapPane.getMapViewPane().getMapView().setDrawWatermark(drawWatermark);
	}
	
	/**
	 * Set a abnormal MapTool. that method for extended MapTool.
	 * If you want implement user-MapTool, you should overwrite this method.
	 * @param mode
	 */
	public void setCustomMapTool(String mode) {
	}
	
	/**
	 * Set the Checking Map MapTool.
	 * @param lyr target layer name.
	 */
	public void setCheckedMapMapTool(String lyr) {
		// Acts at once rather than through fireCmdEvent.
		this.mapPane.getMapViewPane().getMapView().setMapTool(new CheckedMapTool(lyr));
	}
	
	/**
	 * Insert or Remove the Checking Objects marker.
	 * @param lyr target layer name.
	 * @param key key column.
	 * @param value key value.
	 * @param chked "checked" or "unchecked"
	 */
	public void setCheckedObject(final String lyr, final String key, final String value, final String chked) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				// The queued command calls the public setCheckedObject0, which can also be called
				// directly to skip the queue.
				setCheckedObject0(lyr, key, value, chked);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "CheckedObject", "CheckedObject"));
	}
	
	/**
	 * Adds or removes a check marker for one object, keyed by layer, key column and key value.
	 */
	public void setCheckedObject0(final String lyr, String key, String value, String chked) {
		MapView mapView = this.mapPane.getMapViewPane().getMapView();
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int mapScale = ctrl.getMapScaleFactor();
		MapLayer layer = mapView.getLayer(lyr);
		// An unknown layer name is ignored silently.
		if (layer == null) {
			return;
		}
		
		LayerInfo info = layer.getLayerInfo();
		// Both bounds are inclusive: with min 1000 and max 5000, a map scale of 5000 passes and
		// 5001 does nothing. This test guards removal too, so an "unchecked" request is ignored
		// while the layer is hidden or out of scale.
		if (info.isLayerVisible() && (mapScale >= info.getLayerMinScale() && mapScale <= info.getLayerMaxScale())) {
			
			XGeometry geom = layer.selected(key, value);
			// If no geometry matches the key value, nothing is added or removed.
			if (geom == null) {
				return;
			}
			// The layer, column and value are joined with no separator, so "parcel", "PNU" and
			// "123" give the marker id "parcelPNU123".
			String keyString = lyr+key+value;
			
			// Only "checked" in any letter case adds a marker; every other value, null included,
			// takes the removal branch.
			if ("checked".equalsIgnoreCase(chked)) {
				// Checking an object that already has a marker adds nothing, so repeated calls
				// leave a single marker.
				if (!mapView.containsAddOnShape(keyString)) {
					AddOnChecked addOn = new AddOnChecked(keyString);
					// The marker sits at the geometry's label location.
					Coordinate cd = geom.getLabelLocate();
					addOn.set(cd.x, cd.y);
					addOn.setVisible(true);
					mapView.insertAddOnShape(addOn);
				}
			} else {
                mapView.removeAddOnShape(keyString);
			}
		}
	}
	
	protected void setCursor(final String name) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				// "_undefined" skips the image load; unless some entry exists under that name it
				// ends up with the default cursor.
				if (!"_undefined".equals(name)) {
					if (!cursors.containsKey(name)) {
						Toolkit tk = Toolkit.getDefaultToolkit();
						try {
							// Each cursor image is read from cursor/<name>.gif under the code
							// base, e.g. cursor/ZoomIn.gif.
							URL url = new URL(getCodeBase(), "cursor/"+name+".gif");
							Image img = ImageIO.read(url);
							// The hot spot is the image's top-left corner.
							Cursor cursor = tk.createCustomCursor(img, new Point(0, 0), "");
							cursors.put(name, cursor);
						} catch (Exception e) {
							Debug.debug("Load Cursor Image Fail. =>  cursor/"+name+".gif");
						}
					}
				}
				Cursor cursor = cursors.get(name);
				// A name whose image failed to load falls back to the default cursor.
				if (cursor == null) {
					cursor = Cursor.getDefaultCursor();
				}
		        mapPane.getMapViewPane().getMapView().getMapTool().setCursor(cursor);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SetCursor", "SetCursor"));
	}
	
	/**
	 * Draw the print image.
	 */
	public void setPrint() {
		// Sends the current configuration and visible extent to the page function _gmxShowPrint.
		MapViewPane viewPane = this.mapPane.getMapViewPane();
		ScaleCtrl ctrl = viewPane.getMapView().getScaleCtrl();
		// The extent is cloned so the reset below works on a copy and leaves the ScaleCtrl's own
		// envelope untouched.
		Envelope world = ctrl.getWorldExtent().clone();
		world.reset(world.minx, world.miny, world.maxx, world.maxy);
		String[] args = new String[5];
		// Tabs and line breaks are stripped and double quotes become single quotes, so the XML
		// fits on one line.
		args[0] = viewPane.getMapCfg().toXML();
		args[0] = args[0].replace("\t", "");
		args[0] = args[0].replace("\r\n", "");
		args[0] = args[0].replace("\r", "");
		args[0] = args[0].replace("\n", "");
		args[0] = args[0].replace("\"", "'");
		
		try {
			// The flattened XML goes through UTF-8, Zip.zip, Base64 and then URL encoding; the
			// page must undo these in reverse order. URL encoding turns the Base64 characters '+',
			// '/' and '=' into %2B, %2F and %3D.
			byte[] data = Zip.zip(args[0].getBytes("UTF-8"));
			args[0]     = Base64Util.base64Encode(data);
			args[0] 	= URLEncoder.encode(args[0], "UTF-8");
			// Bounds are sent as Double.toString text, e.g. 1.0E7 for ten million.
			args[1] 	= URLEncoder.encode(String.valueOf(world.minx), "UTF-8");
			args[2] 	= URLEncoder.encode(String.valueOf(world.miny), "UTF-8");
			args[3] 	= URLEncoder.encode(String.valueOf(world.maxx), "UTF-8");
			args[4] 	= URLEncoder.encode(String.valueOf(world.maxy), "UTF-8");
		} catch (Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
		}
		_callJavaScript("_gmxShowPrint", args);
	}
	
	/**
	 * Draw the print image. (addon shape print)
	 * JavaScript Function Closur => _gmxShowAddonPrint(mapcfg, addon, minx, miny, maxx, maxy);
	 */
	public void setAddonPrint() {
		// Same as setPrint, with an extra second argument that carries the add-on shapes.
		MapViewPane viewPane = mapPane.getMapViewPane();
		ScaleCtrl ctrl = viewPane.getMapView().getScaleCtrl();
		Envelope world = ctrl.getWorldExtent().clone();
		world.reset(world.minx, world.miny, world.maxx, world.maxy);
		String[] args = new String[6];
		args[0] = viewPane.getMapCfg().toXML();
		args[0] = args[0].replace("\t", "");
		args[0] = args[0].replace("\r\n", "");
		args[0] = args[0].replace("\r", "");
		args[0] = args[0].replace("\n", "");
		args[0] = args[0].replace("\"", "'");
		
		// Each add-on shape's XML goes under one <AddonShape> root, shapes with empty XML are
		// skipped, and with no shapes the text is "<AddonShape></AddonShape>".
		AddOnShape[] addons = viewPane.getMapView().getAddOnShape();
		StringBuilder sb = new StringBuilder();
		sb.append("<AddonShape>");
		for (int x=0; x<addons.length; x++) {
			String xml = addons[x].toXML();
			if (!StrUtil.isEmpty(xml)) {
				sb.append(xml);
			}
		}
		sb.append("</AddonShape>");
		try {
			byte[] data = Zip.zip(args[0].getBytes("UTF-8"));
			args[0]     = Base64Util.base64Encode(data);
			args[0] 	= URLEncoder.encode(args[0], "UTF-8");
			// The add-on XML gets the same zip, Base64 and URL-encoding steps as the
			// configuration.
			data = Zip.zip(sb.toString().getBytes("UTF-8"));
			args[1]     = Base64Util.base64Encode(data);
			args[1] 	= URLEncoder.encode(args[1], "UTF-8");
			args[2] 	= URLEncoder.encode(String.valueOf(world.minx), "UTF-8");
			args[3] 	= URLEncoder.encode(String.valueOf(world.miny), "UTF-8");
			args[4] 	= URLEncoder.encode(String.valueOf(world.maxx), "UTF-8");
			args[5] 	= URLEncoder.encode(String.valueOf(world.maxy), "UTF-8");
		} catch (Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
		}
		 _callJavaScript("_gmxShowAddonPrint", args);
	}
	
	/**
	 * Returns the OpenMap layer offset.
	 * Result Array[0] = ye, Result Array[1] = xn
	 * @param lyr
	 * @return
	 */
	public double[] getOpenMapOffset(String lyr) {
		// An unknown layer shows an error and returns null, so callers must check for null before
		// reading the array.
		MapLayer mlyr = this.mapPane.getMapViewPane().getMapView().getLayer(lyr);
		if (mlyr==null) {
			showError("getOpenMapOffset() Layer not found. " + lyr);
			return null;
		}
		
		LayerInfo info = mlyr.getLayerInfo();
		// A null LayerInfo or any layer type other than 200 yields {0, 0}.
		if (info==null||info.getLayerType() != 200) {
			return new double[]{0, 0};
		}
		
		// A layer reporting type 200 must be an OpenMapLayer, or this cast throws
		// ClassCastException.
		OpenMap openMap = ((OpenMapLayer)mlyr).getOpenMapProvider();
		// The array holds ye first and xn second, the reverse of the (xn, ye) parameter order of
		// setOpenMapOffset.
		return new double[]{openMap.getYeOffset(), openMap.getXnOffset()};
	}
	
	/**
	 * OpenMap 레이어의 offset을 설정함.
	 * @param lyr
	 * @param xn
	 * @param ye
	 */
	public void setOpenMapOffset(final String lyr, final double xn, final double ye) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				// Parameters arrive as (xn, ye), while getOpenMapOffset returns them as [ye, xn].
				mapPane.getMapViewPane().setOpenMapOffset(lyr, xn, ye);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "ResetOffset", "ResetOffset"));
	}
	
	/**
	 * DisplayArea의 Offset을 설정함.
	 * @param xn
	 * @param ye
	 */
	public void setVisibleOpenMapOffset(final double xn, final double ye) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().setVisibleOpenMapOffset(xn, ye);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "ResetOffset2", "ResetOffset2"));
	}

	/**
	 * Set the BufferingSearch tool.
	 * @param layer target layer name.
	 * @param meter buffer distance in meters.
	 * @param style argument is Style XML String. if empty then null is passed to the tool.
	 */
	public void searchBuffer(final String layer, final double meter, final String style) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				
				// An empty style string gives the tool a null style; a non-empty one is parsed.
				Style s = StrUtil.isEmpty(style)?null:StyleParser.parse(style);
				
				// Called from inside a command, so this queues a further command that loads
				// cursor/SearchBuffer.gif.
				setCursor("SearchBuffer");
				mapPane.getMapViewPane().getMapView().setMapTool(new SrchBuffer(layer, meter, s));
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SearchBuffer", "SearchBuffer"));
	}

	public void setRoadViewpoint(final double x, final double y, final double deg) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				// The angle deg is passed through without any conversion.
				mapPane.getMapViewPane().setRoadViewLocate(x, y, deg);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SetRoadViewpoint", "SetRoadViewpoint"));
	}
	
	/**
	 * Click Geometry & Action JavaScript Method
	 * @param lyr target layer name
	 */
	public void selectLayerObject(final String lyr) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				// Loads cursor/SelectLayerObject.gif, then installs the tool for the named layer.
				setCursor("SelectLayerObject");
				mapPane.getMapViewPane().getMapView().setMapTool(new SelectObject(lyr));
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SelectObject", "SelectObject"));
	}

	
	/** 
	 * 사용자가 등록한 DrawImage를 수정하는 명령
 	 * @param imgName Server측 이미지 명
 	 */
	@Deprecated
	public void setEditedGrImage(String imgName) {
		
		// The URL is built on the caller's thread before queuing, so mgrConn must already be set;
		// imgName is appended as is.
		final String url = this.mgrConn.getURL() + "?CTL=GETTMPIMG&Name=" + imgName;
		
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				try {
					BufferedImage img = ImageIO.read(new URL(url));
					// On a read failure the stack trace is shown and the draw tool's image is left
					// as it was.
					mapPane.getMapViewPane().getDrawToolBar().setGrImageImage(img);
					mapPane.getMapViewPane().getMapView().redrawAddOnScreen();
				} catch (Exception e) {
					showError(IOUtil.getStackTrace(e));
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SetGrImage", "SetGrImage"));
	}
	
	public void setMapToolStyle(final String style) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				// An empty or unparsable style shows an error and leaves the map unchanged.
				Style s = StrUtil.isEmpty(style)?null:StyleParser.parse(style);
				if (s == null) {
					showError("setMapToolStyle() Invalid style String." + style);
					return;
				}
				MapView mapView = mapPane.getMapViewPane().getMapView();
				if (mapView!=null) {
					// Only the fill, line and text parts of the parsed style are copied to the
					// MapView.
					mapView.setFillStyle(s.getFillStyle());
					mapView.setLineStyle(s.getLineStyle());
					mapView.setTextStyle(s.getTextStyle());
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SetMapToolStyle", "SetMapToolStyle"));
	}
	
	/**
	 * set the searched Objects Style
	 * @param lyr target layer name
	 * @param style argument is Style XML String. if empty or invalid then an error is shown.
	 */
	public void setSearchedStyle(final String lyr, final String style) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				// Same validation as setMapToolStyle: an empty or unparsable style shows an error
				// and changes nothing.
				Style s = StrUtil.isEmpty(style)?null:StyleParser.parse(style);
				if (s == null) {
					showError("setSearchedStyle() Invalid style String." + style);
					return;
				}
				MapLayer mlyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
				// An unknown layer name is ignored without an error, after the style has already
				// been parsed.
				if (mlyr!=null) {
					mlyr.getLayerInfo().setSearchedStyle(s);
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SearchedStyle", "SearchedStyle"));
	}
	
	/**
	 * Set the clicked Object Style
	 * @param lyr target layer name
	 * @param style argument is Style XML String. if empty or invalid then an error is shown.
	 */
	public void setSelectedStyle(final String lyr, final String style) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				Style s = StrUtil.isEmpty(style)?null:StyleParser.parse(style);
				if (s == null) {
					showError("setSearchedStyle() Invalid style String." + style);
					return;
				}
				
				// Same flow as setSearchedStyle, but sets the layer's selected style.
				MapLayer mlyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
				if (mlyr!=null) {
					mlyr.getLayerInfo().setSelectedStyle(s);
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SelectedStyle", "SelectedStyle"));
	}
	
	public void setView25D(boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				// true selects DRAW_25D and false DRAW_2D.
				mapPane.getMapViewPane().getMapView().setDrawMode(v ? MapView.DRAW_25D : MapView.DRAW_2D);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "Draw25D", "Draw25D"));
	}
	
	public boolean isView25D() {
		// Reads the draw mode at once; after setView25D it shows the new mode only once that
		// queued command has run.
		if (mapPane.getMapViewPane().getMapView().getDrawMode() == MapView.DRAW_25D) return true;
		else return false;
	}
	
	/**
	 * Each visibility setter below queues its change, while the matching is... getter reads the
	 * pane directly, so a getter called right after a setter shows the new value only once the
	 * command has run.
	 */
	public void showMapCtrlTab(final String tabName) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.showTabPane(tabName);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "ShowMapCtrlTab", "ShowMapCtrlTab"));
	}
	
	public void setDrawToolVisible(final boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				mapPane.setDrawToolVisible(v);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "DrawToolVisible", "DrawToolVisible"));
	}
	
	public boolean isDrawToolVisible() {
		return mapPane.isDrawToolVisible();
	}
	
	public void setMapCtrlVisible(final boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				mapPane.setMapCtrlPaneVisible(v);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "MapCtrlVisible", "MapCtrlVisible"));
	}
	
	public boolean isMapCtrlVisible() {
		return mapPane.isMapCtrlPaneVisible();
	}
	
	public void setIndexMapVisible(final boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				mapPane.setIndexMapVisible(v);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "IndexMapVisible", "IndexMapVisible"));
	}
	
	public boolean isIndexMapVisible() {
		return mapPane.isIndexMapVisible();
	}
	
	public void setScaleBarVisible(final boolean t) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().setDrawScaleBar(t);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "ScaleBar", "ScaleBar"));
	}
	
	public boolean isScaleBarVisible() {
		// Uses getMapViewPane, which reads the same mapPane field as the other getters.
		return this.getMapViewPane().getMapView().isDrawScaleBar();
	}
	
	public void setNorthSignVisible(final boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().setDrawNorthSign(v);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "NorthSign", "NorthSign"));
	}
	
	public void setLayerMenuVisible(final boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().setMenuVisible(v);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "LayerMenu", "LayerMenu"));
	}
	
	public boolean isNorthSignVisible() {
		return mapPane.getMapViewPane().getMapView().isDrawNorthSign();
	}
	
	public String getMapCfgXML() {
		// Returns the XML as produced, without the flattening that setPrint applies.
		return mapPane.getMapViewPane().getMapCfg().toXML();
	}
	
	public void applyMapCfgXML(final String xml) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				try {
					// The three config methods only report failures through showError; callers get
					// no return value.
					mapPane.applyMapStyle(xml);
				} catch(Exception e) {
					showError(IOUtil.getStackTrace(e));
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "ApplyMapCfg", "ApplyMapCfg"));
	}
	
	public void replaceMapCfgXML(final String xml) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				try {
					mapPane.replaceMapStyle(xml);
				} catch(Exception e) {
					showError(IOUtil.getStackTrace(e));
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "ReplaceMapCfg", "ReplaceMapCfg"));
	}
	
	public void addMapCfgXML(final String name, final String xml) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				try {
					// name is handed to the pane together with the XML; what it identifies is up
					// to addMapStyle.
					mapPane.addMapStyle(name, xml);
				} catch(Exception e) {
					showError(IOUtil.getStackTrace(e));
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "AddMapCfg", "AddMapCfg"));
	}
	
	public String getLayerXML(boolean all) {
		// The result is "<MapLayers><Title>…</Title>…</MapLayers>", with the title inserted
		// unescaped and the pane's layer XML after it; all is passed to MapViewPane.getLayerXML
		// unchanged.
		StringBuilder sb = new StringBuilder(200);
		sb.append("<MapLayers>");
		sb.append("<Title>").append(mapPane.getStyleTitle()).append("</Title>");
		sb.append(this.mapPane.getMapViewPane().getLayerXML(all));
		sb.append("</MapLayers>");
		return sb.toString();
	}
	
	public String getStyleXML(String lyr) {
		MapLayer mapLyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
		// An unknown layer returns the text "Layer not found : " plus the name, e.g. "Layer not
		// found : roads", instead of null, so callers must compare against that text.
		if (mapLyr == null) {
			showError("getStyleXML() Layer not found." + lyr);
			return("Layer not found : " + lyr);
		} else {
			return mapLyr.getLayerInfo().getDefaultStyle().toXML();
		}
	}
	public int getScaleFactor() {
		return mapPane.getMapViewPane().getMapView().getScaleCtrl().getMapScaleFactor();
	}
	
	public double[] getMapBounds() {
		Envelope env = mapPane.getMapViewPane().getMapView().getScaleCtrl().getWorldExtent();
		// Order is minx, miny, maxx, maxy, as in the print bounds.
		return new double[]{env.minx, env.miny, env.maxx, env.maxy};
	}
	
	public double getCenterX() {
		Envelope env = mapPane.getMapViewPane().getMapView().getScaleCtrl().getWorldExtent();
		// Both center getters read the current world extent, so they follow every completed zoom
		// or pan.
		return env.center().x;
	}
	
	public double getCenterY() {
		Envelope env = mapPane.getMapViewPane().getMapView().getScaleCtrl().getWorldExtent();
		return env.center().y;
	}

	public boolean isLayerVisible(String lyrName) {
		MapLayer lyr = this.mapPane.getMapViewPane().getMapView().getLayer(lyrName);
		// An unknown layer reports false, the same as a hidden one; the label and symbol checks
		// below behave the same way.
		return lyr==null?false:lyr.getLayerInfo().isLayerVisible();
	}
	
	public boolean isLabelVisible(String lyrName) {
		MapLayer lyr = this.mapPane.getMapViewPane().getMapView().getLayer(lyrName);
		return lyr==null?false:lyr.getLayerInfo().isLabelVisible();
	}
	
	public boolean isSymbolVisible(String lyrName) {
		MapLayer lyr = this.mapPane.getMapViewPane().getMapView().getLayer(lyrName);
		return lyr==null?false:lyr.getLayerInfo().isSymbolVisible();
	}
	
	public void setLayerVisible(final String lyrName, final boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
				// Unknown layer names are ignored silently here and in the label and symbol
				// setters.
				if (lyr!=null) {
					lyr.getLayerInfo().setLayerVisible(v);
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "LayerVisible", "LayerVisible"));
	}
	
	public void setLabelVisible(final String lyrName, final boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
				if (lyr!=null) {
					lyr.getLayerInfo().setLabelVisible(v);
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "LabelVisible", "LabelVisible"));
	}
	
	public void setSymbolVisible(final String lyrName, final boolean v) {
		MapActionListener cmd = new MapActionListener() {
			@Override
			public void actionPerformed(MapActionEvent event) {
				MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
				if (lyr!=null) {
					lyr.getLayerInfo().setSymbolVisible(v);
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SymbolVisible", "SymbolVisible"));
	}
	
	/**
	 * Result
	 * 1. _undefined = Error Occur..
	 * 2. Other = Image PATH
	 * @return MapImge Path
	 */
	public String getMapImage() {
		// Returns the server's path, "_undefined" if anything threw, or null if the server closed
		// the response without sending a line.
		try { return this.getMapImage0(null); } catch (Exception e) {
			showError(IOUtil.getStackTrace(e));
		 }
		return "_undefined";
	}
	
	/**
	 * Result
	 * 1. _undefined = Error Occur..
	 * 2. Other = Image PATH
	 * @return MapImge Path
	 */
	public String getMarkedMapImage(String mark) {
		// mark selects getScreenImage(String) instead of getScreenImage(true) when the screen is
		// captured.
		try { return this.getMapImage0(mark); } catch (Exception e) {
			showError(IOUtil.getStackTrace(e));
		} 
		return "_undefined";
	}
	
	/**
	 * Runs on the caller's thread, not through fireCmdEvent: it captures the screen, POSTs it as
	 * PNG bytes and returns the first line of the response.
	 */
	protected String getMapImage0(String mark) throws Exception {

		// The query string is appended to the broker URL, so that URL must not already contain a
		// query.
		String url = this.mgrConn.getURL() + "?SVC=GetMapImage";

		HttpURLConnection conn = null;
		BufferedOutputStream out = null;
		String path = "error";
		BufferedReader reader = null;
		try {

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Content-Type", "application/octet-stream");

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			BufferedImage img = null;
			// null picks the plain capture getScreenImage(true); any other value, even an empty
			// string, picks getScreenImage(mark).
			if (mark==null) {
				img = this.mapPane.getMapViewPane().getScreenImage(true);
			} else {
				img = this.mapPane.getMapViewPane().getScreenImage(mark);
			}

			out = new BufferedOutputStream(conn.getOutputStream());

			// This ImageIO setting is global to the JVM: all later ImageIO streams also skip the
			// disk cache.
			ImageIO.setUseCache(false);

			ImageIO.write(img, "png", out);
			out.flush();

			// getInputStream completes the request and throws IOException for HTTP error statuses,
			// which ends up in the catch below.
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// Only the first line is read; further response text is ignored.
			path = reader.readLine();
			
		} catch (Exception e) {
			// The stack trace becomes the message of a new Exception, so getMapImage shows a trace
			// that holds this earlier trace as text.
			throw new Exception(IOUtil.getStackTrace(e));
		} finally {
			IOUtil.close(out);
			IOUtil.close(reader);
		}
		return path;
	}

	public void initExtent() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				// Each extent method below only queues the MapView method of the same name.
				mapPane.getMapViewPane().getMapView().initExtent();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "InitExtent", "InitExtent"));
	}

	public void fullExtent() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().fullExtent();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "FullExtent", "FullExtent"));
	}
	
	public void resetExtent() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().resetExtent();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "ResetExtent", "ResetExtent"));
	}
	
	public void prevExtent() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().prevExtent();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "PrevExtent", "PrevExtent"));
	}
	
	public void nextExtent() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().nextExtent();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "NextExtent", "NextExtent"));
	}
	
	public void redrawScreen() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().redrawScreen();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "RedrawScreen", "RedrawScreen"));
	}

	/**
	 * Draw all AddOnShapes
	 */
	public void redrawAddOnScreen() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().redrawAddOnScreen();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "RedrawOnScreen", "RedrawOnScreen"));
	}
	
	/**
	 * Remove all AddOnShapes
	 */
	public void clearAddOnScreen() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.clearAddOnScreen();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "ClearOnScreen", "ClearOnScreen"));
	}
	
	/**
	 * Remove all AddOnShapes(Pre)
	 * the addon shapes remove the next drawing request.
	 */
	public void setClearScreen() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				// Only marks the screen for clearing; doClearScreen performs the clear.
				mapPane.setClearMapScreen();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SetClearScreen", "SetClearScreen"));
	}

	/**
	 * Run method Clear Map Screen...
	 */
	public void doClearScreen() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.doClearMapScreen();
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "DoClearScreen", "DoClearScreen"));
	}
	
	public void moveExtent(final int scale) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				// One overload takes only a scale, the next an explicit envelope, and the third a
				// center plus a scale.
				mapPane.getMapViewPane().getMapView().moveExtent(scale);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "MoveExtent", "MoveExtent"));
	}
	
	public void moveExtent(final double minx, final double miny, final double maxx, final double maxy) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().moveExtent(new Envelope(minx, miny, maxx, maxy));
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "MoveExtent", "MoveExtent"));
	}
	
	public void moveExtent(final double cx, final double cy, final int scale) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().moveExtent(cx, cy, scale);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "MoveExtent", "MoveExtent"));
	}
	
	/**
	 * set the addon locate data.
	 * 
	 * 1. remove all locate shape(red pin).
	 * 2. add locate shape at target location.
	 * 3. moving the target locate.
	 * 
	 * @param cx
	 * @param cy
	 */
	public void locateCenter(final double cx, final double cy) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {

				// Every AddOnLocate is removed by class, so at most one locate pin stays on the
				// map.
				mapPane.getMapViewPane().getMapView().removeAddOnShape(AddOnLocate.class);
				
				// The pin image is loaded from the jar on each call.
				BufferedImage img = new GUIUtil().loadImageJar("calnovan/ria/locate.png");
				AddOnLocate addOn = new AddOnLocate("AddOnLocate");
				addOn.setVisible(true);
				addOn.set(img, cx, cy);
				mapPane.getMapViewPane().getMapView().insertAddOnShape(addOn);
				
				// Uses the two-argument moveExtent, so no scale is given; the overload below
				// passes one.
				mapPane.getMapViewPane().getMapView().moveExtent(cx, cy);
			}
		};
		// Shares the "MoveExtent" command name with the moveExtent methods.
		this.fireCmdEvent(new MapActionEvent(cmd, "MoveExtent", "MoveExtent"));
	}
	
	
	/**
	 * set the addon locate data.
	 * 
	 * 1. remove all locate shape(red pin).
	 * 2. add locate shape at target location.
	 * 3. moving the target locate.
	 * 
	 * @param cx
	 * @param cy
	 * @param scale
	 */
	public void locateCenter(final double cx, final double cy, final int scale) {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				mapPane.getMapViewPane().getMapView().removeAddOnShape(AddOnLocate.class);
				
				BufferedImage img = new GUIUtil().loadImageJar("calnovan/ria/locate.png");
				AddOnLocate addOn = new AddOnLocate("AddOnLocate");
				addOn.setVisible(true);
				addOn.set(img, cx, cy);
				mapPane.getMapViewPane().getMapView().insertAddOnShape(addOn);
				
				mapPane.getMapViewPane().getMapView().moveExtent(cx, cy, scale);
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "MoveExtent", "MoveExtent"));
	}
	
	public void setLoadView() {
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				// Both tool images are loaded from the jar on each call, and no custom cursor is
				// requested.
				BufferedImage icon = new GUIUtil().loadImageJar("calnovan/ria/roadviewicon.png");
				BufferedImage view = new GUIUtil().loadImageJar("calnovan/ria/roadviewview.png");
				mapPane.getMapViewPane().getMapView().setMapTool(new RoadView(icon, view));
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "LoadView", "LoadView"));
	}
	
	/**
	 * 하나의 Shape 추가.
	 * @param style
	 * @param wkt
	 * @return boolean
	 */
	public boolean addShape(String style, String wkt, boolean clear, boolean move) {
		// Wraps the single style and WKT in one-element arrays.
		return addMultiStyleShapes(new String[]{style}, new String[]{wkt}, clear, move);
	}

	/**
	 * 한가지 스타일의 복수개 Shape 추가.
	 * @param style
	 * @param wkt
	 * @return boolean
	 */
	public boolean addOneStyleShapes(String style, String[] wkt, boolean clear, boolean move) {
		// Sends a one-element style array with all the WKT strings; how they are paired is up to
		// MapViewPane.addMultiStyleShapes.
		return addMultiStyleShapes(new String[] {style}, wkt, clear, move);
	}
	
	/**
	 * 복수개 Shape 추가.
	 * @param style
	 * @param wkt
	 * @param clear
	 * @param move
	 * @return boolean
	 */
	public boolean addMultiStyleShapes(final String[] style, final String[] wkt, final boolean clear, final boolean move) {
		// Checked on the caller's thread: a null array returns false without queuing anything,
		// while empty arrays pass this check.
		if (style == null || wkt == null) {
			showError("addMultiStyleShapes() Style or WKT is null..");
			return false;
		}
		// Result carries the outcome out of the command; the value returned below shows it only if
		// the command has run by the time fireCmdEvent returns.
		final Result r = new Result();
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				try {
					mapPane.getMapViewPane().addMultiStyleShapes(style, wkt, clear, move);
					r.set(true);
				} catch (Exception e) {
					r.set(false);
					showError(IOUtil.getStackTrace(e));
				}		
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "LocateShape", "LocateShape"));
		return r.getBoolean();
	}
	
	/**
	 * 레이어가 꺼져 있으면 켬.
	 * @param lyr
	 */
	private void turnOnLayer(String lyr) {
		// Only switches a hidden layer on, never off; an unknown name is ignored.
		MapLayer mapLyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
		if (mapLyr == null) {
			return;
		}
		if (!mapLyr.getLayerInfo().isLayerVisible()) {
			mapLyr.getLayerInfo().setLayerVisible(true);
		}
	}
	
	/**
	 * 등록된 검색 대상 레이어들을 검색함.
	 */
	private void searchStackLayer() {
		// Runs each pending entry in the order added, turning its layer on first; the list is not
		// emptied here, as the callers do that.
		for (Iterator<SearchParam> it = searchStack.iterator(); it.hasNext();) {
			SearchParam obj = it.next();
			turnOnLayer(obj.getLayerName());
			mapPane.getMapViewPane().getMapView().search(obj.getLayerName(), obj.getKeys());
		}
	}
	
	/**
	 * search대상 레이어 추가.
	 * @param lyr
	 * @param keys
	 */
	public void addSearchLayers(String lyr, String[] keys) {
		// Duplicates are kept, and each copy is searched.
		searchStack.add(new SearchParam(lyr, keys));
	}
	
	/**
	 * search대상 레이어 추가(하나의 key)
	 * @param lyr
	 * @param key
	 */
	public void addSearchLayer(String lyr, String key) {
		this.addSearchLayers(lyr, new String[]{key});
	}
	
	public boolean searchAndMove(String lyr, String key, int scale) {
		return this.searchAndMoves(lyr, new String[] {key}, scale);
	}
	
	/**
	 * 키값 검색
	 * @param lyr
	 * @param keys
	 * @param scale
	 * @return boolean
	 */
	public boolean searchAndMoves(final String lyr, final String[] keys, final int scale) {
		
		// turnOnLayer runs at once on the caller's thread, before the queued search.
		turnOnLayer(lyr);
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				try {
					// Pending stacked layers are searched before the main layer's search-and-move.
					searchStackLayer();
					r.set(mapPane.getMapViewPane().getMapView().searchAndMove(lyr, keys, scale));
				} catch (Exception e) {
					r.set(false);
					showError(IOUtil.getStackTrace(e));
				} finally {
					// Cleared on success or failure, so stacked layers never carry over to the
					// next search.
					searchStack.clear();
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SearchAndMove", "SearchAndMove"));
		return r.getBoolean();
	}
	
	public boolean searchAndMove(String lyr, String key) {
		return this.searchAndMoves(lyr, new String[] {key});
	}
	
	/**
	 * 키값 검색
	 * @param lyr
	 * @param keys
	 * @return boolean
	 */
	public boolean searchAndMoves(final String lyr, final String[] keys) {
		
		turnOnLayer(lyr);
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				try {
					searchStackLayer();
					r.set(mapPane.getMapViewPane().getMapView().searchAndMove(lyr, keys));
				} catch (Exception e) {
					r.set(false);
					showError(IOUtil.getStackTrace(e));
				} finally {
					searchStack.clear();
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SearchAndMove", "SearchAndMove"));
		return r.getBoolean();
	}
	
	/**
	 * 키값 검색
	 * @param lyr
	 * @param key
	 * @return boolean
	 */
	public boolean setSearch(String lyr, String key) {
		// Single-key form of setSearchs.
		return setSearchs(lyr, new String[] {key});
	}
	
	/**
	 * 키값 검색
	 * @param lyr
	 * @param keys
	 * @return boolean
	 */
	public boolean setSearchs(final String lyr, final String[] keys) {
		turnOnLayer(lyr);
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				try {
					// Marks matches without moving and without running the stacked searches.
					r.set(mapPane.getMapViewPane().getMapView().markGeometry(lyr, keys));
				} catch (Exception e) {
					r.set(false);
					showError(IOUtil.getStackTrace(e));
				} finally {
					// Still empties searchStack, so entries added before this call are dropped
					// unsearched.
					searchStack.clear();
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "Search", "Search"));
		return r.getBoolean();
	}
	
	/**
	 * 쿼리 검색
	 * @param lyr
	 * @param where
	 * @return boolean
	 */
	public boolean searchAndMoveWhere(final String lyr, final String where) {
		turnOnLayer(lyr);
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				try {
					searchStackLayer();
					// where goes to the MapView exactly as the caller passed it.
					r.set(mapPane.getMapViewPane().getMapView().searchAndMoveWhere(lyr, where));
				} catch (Exception e) {
					r.set(false);
					showError(IOUtil.getStackTrace(e));
				} finally {
					searchStack.clear();
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SearchAndMoveWhere", "SearchAndMoveWhere"));
		return r.getBoolean();
	}
	
	/**
	 * 쿼리 검색
	 * @param lyr
	 * @param where
	 * @param scale
	 * @return boolean
	 */
	public boolean searchAndMoveWhere(final String lyr, final String where, final int scale) {
		turnOnLayer(lyr);
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				try {
					searchStackLayer();
					// Same as the method above, with the scale passed to searchAndMoveWhere.
					r.set(mapPane.getMapViewPane().getMapView().searchAndMoveWhere(lyr, where, scale));
				} catch (Exception e) {
					r.set(false);
					showError(IOUtil.getStackTrace(e));
				} finally {
					searchStack.clear();
				}
			}
		};
		this.fireCmdEvent(new MapActionEvent(cmd, "SearchAndMoveWhere", "SearchAndMoveWhere"));
		return r.getBoolean();
	}

	protected String getOwner() {
		return owner;
	}
	
	protected String getDBNode() {
		return dbNode;
	}
	
	protected BrokerConnector getMgrConn() {
		return mgrConn;
	}
	
	protected MapViewPane getMapViewPane() {
		// These getters return mapPane parts, so they throw NullPointerException before start0 has
		// created it.
		return mapPane.getMapViewPane();
	}
	
	protected IndexViewPane getIndexViewPane() {
		return mapPane.getIndexViewPane();
	}
	
	protected IntegratedMapPane getIntegratedMapPane() {
		return mapPane;
	}
	
	protected void setInitParams() {
		try {
			// "path" holds three colon-separated fields: "A:B:C" gives the URL from parseURL("A"),
			// the broker's third argument "B" and dbNode "C". A missing parameter or fewer than
			// three fields throws here, so owner, layout and toolTabs keep their defaults and
			// mgrConn stays null.
			String[] path = this.getParameter("path").split(":");
			String url = this.parseURL(path[0]);
			this.dbNode = path[2];
			// a missing "owner" keeps the "_calnovan" default
			if (getParameter("owner") != null) this.owner = getParameter("owner");
			
			String tmp = getParameter("layout");
			if (tmp != null) {
				// "east:true:false" gives layout "East", ctrlVisible true and idxVisible false;
				// any field count other than three is ignored, and an unknown first field keeps
				// the current layout but still applies both booleans.
				String[] lyt = getParameter("layout").split(":");
				if (lyt != null && lyt.length == 3) {
					if (lyt[0].equalsIgnoreCase("west")) {
						this.layout = "West";
					} else if (lyt[0].equalsIgnoreCase("east")) {
						this.layout = "East";
					}
					ctrlVisible = Boolean.parseBoolean(lyt[1]);
					idxVisible = Boolean.parseBoolean(lyt[2]);
				}
			}
			
			tmp = getParameter("tool_tab");
			if (tmp != null) {
				// split drops trailing empty strings, so a value of ":" yields no elements and
				// gets the six-tab fallback, which lacks "index" and "config"; "view:layer" gives
				// exactly those two tabs.
				String[] tabs = getParameter("tool_tab").split(":");
				if (tabs==null||tabs.length==0) tabs = new String[]{"view", "legend", "layer", "style", "bookmark", "drawing"};
				this.toolTabs = tabs;
			}
			
			// Created last, so any earlier failure leaves mgrConn null.
			this.mgrConn = new BrokerConnector("geomex", new URL(url), path[1]);
			
		} catch (Exception e) {
			showError("setInitParams() " + IOUtil.getStackTrace(e));
		} 
	}
	
	protected int getLoadingBarMaximum() {
		return 100;
	}
	
	public void start() {
		// Delegates to the synchronized start0, so start0 never runs twice at once on this
		// instance.
		this.start0();
	}
	
	/**
	 * Builds the pane on each start: it lays out the content pane, creates and adds the map pane,
	 * initializes it with the setInitParams fields, installs the event listener and the Panning
	 * tool, then tells the page through _gmxMapLoaded.
	 */
	synchronized protected void start0() {

		Debug.debug("GMXMAP start.." + getWidth() + " / " + getHeight());

        try {
        	
        	getContentPane().setLayout(new BorderLayout());
			// Icons resolve under icons/ of the code base; GUIUtil keeps this base statically.
			URL imageBase = new URL(getCodeBase(), "icons/");
            GUIUtil.setImageBase(imageBase);
            
            // createIntegratedMap is an override hook, so a subclass can supply its own pane.
            mapPane = createIntegratedMap();
            mapPane.setBackground(getBackground());
            getContentPane().add(mapPane, BorderLayout.CENTER);

			validate();
			invalidate();
            doLayout();
            this.setVisible(true);
            
            // Receives the fields from setInitParams; if that failed, mgrConn is null here.
            mapPane.init(dbNode, mgrConn, owner, layout, ctrlVisible, idxVisible, toolTabs);
            requestFocus();

			// The listener is attached only after init, so the page gets no forwarded events from
			// this pane before this point.
			mapPane.setActionListener(createListener());
			setMapTool("Panning");
			// The page is told the map is loaded only after the default Panning tool is set.
			_callJavaScript("_gmxMapLoaded", null);
		} catch (Exception e) {
			// On failure the error is shown, but focus and the final log line below still run.
			showError("start0() " + IOUtil.getStackTrace(e));
		}
        this.requestFocus();
        Debug.debug("GMXMAP start OK.... : " + getWidth() + " / " + getHeight());
	}
	
	protected IntegratedMapPane createIntegratedMap() {
		// Default pane; subclasses may override this, and createListener below, to change the pane
		// or event handling.
		return new IntegratedMapPane(true);
	}
	
	protected ActionListener createListener() {
		return new IntegratedMapActionListener();
	}

	public void stop() {
		Debug.debug("GMXMAP Stop...");
		// Stopping tears the map down through destroy; a later start builds a fresh pane in
		// start0.
		this.destroy();
	}

	public void destroy() {

		// The superclass cleanup runs before the search list and pane are released.
		super.destroy();
		Debug.debug("GMXMAP destory..");

		if (searchStack != null) {
			searchStack.clear();
		}
		if (mapPane != null) {
			mapPane.destroy();
		}
	}
	
	/**
	 * Maps each pane action command to one page JavaScript function. Matching is exact and
	 * case-sensitive except for "LayerConfig"; "reguestGrImage" is ignored and any other command
	 * is only logged. Each branch casts the event source to the type it expects, so a wrong source
	 * type throws ClassCastException.
	 */
	class IntegratedMapActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Debug.debug("Event => " + e.getActionCommand());
			if (e.getActionCommand().equals("reguestGrImage")) {
				// ignored
			} else if (e.getActionCommand().equals("RenderMapFinished")) {
				
				// The source is the rendered extent; its bounds go as plain numbers without URL
				// encoding.
				Envelope env = (Envelope) e.getSource();
				String[] args = new String[]{String.valueOf(env.minx), String.valueOf(env.miny), String.valueOf(env.maxx), String.valueOf(env.maxy)};
				_callJavaScript("_gmxMapDrawFinished", args);
				
			} else if (e.getActionCommand().equals("ExecLayerMenu")) {
				
				LayerMenuEvent menu = (LayerMenuEvent) e.getSource();
				// Entries start as "" so the page always gets five arguments; UTF-8 is always
				// supported, so the catch below is not reached in practice.
				String[] args = new String[]{"", "", "", "", ""};
				try {
					args[0] = URLEncoder.encode(menu.getLayerInfo().getLayerName(), "UTF-8");
					args[1] = URLEncoder.encode(menu.getLayerInfo().getDataset(), "UTF-8");
					args[2] = URLEncoder.encode(menu.getMenuItem().getCommand(), "UTF-8");
					args[3] = URLEncoder.encode(menu.getLayerInfo().getKeyColumn(), "UTF-8");
					args[4] = URLEncoder.encode(menu.getKeyValue(), "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					Debug.debug(ex.getMessage());
				}
				_callJavaScript("_gmxLayerMenuClicked", args);
				
			} else if (e.getActionCommand().equals("SearchRectangle")) {

				// Rectangle, polygon and buffer searches all call _gmxPolygonSelected with the
				// area's toString text, so the page cannot tell which tool produced it.
				String[] args = new String[]{((SrchAreaEvent)e.getSource()).getArea().toString()};
				_callJavaScript("_gmxPolygonSelected", args);
				
			} else if (e.getActionCommand().equals("SearchPolygon")) {

				String[] args = new String[]{((SrchAreaEvent)e.getSource()).getArea().toString()};
				_callJavaScript("_gmxPolygonSelected", args);
				
			} else if (e.getActionCommand().equals("SearchBuffer")) {

				String[] args = new String[]{((SrchAreaEvent)e.getSource()).getArea().toString()};
				_callJavaScript("_gmxPolygonSelected", args);
				
			} else if (e.getActionCommand().equals("SearchRadius")) {

				SrchRadiusEvent r = (SrchRadiusEvent) e.getSource();
				// Sends center x, center y and the radius length.
				String[] args = new String[]{String.valueOf(r.getCenter().x), String.valueOf(r.getCenter().y), String.valueOf(r.getLength())};
				_callJavaScript("_gmxRadiusSelected", args);
				
			} else if (e.getActionCommand().equals("SearchCross")) {

				SrchCrossEvent eve = (SrchCrossEvent) e.getSource();
				// Sends start x, start y, end x and end y of the drawn line.
				String[] args = new String[]{String.valueOf(eve.getStart().x), String.valueOf(eve.getStart().y), String.valueOf(eve.getEnd().x), String.valueOf(eve.getEnd().y)};
				_callJavaScript("_gmxCrossLineSelected", args);

			} else if (e.getActionCommand().equals("SelectLayerObject")) {
				
				SelectObjectEvent r = (SelectObjectEvent) e.getSource();
				String[] args = new String[]{"", "", ""};
				try {
					// Layer, column and key value are URL-encoded; their order matches the (lyr,
					// key, value) parameters of setCheckedObject.
					args[0] = URLEncoder.encode(r.getLayer(), "UTF-8");
					args[1] = URLEncoder.encode(r.getColumn(), "UTF-8");
					args[2] = URLEncoder.encode(r.getKeyValue(), "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					Debug.debug(ex.getMessage());
				}
				_callJavaScript("_gmxLayerObjectSelected", args);
				
			} else if (e.getActionCommand().equals("CheckObject")) {
				
				SelectObjectEvent r = (SelectObjectEvent) e.getSource();
				String[] args = new String[]{"", "", "", ""};
				try {
					args[0] = URLEncoder.encode(r.getLayer(), "UTF-8");
					args[1] = URLEncoder.encode(r.getColumn(), "UTF-8");
					args[2] = URLEncoder.encode(r.getKeyValue(), "UTF-8");
					// "checked" here and "unchecked" in the next branch both go to
					// _gmxLayerObjectChecked, only the fourth argument tells them apart, and both
					// are values setCheckedObject accepts.
					args[3] = URLEncoder.encode("checked", "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					Debug.debug(ex.getMessage());
				}
				_callJavaScript("_gmxLayerObjectChecked", args);
				
			} else if (e.getActionCommand().equals("UnCheckObject")) {
				
				SelectObjectEvent r = (SelectObjectEvent) e.getSource();
				String[] args = new String[]{"", "", "", ""};
				try {
					args[0] = URLEncoder.encode(r.getLayer(), "UTF-8");
					args[1] = URLEncoder.encode(r.getColumn(), "UTF-8");
					args[2] = URLEncoder.encode(r.getKeyValue(), "UTF-8");
					args[3] = URLEncoder.encode("unchecked", "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					Debug.debug(ex.getMessage());
				}
				_callJavaScript("_gmxLayerObjectChecked", args);
				
			} else if (e.getActionCommand().equals("RoadViewSelected")) {
				
				Point2D.Double loc = (Point2D.Double) e.getSource();
				// The source is a Point2D.Double whose x and y are sent as plain numbers.
				String[] args = new String[]{String.valueOf(loc.x), String.valueOf(loc.y)};
				_callJavaScript("_gmxRoadViewSelected", args);
				
			} else if (e.getActionCommand().equalsIgnoreCase("LayerConfig")) {
				
				// Called with no arguments; the command is matched case-insensitively.
				_callJavaScript("_gmxLayerConfigSelected", null);
				
			}
		}
	}

	
}
