/*
 * Stand-in for deegree's org.deegree.index.Pair (deegree is not on Maven Central): only the
 * members calnovan.geom.shp.ShpDataStore uses.
 */
package org.deegree.index;

/**
 * <p><b>Class Name</b>      : Pair</p>
 * <p><b>Package Name</b>    : org.deegree.index</p>
 * <p><b>Description</b></p>
 * <div>
 * 두 값의 묶음 (public first, second)
 * </div>
 *
 */
public class Pair<A, B> {

	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
