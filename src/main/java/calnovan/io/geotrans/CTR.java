package calnovan.io.geotrans;

/**
 * <p><b>Class Name</b>      : CTR</p>
 * <p><b>Package Name</b>    : calnovan.io.geotrans</p>
 * <p><b>Description</b></p>
 * <div>
 * WGS84 지심좌표와 Bessel 지심좌표 사이의 변환
 * </div>
 *
 */
public interface CTR {

	/** WGS84 지심좌표 → Bessel 지심좌표 */
	XnYe WCTR2CTR(double x, double y, double z);

	/** Bessel 지심좌표 → WGS84 지심좌표 */
	XnYe CTR2WCTR(double x, double y, double z);
}
