package calnovan.geom;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * 전송할 수 있는 GEOMETRY를 나타냄
 */
public abstract class XGeometry implements Shape {

	/**
	 * Stays 0 until setFID() or copyAttr() assigns it.
	 */
	protected long fid = 0;
	protected HashMap<String, Object> prop = null;
	protected ScaleCtrl ctrl;
	
	/**
	 * Gives g2 the same ScaleCtrl reference and fid as g1, plus its own copy of g1's property map,
	 * so later set() calls on either object don't touch the other's map. The stored values
	 * themselves are shared. If g1 has no properties, g2 keeps whatever map it already had.
	 */
	public static void copyAttr(XGeometry g1, XGeometry g2) {
		g2.ctrl = g1.ctrl;
		g2.fid = g1.fid;
		if (g1.prop != null) {
			g2.prop = new HashMap<String, Object>(g1.prop);
		}
	}
	
	/**
	 * ScaleControl를 설정한다.
	 * @param ctrl
	 */
	public void setScaleCtrl(ScaleCtrl ctrl) {
		this.ctrl = ctrl;
	}

	/**
	 * FEATURE ID를 설정한다.
	 * @param id
	 */
	public void setFID(long id) {
		this.fid = id;
	}
	
	/**
	 * FEATURE ID를 반환한다.
	 * @return
	 */
	public long getFID() {
		return this.fid;
	}

	/**
	 * 속성(Attribute) 정보를 설정한다.
	 * @param prop
	 */
	public void setProperties(HashMap<String, Object> prop) {
		// Copies the given map, so later changes by the caller are not seen here. A null argument
		// throws NullPointerException from the HashMap constructor.
		this.prop = new HashMap<String, Object>(prop);
	}
	
	/**
	 * 속성(Attribute) 정보를 추가한다.
	 * @param key
	 * @param value
	 */
	public void set(String key, Object value) {
		// The map is created on the first set(), so objects that never get attributes carry no
		// map.
		if (this.prop == null) {
			this.prop = new HashMap<String, Object>();
		}
		this.prop.put(key, value);
	}
	
	/**
	 * 속성(Attribute) 정보를 조회한다.
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		// Returns null both when there is no map and when the key is absent or mapped to null.
		if (this.prop == null) return null;
		return this.prop.get(key);
	}
	
	/**
	 * GeometryType NT_POINT, NT_LINESTRING, NT_MULTILINESTRING, NT_POLYGON, NT_MULTIPOLYGON 값중 하나
	 * @return
	 */
	public abstract int getType();
	
	/**
	 * GEOMETRY의 BOUNDS 정보를 반환함
	 * @return
	 */
	public abstract Envelope getEnvelope();
	
	/**
	 * 라벨링 위치를 반환한다.
	 * 일반적으로 POINT는 0번째 Coordinate
	 * LINE은 가장 긴 구간의 하나를 구하고 중심위치.
	 * POLYGON은 최대 RING을 기준으로 MBR 중심 위치 
	 * @return
	 */
	public abstract Coordinate getLabelLocate();
	
	/**
	 * XGeometry에 공간객체가 존재하지 않는다면 true
	 * @return
	 */
	public abstract boolean isEmpty();
	
	/**
	 * CleanUp
	 */
	public void cleanUp() {
		// Drops only the attribute map; fid and ctrl are kept. A later set() starts a fresh empty
		// map.
		if (this.prop != null) {
			this.prop = null;
		}
	}

	/**
	 * geometry정보를 string으로 한다.
	 * @return
	 */
	public abstract String asText();

	/**
	 * geometry정보를 String으로 변환
	 * @return
	 */	
	public abstract String toString();
	
	/**
	 * 공간 위치에 있는지 검사
	 * @param x (x좌표)
	 * @param y (y좌표)
	 * @param tolerance (전후크기)
	 * @return
	 */
	public abstract boolean selected(double x, double y, double tolerance);

	/**
	 * LINE 객체의 Segment에 공간위치가 있는지 검사
	 * @param x (x좌표)
	 * @param y (y좌표)
	 * @param tolerance (전후크기)
	 * @return
	 */	
	public abstract boolean isLineSnap(double x, double y, double tolerance);

