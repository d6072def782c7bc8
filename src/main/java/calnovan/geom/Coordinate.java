package calnovan.geom;

import java.awt.geom.Point2D;

/**
 * <p><b>Class Name</b>      : Coordinate</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * 좌표 (x, y). equals는 값으로 비교한다 (Point2D).
 * </div>
 *
 */
public class Coordinate extends Point2D.Double {

	private static final long serialVersionUID = 1L;

	public Coordinate(double x, double y) {
		super(x, y);
	}
}
