package calnovan.io;

/**
 * <p><b>Class Name</b>      : ReqDelete</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 삭제 요청: clause 조건의 행을 지운다. setter는 clause의 바인드 값
 * </div>
 *
 */
public class ReqDelete extends ReqClause {

	public ReqDelete(String node) {
		super(node);
	}

	@Override
	protected void element(StringBuilder sb) {
		element(sb, "delete", "");
	}
}
