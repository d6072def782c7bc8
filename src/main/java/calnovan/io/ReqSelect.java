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
public class ReqSelect extends Request {

	private String target;
	private ArrayList<XColumn> columns = new ArrayList<XColumn>();
	private String clause;
	private ArrayList<XColumn> setters = new ArrayList<XColumn>();

	public ReqSelect(String node) {
		super(node);
	}

	public void setTargetName(String target) {
		this.target = target;
	}

	public void addColumn(XColumn col) {
		columns.add(col);
	}

	public void setClause(String clause) {
		this.clause = clause;
	}

	public void addSetter(XColumn setter) {
		setters.add(setter);
	}

	public String getTargetName() {
		return target;
	}

	public XColumn[] getColumns() {
		return columns.toArray(new XColumn[columns.size()]);
	}

	public String getClause() {
		return clause;
	}

	public XColumn[] getSetters() {
		return setters.toArray(new XColumn[setters.size()]);
	}

	@Override
	protected void element(StringBuilder sb) {
		sb.append("<select>").append(text("target", target)).append("<columns>");
		for (XColumn c : columns) {
			item(sb, c);
		}
		sb.append("</columns>").append(text("clause", clause));
		for (XColumn s : setters) {
			setter(sb, s);
		}
		sb.append("</select>");
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		columns.clear();
		setters.clear();
	}
}
