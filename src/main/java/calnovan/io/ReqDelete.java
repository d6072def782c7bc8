package calnovan.io;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : ReqDelete</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 삭제 요청: clause 조건의 행을 지운다. setter는 clause의 바인드 값
 * </div>
 *
 */
public class ReqDelete extends Request {

	private String target;
	private String clause;
	private ArrayList<XColumn> setters = new ArrayList<XColumn>();

	public ReqDelete(String node) {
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

	@Override
	protected void element(StringBuilder sb) {
		sb.append("<delete>").append(text("target", target)).append(text("clause", clause));
		for (XColumn s : setters) {
			setter(sb, s);
		}
		sb.append("</delete>");
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		setters.clear();
	}
}
