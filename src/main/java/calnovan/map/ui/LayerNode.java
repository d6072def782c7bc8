package calnovan.map.ui;

import calnovan.view.LayerInfo;

import javax.swing.Icon;

/**
 * <p><b>Class Name</b>      : LayerNode</p>
 * <p><b>Package Name</b>    : calnovan.map.ui</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어 목록의 한 행: 레이어 정보, 범례 아이콘, 설정 표시 상태
 * </div>
 *
 */
public class LayerNode {

	private LayerInfo info = null;
	private Icon legendIcon = null;
	private boolean setupClicked = false;

	public LayerNode(LayerInfo info, int layerType, Icon legendIcon) {
		this.info = info;
		this.legendIcon = legendIcon;
	}

	public LayerInfo getLayerInfo() {
		return info;
	}

	public Icon getLegendIcon() {
		return legendIcon;
	}

	public boolean isSetupClicked() {
		return setupClicked;
	}

	public void setSetupClicked(boolean clicked) {
		this.setupClicked = clicked;
	}
}
