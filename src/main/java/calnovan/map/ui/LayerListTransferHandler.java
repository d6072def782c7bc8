package calnovan.map.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * <p><b>Class Name</b>      : LayerListTransferHandler</p>
 * <p><b>Package Name</b>    : calnovan.map.ui</p>
 * <p><b>Description</b></p>
 * <div>
 * 레이어 목록 안에서 행을 끌어 순서를 바꾼다. 바뀌면 "layerOrderChanged"(source: LayerList)를 알린다.
 * </div>
 *
 */
public class LayerListTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 5214094337457128890L;

	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	/**
	 * The dragged row travels as its index.
	 */
	protected Transferable createTransferable(JComponent c) {
		return new StringSelection(String.valueOf(((JList) c).getSelectedIndex()));
	}

	public boolean canImport(TransferSupport support) {
		return support.isDrop() && support.getComponent() instanceof LayerList
				&& support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		LayerList list = (LayerList) support.getComponent();
		DefaultListModel model = (DefaultListModel) list.getModel();
		int from;
		try {
			from = Integer.parseInt((String) support.getTransferable().getTransferData(DataFlavor.stringFlavor));
		} catch (Exception e) {
			return false;
		}
		int to = ((JList.DropLocation) support.getDropLocation()).getIndex();
		if (from < 0 || from >= model.size() || to == from || to == from + 1) {
			return false;
		}
		Object node = model.remove(from);
		// removing a row above the drop point shifts it up by one
		if (to > from) {
			to--;
		}
		model.add(to, node);
		list.setSelectedIndex(to);
		list.fireActionEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "layerOrderChanged"));
		return true;
	}
}
