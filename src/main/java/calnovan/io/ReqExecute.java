package calnovan.io;

/**
 * <p><b>Class Name</b>      : ReqExecute</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * SQL 실행 요청
 * </div>
 *
 */
public class ReqExecute extends Request {

	private String sql;

	public ReqExecute(String node) {
		super(node);
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public String getSQL() {
		return sql;
	}

	@Override
	protected void element(StringBuilder sb) {
		sb.append("<execute>").append(text("sql", sql)).append("</execute>");
	}
}
