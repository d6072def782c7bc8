/*
 * Shows map layers in a Swing list, with the last layer of the input array at the top. Each row is
 * drawn by a cell renderer that has click zones for layer, label and symbol visibility and a setup
 * button. init builds the model from a LayerInfo array. A mouse adapter maps the pointer to a row
 * and zone: on a move it sets a tooltip, and on a press it flips the matching flag on that row's
 * LayerInfo, repaints, and sends an ActionEvent to the one registered listener. That event's
 * source is the LayerInfo and its command names the change.
 */
package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.view.LayerInfo;
import calnovan.view.style.ThemeStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * 레이어 목록
 */
public class LayerList extends JList 
{
	private static final long serialVersionUID = 7720773149568106829L;

	private ActionListener			actionListener	= null;
	LayerListCellRenderer renderer = null;
	
	public LayerList()
	{
		renderer = new LayerListCellRenderer();
		// The mouse handler divides y by this 20-pixel height to find the row, so rows must keep
		// one fixed height.
		renderer.setPreferredSize(new Dimension(200, 20));
		setCellRenderer(renderer);

		NodeCheckListener listener = new NodeCheckListener();
		addMouseListener(listener);
		addMouseMotionListener(listener);
		
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		setDragEnabled(true);
		setTransferHandler(new LayerListTransferHandler());
		setDropMode(DropMode.INSERT);
		
		setBackground(Color.WHITE);
	}

	/**
	 * Layer 정보를 통해 리스트를 구성한다.
	 */
	public void init(LayerInfo[] info)
	{
		setModel(getListModel(info));
	}

	private ListModel getListModel(LayerInfo[] info)
	{
		// clearSetUpButton casts the list model to DefaultListModel, so mouse presses depend on
		// init having installed this model.
		DefaultListModel listModel = new DefaultListModel();
		/* 리스트에서는 마지막 레이어가 위에 표시가 되도록 거꾸로 추가해야 한다 */
		for (int i = info.length - 1; i >= 0; i--)
		{
			// Rows are added in reverse, so for an array of three, info[2] becomes row 0 and
			// info[0] becomes row 2; each row gets a 32x16 legend icon built from the default
			// style.
			LayerNode n = new LayerNode(info[i], info[i].getLayerType(),
					GUIUtil.getLegendIcon(info[i].getLayerName(),
							info[i].getLayerType(), info[i].getDefaultStyle(),
							32, 16, false));
			listModel.addElement(n);
		}
		return listModel;
	}

	private class NodeCheckListener extends MouseAdapter
	{
		public void mouseMoved(MouseEvent e)
		{
			int x = e.getX();
			int y = e.getY();
			
			// Integer division gives the row: y = 45 with height 20 gives row 2. Below the last
			// row, getCellBounds returns null and the tooltip is cleared.
			int row = y / renderer.getPreferredSize().height;
			Rectangle rect = getCellBounds(row, row);
			
			if(rect == null) 
			{
				setToolTipText("");
				return; 
			}
			
			// The zone tests take coordinates relative to the cell's top-left corner.
			if(renderer.isLayerVisibleClicked(x-rect.x, y-rect.y))
			{
				setToolTipText("레이어On/Off");    
			}
			else if(renderer.isLabelVisibleClicked(x-rect.x, y-rect.y))
			{
				setToolTipText("문자라벨On/Off");
			}
			else if(renderer.isSymbolVisibleClicked(x-rect.x, y-rect.y))
			{
				setToolTipText("심볼이미지On/Off");
			}
			else if (renderer.isLayerSetUpClicked(x-rect.x, y-rect.y))
			{
				setToolTipText("레이어설정");
			}
			else
			{
				setToolTipText("");

			}
		}	
		
