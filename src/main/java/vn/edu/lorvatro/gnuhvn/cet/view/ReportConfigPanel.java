/*
 * Collects a report title and a unit name in two stacked text fields and hands back their current
 * text on request.
 */
package vn.edu.lorvatro.gnuhvn.cet.view;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ReportConfigPanel extends JPanel {
	private JTextField txtTitle;
	private JTextField txtAuthor;
	/**
	 * Create the panel.
	 */
	public ReportConfigPanel() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		JLabel lblTitle = new JLabel("Tiêu đề báo cáo");
		add(lblTitle);
		
		txtTitle = new JTextField();
		add(txtTitle);
		txtTitle.setColumns(40);
		
		JLabel lblAuthor = new JLabel("Tên đơn vị");
		add(lblAuthor);
		
		txtAuthor = new JTextField();
		add(txtAuthor);
		txtAuthor.setColumns(40);

	}
	/**
	 * Returns the raw field text, untrimmed, and an empty string when nothing has been typed.
	 */
	public String getTitle(){
		return txtTitle.getText();
	}
	public String getAuthor(){
		return txtAuthor.getText();
	}

}
