package calnovan.ria;

/**
 * <p><b>Class Name</b>      : MapActionListener</p>
 * <p><b>Package Name</b>    : calnovan.ria</p>
 * <p><b>Description</b></p>
 * <div>
 * 명령 큐(RIA.fireCmdEvent)에서 실행되는 지도 명령
 * </div>
 *
 */
public interface MapActionListener {
	void actionPerformed(MapActionEvent event);
}