		public void mousePressed(MouseEvent e)
		{
			// Every press first clears the setup mark on all rows, so at most one row is marked
			// afterwards.
			clearSetUpButton();
			
			// 클릭된 Visible 칸의 체크마크만 변경하여야 한다.
			int x = e.getX();
			int y = e.getY();
			
			int row = y / renderer.getPreferredSize().height;
			Rectangle rect = getCellBounds(row, row);
			
			if(rect == null) 
				return; 
			
			if(renderer.isLayerVisibleClicked(x-rect.x, y-rect.y))
			{
				LayerNode n = (LayerNode) getModel().getElementAt(row);
				checkLayerVisible(n);
				repaint();
				fireActionEvent(new ActionEvent(n.getLayerInfo(), ActionEvent.ACTION_PERFORMED, "layerVisibleChanged"));
			}
			else if(renderer.isLabelVisibleClicked(x-rect.x, y-rect.y))
			{
				LayerNode n = (LayerNode) getModel().getElementAt(row);
				// If the layer has labeling off, the click only repaints and no event is sent; the
				// symbol branch below works the same way.
				if (!n.getLayerInfo().isLabeling())
				{
					repaint();
					return;
				}
				
				checkLabelVisible(n);
				repaint();
				fireActionEvent(new ActionEvent(n.getLayerInfo(), ActionEvent.ACTION_PERFORMED, "labelVisibleChanged"));
			}
			else if(renderer.isSymbolVisibleClicked(x-rect.x, y-rect.y))
			{
				LayerNode n = (LayerNode) getModel().getElementAt(row);
				if (!n.getLayerInfo().isSymboling())
				{
					repaint();
					return;
				}
				
				checkSymbolVisible(n);
				repaint();
				fireActionEvent(new ActionEvent(n.getLayerInfo(), ActionEvent.ACTION_PERFORMED, "symbolVisibleChanged"));
			}
			else if (renderer.isLayerSetUpClicked(x-rect.x, y-rect.y))
			{
				LayerNode n = (LayerNode) getModel().getElementAt(row);
				// Layers of type 100 or 200 never get the setup mark or event.
				if (n.getLayerInfo().getLayerType() == 100 || n.getLayerInfo().getLayerType() == 200)
				{
					repaint();
					return;
				}
				
				n.setSetupClicked(true);
				repaint();
				fireActionEvent(new ActionEvent(n.getLayerInfo(), ActionEvent.ACTION_PERFORMED, "layerSetUpClicked"));
			}
			
			repaint();							
		}
	}
	
	private void clearSetUpButton()
	{
		DefaultListModel listModel = (DefaultListModel)getModel();
		for (int i = 0; i < listModel.size(); i++)
		{
			LayerNode node = (LayerNode) listModel.get(i);
			node.setSetupClicked(false);
		}
	}
	
	void fireActionEvent(ActionEvent e)
	{
		if (actionListener != null)
			actionListener.actionPerformed(e);
	}
	
	/**
	 * 해당 레이어의 On Off 상태를 변경한다.
	 */
	private void checkLayerVisible(LayerNode n)
	{
		LayerInfo info = n.getLayerInfo();
		boolean toggle = !info.isLayerVisible();
		
		// When a themed layer is switched on while every theme is hidden, all themes are made
		// visible first, so the layer does not come back with nothing to draw.
		if (toggle && info.isThemeStyle())
		{
			boolean allOff = true;
			for(ThemeStyle theme: info.getThemeStyles().values())
			{
				if (theme.isVisible())
				{
					allOff = false;
					break;
				}
			}
			
			if (allOff)
				for(ThemeStyle theme: info.getThemeStyles().values())
					theme.setVisible(true);
		}
		
		info.setLayerVisible(toggle);
	}

	/**
	 * 해당 레이어의 라벨 On Off 상태를 변경한다.
	 */
	private void checkLabelVisible(LayerNode n)
	{
		boolean toggle = !n.getLayerInfo().isLabelVisible();
		n.getLayerInfo().setLabelVisible(toggle);
	}

	/**
	 * 해당 레이어의 심볼 On Off 상태를 변경한다.
	 */
	private void checkSymbolVisible(LayerNode n)
	{
		boolean toggle = !n.getLayerInfo().isSymbolVisible();
		n.getLayerInfo().setSymbolVisible(toggle);
	}

	public void setBackground(Color color)
	{
		super.setBackground(color);
		ListCellRenderer r = getCellRenderer();
		// Keeps the renderer's background the same as the list's. The constructor calls this after
		// setting the renderer, so rows start white.
		if (r != null && r instanceof LayerListCellRenderer)
			((LayerListCellRenderer)r).setBackground(color);
	}
	
	public void setActionListener(ActionListener listener)
	{
		// Only one listener is kept: each call replaces the previous one, and passing null stops
		// events.
		if (actionListener != null)
			actionListener = null;

		actionListener = listener;
	}
}
