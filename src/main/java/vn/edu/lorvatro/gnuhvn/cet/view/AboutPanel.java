/*
 * Builds a fixed, read-only block of product, version and contact lines and places it alone in a
 * horizontal box layout; nothing changes after construction.
 */
package vn.edu.lorvatro.gnuhvn.cet.view;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class AboutPanel extends JPanel {

	public AboutPanel() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		JTextArea txtContent = new JTextArea();
		txtContent.setEditable(false);
		// Disabled as well as read-only, so the area takes no focus or selection and Swing paints
		// its text in the disabled colour.
		txtContent.setEnabled(false);
		txtContent.setColumns(50);
		txtContent.setRows(6);
		String message = "";
		message += "CETA - Phần mềm phân tích đề thi\n";
		message += "Phiên bản 1.1\n";
		message += "Xây dựng bởi Công ty Phần mềm Mẫu\n";
		message += "©: Phần mềm Mẫu, 2019\n";
		message += "Điện thoại: (84-24) 12345678 / (84-24) 87654321\n";
		message += "Email: contact@activation.example\n";
		
		
		txtContent.setText(message);		
		
		add(txtContent);
	}
}
