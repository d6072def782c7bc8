package calnovan.print;

import java.awt.Rectangle;

/**
 * <p><b>Class Name</b>      : DocMapView</p>
 * <p><b>Package Name</b>    : calnovan.print</p>
 * <p><b>Description</b></p>
 * <div>
 * 출력 양식의 지도 영역. 지도는 MapPrintWork 가 이 영역 안에 그리고, print 는 테두리만 그린다.
 * </div>
 *
 */
public class DocMapView extends DocObject {

	public DocMapView(double x, double y, double w, double h) {
		super(BOX, x, y, w, h);
	}

	/**
	 * 문서에 설정한 실제 렌더링될 제한 영역 화면 좌표
	 */
	public Rectangle getPrtBounds(DocCtrl ctrl) {
		return ctrl.toPixel(x, y, w, h);
	}
}
