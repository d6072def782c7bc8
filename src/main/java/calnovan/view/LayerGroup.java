package calnovan.view;

/**
 * <p><b>Class Name</b>      : LayerGroup</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어 그룹: 이름과 순서(index). 레이어는 그룹 이름으로 묶인다.
 * </div>
 *
 */
public class LayerGroup implements Comparable<LayerGroup> {

	private String name;
	private int index;

	public LayerGroup(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public int compareTo(LayerGroup o) {
		return Integer.compare(index, o.index);
	}
}
