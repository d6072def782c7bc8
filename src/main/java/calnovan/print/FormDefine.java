package calnovan.print;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * <p><b>Class Name</b>      : FormDefine</p>
 * <p><b>Package Name</b>    : calnovan.print</p>
 * <p><b>Description</b></p>
 * <div>
 * 출력 양식 하나: 이름, 용지 방향(PageFormat.PORTRAIT / LANDSCAPE), 문서 객체 목록.
 * 용지는 A4, 여백 10mm 이며 양식 좌표(mm)는 인쇄 가능 영역의 왼쪽 위가 원점이다.
 * </div>
 *
 */
public class FormDefine {
	private static final double MM = 72.0 / 25.4;

	private String name;
	private int type;
	private DocObject[] docs;

	public FormDefine(String name, int type, DocObject[] docs) {
		this.name = name;
		this.type = type;
		this.docs = docs;
	}

	public String getName() {
		return name;
	}

	public DocObject[] getDocObjects() {
		return docs;
	}

	public DocMapView getDocMapView() {
		for (DocObject d : docs)
			if (d instanceof DocMapView)
				return (DocMapView) d;
		return null;
	}

	public DocIndexView getDocIndexView() {
		for (DocObject d : docs)
			if (d instanceof DocIndexView)
				return (DocIndexView) d;
		return null;
	}

	/**
	 * A4 용지, 여백 10mm, 양식의 방향
	 */
	public PageFormat getPageFormat() {
		Paper paper = new Paper();
		paper.setSize(210 * MM, 297 * MM);
		paper.setImageableArea(10 * MM, 10 * MM, 190 * MM, 277 * MM);
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		pf.setOrientation(type);
		return pf;
	}

	/**
	 * 양식 선택 목록에 보이는 이름
	 */
	public String toString() {
		return name;
	}
}
