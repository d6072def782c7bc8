package calnovan.io;

import calnovan.geom.Envelope;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : ReqExtent</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 영역 요청: 대상의 컬럼을 bound 영역에서 읽는다. disjoint 영역 안의 객체와
 * excepted 키(GID 목록, 예 "7,12")는 제외한다.
 * </div>
 *
 */
public class ReqExtent extends Request {

	private String target;
	private ArrayList<XColumn> columns = new ArrayList<XColumn>();
	private String clause;
	private double[] bound;
	private Envelope disjoint;
	private String exceptedKey;
	private String pkey;

	public ReqExtent(String node) {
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

	public void setBound(double minx, double miny, double maxx, double maxy) {
		this.bound = new double[] { minx, miny, maxx, maxy };
	}

	/**
	 * An empty envelope means no disjoint area.
	 */
	public void setDisjoint(Envelope env) {
		this.disjoint = env.isNull() ? null : env;
	}

	/**
	 * @param keys comma-separated GIDs, e.g. "7,12"
	 */
	public void setExceptedKey(String keys) {
		this.exceptedKey = keys;
	}

	public void setPkey(String pkey) {
		this.pkey = pkey;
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

	/**
	 * @return {minx, miny, maxx, maxy}, or null when not set
	 */
	public double[] getBound() {
		return bound;
	}

	public Envelope getDisjoint() {
		return disjoint;
	}

	public String getExceptedKey() {
		return exceptedKey;
	}

	@Override
	protected void element(StringBuilder sb) {
		sb.append("<extent>").append(text("target", target)).append("<columns>");
		for (XColumn c : columns) {
			item(sb, c);
		}
		sb.append("</columns>");
		if (bound != null) {
			sb.append("<bound").append(attr("minx", bound[0])).append(attr("miny", bound[1]))
					.append(attr("maxx", bound[2])).append(attr("maxy", bound[3])).append("/>");
		}
		if (disjoint != null) {
			sb.append("<disjoint").append(attr("minx", disjoint.minx)).append(attr("miny", disjoint.miny))
					.append(attr("maxx", disjoint.maxx)).append(attr("maxy", disjoint.maxy)).append("/>");
		}
		sb.append(text("clause", clause)).append(text("excepted", exceptedKey)).append("</extent>");
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		columns.clear();
		disjoint = null;
	}
}
