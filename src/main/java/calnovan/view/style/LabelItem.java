package calnovan.view.style;

/**
 * <p><b>Class Name</b>      : LabelItem</p>
 * <p><b>Package Name</b>    : calnovan.view.style</p>
 * <p><b>Description</b></p>
 * <div>
 * 라벨 한 줄: 값을 읽을 칼럼, 보이는 축척 범위, 그릴 때의 값과 화면 위치.
 * </div>
 *
 */
public class LabelItem implements Cloneable {

	private String column;
	private int minScale;
	private int maxScale;
	private String value;
	private int locX;
	private int locY;

	public LabelItem(String column, int minScale, int maxScale) {
		this.column = column;
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	/**
	 * 항목들이 보이는 축척 범위 {최소 minScale, 최대 maxScale}. 항목이 없으면 null.
	 */
	public static int[] getVisibleScale(LabelItem[] items) {
		if (items == null || items.length == 0) {
			return null;
		}
		int[] scale = { Integer.MAX_VALUE, Integer.MIN_VALUE };
		for (LabelItem i : items) {
			scale[0] = Math.min(scale[0], i.minScale);
			scale[1] = Math.max(scale[1], i.maxScale);
		}
		return scale;
	}

	public String getColumn() {
		return column;
	}

	public int getMinScale() {
		return minScale;
	}

	public int getMaxScale() {
		return maxScale;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLocX() {
		return locX;
	}

	public int getLocY() {
		return locY;
	}

	public void setLocXY(int x, int y) {
		this.locX = x;
		this.locY = y;
	}

	public LabelItem clone() {
		LabelItem item = new LabelItem(column, minScale, maxScale);
		item.value = value;
		item.locX = locX;
		item.locY = locY;
		return item;
	}
}
