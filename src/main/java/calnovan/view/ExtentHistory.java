package calnovan.view;

import calnovan.geom.Envelope;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : ExtentHistory</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 이전/다음 영역 이동을 위한 지도 영역 이력.
 * 새 영역을 추가하면 현재 위치 뒤의 이력은 버린다.
 * </div>
 *
 */
public class ExtentHistory {

	private ArrayList<Envelope> list = new ArrayList<Envelope>();
	/** 현재 영역의 위치, 이력이 없으면 -1 */
	private int current = -1;

	public synchronized void add(Envelope extent) {
		while (list.size() > current + 1)
			list.remove(list.size() - 1);
		list.add(extent.clone());
		current = list.size() - 1;
	}

	public synchronized boolean hasPrev() {
		return current > 0;
	}

	public synchronized boolean hasNext() {
		return current < list.size() - 1;
	}

	// 저장된 영역이 바뀌지 않도록 복사본을 돌려준다.
	public synchronized Envelope prev() {
		return list.get(--current).clone();
	}

	public synchronized Envelope next() {
		return list.get(++current).clone();
	}
}
