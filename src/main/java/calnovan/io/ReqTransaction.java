package calnovan.io;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : ReqTransaction</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 하나의 트랜잭션으로 처리할 입력, 수정, 삭제 요청들
 * </div>
 *
 */
public class ReqTransaction extends Request {

	private ArrayList<Request> requests = new ArrayList<Request>();

	public ReqTransaction(String node) {
		super(node);
	}

	public void addRequest(Request req) {
		requests.add(req);
	}

	public Request[] getRequests() {
		return requests.toArray(new Request[requests.size()]);
	}

	@Override
	protected void element(StringBuilder sb) {
		sb.append("<transaction>");
		for (Request r : requests) {
			r.element(sb);
		}
		sb.append("</transaction>");
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		for (Request r : requests) {
			r.cleanUp();
		}
		requests.clear();
	}
}
