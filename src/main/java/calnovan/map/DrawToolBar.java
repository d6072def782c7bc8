package calnovan.map;

import calnovan.view.AddOnFakeMouse;
import calnovan.view.MapEvent;
import calnovan.view.MapView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * <p><b>Class Name</b>      : DrawToolBar</p>
 * <p><b>Package Name</b>    : calnovan.map</p>
 * <p><b>Description</b></p>
 * <div>
 * 그리기 도구모음. 버튼은 사용자 그림을 요청하고("reguestGrImage"), 받은 그림은 마우스를 따라
 * 지도 위에 놓였다가 클릭한 자리에 남는다(AddOnFakeMouse).
 * </div>
 *
 */
public class DrawToolBar extends JToolBar {

	private static final long serialVersionUID = 8069412541914624601L;

	private MapView mapView = null;
	private AddOnFakeMouse grImage = null;
	private boolean following = false;

	public DrawToolBar(MapView view) {
		this.mapView = view;
		setFloatable(false);
		JButton btn = new JButton("Image", GUIUtil.getIcon("grimage.png"));
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mapView.fireMapEvent(new MapEvent(DrawToolBar.this, "", "reguestGrImage"));
			}
		});
		add(btn);
		MouseAdapter follow = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				if (following) {
					grImage.set(e.getX(), e.getY());
					mapView.redrawAddOnScreen();
				}
			}
			public void mouseClicked(MouseEvent e) {
				following = false;
			}
		};
		mapView.addMouseListener(follow);
		mapView.addMouseMotionListener(follow);
	}

	/**
	 * Sets the user's drawing image; it follows the mouse until the next click on the map.
	 */
	public void setGrImageImage(BufferedImage img) {
		if (grImage == null) {
			grImage = new AddOnFakeMouse("GrImage");
			grImage.setVisible(true);
		}
		if (!mapView.containsAddOnShape("GrImage")) {
			mapView.insertAddOnShape(grImage);
		}
		grImage.setImage(img);
		following = true;
	}
}
