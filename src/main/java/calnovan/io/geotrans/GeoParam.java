/*
 * Bundles the ellipsoid, projection origin, offsets and code that GeoTrans.setModel turns into
 * projection models, and writes or reads them as a small XML element. toXML writes the inverse
 * flattening OF as f, which parseXML passes back into the Ellipsoid constructor, so it
 * round-trips; offsets and base mode are not written, so a parsed object has zero offsets and mode
 * 10.
 */
package calnovan.io.geotrans;

import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class GeoParam {
	public Ellipsoid ellipsoid;
	public Base      base;
	public double    xnOffset, yeOffset;
	/**
	 * Code 1 is kept when the XML carries no code attribute.
	 */
	public int epsg=1;

	public GeoParam(Ellipsoid e,Base base) {
		this(e,base,0.0,0.0);
	}
	public GeoParam(Ellipsoid e,Base base,double xnOffset,double yeOffset) {
		this.ellipsoid = e;
		this.base = base;
		this.xnOffset = xnOffset;
		this.yeOffset = yeOffset;
	}	
	public int getEpsg() {
		return epsg;
	}
	public void setEpsg(int epsg) {
		this.epsg = epsg;
	}
	public String toString() {
		StringBuilder buf = new StringBuilder(100);
		buf.append("ellipsoid[");
		buf.append(ellipsoid==null?"_undefined":ellipsoid).append("]");
		buf.append(",base[");
		buf.append(base==null?"_undefined":base).append("]");
		return buf.toString();
	}	
	/**
	 * Unlike toString, this dereferences ellipsoid and base directly, so both must be set.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<param code=").append(XMLUtil.cvt(epsg)).append(">");
		sb.append("<ellipsoid name=").append(XMLUtil.cvt(ellipsoid.name));
		sb.append(" a=").append(XMLUtil.cvt(ellipsoid.A));
		sb.append(" f=").append(XMLUtil.cvt(ellipsoid.OF)).append("/>");
		sb.append("<base name=").append(XMLUtil.cvt(base.name));
		sb.append(" xn=").append(XMLUtil.cvt(base.xn));
		sb.append(" ye=").append(XMLUtil.cvt(base.ye));
		sb.append(" lat=").append(XMLUtil.cvt(base.lat));
		sb.append(" lon=").append(XMLUtil.cvt(base.lon));
		sb.append(" sf=").append(XMLUtil.cvt(base.sf)).append("/>");
		sb.append("</param>");
		return sb.toString();
	}
	public static GeoParam parseXML(String xml) throws Exception {
		// getBytes encodes the text with the platform default charset before parsing.
		Element root = XMLUtil.parseDOM(new ByteArrayInputStream(xml.getBytes()));
		NamedNodeMap attr = root.getAttributes();
		String code = XMLUtil.getString(attr,"code");
		int epsg = 1;
		// A non-numeric code makes parseInt throw NumberFormatException.
		if(!StrUtil.isEmpty(code)) epsg = Integer.parseInt(code);
		Element ellipsoid = XMLUtil.getElementByName(root, "ellipsoid");
		
		attr = ellipsoid.getAttributes(); // set Ellipsoid param..
		String e_name = XMLUtil.getString(attr,"name");
		double a = XMLUtil.getDouble(attr, "a");
		double f = XMLUtil.getDouble(attr, "f");
		
		Element base = XMLUtil.getElementByName(root, "base");
		attr = base.getAttributes(); // set Base param..
		String b_name = XMLUtil.getString(attr,"name");
		double xn = XMLUtil.getDouble(attr, "xn");
		double ye = XMLUtil.getDouble(attr, "ye");
		double lat = XMLUtil.getDouble(attr, "lat");
		double lon = XMLUtil.getDouble(attr, "lon");
		double sf = XMLUtil.getDouble(attr, "sf");
		
		// The Ellipsoid constructor may rename WGS84 to GRS80, so the parsed name can differ from
		// the XML.
		GeoParam param = new GeoParam(new Ellipsoid(e_name,a,f),new Base(b_name,10,xn,ye,lat,lon,sf));
		param.setEpsg(epsg);
		return param;
	}
}
