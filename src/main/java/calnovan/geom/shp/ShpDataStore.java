/*
 * Pairs a shapefile's .shp, .shx and .dbf files and serves each shape with its attribute row.
 * Reading runs in two phases. While not every record is indexed, next() walks the files in order
 * and puts each shape's bounds into an in-memory R-tree, with its index entry and dbf row offset.
 * Once the indexed count equals the file's record count, execute() queries the tree and next()
 * fetches the matching shapes and rows by offset. getGeometry() builds a geometry from the current
 * shape and row.
 */
package calnovan.geom.shp;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.XGeometry;
import calnovan.io.XColumn;
import calnovan.io.geotrans.GeoTrans;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.deegree.index.Pair;
import org.deegree.index.RTree;

/**
 * SHP FILE 객체를 Geometry객체로 변환하는 인터페이스
 * DBF를 사용하는 속성검색은 서비스에서 제외
 */
public class ShpDataStore {

	/**
	 * First _gid handed out after each execute(); getGeometry() increments it, so results are
	 * numbered 100, 101, and so on.
	 */
	private static final long GIDIDX = 100;
	
	private RTree<Pair<ShpIndexRecord, Long>> rtree = null;
	private long rtreeCount = 0;	
	
	/**
	 * Offsets just past the last record read in the sequential phase.
	 */
	private long dbfPosition;
	private long shpPosition;
	private long shxPosition;
	
	private DBaseReader dbfReader;
	private ShpReader shpReader;

	private RandomAccessFile dbf = null;
	private RandomAccessFile shp = null;
	private RandomAccessFile shx = null;
	
	private long gidIndex = GIDIDX;
	private ShpShape shape = null;
	private LinkedList<Pair<ShpIndexRecord, Long>> resultset = null;
	
	/**
	 * SHP 디렉토리 위치정보를 설정한다.
	 * @param fname
	 */
	public void open(String fname) throws Exception {
		this.dbf = new RandomAccessFile(fname + ".dbf", "r");
		this.shp = new RandomAccessFile(fname + ".shp", "r");
		this.shx = new RandomAccessFile(fname + ".shx", "r");
		
		this.dbfReader = new DBaseReader(dbf.getChannel());
		this.shpReader = new ShpReader(shp.getChannel(), shx.getChannel());
		
		// Where each file stood once the readers were built; the sequential pass starts here.
		this.dbfPosition = this.dbf.getFilePointer();
		this.shxPosition = this.shx.getFilePointer();
		this.shpPosition = this.shp.getFilePointer();
		
		ShpEnvelope shpEnv = this.shpReader.getShpHeader().getEnvelope();
		this.rtree = new RTree<Pair<ShpIndexRecord, Long>>(new float[] 
			{(float)shpEnv.minx, (float)shpEnv.miny, (float)shpEnv.maxx, (float)shpEnv.maxy}, 0);
	}
	
	/**
	 * 전체 SHPFILE RECORD 개수를 반환한다.
	 * @return
	 */
	public long getShpRecords() {
		return this.shpReader.getNumRecords();
	}
	
	/**
	 * INDEX REGISTERED TOTAL COUNT 반환
	 * @return
	 */
	public long getIndexCounts() {
		return this.rtreeCount;
	}

	/**
	 * SHP FILE 검색을 위한 Query 구동한다.
	 * @param bounds
	 */
	public void execute(Envelope bounds) {
		this.shape = null;
		this.resultset = null;
		this.gidIndex = GIDIDX;
		long shpCount = this.shpReader.getNumRecords();
		float[] where = new float[] {(float)bounds.minx, (float)bounds.miny, (float)bounds.maxx, (float)bounds.maxy};
		// Only queries once every record is indexed. Before that the result set stays null and
		// bounds is ignored, so next() keeps returning records in file order.
		if (shpCount==this.rtreeCount) {
			this.resultset = this.rtree.query(where);			
		}
	}
	
	/**
	 * SHP FILE을 순차기록하면서 검색을 구동한다.
	 * 전체 개수를 확인후 GET NEXT 방식을 호출한다.
	 * @return
	 * @throws IOException 
	 * @throws ShpException 
	 */
	public synchronized boolean next() throws ShpException, IOException {
		this.shape = null;
		if (this.shpReader.getNumRecords()==this.rtreeCount) {
			return nextRtree();
		}
		// Resumes exactly where the previous sequential read stopped, even if the files were
		// repositioned in between.
		this.dbf.seek(this.dbfPosition);
		this.shx.seek(this.shxPosition);
		this.shp.seek(this.shpPosition);
		
		// DBF, SHX, SHP 검색순차 동일함.
		if (!this.dbfReader.next()) return false;
		if (!this.shpReader.next()) return false;
		
		this.shape = this.shpReader.getShape();
		if (shape==null) return false;
		ShpEnvelope shpEnv = shape.getEnvelope();
		// The pair lets nextRtree() read the shape by its .shp offset and length and seek the dbf
		// straight to its row.
		this.rtree.insert(new float[]{(float)shpEnv.minx, (float)shpEnv.miny, (float)shpEnv.maxx, (float)shpEnv.maxy}, 
				new Pair<ShpIndexRecord, Long>(this.shpReader.getIndexRecord(), this.dbfReader.getRecordPosition()));
		
		// When this count reaches getNumRecords(), next() switches to the R-tree path.
		this.rtreeCount++;
		this.dbfPosition = this.dbf.getFilePointer();
		this.shxPosition = this.shx.getFilePointer();
		this.shpPosition = this.shp.getFilePointer();
		return true;
	}
	
