/*
 * Builds an application-modal dialog with an empty centre panel and a right-aligned row holding a
 * Word export button and a PDF export button, and routes its own action events by command string.
 */
package vn.edu.lorvatro.gnuhvn.cet.view;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ResultDialog extends JDialog implements ActionListener{
	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the dialog.
	 */
	public ResultDialog(JFrame frame) {
		super(frame);
		// Application-modal, so while shown it blocks input to every other window of the
		// application.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// Closing disposes the dialog, so a later showing needs a new instance.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton btnExportWord = new JButton("Xuất Báo cáo Word");
				// This command string must match the case label in actionPerformed exactly, or the
				// event matches no case.
				btnExportWord.setActionCommand("EXPORT_WORD");				
				buttonPane.add(btnExportWord);
			}
			{
				JButton btnExportPDF = new JButton("Xuất Báo cáo PDF");
				btnExportPDF.setActionCommand("EXPORT_PDF");
				buttonPane.add(btnExportPDF);
			}
			
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the command strings set on the two buttons.
		switch(e.getActionCommand()){
		case "EXPORT_WORD":
			break;
		case "EXPORT_PDF":
			break;
		}
	}

}
