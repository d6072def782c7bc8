package calnovan.map.ui;

import calnovan.view.LayerInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * <p><b>Class Name</b>      : LayerListCellRenderer</p>
 * <p><b>Package Name</b>    : calnovan.map.ui</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어 목록 행 그리기: 레이어/라벨/심볼 On/Off 표시, 범례 아이콘, 레이어명, 설정 표시.
 * 표시 위치는 행 안의 좌표로 판정한다.
 * </div>
 *
 */
public class LayerListCellRenderer extends JPanel implements ListCellRenderer {

	private static final long serialVersionUID = -3870135532473411853L;

	// zones from the left: three marks of BOX width, the 32 pixel icon, the name; the set-up mark
	// takes the last BOX pixels
	private static final int BOX = 18;
	private static final int ICON_X = BOX * 3 + 2;
	private static final int NAME_X = ICON_X + 36;

	private LayerNode node = null;
	private boolean selected = false;
	// the list's width: CellRendererPane leaves this panel 0 wide between paints
	private int cellWidth = 0;

	public LayerListCellRenderer() {
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		node = (LayerNode) value;
		selected = isSelected;
		cellWidth = list.getWidth();
		return this;
	}

	public boolean isLayerVisibleClicked(int x, int y) {
		return x >= 0 && x < BOX;
	}

	public boolean isLabelVisibleClicked(int x, int y) {
		return x >= BOX && x < BOX * 2;
	}

	public boolean isSymbolVisibleClicked(int x, int y) {
		return x >= BOX * 2 && x < BOX * 3;
	}

	public boolean isLayerSetUpClicked(int x, int y) {
		int w = cellWidth > 0 ? cellWidth : getPreferredSize().width;
		return x >= w - BOX && x < w;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int w = getWidth();
		int h = getHeight();
		g2.setColor(selected ? new Color(210, 225, 245) : getBackground());
		g2.fillRect(0, 0, w, h);
		if (node == null) {
			return;
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		LayerInfo info = node.getLayerInfo();
		drawCheck(g2, 0, h, info.isLayerVisible(), true);
		drawCheck(g2, BOX, h, info.isLabelVisible(), info.isLabeling());
		drawCheck(g2, BOX * 2, h, info.isSymbolVisible(), info.isSymboling());
		if (node.getLegendIcon() != null) {
			node.getLegendIcon().paintIcon(this, g2, ICON_X, (h - node.getLegendIcon().getIconHeight()) / 2);
		}
		g2.setColor(Color.BLACK);
		g2.drawString(String.valueOf(info.getLayerName()), NAME_X, h / 2 + g2.getFontMetrics().getAscent() / 2 - 1);
		// set-up mark: three dots, filled box while clicked
		int sx = w - BOX + 2;
		if (node.isSetupClicked()) {
			g2.setColor(new Color(255, 200, 80));
			g2.fillRect(sx, 3, BOX - 4, h - 6);
		}
		g2.setColor(Color.DARK_GRAY);
		for (int x = 0; x < 3; x++) {
			g2.fillOval(sx + 2 + x * 4, h / 2 - 1, 3, 3);
		}
	}

	private void drawCheck(Graphics2D g2, int x, int h, boolean checked, boolean enabled) {
		int s = 12;
		int bx = x + (BOX - s) / 2;
		int by = (h - s) / 2;
		g2.setColor(Color.WHITE);
		g2.fillRect(bx, by, s, s);
		g2.setColor(enabled ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		g2.drawRect(bx, by, s, s);
		if (checked) {
			g2.drawLine(bx + 3, by + 6, bx + 5, by + 9);
			g2.drawLine(bx + 5, by + 9, bx + 10, by + 3);
		}
	}
}
