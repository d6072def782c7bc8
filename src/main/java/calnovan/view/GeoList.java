package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

/**
 * <p><b>Class Name</b>      : GeoList</p>
 * <p><b>Package Name</b>    : calnovan.view</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어의 형상 목록. 로더 쓰레드가 추가하는 동안 렌더링 쓰레드가 읽으므로 동기화한다.
 * hasNext()/next() 는 추가되는 대로 계속 나아가는 커서이고, contains() 는 FID 로 찾는다.
 * </div>
 *
 */
public class GeoList {

	private ArrayList<XGeometry> list;
	private HashSet<Long> fids;
	private int cursor = 0;

	public GeoList(int capacity) {
		list = new ArrayList<XGeometry>(capacity);
		fids = new HashSet<Long>(capacity);
	}

	public synchronized void add(XGeometry geom) {
		list.add(geom);
		fids.add(geom.getFID());
	}

	public synchronized void clear() {
		list.clear();
		fids.clear();
		cursor = 0;
	}

	public synchronized boolean contains(Long fid) {
		return fids.contains(fid);
	}

	public synchronized XGeometry get(int idx) {
		return list.get(idx);
	}

	public synchronized int size() {
		return list.size();
	}

	public synchronized boolean isEmpty() {
		return list.isEmpty();
	}

	public synchronized boolean hasNext() {
		return cursor < list.size();
	}

	public synchronized XGeometry next() {
		return list.get(cursor++);
	}

	public synchronized XGeometry[] toArray() {
		return list.toArray(new XGeometry[list.size()]);
	}

	public synchronized void setScaleCtrl(ScaleCtrl ctrl) {
		for (XGeometry g : list)
			g.setScaleCtrl(ctrl);
	}

	/** 목록 자체의 순서를 바꾼다(Sorter 용). */
	synchronized void sort(Comparator<XGeometry> comparator) {
		list.sort(comparator);
	}
}
