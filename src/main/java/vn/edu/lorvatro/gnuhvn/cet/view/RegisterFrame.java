/*
 * Shows the activation form that must succeed before normal use, following the same flow as the
 * upgrade form: local email and code checks, a LicenseManager format check, a remote check
 * request, writing the license file, then an activation request. It differs in accepting "1" or
 * "0" from the check request, in reporting rejected codes in the label and text pane, and in
 * exiting after any activation failure. Closing the window ends the program.
 */
package vn.edu.lorvatro.gnuhvn.cet.view;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import vn.edu.lorvatro.gnuhvn.cet.model.da.LicenseManager;

public class RegisterFrame extends JFrame {

	private JPanel contentPane;
	private JTextField txtEmail;
	private JTextField txtLicense;
	private JLabel lblMessage;
	/**
	 * Help area at the bottom; empty until a check request rejects the code.
	 */
	private JTextPane textPane;

	/**
	 * Create the frame.
	 */
	public RegisterFrame() {
		setTitle("Kích hoạt ứng dụng");
		setResizable(false);
		// Closing the window ends the process, so the user cannot dismiss activation and keep the
		// application running.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 600, 400);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// The last row grows so the help text pane takes the remaining height.
		contentPane.setLayout(new MigLayout("", "[][grow][]", "[][][][][grow]"));
		
		JLabel lblEmail = new JLabel("Email");
		contentPane.add(lblEmail, "cell 0 0,alignx trailing");
		
		txtEmail = new JTextField();
		contentPane.add(txtEmail, "cell 1 0,growx");
		txtEmail.setColumns(10);
		
		JLabel lblLicense = new JLabel("Mã kích hoạt");
		contentPane.add(lblLicense, "cell 0 1,alignx trailing");
		
		txtLicense = new JTextField();
		contentPane.add(txtLicense, "cell 1 1,growx");
		txtLicense.setColumns(10);
		
		JButton btnActive = new JButton("Kích hoạt");
		btnActive.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Untrimmed length test; whitespace-only input passes here but fails the pattern
				// below once trimmed.
				if (txtEmail.getText().length()==0){
					txtEmail.requestFocus();
					lblMessage.setText("Bạn chưa nhập email!");
					return ;
				}
				// Same rule as the upgrade form: "a.b@x" matches, "a b@x" does not.
				String regex = "^[A-Za-z0-9+_.-]+@(.+)$";
		        Pattern pattern = Pattern.compile(regex);
		        Matcher matcher = pattern.matcher(txtEmail.getText().trim());
		        if (!matcher.matches()){
					txtEmail.requestFocus();
					lblMessage.setText("Email không hợp lệ!");
					return ;
				}
				if (txtLicense.getText().trim().length()==0){
					txtLicense.requestFocus();
					lblMessage.setText("Bạn chưa nhập mã kích hoạt!");		
					return ;
				}
				
				// A code rejected by the local check gets a label message and never reaches the
				// network.
				if (!LicenseManager.checkLicense(txtLicense.getText().trim())){
					lblMessage.setText("Mã kích hoạt không hợp lệ.");					
					
				}
				else{
							
					try {
						// Values are URL-encoded as UTF-8; the application id is appended as getID
						// returns it.
						URL url = new URL("http://activation.example/check_license.php?license="+URLEncoder.encode(txtLicense.getText().trim(), "UTF-8")+"&email="+URLEncoder.encode(txtEmail.getText().trim(), "UTF-8")+"&appid="+LicenseManager.getID());
						URLConnection conn = url.openConnection();

						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String content = br.readLine();
						
						// Unlike the upgrade form, "0" is accepted here as well as "1"; only the
						// first response line is compared.
						if (content.equals("1") || content.equals("0")) { 									
							
							try {
								// A FileNotFoundException while writing this file, or from the
								// activation response stream, is reported as a permission problem.
								LicenseManager.createLicenseFile(txtEmail.getText().trim(), txtLicense.getText().trim());
								url = new URL("http://activation.example/active_license.php?license="+URLEncoder.encode(txtLicense.getText().trim(), "UTF-8")+"&email="+URLEncoder.encode(txtEmail.getText().trim(), "UTF-8")+"&appid="+LicenseManager.getID());
								conn = url.openConnection();

								br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
								content = br.readLine();
								// Success keeps the written file and exits after asking for a
								// restart.
								if (content.equals("1") || content.equals("0")){ 									
									
										JOptionPane.showMessageDialog(RegisterFrame.this, "Vui lòng khởi động lại chương trình!", "Thông báo", JOptionPane.WARNING_MESSAGE);
										System.exit(0);										
								}	
								else{
									// Any other activation reply deletes license.ceta from the
									// working directory and then ends the process as well.
									File f = new File("license.ceta");
									f.delete();																		
									JOptionPane.showMessageDialog(RegisterFrame.this, "Có lỗi xảy ra trong quá trình xử lý! Vui lòng đăng ký mã kích hoạt và khởi động lại chương trình.", "Lỗi", JOptionPane.ERROR_MESSAGE);	
									System.exit(0);	
									return ;
								}
							} catch (FileNotFoundException e1) {
								JOptionPane.showMessageDialog(RegisterFrame.this, "Vui lòng chạy lại chương trình với quyền Admin (Run as Administrator)", "Lỗi", JOptionPane.ERROR_MESSAGE);
								System.exit(0);															
								return ;
							}												
						}	
						else{
							// The label and the help pane both show the rejection, and the pane
							// also points to registration.
							lblMessage.setText("Mã kích hoạt không đúng hoặc đã hết hiệu lực.");
							textPane.setText("Mã kích hoạt không đúng hoặc đã hết hiệu lực.\nVui lòng truy cập http://activation.example/register.html để đăng ký một mã kích hoạt mới.");
							return ;
						}
					
				
					} catch (MalformedURLException e2) {

					} catch (IOException e2) {
						// Also covers a failing check-request stream, such as an HTTP error
						// status, because that call is outside the inner try.
						JOptionPane.showMessageDialog(RegisterFrame.this, "Không có kết nối mạng!", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
						return ;
					}
				}
			}
		});
		
		lblMessage = new JLabel("Nhập email và mã kích hoạt");
		contentPane.add(lblMessage, "cell 1 2");
		contentPane.add(btnActive, "flowx,cell 1 3");
		
		JButton btnRequestLicense = new JButton("Đăng ký một mã kích hoạt mới");
		btnRequestLicense.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// URI and browser-launch failures are swallowed silently.
				try {
	                Desktop desktop = Desktop.getDesktop();
	                URI uri = new URI("http://activation.example/register.html");
	                // open default web browser
	                desktop.browse(uri);
	            } catch (URISyntaxException | IOException ex) {}
			}
		});
		contentPane.add(btnRequestLicense, "cell 1 3");
		
		JButton btnThot = new JButton("Thoát");
		btnThot.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ends the JVM, same as closing the window.
				System.exit(0);
			}
		});
		contentPane.add(btnThot, "cell 1 3");
		
		textPane = new JTextPane();		
		contentPane.add(textPane, "cell 1 4,grow");
		
		
	}

}
