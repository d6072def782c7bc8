package calnovan.view.tool;

import calnovan.geom.XGeometry;
import calnovan.io.WKT2GEOM;
import calnovan.utils.Debug;
import calnovan.view.AddOnSrchBuffer;
import calnovan.view.MapEvent;
import calnovan.view.SrchAreaEvent;
import calnovan.view.style.Style;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

/**
 * <p><b>Class Name</b>      : SrchBuffer</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * A click picks an object of the layer and buffers it by the given distance (world units, metres);
 * the buffer is shown as an AddOnSrchBuffer and fired as "SearchBuffer" with its area. A drag
 * pans.
 * </div>
 *
 */
public class SrchBuffer extends Panning {
	private String layer = null;
	private double meter = 0;
	private Style style = null;

	/**
	 * A null style draws with the selected style (AddOnSrchBuffer).
	 */
	public SrchBuffer(String layer, double meter, Style style) {
		this.layer = layer;
		this.meter = meter;
		this.style = style;
	}

	@Override
	public String getName() {
		return "SearchBuffer";
	}

	/**
	 * The new buffer replaces the one shown before. A geometry that cannot be buffered is logged
	 * and fires nothing.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() > 1)
			return;
		XGeometry geom = pick(layer, getCurX(), getCurY());
		if (geom == null)
			return;

		XGeometry area;
		try {
			// JTS buffers the object's WKT
			area = WKT2GEOM.convert(new WKTWriter().write(new WKTReader().read(geom.asText()).buffer(meter)));
		} catch (Exception ex) {
			Debug.debug("SrchBuffer: " + ex);
			return;
		}

		mapView.removeAddOnShape(getName());
		AddOnSrchBuffer addOn = new AddOnSrchBuffer(getName(), area, style);
		addOn.setVisible(true);
		mapView.insertAddOnShape(addOn);
		mapView.redrawAddOnScreen();
		mapView.fireMapEvent(new MapEvent(this, new SrchAreaEvent(area), "SearchBuffer"));
	}
}
