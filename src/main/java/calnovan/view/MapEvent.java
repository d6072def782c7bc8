package calnovan.view;

import java.util.EventObject;

/**
 * <p><b>Class Name</b>      : MapEvent</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 지도에서 발생한 이벤트. 발생 객체, 이벤트 내용(payload)과 이벤트 명령어를 가진다.
 * </div>
 *
 */
public class MapEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object eventObject;
	private String eventString;

	public MapEvent(Object source, Object eventObject, String eventString) {
		super(source);
		this.eventObject = eventObject;
		this.eventString = eventString;
	}

	/** 이벤트 내용: Envelope, SelectObjectEvent, 오류 메시지 등 */
	public Object getEventObject() {
		return eventObject;
	}

	/** 이벤트 명령어: "RenderMapFinished", "SearchRectangle" 등 */
	public String getEventString() {
		return eventString;
	}
}
