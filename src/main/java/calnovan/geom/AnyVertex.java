package calnovan.geom;

/**
 * <p><b>Class Name</b>      : AnyVertex</p>
 * <p><b>Package Name</b>    : calnovan.geom</p>
 * <p><b>Description</b></p>
 * <div>
 * Snap 결과: GEOMETRY 안의 위치 (part, ring, vertex, type)와 좌표 (x, y)
 * </div>
 *
 */
public class AnyVertex {

	public int part, ring, vertex, type;
	public double x, y;

	public AnyVertex(int part, int ring, int vertex, int type, double x, double y) {
		this.part = part;
		this.ring = ring;
		this.vertex = vertex;
		this.type = type;
		this.x = x;
		this.y = y;
	}
}
