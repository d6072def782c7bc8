package calnovan.io;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : ReqClause</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 대상과 clause 조건을 가진 요청(select, update, delete)의 부모. setter는 clause의 바인드 값(순서대로)
 * </div>
 *
 */
public abstract class ReqClause extends Request {

	private String target;
	private String clause;
	private ArrayList<XColumn> setters = new ArrayList<XColumn>();

	public ReqClause(String node) {
		super(node);
	}

	public void setTargetName(String target) {
		this.target = target;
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

	public String getClause() {
		return clause;
	}

	public XColumn[] getSetters() {
		return setters.toArray(new XColumn[setters.size()]);
	}

	/**
	 * Appends &lt;tag&gt;&lt;target/&gt;, then the given body, &lt;clause/&gt; and the setters.
	 */
	protected void element(StringBuilder sb, String tag, String body) {
		sb.append("<").append(tag).append(">").append(text("target", target)).append(body).append(text("clause", clause));
		for (XColumn s : setters) {
			setter(sb, s);
		}
		sb.append("</").append(tag).append(">");
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		setters.clear();
	}
}
