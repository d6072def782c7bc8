package calnovan.view;

/**
 * <p><b>Class Name</b>      : ExecGroupService</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * ExecGroup 에 속해 실행되는 작업. 실행 전에 resetService() 로 그룹에 등록한다.
 * </div>
 *
 */
public interface ExecGroupService {

	void resetService();
}
