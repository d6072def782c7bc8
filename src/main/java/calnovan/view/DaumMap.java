/*
 * Lays out a grid of 256-pixel map tiles and builds their addresses, converting between
 * application coordinates and the tiles' coordinate space. reset picks a scale from MAP_SCALE for
 * a world envelope, then sets the level, tile size, column and row counts and start indices that
 * getTileBound and getImageURL read later. The tile space is the base projection fixed in
 * initParam, scaled by 2.5, and tile indices count from INDEX_BASE_POINT. setBaseMapVersion
 * chooses between the two server lists.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;
import calnovan.utils.StrUtil;

import java.awt.geom.Point2D;

public class DaumMap extends OpenMap {

	private final static double XN_ERR = 0.d;
	private final static double YE_ERR = 0.d;

	private final static String LEVEL_DIR = "L";
	private final static String VERSION   = "131210";
	private final static String IMG_TYPE  = "jpg";

	private final static String[] LAST_MAP = {
		"s0.maps.daum-img.net",
		"s1.maps.daum-img.net",
		"s2.maps.daum-img.net",
		"s3.maps.daum-img.net"
	};
	

	private final static String[] PAST_MAP = {
		"ps0.maps.daum-img.net/map/image/G03/ps/",
		"ps1.maps.daum-img.net/map/image/G03/ps/",
		"ps2.maps.daum-img.net/map/image/G03/ps/",
		"ps3.maps.daum-img.net/map/image/G03/ps/"
	};

	public static final int STATIC_WIDTH  = 256;
	public static final int STATIC_HEIGHT = 256;
	
	public static final Point2D.Double INDEX_BASE_POINT =
					new Point2D.Double(75000.0, 150000.0);
	
	/**
	 * Ascending scales; a scale's index is its map level, so getLevel(2.5) returns 3.
	 */
	protected double[] MAP_SCALE = { 0.3125, 0.625 , 1.25, 2.5, 5.0, 10.0, 20.0, 40.0, 80.0, 160.0, 320.0, 640.0, 1280.0, 2560.0, 5120.0};
	
	
	protected double realImgWidth = 0;
	protected double realImgHeight  = 0;

	private String[] SERVERS = LAST_MAP;
	private boolean isPastMap = false;

	public DaumMap() {
		super();
		this.version = VERSION;
	}

	@Override
	public String getFormat() {
		return IMG_TYPE;
	}
	
	@Override
	public void setBaseMapVersion(String version) {
		// An empty version is ignored. A four-character version that parses as an int selects
		// PAST_MAP, and a non-numeric four-character one restores LAST_MAP. Any other length
		// replaces the version but keeps the current list and flag.
		if( !StrUtil.isEmpty(version)) {
			this.version = version;
			if( this.version.length() == 4 ) {
				try{
					Integer.parseInt(this.version);
					SERVERS = PAST_MAP;
					isPastMap = true;
				}catch( Exception ignore ){
					SERVERS = LAST_MAP;
					isPastMap = false;
				}
			}
		}
	}

	@Override
	public void initParam(GeoParam base, GeoParam app) {
		this.baseEllipsoid = new Ellipsoid("GRS80",  6378137.0,  298.257222101);
		this.baseBase =	new Base("5181", 10, 500000.0, 200000.0, 38.0, 127.0, 1.0);
		
		this.appEllipsoid = app.ellipsoid;
		this.appBase = app.base;
		
		setXYOffset(app.xnOffset, app.yeOffset);
		
		ensureModel();
	}

	@Override
	protected void ensureModel() {
		super.ensureModel();
	}

	@Override
	public void reset(int scrWidth, int scrHeight, Envelope world) {
		
		// Coordinates are passed northing first, so the envelope's y goes in as xn; in XnYe, x
		// holds the northing and y the easting, which is why the width comes from the y fields.
		XnYe minxy = transFrom(world.miny-this.xnOffset, world.minx-this.yeOffset);
		XnYe maxxy = transFrom(world.maxy-this.xnOffset, world.maxx-this.yeOffset);
		
		double realWidth  = maxxy.y - minxy.y;
		double realHeight = maxxy.x - minxy.x;

		mapScale = getScale(newScale(realWidth, realHeight, scrWidth, scrHeight));
		mapLevel = getLevel(mapScale);
		
		realImgWidth  = STATIC_WIDTH  * mapScale;
		realImgHeight = STATIC_HEIGHT * mapScale;

		// Dividing the span plus one tile by the tile size leaves one spare tile: a span of 1000
		// at scale 2.5 (tile 640) gives ceil(1640/640) = 3 columns.
		numCols = (int)Math.ceil((realWidth+realImgWidth)/realImgWidth);
		numRows = (int)Math.ceil((realHeight+realImgHeight)/realImgHeight);


		double cx = minxy.y + realWidth/2.d;
		double cy = minxy.x + realHeight/2.d;
		
		//MapBasePoint 기준 좌측 상단 좌표
		double minx =  cx - realWidth/2;
		double maxy =  cy + realHeight/2;
		
		minx = minx+INDEX_BASE_POINT.x;
		maxy = maxy+INDEX_BASE_POINT.y;
		// The shift by INDEX_BASE_POINT before flooring makes indices count from that point;
		// getTileBound subtracts it again to map an index back.
		startColIndex = (int)Math.floor(minx/realImgWidth);
		startRowIndex = (int)Math.floor(maxy/realImgHeight);
	}

	protected double newScale(double realWidth, double realHeight, int scrWidth, int scrHeight){
		double newScale=0;
		if( realWidth > realHeight ) {
			newScale = realWidth/scrWidth;
		}
		else {
			newScale = realHeight/scrHeight;
		}
		return newScale;
	}


	@Override
	public Point2D.Double[] getTileBound(int col, int row) {

		// The corners are converted back to application coordinates and returned top-left,
		// top-right, bottom-right, bottom-left, each with easting as x and northing as y, plus the
		// offsets.
		double x = realImgWidth * col - INDEX_BASE_POINT.x;
		double y = realImgHeight * row - INDEX_BASE_POINT.y;

		double sx = x;
		double sy = y;
		double ex = sx + realImgWidth;
		double ey = sy + realImgHeight;

		XnYe bl = transTo(sy, sx);
		XnYe br = transTo(sy, ex);
		XnYe tl = transTo(ey, sx);
		XnYe tr = transTo(ey, ex);

		Point2D.Double[] pts = new Point2D.Double[] {
				new Point2D.Double(tl.y+this.yeOffset+YE_ERR, tl.x+this.xnOffset+XN_ERR),
				new Point2D.Double(tr.y+this.yeOffset+YE_ERR, tr.x+this.xnOffset+XN_ERR),
				new Point2D.Double(br.y+this.yeOffset+YE_ERR, br.x+this.xnOffset+XN_ERR),
				new Point2D.Double(bl.y+this.yeOffset+YE_ERR, bl.x+this.xnOffset+XN_ERR)
		};
		
		return pts;
	}

	@Override
	public String getImageChkedURL(int col, int row) {
		return getImageURL(col, row);
	}
	
	@Override
	public String getImageURL(int col, int row) {

		// The column picks the server, so neighbouring columns spread over the list; Math.abs
		// keeps negative columns in range, for example -5 % 4 = -1, giving index 1.
		int svrIdx = Math.abs(col%SERVERS.length);
		svrIdx = svrIdx<0 ? 0 : svrIdx;

		StringBuilder sb = new StringBuilder(100);

		sb.append("http://").append(SERVERS[svrIdx]);
		
		// Past maps put the version in the server path, and current maps send it as a v query
		// parameter after the level/row/col path.
		if( isPastMap )
			sb.append(version);
		
		sb.append("/").append(LEVEL_DIR).append(mapLevel);
		sb.append("/").append(row).append("/").append(col);
		sb.append(".").append(IMG_TYPE);

		if( !isPastMap )
			sb.append("?v=").append(version);

		return sb.toString();
	}

	@Override
	protected int getLevel(double _scale) {

		for(int i=0;i<MAP_SCALE.length;i++)
		{
			// Only an exact match counts, which holds for values returned by getScale; anything
			// else falls back to level 0.
			if( _scale == MAP_SCALE[i] )
				return i<0 ? 0 : i;
		}

		return 0;
	}

	@Override
	protected double getScale(double _scale) {
		
		//최하
		if( _scale <= MAP_SCALE[0] )
			return MAP_SCALE[0];

		//상한 초과
		if( _scale >= MAP_SCALE[MAP_SCALE.length-1] )
			return MAP_SCALE[MAP_SCALE.length-1];

		// Inside the table's range, the loop stops at the first larger entry, and the result is
		// the lower entry unless the scale is at least a third of the way up: 3.0 lies between 2.5
		// and 5.0, the threshold is about 3.33, so 2.5 is returned.
		int lv = 0;

		//정확한 Scale 배열값 존재시
		//스케일 리턴.
		for(int i=0;i<MAP_SCALE.length;i++)
		{
			lv = i;
			if( _scale == MAP_SCALE[i] )
				return _scale;

			if( _scale < MAP_SCALE[i])
				break;
		}

		//현재 Scale이 현재레벨의 상위 레밸값보다 2/3 미만이면 하위 레벨로,
		//이상이면 상위 레벨로..
		double slv = 0;
		double cs = MAP_SCALE[lv-1];
		double as = MAP_SCALE[lv];
		slv = cs+( (as-cs)/3.d);

		if( _scale < slv)
			lv--;

		return MAP_SCALE[lv]<MAP_SCALE[0] ? MAP_SCALE [0] : MAP_SCALE[lv];
	}

	@Override
	protected XnYe STM2TTM(double xn, double ye) {
		LatiLong gp = STM2TGP(xn, ye);
		return cvtWGS84ToDaum(gp.latitude, gp.longitude);
	}

	@Override
	protected XnYe SGP2TTM(double lat, double lon) {
		LatiLong gp = SGP2TGP(lat, lon);
		return cvtWGS84ToDaum(gp.latitude, gp.longitude);
	}

	private XnYe cvtWGS84ToDaum(double lat, double lon) {

		// cvtWGS84ToDaum and cvtDaumToWGS84 are inverses: one multiplies the base projection's
		// output by 2.5, and the other divides by 2.5 before unprojecting.
		XnYe xy =  baseModel.GP2TM(lat, lon);
		xy.x *= 2.5d;
		xy.y *= 2.5d;
		 
		return xy;
	}

	@Override
	protected XnYe TTM2STM(double xn, double ye) {
		LatiLong gp = TTM2SGP(xn,ye);
		return appModel.GP2TM(gp.latitude, gp.longitude);
	}
	   
	@Override
	protected LatiLong TTM2SGP(double xn, double ye) {
		LatiLong gp = cvtDaumToWGS84(xn, ye);
		return TGP2SGP(gp.latitude, gp.longitude);
	}
	
	private LatiLong cvtDaumToWGS84(double xn, double ye)
	{
		xn /= 2.5d;
		ye /= 2.5d;
		
		return baseModel.TM2GP(xn, ye);
	}

}
