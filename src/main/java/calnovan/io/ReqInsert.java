/*
 * Builds an insert request from a target name, an ordered list of columns and an ordered list of
 * string values, and writes them as an insert element: the target, one item per column, then one
 * value element per value. A value is tied to its column only by position, so callers must add
 * columns and values in the same order.
 */
package calnovan.io;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : ReqInsert</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 입력 요청: 컬럼마다 하나의 값(문자열)
 * </div>
 *
 */
public class ReqInsert extends Request {

	private String target;
	private ArrayList<XColumn> columns = new ArrayList<XColumn>();
	private ArrayList<String> values = new ArrayList<String>();

	public ReqInsert(String node) {
		super(node);
	}

	public void setTargetName(String target) {
		this.target = target;
	}

	public void addColumn(XColumn col) {
		columns.add(col);
	}

	public void addValue(String value) {
		values.add(value);
	}

	public String getTargetName() {
		return target;
	}

	public XColumn[] getColumns() {
		return columns.toArray(new XColumn[columns.size()]);
	}

	public String[] getValues() {
		return values.toArray(new String[values.size()]);
	}

	@Override
	protected void element(StringBuilder sb) {
		sb.append("<insert>").append(text("target", target));
		for (XColumn c : columns) {
			item(sb, c);
		}
		// All values follow all column items; text() writes nothing for a null value, so that
		// value leaves no element.
		for (String v : values) {
			sb.append(text("value", v));
		}
		sb.append("</insert>");
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		columns.clear();
		values.clear();
	}
}
