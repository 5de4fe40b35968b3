/*
 * Starts the program: applies the platform look and feel, makes sure an ID file exists, then opens
 * the registration window if the license check fails and the main window otherwise.
 */
package vn.edu.lorvatro.gnuhvn.cet;

import java.io.FileNotFoundException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import vn.edu.lorvatro.gnuhvn.cet.model.da.LicenseManager;
import vn.edu.lorvatro.gnuhvn.cet.view.MainWindow;
import vn.edu.lorvatro.gnuhvn.cet.view.RegisterFrame;

public class CET {

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
		}

		// An empty ID means id.ceta could not be read, so it is created here first, because the
		// online license check sends this ID to the server.
		if (LicenseManager.getID().length() == 0) {
			try {
				LicenseManager.createIDFile();
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(null,
						"Vui lòng chạy lại chương trình bằng quyền admin (Run as Adminstrator)", "Thông báo",
						JOptionPane.WARNING_MESSAGE);
				System.exit(0);
			}
		}

		if (LicenseManager.checkLicenseFile() == false) {
			RegisterFrame frame = new RegisterFrame();
			frame.setVisible(true);
		} else {
			final MainWindow window = new MainWindow();
			window.setVisible(true);
		}
	}
}
