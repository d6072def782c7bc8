/*
 * Keeps the parent's grid and coordinate conversions but builds png tile addresses from its own
 * server list, with the version always placed as a path segment right after the server.
 */
package calnovan.view;

public class DaumRoadView extends DaumMap {

	private final static String LEVEL_DIR = "L";
	private final static String VERSION   = "2.00";
	private final static String IMG_TYPE  = "png";

	private final static String[] SERVERS = {
		"t0.maps.daum-img.net/map/image/G03/t",
		"t1.maps.daum-img.net/map/image/G03/t",
		"t2.maps.daum-img.net/map/image/G03/t",
		"t3.maps.daum-img.net/map/image/G03/t"
	};

	public DaumRoadView() {
		super();
		this.version = VERSION;
	}

	@Override
	public String getFormat() {
		return IMG_TYPE;
	}

	@Override
	public String getImageURL(int col, int row) {

		// This reads the class's own SERVERS, so the inherited setBaseMapVersion changes only the
		// version used here, not the server list.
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
