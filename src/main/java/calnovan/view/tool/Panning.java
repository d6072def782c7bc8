package calnovan.view.tool;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <p><b>Class Name</b>      : Panning</p>
 * <p><b>Package Name</b>    : calnovan.view.tool</p>
 * <p><b>Description</b></p>
 * <div>
 * The default tool: a left drag moves the map with the mouse (MapTool does the pan on release).
 * </div>
 *
 */
public class Panning extends MapTool {

	@Override
	public String getName() {
		return "Panning";
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e)) {
			state = PANNING;
			createTmpImage();
		}
	}
}