	/**
	 * LINE 객체의 Segment에 공간위치가 있다면
	 * AnyVertex 값을 반환함
	 * @param x (x좌표)
	 * @param y (y좌표)
	 * @param tolerance (전후크기)
	 * @return
	 */
	public abstract AnyVertex getLineSnap(double x, double y, double tolerance);
	
	/**
	 * 특정 위치에 있는 AnyVertex 값을 반환한다.
	 * @param x (x좌표)
	 * @param y (y좌표)
	 * @param tolerance (전후크기)
	 * @return
	 */
	public abstract AnyVertex getVertexSnap(double x, double y, double tolerance);
	
	/**
	 * GEOMETRY를 이동한다.
	 * @param x (이동거리)
	 * @param y (이동거리)
	 */
	public abstract void move(double x, double y);
	
	/**
	 * type에 맞는 데이터를 제거한다.
	 * @param type
	 */
	public abstract void remove(int type);	
	
	/**
	 * XGeometry를 현재의 XGeometry에 추가한다.
	 * Type이 다른경우 오류가 발생함.
	 * @param geom
	 */
	public abstract void add(XGeometry geom);
	
	/**
	 * 특정 Vertex를 이동한다.
	 * @param x (이동거리)
	 * @param y (이동거리)
	 * @param part (DATA INDEX)
	 * @param ring (DATA INDEX)
	 * @param vertex (DATA INDEX)
	 * @param type (GEOMETRY TYPE)
	 */
	public abstract void moveVertex(double x, double y, int part, int ring, int vertex, int type);
	
	/**
	 * 특정 Vertex를 추가한다.
	 * @param x (이동거리)
	 * @param y (이동거리)
	 * @param part (DATA INDEX)
	 * @param ring (DATA INDEX)
	 * @param vertex (DATA INDEX)
	 * @param type (GEOMETRY TYPE)
	 */	
	public abstract void addVertex(double x, double y, int part, int ring, int vertex, int type);
	
	/**
	 * 특정 Vertex를 삭제한다.
	 * @param part (DATA INDEX)
	 * @param ring (DATA INDEX)
	 * @param vertex (DATA INDEX)
	 * @param type (GEOMETRY TYPE)
	 */	
	public abstract void removeVertex(int part, int ring, int vertex, int type);
	
	/**
	 * 특정 Vertex를 삭제할 수 있는지 검사
	 * @param part (DATA INDEX)
	 * @param ring (DATA INDEX)
	 * @param vertex (DATA INDEX)
	 * @param type (GEOMETRY TYPE)
	 */	
	public abstract boolean canRemoveVertex(int part, int ring, int vertex, int type);
	
	/**
	 * 특정 영역에 포함되는 지 여부 조회
	 * @param x (x좌표)
	 * @param y (y좌표)
	 * @param w (너비)
	 * @param h (높이)
	 */
	public abstract boolean contains(double x, double y, double w, double h);
	
	/**
	 * 특정 영역에 포함되는 지 여부 조회
	 * @param x (x좌표)
	 * @param y (y좌표)
	 */
	public abstract boolean contains(double x, double y);
	
	/**
	 * 특정 영역에 포함되는 지 여부 조회
	 * @param point (POINT 객체)
	 */
	public abstract boolean contains(Point2D point);
	
	/**
	 * 특정 영역에 포함되는 지 여부 조회
	 * @param rect (2차객체)
	 */
	public abstract boolean contains(Rectangle2D rect);
	
	/**
	 * 객체를 감싼 사각형 영역을 반환한다.
	 */
	public abstract Rectangle getBounds();
	
	/**
	 * 객체를 감싼 MBR 정보를 반환함
	 * @return
	 */
	public abstract Rectangle2D getBounds2D();
	
	/**
	 * Path 정보를 PathIterator로 반환함
	 */
	public abstract PathIterator getPathIterator(AffineTransform at, double flatness);
	
	/**
	 * Path 정보를 PathIterator로 반환함
	 */
	public abstract PathIterator getPathIterator(AffineTransform at);
	
	/**
	 * 사각형 객체와 교차하는지 검사
	 * @param x (x좌표)
	 * @param y (y좌표)
	 * @param w (너비)
	 * @param h (높이)
	 */
	public abstract boolean intersects(double x, double y, double w, double h);
	
	/**
	 * 사각형 객체와 교차하는지 검사
	 */
	public abstract boolean intersects(Rectangle2D rect);	
	
}
