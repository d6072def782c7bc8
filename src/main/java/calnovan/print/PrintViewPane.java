/*
 * Builds a print-preview panel: a top bar with a label, a form combo box and a print button, above
 * a PrintMapView that shows the selected form. init fills the combo box from the given forms,
 * skipping nulls, hands the map configuration, extent and index layer to the preview, and shows
 * the first form. After that, each combo selection replaces the preview's form. The print button
 * prints whatever form the preview currently holds and reports the outcome as guide text in the
 * preview.
 */
package calnovan.print;

import calnovan.geom.Envelope;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.view.cfg.MapCfg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p><b>Class Name</b>      : PrintViewPane</p>
 * <p><b>Package Name</b>    : calnovan.print</p>
 * <p><b>Description</b></p>
 * <div>
 * 출력 미리보기 창: 위쪽에 양식 선택과 출력 단추, 가운데에 미리보기(PrintMapView).
 * 출력 단추는 인쇄 대화상자를 띄우고 PrinterJob 으로 MapPrintWork 를 인쇄한다.
 * </div>
 *
 */
public class PrintViewPane extends JPanel {
	private static final long serialVersionUID = -1513986250716322402L;
	protected PrintMapView printView = new PrintMapView();
	protected JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
	protected JComboBox<FormDefine> formBox = null;
	protected JButton printButton = new JButton("출력");

	public PrintViewPane() {
		super(new BorderLayout());
		bar.add(new JLabel("출력 양식"));
		bar.add(printButton);
		add(bar, BorderLayout.NORTH);
		add(printView, BorderLayout.CENTER);

		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				print();
			}
		});
	}

	public PrintMapView getPrintView() {
		return printView;
	}

	public void setDocVarValue(HashMap<String, String> map) {
		printView.setDocVarValue(map);
	}

	/**
	 * 읽지 못한 양식(null)은 빼고 목록에 넣고, 첫 양식으로 미리보기를 시작한다.
	 */
	public void init(FormDefine[] forms, MapCfg cfg, Envelope env, String idxLayer) {
		Vector<FormDefine> list = new Vector<FormDefine>();
		for (FormDefine fd : forms)
			if (fd != null)
				list.add(fd);
		formBox = new JComboBox<FormDefine>(list);
		// Index 1 puts the combo box after the label and before the print button added in the
		// constructor; revalidate lays out the bar again because it may already be showing.
		bar.add(formBox, 1);
		bar.revalidate();

		// The preview gets its map setup before the empty check, so it is initialised even when
		// there are no forms and can still show the guide text.
		printView.init(cfg, env, idxLayer);
		// With zero usable forms the button is disabled and no selection listener is added.
		if (formBox.getItemCount() == 0) {
			printView.setGuideText("출력 양식이 없습니다.");
			printButton.setEnabled(false);
			return;
		}
		// A JComboBox built from a non-empty list selects its first item, so this shows the first
		// form.
		printView.setFormDefine((FormDefine) formBox.getSelectedItem());

		formBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printView.setFormDefine((FormDefine) formBox.getSelectedItem());
			}
		});
	}

	/**
	 * 인쇄 대화상자에서 프린터를 고르면 현재 양식을 한 쪽 인쇄한다.
	 */
	protected void print() {
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(printView.getFormDefine().getName());
			// validatePage returns the form's page format adjusted to what the current printer can
			// print, and MapPrintWork is printed with that adjusted copy.
			job.setPrintable(new MapPrintWork(printView),
					job.validatePage(printView.getFormDefine().getPageFormat()));
			// Cancelling the dialog returns here, skipping the guide text and the repaint below.
			if (!job.printDialog())
				return;
			job.print();
			printView.setGuideText("출력을 마쳤습니다.");
		} catch (Exception e) {
			printView.setGuideText("출력 실패: " + e.getMessage());
			Debug.debug(IOUtil.getStackTrace(e));
		}
		printView.repaint();
	}
}
