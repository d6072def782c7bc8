package calnovan.view;

import java.awt.Graphics2D;

/**
 * <p><b>Class Name</b>      : AddOnShape</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 지도 위에 덧그리는 도형(측정, 마커, 사용자 도형 등)의 기본 클래스.
 * 이름으로 찾고 지우며, 종류 이름(typeName)으로 같은 종류를 한꺼번에 지운다. 처음에는 보이지 않는다.
 * </div>
 *
 */
public abstract class AddOnShape {

	private String name;
	private String typeName = "";
	private boolean visible = false;

	public AddOnShape() {
	}

	public AddOnShape(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void destroy() {
		visible = false;
	}

	public abstract void draw(MapView mapView, Graphics2D g2);

	/**
	 * 인쇄로 넘길 XML. 넘길 내용이 없는 도형은 null.
	 */
	public String toXML() {
		return null;
	}
}
