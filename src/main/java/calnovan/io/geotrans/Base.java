/*
 * Holds a projection origin: false northing/easting in xn/ye, origin latitude/longitude and scale
 * factor sf, plus a mode number and a label.
 */
package calnovan.io.geotrans;

public class Base {
	public String  name;
	public int     mode;
	public double  xn,ye;
	public double  lat,lon;
	public double  sf;
	public Base(String name,int m,double xn,double ye,double lat,double lon,double sf) {
		this.name = name;
		this.mode = m;
		this.xn = xn;
		this.ye = ye;
		this.lat= lat;
		this.lon= lon;
		this.sf = sf;
	}
	/**
	 * Takes a Base, so it overloads rather than overrides Object.equals; name is ignored, doubles
	 * must match exactly, and a null argument throws.
	 */
	public boolean equals(Base o) {
		if(mode != o.mode ) return false;
		if(this.xn != o.xn) return false;
		if(this.ye != o.ye) return false;
		if(this.lat != o.lat) return false;
		if(this.lon != o.lon) return false;
		if(this.sf != o.sf) return false;
		return true;
	}
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("name=").append(name);
		buf.append(",xn=").append(xn);
		buf.append(",ye=").append(ye);
		buf.append(",lat=").append(lat);
		buf.append(",lon=").append(lon);
		buf.append(",sf=").append(sf);
		return buf.toString();
	}
}
