package calnovan.view;

/**
 * <p><b>Class Name</b>      : SrchAreaEvent</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 영역 검색(사각형, 다각형, 버퍼)의 검색 영역. 영역의 toString() 이 페이지로 전달된다.
 * </div>
 *
 */
public class SrchAreaEvent {

	private Object area;

	public SrchAreaEvent(Object area) {
		this.area = area;
	}

	public Object getArea() {
		return area;
	}
}
