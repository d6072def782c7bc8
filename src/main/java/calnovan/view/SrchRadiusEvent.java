package calnovan.view;

import calnovan.geom.Coordinate;

/**
 * <p><b>Class Name</b>      : SrchRadiusEvent</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 반경 검색의 중심점(지도 좌표)과 반경
 * </div>
 *
 */
public class SrchRadiusEvent {

	private Coordinate center;
	private double length;

	public SrchRadiusEvent(Coordinate center, double length) {
		this.center = center;
		this.length = length;
	}

	public Coordinate getCenter() {
		return center;
	}

	public double getLength() {
		return length;
	}
}
