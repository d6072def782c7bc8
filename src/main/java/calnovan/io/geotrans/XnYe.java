package calnovan.io.geotrans;

/**
 * <p><b>Class Name</b>      : XnYe</p>
 * <p><b>Package Name</b>    : calnovan.io.geotrans</p>
 * <p><b>Description</b></p>
 * <div>
 * 좌표 한 점. TM 좌표이면 x 가 북거(xn), y 가 동거(ye) 이고, 지심좌표이면 x, y, z 이다.
 * </div>
 *
 */
public class XnYe {
	public double x, y, z;

	public XnYe(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String toString() {
		return "x=" + x + ",y=" + y + ",z=" + z;
	}
}
