package calnovan.view.style;

/**
 * <p><b>Class Name</b>      : ThemeStyle</p>
 * <p><b>Package Name</b>    : calnovan.view.style</p>
 * <p><b>Description</b></p>
 * <div>
 * 테마 한 항목: 테마 이름, 적용할 스타일, 보임 여부.
 * 레이어의 테마 맵에서 값("A") 또는 범위("0~100") 키에 매달린다.
 * </div>
 *
 */
public class ThemeStyle {

	private String themeName;
	private Style style;
	private boolean visible;

	public ThemeStyle(String themeName, Style style, boolean visible) {
		this.themeName = themeName;
		this.style = style;
		this.visible = visible;
	}

	public String getThemeName() {
		return themeName;
	}

	public Style getStyle() {
		return style;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
