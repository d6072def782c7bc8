/*
 * Keeps the parent's conversions and address layout but fetches png tiles from its own server
 * list, with the version as a path segment, and its reset never uses level 0.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.XnYe;

public class DaumTileMap extends DaumMap {

	private final static String LEVEL_DIR = "L";
	private final static String VERSION   = "2014adieu";
	private final static String IMG_TYPE  = "png";


	private final static String[] SERVERS = {
		"i0.maps.daum-img.net/map/image/G03/i",
		"i1.maps.daum-img.net/map/image/G03/i",
		"i2.maps.daum-img.net/map/image/G03/i",
		"i3.maps.daum-img.net/map/image/G03/i"
	};

	public DaumTileMap() {
		super();
		this.version = VERSION;
	}

	@Override
	public void reset(int scrWidth, int scrHeight,
			Envelope world) {
		
		XnYe minxy = transFrom(world.miny-this.xnOffset, world.minx-this.yeOffset);
		XnYe maxxy = transFrom(world.maxy-this.xnOffset, world.maxx-this.yeOffset);
		
		double realWidth  = maxxy.y - minxy.y;
		double realHeight = maxxy.x - minxy.x;

		mapScale = getScale(newScale(realWidth, realHeight, scrWidth, scrHeight));
		mapLevel = getLevel(mapScale);
		// When getScale settles on the smallest entry, 0.3125, the grid is built one step up at
		// 0.625 instead, and everything below uses that scale.
		if( mapLevel == 0 ) {
			mapScale = MAP_SCALE[1];
			mapLevel = 1;
		}

		realImgWidth  = STATIC_WIDTH  * mapScale;
		realImgHeight = STATIC_HEIGHT * mapScale;

		// As in the parent, one spare column and one spare row are added beyond the envelope's
		// span.
		numCols = (int)Math.ceil((realWidth+realImgWidth)/realImgWidth);
		numRows = (int)Math.ceil((realHeight+realImgHeight)/realImgHeight);

		double cx = minxy.y + realWidth/2.d;
		double cy = minxy.x + realHeight/2.d;
		
		//MapBasePoint 기준 좌측 상단 좌표
		double minx =  cx - realWidth/2;
		double maxy =  cy + realHeight/2;
		
		minx = minx+INDEX_BASE_POINT.x;
		maxy = maxy+INDEX_BASE_POINT.y;

		startColIndex = (int)Math.floor(minx/realImgWidth);
		startRowIndex = (int)Math.floor(maxy/realImgHeight);
	}

	@Override
	public String getFormat() {
		return IMG_TYPE;
	}

	@Override
	public String getImageURL(int col, int row) {

		// This reads the class's own SERVERS, so setBaseMapVersion's server switch has no effect
		// here, though its new version still appears in the path.
		int svrIdx = Math.abs(col%SERVERS.length);
		svrIdx = svrIdx<0 ? 0 : svrIdx;

		StringBuilder sb = new StringBuilder(55);

		sb.append("http://").append(SERVERS[svrIdx]);
		sb.append("/").append(version);
		sb.append("/").append(LEVEL_DIR).append(mapLevel);
		sb.append("/").append(row).append("/").append(col);
		sb.append(".").append(IMG_TYPE);

		return sb.toString();
	}
	

}
