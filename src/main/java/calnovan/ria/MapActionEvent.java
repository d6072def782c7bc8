package calnovan.ria;

import java.util.EventObject;

/**
 * <p><b>Class Name</b>      : MapActionEvent</p>
 * <p><b>Package Name</b>    : calnovan.ria</p>
 * <p><b>Description</b></p>
 * <div>
 * 명령 큐에 넣는 명령. source 는 명령을 실행할 MapActionListener 이다.
 * </div>
 *
 */
public class MapActionEvent extends EventObject {

	private static final long serialVersionUID = 2317766025436118520L;

	private String command = null;

	/**
	 * Every caller passes the same text as name and command; only the command is kept.
	 */
	public MapActionEvent(MapActionListener cmd, String name, String command) {
		super(cmd);
		this.command = command;
	}

	public MapActionListener getListener() {
		return (MapActionListener) getSource();
	}

	public String getCommand() {
		return command;
	}
}