	private boolean nextRtree() throws ShpException, IOException {
		this.shape = null;
		if (this.resultset!=null && !this.resultset.isEmpty()) {
			Pair<ShpIndexRecord, Long> rs = this.resultset.removeFirst();
			if (rs!=null) {
				// Positions the dbf at the row's start so next() decodes just that row.
				this.shape = this.shpReader.readShape(rs.first.getOffset(), rs.first.getLength());
				this.dbfReader.position(rs.second);
				return this.dbfReader.next();
			}
		}
		return false;
	}
	
	/**
	 * Shape화된 정보를 geometry객체로 변환한다.
	 * ScaleCtrl 정보를 사용하는 경우 setScaleCtrl() 함수 호출이 필요함
	 * @return
	 * @throws Exception
	 */
	public XGeometry getGeometry(GeoTrans trans) throws Exception {
		if (this.shape==null) {
			return null;
		}
		XGeometry geom = null;
		HashMap<String, Object> props = new HashMap<String, Object>();
		ArrayList<DBaseField> dbflds = this.dbfReader.getDBaseFileHeader().getFields();
		for (int x=0;x<dbflds.size();x++) {
			DBaseField f = dbflds.get(x);
			switch (f.getType()) {
			case 'C':
			case 'D':
			case 'L':
				// For L fields the stored Boolean yields "true" or "false".
				props.put(f.getName(), this.dbfReader.getString(x));
				break;
			case 'F':
				// With zero decimals the value is a Long, matching getXColumn().
				if (f.getDecimalCount()==0)
					props.put(f.getName(), (long) this.dbfReader.getDouble(x));
				else
					props.put(f.getName(), this.dbfReader.getDouble(x));
				break;
			case 'N':
				int dcount = f.getDecimalCount();
				// A negative decimal count is treated as 6, which takes the Double branch.
				dcount = (dcount<0?6:dcount);
				if (dcount==0)
					props.put(f.getName(), this.dbfReader.getLong(x));
				else
					props.put(f.getName(), this.dbfReader.getDouble(x));
				break;
			}	
		}
		geom = SHP2GEOM.convert(this.shape, trans);
		if (geom!=null) {
			// GET LABELID...
			Coordinate cd = geom.getLabelLocate();
			// The label point is stored with the attributes; setProperties copies the whole map
			// into the geometry.
			props.put("_gid", this.gidIndex++);
			props.put("_annox", cd.x);
			props.put("_annoy", cd.y);	
			geom.setProperties(props);
		}
		props = null;
		return geom;
	}	
	
	/*
	 * DBF FIELD 정보를 반환함
	 * @return
	 * @throws Exception
	 */
	public ArrayList<XColumn> getXColumns() throws Exception {
		ArrayList<XColumn> cols = new ArrayList<XColumn>();
		for (DBaseField dbase : this.dbfReader.getHeader().getFields()) {
			cols.add(getXColumn(dbase));
		}
		return cols;
	}
	
	/**
	 * DBF FIELD를 XColumn으로 변환함
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public static XColumn getXColumn(DBaseField f) throws Exception {
		char fType = f.getType();
		int size = f.getLength();
		int dcount = f.getDecimalCount();
		switch (fType) {
		case 'C':
		case 'D':
		case 'L':
			// A text-like field with no positive length gets size 256.
			size = (size<=0 ? 256 : size);
			XColumn c = new XColumn(f.getName(), 27);
			c.setAlias(f.getName());
			c.setSize(String.valueOf(size));
			return c;
		case 'N':
		case 'F':
			dcount = (dcount<0?6:dcount);
			if (dcount==0) {
				c = new XColumn(f.getName(), 24);
				c.setAlias(f.getName());
				c.setSize(String.valueOf(size));
				return c;
			} else if (dcount>0) {
				c = new XColumn(f.getName(), 26);
				c.setAlias(f.getName());
				// Length and decimals share one string, e.g. length 10 with 3 decimals gives
				// "10,3".
				c.setSize(size+","+dcount);
				return c;
			}
			break;
		}
		// Reached by any type other than C, D, L, N or F.
		throw new UnsupportedOperationException("Not supported DBaseField Format. : " + fType);
	}
	
	public static int geomType(int shpType) {
		switch (shpType) {
		case 1: // POINT
			return 1;
		case 3: // POLYLINE
			return 5;
		case 5: // POLYGON
			return 6;
		case 8: // MULTIPOINT
			return 4;
		default:
			throw new UnsupportedOperationException("Not supported DBaseField Format. : " + shpType);
		}
	}
	
	/**
	 * Each resource is closed in its own try, so one failure does not leave the rest open.
	 */
	public void close() {
		try {
			if (this.rtree!=null) {
				this.rtree.clear();
			}
		} catch (Exception e) {
		}
		try {
			this.dbfReader.close();
		} catch (Exception e) {
		}
		try {
			this.shpReader.close();
		} catch (Exception e) {
		}
		try {
			this.dbf.close();
		} catch (Exception e) {
		}
		try {
			this.shp.close();
		} catch (Exception e) {
		}
		try {
			this.shx.close();
		} catch (Exception e) {
		}
	}
	
}
