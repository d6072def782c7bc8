package calnovan.utils;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : LiteList</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * 동기화 없는 가벼운 리스트
 * </div>
 *
 */
public class LiteList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public LiteList() {
		super();
	}

	public LiteList(int size) {
		super(size);
	}
}
