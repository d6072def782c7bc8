package calnovan.geom.shp;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.io.geotrans.GeoTrans;
import calnovan.io.geotrans.XnYe;

import java.util.ArrayList;

public class SHP2GEOM {

	public static XGeometry convert(ShpShape shp) throws Exception {
		return convert(shp, null);
	}
	
	/**
	 * ShpShape를 XGeometry로 변환한다.
	 * GeoTrans가 존재하면 변환좌표로 GEOMETRY를 변환한다.
	 * @param shp
	 * @return
	 * @throws Exception
	 */
	public static XGeometry convert(ShpShape shp, GeoTrans trans) throws Exception {
		// 0 : NULL SHAPE
		if (shp==null || shp.getShpType()==0)
			throw new Exception("Shp is Null or NullShape");
		XGeometry geom = null;
		// Only shape types 1, 3, 5 and 8 are converted. Any other nonzero type returns null rather
		// than throwing.
		switch (shp.getShpType()) {
		case 1: // POINT
			geom = doPoint((ShpPoint)shp, trans);
			break;
		case 3: // POLYLINE
			// Polylines always become XMultiLineString, even with a single part.
			geom = doMultiLineString((ShpPolyLine)shp, trans);
			break;
		case 5: // POLYGON
			geom = doMultiPolygon((ShpPolygon)shp, trans);
			break;
		case 8: // MULTIPOINT
			geom = doMultiPoint((ShpMultiPoint)shp, trans);
			break;
		default:
			break;
		}
		return geom;
	}

	/**
	 * ShpShape를 XPoint로 변환한다.
	 * @param shp
	 * @return
	 * @throws Exception
	 */
	public static XPoint doPoint(ShpPoint shp) throws Exception {
		return new XPoint(shp.getX(), shp.getY());
	}

	/**
	 * ShpShape를 XMultiPoint로 변환한다.
	 * @param shp
	 * @return
	 * @throws Exception
	 */
	public static XMultiPoint doMultiPoint(ShpMultiPoint shp) throws Exception {
		return doMultiPoint(shp, null);
	}
	
	/**
	 * ShpPolyLine를 XLineString으로 변환한다.
	 * ShpPolyLine가 MULTILINESTRING으로 입력된 경우 Exception 발생
	 * @param shp
	 * @return
	 * @throws Exception
	 */	
	public static XLineString doLineString(ShpPolyLine shp) throws Exception {
		return doLineString(shp, null);
	}
	
	/**
	 * ShpPolyLine를 XMultiLineString으로 변환한다.
	 * @param shp
	 * @return
	 * @throws Exception
	 */	
	public static XMultiLineString doMultiLineString(ShpPolyLine shp) throws Exception {
		return doMultiLineString(shp, null);
	}
	
	/**
	 * ShpPolygon를 XPolygon으로 변환한다.
	 * ShpPolygon의 Polygon 개수가 2이상인 경우 Exception 발생
	 * @param shp
	 * @return
	 * @throws Exception
	 */	
	public static XPolygon doPolygon(ShpPolygon shp) throws Exception {
		return doPolygon(shp, null);
	}	
	
	/**
	 * ShpPolygon를 XMultiPolygon으로 변환한다.
	 * @param shp
	 * @return
	 * @throws Exception
	 */
	public static XMultiPolygon doMultiPolygon(ShpPolygon shp) throws Exception {
		return doMultiPolygon(shp, null);
	}
	
	/**
	 * ShpShape를 XPoint로 변환한다.
	 * GeoTrans가 있는 경우 변환값을GEOMETRY화함
	 * @param shp
	 * @param trans
	 * @return
	 * @throws Exception
	 */
	public static XPoint doPoint(ShpPoint shp, GeoTrans trans) throws Exception {
		if (trans!=null) {
			// The transform takes Y first, and its result is read back swapped, so xy.y becomes x
			// and xy.x becomes y. Keep both swaps together; doCoord does the same.
			XnYe xy = trans.STM2TTM(shp.getY(), shp.getX());
			return new XPoint(xy.y, xy.x);
		}
		return new XPoint(shp.getX(), shp.getY());
	}
	
	/**
	 * ShpShape를 XMultiPoint로 변환한다.
	 * GeoTrans가 있는 경우 변환값을GEOMETRY화함
	 * @param shp
	 * @param trans
	 * @return
	 * @throws Exception
	 */
	public static XMultiPoint doMultiPoint(ShpMultiPoint shp, GeoTrans trans) throws Exception {
		// Only the first entry of getShpPoints() is used.
		return new XMultiPoint(doCoord(shp.getShpPoints()[0], trans));
	}
	
	/**
	 * ShpPolyLine를 XLineString으로 변환한다.
	 * ShpPolyLine가 MULTILINESTRING으로 입력된 경우 Exception 발생
	 * GeoTrans가 있는 경우 변환값을GEOMETRY화함
	 * @param shp
	 * @param trans
	 * @return
	 * @throws Exception
	 */	
	public static XLineString doLineString(ShpPolyLine shp, GeoTrans trans) throws Exception {
		if (shp.getNumParts()!=1) {
			throw new Exception("type missmatch..Input Shape is multipolyline type.");
		}
		return new XLineString(doCoord(shp.getShpPoints()[0], trans));
	}
	
