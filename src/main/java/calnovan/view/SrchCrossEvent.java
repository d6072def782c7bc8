package calnovan.view;

import calnovan.geom.Coordinate;

/**
 * <p><b>Class Name</b>      : SrchCrossEvent</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 교차 검색 선분의 시작점과 끝점(지도 좌표)
 * </div>
 *
 */
public class SrchCrossEvent {

	private Coordinate start;
	private Coordinate end;

	public SrchCrossEvent(Coordinate start, Coordinate end) {
		this.start = start;
		this.end = end;
	}

	public Coordinate getStart() {
		return start;
	}

	public Coordinate getEnd() {
		return end;
	}
}
