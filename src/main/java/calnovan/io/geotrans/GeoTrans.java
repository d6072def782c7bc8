/*
 * Transforms coordinates from a source TM setup to a target one: source TM becomes source
 * latitude/longitude, passes through a geocentric datum shift when the ellipsoid names differ, and
 * becomes target TM. setModel must run before any transform, since it builds both GeoModel
 * objects; the CTR defaults to MBCTR and can be replaced.
 */
package calnovan.io.geotrans;

import calnovan.geom.Envelope;

public class GeoTrans {

	private  GeoModel srcModel;
	private  GeoModel tgtModel;
	private  CTR      ctr = new MBCTR();

	private  GeoParam srcParam, tgtParam;
	
	public void setCTR(CTR _ctr){
		ctr = _ctr;
	}
	
	public GeoParam getSrcParam() {
		return srcParam;
	}
	public GeoParam getTgtParam() {
		return tgtParam;
	}
	
	public Envelope trans(Envelope env) {
		// Coordinates go in northing first, so y is passed as xn; only the min and max corners are
		// transformed.
		XnYe min_xy = this.STM2TTM(env.miny,env.minx);		
		XnYe max_xy = this.STM2TTM(env.maxy,env.maxx);
		return new Envelope(min_xy.y,min_xy.x,max_xy.y,max_xy.x);
	}
	
	public Envelope reverseTrans(Envelope env) {
		// Swapping params with the same CTR reverses the direction, because SGP2TGP picks the
		// shift direction from the source ellipsoid name.
		GeoTrans reverse = new GeoTrans();
		reverse.setCTR(ctr);
		reverse.setModel(tgtParam, srcParam);
		XnYe min_xy = reverse.STM2TTM(env.miny,env.minx);		
		XnYe max_xy = reverse.STM2TTM(env.maxy,env.maxx);
		return new Envelope(min_xy.y,min_xy.x,max_xy.y,max_xy.x);
	}	
	
	public void setModel(GeoParam src,GeoParam tgt) {
		this.srcParam = src;
		this.tgtParam = tgt;
		// Offsets are folded into the false origin here, so later GeoParam changes need another
		// setModel call.
		srcModel = new   GeoModel(src.ellipsoid.A,src.ellipsoid.F,
				src.base.xn+src.xnOffset,
				src.base.ye+src.yeOffset,
				src.base.lat,
				src.base.lon,
				src.base.sf);
		
		tgtModel = new   GeoModel(tgt.ellipsoid.A,tgt.ellipsoid.F,
				tgt.base.xn+tgt.xnOffset,
				tgt.base.ye+tgt.yeOffset,
				tgt.base.lat,
				tgt.base.lon,
				tgt.base.sf);
	}
	public GeoModel getSrcModel() {
		return srcModel;
	}
	
	public GeoModel getTgtModel() {
		return tgtModel;
	}	
	// source TM (xn, ye) -> target geographic coordinates
	public LatiLong STM2TGP(double xn,double ye) {
		LatiLong sgp = srcModel.TM2GP(xn,ye);
		return SGP2TGP(sgp.latitude,sgp.longitude);
	}
	// source TM -> target TM
	public XnYe STM2TTM(double xn,double ye) {
		LatiLong tgp = this.STM2TGP(xn,ye);
		return tgtModel.GP2TM(tgp.latitude,tgp.longitude);
	}
	public XnYe SGP2TTM(double lat,double lon) {
		LatiLong tgp = this.SGP2TGP(lat,lon);
		return tgtModel.GP2TM(tgp.latitude,tgp.longitude);
	}
	// datum shift through geocentric coordinates when the ellipsoids differ
	public LatiLong SGP2TGP(double lat,double lon) {
		if(srcParam.ellipsoid.name.equalsIgnoreCase(tgtParam.ellipsoid.name))
			return new LatiLong(lat,lon);
		XnYe fromCTR, toCTR;
		// A source named WGS or GRS uses WCTR2CTR, any other uses CTR2WCTR; height is fixed at 0
		// and the target height is dropped.
		if(srcParam.ellipsoid.name.toUpperCase().contains("WGS") || srcParam.ellipsoid.name.toUpperCase().contains("GRS")){
			fromCTR = srcModel.GP2CTR(lat,lon, 0);
			toCTR   = ctr.WCTR2CTR(fromCTR.x,fromCTR.y, fromCTR.z);
			return tgtModel.CTR2GP(toCTR.x,toCTR.y, toCTR.z);
		}
		else {
			fromCTR = srcModel.GP2CTR(lat,lon, 0);
			toCTR   = ctr.CTR2WCTR(fromCTR.x,fromCTR.y, fromCTR.z);
			return tgtModel.CTR2GP(toCTR.x,toCTR.y, toCTR.z);
		}
	}

}