	/**
	 * ShpPolyLine를 XMultiLineString으로 변환한다.
	 * GeoTrans가 있는 경우 변환값을GEOMETRY화함
	 * @param shp
	 * @param trans
	 * @return
	 * @throws Exception
	 */	
	public static XMultiLineString doMultiLineString(ShpPolyLine shp, GeoTrans trans) throws Exception {
		int parts = shp.getNumParts();
		CoordinateSeq[] lineString = new CoordinateSeq[parts];
		for(int i=0;i<parts;i++) {
			lineString[i] = doCoord(shp.getShpPoints()[i], trans); 
		}
		return new XMultiLineString(lineString);
	}
	
	/**
	 * ShpPolygon를 XPolygon으로 변환한다.
	 * ShpPolygon의 Polygon 개수가 2이상인 경우 Exception 발생
	 * GeoTrans가 있는 경우 변환값을GEOMETRY화함
	 * @param shp
	 * @param trans
	 * @return
	 * @throws Exception
	 */	
	public static XPolygon doPolygon(ShpPolygon shp, GeoTrans trans) throws Exception {
		XMultiPolygon multi = doMultiPolygon(shp, trans);
		// Goes through doMultiPolygon so ring closing and validation are identical. Holes are
		// allowed, but a second outer ring is rejected.
		if (multi.getNumPolygon()>1) {
			throw new Exception("type missmatch..Input Shape is multipolygon type.");
		}
		return multi.getPolygon(0);
	}
	
	/**
	 * ShpPolygon를 XMultiPolygon으로 변환한다.
	 * GeoTrans가 있는 경우 변환값을GEOMETRY화함
	 * @param shp
	 * @param trans
	 * @return
	 * @throws Exception
	 */
	public static XMultiPolygon doMultiPolygon(ShpPolygon shp, GeoTrans trans) throws Exception {
		int parts = shp.getNumParts();
		if (parts==1) {
			CoordinateSeq seq = doCoord(shp.getShpPoints()[0], trans);
			int size = seq.size();
			// Closes the ring by repeating the first point when the last differs.
			if (!seq.get(0).equals(seq.get(size-1))) {
				seq.append(seq.getX(0), seq.getY(0));
			}
			// A closed triangle is the smallest valid ring: A,B,C becomes A,B,C,A, which is 4
			// points.
			if (seq.size()<4) {
				throw new Exception("Polygon Contains Invalid Ring.. point num < 4....");
			}
			// A single ring is stored clockwise.
			if (Utility.isCCW(seq)) {
				CoordinateSeq.reverse(seq);
			}
			// {0} marks ring 0 as the last ring of the only polygon.
			return new XMultiPolygon(new CoordinateSeq[]{seq}, new int[1]);
		}
		ArrayList<CoordinateSeq> rings = new ArrayList<CoordinateSeq>();
		ArrayList<Integer> polys = new ArrayList<Integer>();
		ArrayList<CoordinateSeq> tmp = new ArrayList<CoordinateSeq>();
		
		for(int i=0;i<parts;i++) {
			CoordinateSeq seq = doCoord(shp.getShpPoints()[i], trans);
			int size = seq.size();
			if (!seq.get(0).equals(seq.get(size-1))) {
				seq.append(seq.getX(0), seq.getY(0));
			}
			if (seq.size()<4) {
				throw new Exception("MultiPolygon Contains Invalid Ring.. point num < 4....");
			}
			
			// The first ring always opens a group, and each later CCW ring joins the current group
			// as a hole. A clockwise ring closes the group and starts a new one. Multi-part rings
			// are not reoriented.
			if (Utility.isCCW(seq) || i==0) {
				tmp.add(seq);
			} else {
				// i-1 is the index in rings of the last ring of the group just closed.
				polys.add(i-1);
				// Groups are added reversed, so each outer ring ends up last in its polygon and
				// idx points at it. For example, parts CW,CCW,CW give rings [p1,p0,p2] and idx
				// {1,2}.
				for(int y=tmp.size()-1;y>=0;y--) {
					rings.add(tmp.get(y));
				}
				tmp.clear();
				tmp.add(seq);
			}
		}
		for(int y=tmp.size()-1;y>=0;y--) {
			rings.add(tmp.get(y));
		}
		// Closes the final group.
		polys.add(rings.size()-1);
		int[] idx = new int[polys.size()];
		for(int x=0;x<idx.length;x++) {
			idx[x] = polys.get(x);
		}
		return new XMultiPolygon(rings.toArray(new CoordinateSeq[rings.size()]), idx);
	}
	
	/*
	 * ShpCoord를 CoordinateSeq으로 변환한다.
	 * GeoTrans가 있는 경우 변환값을 Coordinate화함
	 * @param shp
	 * @return
	 * @throws Exception
	 */
	private static CoordinateSeq doCoord(ShpCoord[] shp, GeoTrans trans) throws Exception {
		// A null point array fails here rather than in the loops below.
		if (isNull(shp)) {
			throw new Exception("parameter ShpCoord[] is null..");
		}
		int count = shp.length;
		CoordinateSeq coord = new CoordinateSeq(count);
		if (trans!=null) {
			for(int i=0;i<count;i++) {
				XnYe xy = trans.STM2TTM(shp[i].y, shp[i].x);
				coord.append(xy.y, xy.x);
			}	
		} else {
			for(int i=0;i<count;i++) {
				coord.append(shp[i].x, shp[i].y);
			}
		}
		return coord;
	}
	
	private static boolean isNull(ShpCoord[] shp) {
		if (shp==null) return true;
		return false;
	}
	
}
