package calnovan.io;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : ReqSelect</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 조회 요청: 대상의 컬럼을 clause 조건으로 읽는다. setter는 clause의 바인드 값(순서대로)
 * </div>
 *
 */
public class ReqSelect extends ReqClause {

	private ArrayList<XColumn> columns = new ArrayList<XColumn>();

	public ReqSelect(String node) {
		super(node);
	}

	public void addColumn(XColumn col) {
		columns.add(col);
	}

	public XColumn[] getColumns() {
		return columns.toArray(new XColumn[columns.size()]);
	}

	@Override
	protected void element(StringBuilder sb) {
		StringBuilder body = new StringBuilder("<columns>");
		for (XColumn c : columns) {
			item(body, c);
		}
		element(sb, "select", body.append("</columns>").toString());
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		columns.clear();
	}
}
