/*
 * Converts geocentric X/Y/Z between two datums with a seven-parameter transform: WCTR2CTR scales,
 * applies small-angle rotations and adds the translation, while CTR2WCTR removes the translation,
 * applies the transposed rotation and divides by the scale.
 */
package calnovan.io.geotrans;

public class BWCTR implements CTR {
	// translation (m), rotation (arc seconds), scale (ppm)
	double tx=115.8, ty=-474.99 , tz=-674.11;
	double rx=1.16 , ry=-2.31 , rz=-1.63;
	double ts=-6.43;

	// rotations converted from arc seconds to radians
	double tomega = rx/3600*(Math.atan(1.0)/45.0);
	double tphi   = ry/3600*(Math.atan(1.0)/45.0);
	double tkappa = rz/3600*(Math.atan(1.0)/45.0);
	double ts1    = ts*.000001;
	@Override
	public XnYe WCTR2CTR(double xw,double yw,double zw) {
		double xb = (1 + ts1)*(xw + tkappa * yw - tphi * zw) + tx;
		double yb = (1 + ts1)*(-tkappa * xw + yw + tomega * zw) + ty;
		double zb = (1 + ts1)*(tphi * xw - tomega * yw + zw) + tz;
		return new XnYe(xb,yb,zb);
	}
	@Override
	public XnYe CTR2WCTR(double xb,double yb,double zb) {
		double xt = (xb - tx);
		double yt = (yb - ty);
		double zt = (zb - tz);
		double xw = (1/(1+ts1))*(xt - tkappa * yt + tphi * zt);
		double yw = (1/(1+ts1))*(tkappa * xt + yt - tomega * zt);
		double zw = (1/(1+ts1))*(-tphi * xt + tomega * yt + zt);	
		return new XnYe(xw,yw,zw);
	}
}
