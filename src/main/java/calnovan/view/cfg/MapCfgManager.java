package calnovan.view.cfg;

import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.view.LayerInfo;

import java.util.ArrayList;

/**
 * <p><b>Class Name</b>      : MapCfgManager</p>
 * <p><b>Package Name</b>    : calnovan.view.cfg</p>
 * <p><b>Description</b></p>
 * <div>
 * 읽어 들인 지도 설정의 후처리.
 * </div>
 *
 */
public class MapCfgManager {

	/**
	 * 모든 레이어와 색인 레이어에 컨넥터를 정한다: 레이어가 이름으로 가리키는 설정의 컨넥터,
	 * 없으면 관리 브로커 연결의 새 사본.
	 */
	public static void ensureConnector(MapCfg cfg, BrokerConnector mgrConn) {
		ArrayList<LayerInfo> all = new ArrayList<LayerInfo>(cfg.getLayerInfos());
		all.addAll(cfg.getIndexInfos());
		for (LayerInfo info : all) {
			String name = info.getConnectorName();
			Connector c = (name == null) ? null : cfg.getConnector(name);
			if (c == null && mgrConn != null) {
				c = mgrConn.createNew();
			}
			info.setConnector(c);
		}
	}
}
