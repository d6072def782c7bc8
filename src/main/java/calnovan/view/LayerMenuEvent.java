package calnovan.view;

/**
 * <p><b>Class Name</b>      : LayerMenuEvent</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어 메뉴에서 선택된 메뉴 항목, 대상 레이어와 객체의 키 값
 * </div>
 *
 */
public class LayerMenuEvent {

	private LayerInfo layerInfo;
	private MenuItem menuItem;
	private String keyValue;

	public LayerMenuEvent(LayerInfo layerInfo, MenuItem menuItem, String keyValue) {
		this.layerInfo = layerInfo;
		this.menuItem = menuItem;
		this.keyValue = keyValue;
	}

	public LayerInfo getLayerInfo() {
		return layerInfo;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public String getKeyValue() {
		return keyValue;
	}

	/**
	 * 레이어 메뉴 항목: 표시 이름과 페이지로 전달되는 명령어
	 */
	public static class MenuItem {

		private String name;
		private String command;

		public MenuItem(String name, String command) {
			this.name = name;
			this.command = command;
		}

		public String getName() {
			return name;
		}

		public String getCommand() {
			return command;
		}
	}
}
