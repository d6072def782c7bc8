/*
 * Lays the map area out as a grid of square map tiles for a zoom table that halves at each level,
 * and builds the tile URLs and corner points to draw. The setters fill the grid origin, the tile
 * pixel size, the scale table, the servers and the image format. Then reset turns a world extent
 * into grid units, snaps to a table scale and finds the start tile and the column and row counts.
 * After that, getTileBound and getImageURL take col/row offsets from that start tile. So
 * setZoomScale must run before reset, and reset must run before either getter.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.Point;
import java.awt.geom.Point2D;

@Deprecated
public class WmtsMap extends OpenMap{
	private double[] MAP_SCALE;
	private int TILE_SIZE=256;
	/**
	 * Grid extent in the units produced by transFrom; tile columns count east from MINX and rows
	 * count south from MAXY.
	 */
	private double MINX, MINY, MAXX, MAXY;
	private String[] baseURL;
	private String format;
	
	/**
	 * Grid index of the tile holding the top-left of the last reset extent; col/row arguments are
	 * offsets from it.
	 */
	private Point startTileIndex;
	
	public void setMapSize(double minx, double miny, double maxx, double maxy, int tileSize){
		this.MINX=minx;
		this.MINY=miny;
		this.MAXX=maxx;
		this.MAXY=maxy;
		this.TILE_SIZE=tileSize;
	}
	
	/**
	 * Builds a table of level entries that halves at each step. For example, maxScale 8 with level
	 * 3 gives 8, 4, 2. Level must be at least 1, or writing entry 0 fails.
	 */
	public void setZoomScale(double maxScale, int level){
		MAP_SCALE=new double[level];
		MAP_SCALE[0]=maxScale;
		for (int x=1; x<level; x++){
			MAP_SCALE[x]=MAP_SCALE[x-1]/2;
		}
	}
	public void setBaseURL(String[] url){
		this.baseURL=url;
	}
	public void setFormat(String fmt){
		this.format=fmt;
	}
	
	public String getFormat(){
		return format;
	}
	/**
	 * @param scrWidth
	 * @param scrHeight
	 * @param world map extent
	 */
	public void reset(int scrWidth, int scrHeight, Envelope world){
		// The world envelope has the offsets removed and is passed northing-first, so x of the
		// result is northing and y is easting.
		XnYe minxy=transFrom(world.miny-xnOffset, world.minx-yeOffset);
		XnYe maxxy=transFrom(world.maxy-xnOffset, world.maxx-yeOffset);
		
		double realWidth=maxxy.y - minxy.y;
		double realHeight=maxxy.x - minxy.x;

		// Takes the raw metres per pixel along the longer side, then snaps it to a table entry.
		// The level lookup needs that exact entry to find a match.
		mapScale=getScale(newScale(realWidth, realHeight, scrWidth, scrHeight));
		mapLevel=getLevel(mapScale);
		
		startTileIndex=getStartTileIndex(minxy.y, maxxy.x, mapScale);
		
		calcColRow(realWidth, realHeight, getUnitMeter(mapScale));
	}
	
	/**
	 * tileSize here is the ground size of one tile, not pixels. One spare tile is always added,
	 * and a second when the last partial tile leaves less than a third of a tile spare. With tile
	 * 300 and width 1000: 4 tiles, 200 spare gives 5 columns. With width 1150: 50 spare gives 6.
	 */
	private void calcColRow(double realWidth, double realHeight, double tileSize){
		int _cols=(int)Math.ceil(realWidth/tileSize);
		int _rows=(int)Math.ceil(realHeight/tileSize);
		
		numCols=((_cols*tileSize)-realWidth < tileSize/3) ? _cols+2 : _cols+1;
		numRows=((_rows*tileSize)-realHeight < tileSize/3) ? _rows+2 : _rows+1;
	}
	/**
	 * 그리드 윈도우 좌측 상단 좌표를 기반으로 Column/Row 인덱스 얻기
	 */
	private Point getStartTileIndex(double minx, double maxy, double _scale){
		double unitMeter=getUnitMeter(_scale);
		// With MINX 0, a tile of 512 and minx 1300, floor(2.54) gives column 2.
		int sColIndex=(int)Math.floor((minx-MINX)/unitMeter);
		int sRowIndex=(int)Math.floor((MAXY-maxy)/unitMeter);
		
		return new Point(sColIndex, sRowIndex);
	}
	
	public Point2D.Double[] getTileBound(int col, int row){
		int tx=startTileIndex.x+col;
		int ty=startTileIndex.y+row;
		
		// Tiles left of or above the grid origin have no image or bounds, so null is returned.
		if (tx<0 || ty<0) return null;
		else{
			double tileMeter=getUnitMeter(mapScale);
			
			double minx=MINX+tx*tileMeter;
			double maxy=MAXY-ty*tileMeter;
			
			double sx=minx;
			double sy=maxy;
			double ex=sx+tileMeter;
			double ey=sy-tileMeter;
			
			// transTo takes northing then easting; the corners go back with the offsets added as
			// (easting, northing), in order top-left, top-right, bottom-right, bottom-left.
			XnYe bl=transTo(ey, sx);
			XnYe br=transTo(ey, ex);
			XnYe tl=transTo(sy, sx);
			XnYe tr=transTo(sy, ex);
			Point2D.Double[] pts=new Point2D.Double[]{
					new Point2D.Double(tl.y+yeOffset, tl.x+xnOffset), new Point2D.Double(tr.y+yeOffset, tr.x+xnOffset),
					new Point2D.Double(br.y+yeOffset, br.x+xnOffset), new Point2D.Double(bl.y+yeOffset, bl.x+xnOffset)
			};
			return pts;
		}
	}
	
	public String getImageChkedURL(int col, int row){
		return getImageURL(col, row);
	}
	/**
	 * One builder is reset and reused by every getImageURL call.
	 */
	StringBuilder sb=new StringBuilder(100);
	
	public String getImageURL(int col, int row){
		int idx=startTileIndex.x+col;
		int idy=startTileIndex.y+row;
		
		if (idx<0 || idy<0) return null;
		else{
			sb.setLength(0);
			// Spreads tiles over the servers by column: with 2 base URLs, column 3 uses server 1.
			// The URL is base + level/row/column.format.
			int svrIdx=Math.abs(col%baseURL.length);
			svrIdx = svrIdx<0?0:svrIdx;
			sb.append(baseURL[svrIdx]).append(mapLevel).append("/");
			sb.append(idy).append("/").append(idx).append(".").append(format);
			return sb.toString();
		}
	}
	/**
	 * 주어진 축척에서 타일 한 장의 실제 크기(m 단위)
	 */
	private double getUnitMeter(double _scale){
		// Scale is ground units per pixel, so scale 2 with 256-pixel tiles gives 512 per tile.
		return TILE_SIZE*_scale;
	}
	
	/** 실제 범위의 긴 쪽과 화면 크기로부터 축척 계산 */
	private double newScale(double realWidth, double realHeight, int scrWidth, int scrHeight){
		double newScale = 0;
		// The longer extent side decides the scale; width 2000 on a 1000-pixel screen gives 2.0.
		if (realWidth > realHeight) { 
			newScale = realWidth / scrWidth;
		} else {
			newScale = realHeight / scrHeight;
		}
		return newScale;
	}
	/** 설정된 Scale에 대한 레벨값 반환 (일치하는 값이 없으면 0) */
	protected int getLevel(double _scale){
		for (int i = 0; i < MAP_SCALE.length; i++) {
			// Compares doubles exactly, so only values taken from the table match; anything else
			// falls back to level 0.
			if (_scale == MAP_SCALE[i]) {
				return i;
			}
		}
		return 0;
	}
	
	/** 설정된 축척 중 주어진 값에 가장 근접한 축척 반환 */
	public double getScale(double _scale){
		// Values outside the table are clamped to its first or last entry. Otherwise the loop
		// stops at the first smaller entry, lv. The code picks the coarser neighbour only when the
		// value lies above one third of the gap. With table 8, 4, 2: 3 lies above 2.667 and gives
		// 4, while 2.5 gives 2.
		if (_scale>MAP_SCALE[0]) return MAP_SCALE[0];
		else if (_scale<MAP_SCALE[MAP_SCALE.length-1]) return MAP_SCALE[MAP_SCALE.length-1];
		else{
			int lv=0;
			for (int i=0; i<MAP_SCALE.length; i++){
				lv=i;
				if (_scale==MAP_SCALE[i]) return _scale;
				else if (_scale>MAP_SCALE[i]) break;
			}
			if (lv==0) return MAP_SCALE[0];
			else{
				double pre=MAP_SCALE[lv-1];
				double cur=MAP_SCALE[lv];
				// 두 단계 사이의 1/3 지점보다 크면 상위 축척으로
				double slv=cur+(pre-cur)/3;
				if (slv<_scale) lv--;
				return MAP_SCALE[lv];
			}
		}
	}
	
	/**
	 * Converts through latitude/longitude: first to geographic coordinates, then to the target
	 * grid through baseModel.
	 */
	protected XnYe STM2TTM(double xn, double ye) {
		LatiLong gp = STM2TGP(xn, ye);// 目标GPS
		return baseModel.GP2TM(gp.latitude, gp.longitude);
	}

	protected XnYe SGP2TTM(double lat, double lon) {
		LatiLong gp = SGP2TGP(lat, lon);// 转换为目标GPS
		return baseModel.GP2TM(gp.latitude, gp.longitude);
	}

	/**
	 * The reverse path: target grid to geographic through baseModel, then to the other grid
	 * through appModel.
	 */
	protected XnYe TTM2STM(double xn, double ye) {
		LatiLong gp = TTM2SGP(xn, ye);
		return appModel.GP2TM(gp.latitude, gp.longitude);
	}

	protected LatiLong TTM2SGP(double xn, double ye) {
		LatiLong gp = baseModel.TM2GP(xn, ye);
		return TGP2SGP(gp.latitude, gp.longitude);
	}
}
