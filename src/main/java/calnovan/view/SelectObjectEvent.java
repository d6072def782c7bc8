package calnovan.view;

/**
 * <p><b>Class Name</b>      : SelectObjectEvent</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 선택(체크)된 객체의 레이어명, 키 칼럼과 키 값
 * </div>
 *
 */
public class SelectObjectEvent {

	private String layer;
	private String column;
	private String keyValue;

	public SelectObjectEvent(String layer, String column, String keyValue) {
		this.layer = layer;
		this.column = column;
		this.keyValue = keyValue;
	}

	public String getLayer() {
		return layer;
	}

	public String getColumn() {
		return column;
	}

	public String getKeyValue() {
		return keyValue;
	}
}
