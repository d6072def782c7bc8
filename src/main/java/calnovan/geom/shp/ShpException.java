package calnovan.geom.shp;

/**
 * <p><b>Class Name</b>      : ShpException</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * SHP/DBF 읽기 오류
 * </div>
 *
 */
public class ShpException extends Exception {

	private static final long serialVersionUID = 1L;

	public ShpException(String msg) {
		super(msg);
	}
}
