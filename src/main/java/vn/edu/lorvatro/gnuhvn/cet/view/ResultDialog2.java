/*
 * A modal results window for a CETProcessor2: the caller puts a tab pane in the centre, and two
 * buttons export a Word or PDF report. Each button leads through actionPerformed to an export
 * method. That method asks for a save path with the right suffix, then asks for a title and
 * author. It then runs the processor's export on a new thread that reads the shared processor
 * field. Failures show an error box, and success shows nothing.
 */
package vn.edu.lorvatro.gnuhvn.cet.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import vn.edu.lorvatro.gnuhvn.cet.model.analysis.CETProcessor2;

public class ResultDialog2 extends JDialog implements ActionListener {	
	/**
	 * Content source for both exports; setProcessor2 can swap it, and each export thread reads the
	 * field when it starts running, not when the button is clicked.
	 */
	private CETProcessor2 processor;
	
	/**
	 * Create the dialog.
	 */
	public ResultDialog2( JFrame parent,  CETProcessor2 processor ) {
		super( parent );
		this.processor = processor;
		// The dialog blocks the rest of the application while open, and closing it disposes it.
		setModalityType( ModalityType.APPLICATION_MODAL );
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 800, 600);		
		this.getContentPane().setLayout( new BorderLayout() );		
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton btnExportWord = new JButton( "Xuất báo cáo Word" );//cmd = EXPORT_WORD
		// This string is matched against the case labels in actionPerformed; a mismatch makes the
		// button do nothing.
		btnExportWord.setActionCommand( "EXPORT_WORD" );
		btnExportWord.addActionListener(this);
		buttonPane.add(btnExportWord);
		
		JButton btnExportPDF = new JButton( "Xuất báo cáo Pdf" );//cmd = EXPORT_PDF
		btnExportPDF.setActionCommand( "EXPORT_PDF" );
		btnExportPDF.addActionListener(this);
		buttonPane.add(btnExportPDF);
		
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		String cmd = e.getActionCommand();
		// Any other command is silently ignored.
		switch (cmd) {
		case "EXPORT_WORD":
			exportDOCX();
			break;
		case "EXPORT_PDF":
			exportPDF();
			break;
		}
	}
	
	private void exportPDF() {
		final JFileChooser fileChooser = new JFileChooser();	
		int returnValue = fileChooser.showSaveDialog( this );	
		if ( returnValue == JFileChooser.APPROVE_OPTION ) {
			String filename = fileChooser.getSelectedFile().getPath();	
			// "report" gets ".pdf" added, while "report.PDF" fails the case-sensitive check and
			// ends up as "report.PDF.pdf".
			if (!filename.endsWith( ".pdf" )) filename += ".pdf";
			final File destination = new File( filename );
			
			ReportConfigPanel configPanel = new ReportConfigPanel();
			// Cancelling this prompt ends the export after a path was already chosen, with no file
			// written.
			int result = JOptionPane.showConfirmDialog( this, configPanel, "Nhập thông tin báo cáo", JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION) {
				final String title = configPanel.getTitle().trim();
				final String author = configPanel.getAuthor().trim();
				
				// Off the event thread so the window stays responsive; there is no success notice.
				Thread t = new Thread( new Runnable() {
					public void run() {
						try {
							processor.exportToPDFFile(destination.getPath(), title, author);
							Thread.sleep(100);
						} catch (Exception e1) {
							JOptionPane.showMessageDialog(ResultDialog2.this, "Không thể xuất báo cáo Pdf", "Lỗi", JOptionPane.ERROR_MESSAGE);
						}
					}});
				t.start();
			}
		}
	}

	private void exportDOCX() {
		final JFileChooser fileChooser = new JFileChooser();	
		int returnValue = fileChooser.showSaveDialog( this );	
		if ( returnValue == JFileChooser.APPROVE_OPTION ) {
			String filename = fileChooser.getSelectedFile().getPath();	
			if (!filename.endsWith( ".docx" )) filename += ".docx";
			final File destination = new File( filename );
			
			ReportConfigPanel configPanel = new ReportConfigPanel();
			int result = JOptionPane.showConfirmDialog( this, configPanel, "Nhập thông tin báo cáo", JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION) {
				final String title = configPanel.getTitle().trim();
				final String author = configPanel.getAuthor().trim();
				
				Thread t = new Thread( new Runnable() {
					public void run() {
						try {
							// The processor only builds the document; writing it to the chosen
							// file happens here.
							XWPFDocument docx = processor.exportToDocument(title, author);
							// The stream is closed even when write fails, and the IOException then
							// goes to the Word error box.
							try (FileOutputStream out = new FileOutputStream(destination)) {
								docx.write(out);
							}
							Thread.sleep(100);
						} catch (IOException e1) { 
							JOptionPane.showMessageDialog(ResultDialog2.this, "Không thể xuất báo cáo Word", "Lỗi", JOptionPane.ERROR_MESSAGE);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (InvalidFormatException e) {
							JOptionPane.showMessageDialog(ResultDialog2.this, "Không thể xuất báo cáo Word", "Lỗi", JOptionPane.ERROR_MESSAGE);
						}
					}});
				t.start();
			}
		}
	}

	public void addTabbedPane(JTabbedPane tabbedPane) {
		// One component fits per BorderLayout region, so calling this again replaces the earlier
		// pane.
		this.getContentPane().add( tabbedPane, BorderLayout.CENTER );
	}
	
	public void setProcessor2( CETProcessor2 processor ) {
		this.processor = processor;
	}
}
