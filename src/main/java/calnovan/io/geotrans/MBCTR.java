/*
 * Shifts geocentric coordinates between Bessel and WGS84 by rotating and scaling about a fixed
 * centroid point and then translating; WCTR2CTR rotates about the WGS84 centroid, CTR2WCTR about
 * the Bessel centroid, with opposite signs of the same parameters.
 */
package calnovan.io.geotrans;

public class MBCTR implements CTR {
	// Bessel <-> WGS84 geocentric transformation (Molodensky-Badekas)
	double tx=-145.907, ty=505.034 , tz=685.756; 
	double rx=-1.162 , ry=2.347, rz=1.592;       // arc seconds
	double ts= 6.342;                            // ppm

	//Bessel 
	double bx0  = -3159521.31,
		   by0   = 4068151.32,
		   bz0  = 3748113.85;

	// WGS84
	double wx0 = -3159666.86, 
		   wy0   = 4068655.70,
		   wz0  = 3748799.65;
	
	/**
	 * Arc seconds to radians; ts1 divides by the ppm scale for WGS84 to Bessel, and ts2 multiplies
	 * by it for the reverse direction.
	 */
	double rxpi = rx * Math.PI / 180.0 / 3600.0;
	double rypi = ry * Math.PI / 180.0 / 3600.0;	
	double rzpi = rz * Math.PI / 180.0 / 3600.0;
	double ts1  = 1.0/(1.0+(ts*0.000001));
	double ts2  = (1+ts*0.000001);
	/**
	 * WGS84 geocentric coordinates to Bessel geocentric coordinates.
	 */
	public XnYe WCTR2CTR(double xw,double yw,double zw) {
		double xb = wx0 -tx+ts1*((xw-wx0)- rzpi *(yw-wy0)+  rypi *(zw-wz0));
		double yb = wy0 -ty+ts1*((xw-wx0)* rzpi + (yw-wy0)- rxpi *(zw-wz0));
		double zb = wz0 -tz+ts1*((xw-wx0)*-rypi -(yw-wy0)*-rxpi+(zw-wz0));
		return new XnYe(xb,yb,zb);
	}
	public XnYe CTR2WCTR(double xb,double yb,double zb) {
		double xw = bx0+tx+ts2*((xb-bx0)+rzpi*(yb-by0)- rypi*(zb-bz0));
		double yw = by0+ty+ts2*((xb-bx0)*-rzpi +(yb-by0)+ rxpi*(zb-bz0));
		double zw = bz0+tz+ts2*((xb-bx0)* rypi -(yb-by0)* rxpi+(zb-bz0));
		return new XnYe(xw,yw,zw);
	}
	/**
	 * Prints one sample Bessel-to-WGS84 conversion.
	 */
	public static void main(String[] args) {
		MBCTR ctr = new MBCTR();
		XnYe xx = ctr.CTR2WCTR(-3115122.388, 4087601.913, 3763508.209);
		System.out.println(xx);
	}
}
