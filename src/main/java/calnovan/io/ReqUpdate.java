package calnovan.io;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : ReqUpdate</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 수정 요청: 값을 가진 컬럼들을 clause 조건의 행에 쓴다. setter는 clause의 바인드 값
 * </div>
 *
 */
public class ReqUpdate extends ReqClause {

	private ArrayList<XColumn> values = new ArrayList<XColumn>();

	public ReqUpdate(String node) {
		super(node);
	}

	/**
	 * @param col column name and type with the new value
	 */
	public void addValue(XColumn col) {
		values.add(col);
	}

	public XColumn[] getValues() {
		return values.toArray(new XColumn[values.size()]);
	}

	@Override
	protected void element(StringBuilder sb) {
		StringBuilder body = new StringBuilder("<values>");
		for (XColumn c : values) {
			body.append("<item").append(attr("name", c.getName())).append(attr("type", c.getType())).append(">");
			body.append(esc(c.getValue())).append("</item>");
		}
		element(sb, "update", body.append("</values>").toString());
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		values.clear();
	}
}
