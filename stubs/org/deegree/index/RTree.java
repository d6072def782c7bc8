/*
 * Stand-in for deegree's org.deegree.index.RTree (deegree is not on Maven Central): only the
 * members calnovan.geom.shp.ShpDataStore uses, handing the work to the JTS Quadtree
 * (org.locationtech.jts:jts-core).
 */
package org.deegree.index;

import java.util.LinkedList;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.index.quadtree.Quadtree;

/**
 * <p><b>Class Name</b>      : RTree</p>
 * <p><b>Package Name</b>    : org.deegree.index</p>
 * <p><b>Description</b></p>
 * <div>
 * 영역 색인. 영역은 {minx, miny, maxx, maxy}
 * </div>
 *
 */
public class RTree<T> {

	private Quadtree tree = new Quadtree();

	/**
	 * @param rootBox bounds of the whole data set (JTS sizes its tree itself)
	 * @param n node size (not used by JTS)
	 */
	public RTree(float[] rootBox, int n) {
	}

	public void insert(float[] box, T object) {
		Envelope env = envelope(box);
		tree.insert(env, new Object[] { env, object });
	}

	/**
	 * @return the objects whose box intersects the given box
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<T> query(float[] box) {
		Envelope env = envelope(box);
		LinkedList<T> result = new LinkedList<T>();
		// The quadtree returns candidates of the touched nodes; keep the real hits.
		for (Object o : (List<?>) tree.query(env)) {
			Object[] entry = (Object[]) o;
			if (((Envelope) entry[0]).intersects(env)) {
				result.add((T) entry[1]);
			}
		}
		return result;
	}

	public void clear() {
		tree = new Quadtree();
	}

	private static Envelope envelope(float[] box) {
		return new Envelope(box[0], box[2], box[1], box[3]);
	}
}
