package calnovan.view;

/**
 * <p><b>Class Name</b>      : MapEventListener</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * MapView 가 발생시키는 MapEvent 를 받는 리스너
 * </div>
 *
 */
public interface MapEventListener {

	void performMapEvent(MapEvent event);
}
