package calnovan.ria;

/**
 * <p><b>Class Name</b>      : SearchParam</p>
 * <p><b>Package Name</b>    : calnovan.ria</p>
 * <p><b>Description</b></p>
 * <div>
 * 검색 대상 레이어와 키 값들
 * </div>
 *
 */
public class SearchParam {

	private String layerName = null;
	private String[] keys = null;

	public SearchParam(String lyr, String[] keys) {
		this.layerName = lyr;
		this.keys = keys;
	}

	public String getLayerName() {
		return layerName;
	}

	public String[] getKeys() {
		return keys;
	}
}
