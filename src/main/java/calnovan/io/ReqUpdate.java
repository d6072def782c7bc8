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
public class ReqUpdate extends Request {

	private String target;
	private ArrayList<XColumn> values = new ArrayList<XColumn>();
	private String clause;
	private ArrayList<XColumn> setters = new ArrayList<XColumn>();

	public ReqUpdate(String node) {
		super(node);
	}

	public void setTargetName(String target) {
		this.target = target;
	}

	/**
	 * @param col column name and type with the new value
	 */
	public void addValue(XColumn col) {
		values.add(col);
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

	public XColumn[] getValues() {
		return values.toArray(new XColumn[values.size()]);
	}

	public String getClause() {
		return clause;
	}

	public XColumn[] getSetters() {
		return setters.toArray(new XColumn[setters.size()]);
	}

	@Override
	protected void element(StringBuilder sb) {
		sb.append("<update>").append(text("target", target)).append("<values>");
		for (XColumn c : values) {
			sb.append("<item").append(attr("name", c.getName())).append(attr("type", c.getType())).append(">");
			sb.append(esc(c.getValue())).append("</item>");
		}
		sb.append("</values>").append(text("clause", clause));
		for (XColumn s : setters) {
			setter(sb, s);
		}
		sb.append("</update>");
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		values.clear();
		setters.clear();
	}
}
