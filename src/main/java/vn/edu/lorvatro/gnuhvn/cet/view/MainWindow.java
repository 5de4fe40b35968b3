/*
 * Builds the main Swing frame: a menu bar, a status strip with a label and a two-step progress
 * bar, and a static welcome panel. Each of the two open actions picks an .xlsx file and then works
 * on a background thread. It reads the file with ExcelReader and rejects more than 150 records
 * when LicenseManager reports no full license. It then runs a processor, builds a tabbed result
 * view, fills its tables from the processor's DefaultTableModels and passes the view to a result
 * dialog. Each open replaces the processor, table and panel fields, and the load and show helpers
 * read them, so the helpers must run after those widgets are created.
 */
package vn.edu.lorvatro.gnuhvn.cet.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.XChartPanel;

import vn.edu.lorvatro.gnuhvn.cet.model.analysis.CETProcessor;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.CETProcessor2;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.Test;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.Test2;
import vn.edu.lorvatro.gnuhvn.cet.model.da.ExcelReader;
import vn.edu.lorvatro.gnuhvn.cet.model.da.LicenseManager;

/**
 * Top-level window. The constructor builds only the welcome screen; analysis results appear in a
 * separate dialog after a file is opened.
 */
public class MainWindow extends JFrame {

	private JPanel contentPane;
	private JPanel pnlTestInfo;
	/**
	 * The result tables and panels below are created anew on every open. The load helpers then
	 * give them their models.
	 */
	private JTable tblTestInfo;
	private JTable tblMark;
	private JTable tblQuestion;
	private JTable tblTest;
	private JPanel pnlGraph;
	/**
	 * Its maximum is set to 2, which gives three steps: 0 while reading, 1 while analysing and 2
	 * when done.
	 */
	private JProgressBar progressBar;
	/**
	 * Assigned by doOpen after a successful read. The plain load helpers, showGraph and that
	 * workflow's export button read it.
	 */
	private CETProcessor processor;
	/**
	 * Assigned by doOpen2. The helpers ending in 2 and the export button built in doOpen2 read it.
	 */
	private CETProcessor2 processor2;
	private JLabel lblStatus;
	private JLabel lblTestInfo;
	private JTable tblRanking;
	private JPanel pnlStatus;
	private JPanel pnlAppInfo;
	private JPanel pnlMark;
	private JPanel pnlTest;
	private JPanel pnlQuestion;

	/**
	 * Create the frame.
	 */
	public MainWindow() {
		// The license is checked here only to pick the title. The open actions check it again when
		// data is loaded, and the upgrade menu item further down depends on it too.
		if (LicenseManager.isFullLicense()) {
			setTitle("VNU CETA Standard");
		} else {
			setTitle("VNU CETA Base");
		}

		// Closing the frame ends the JVM, including any analysis or export thread still running.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 800, 600);
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu mnFile = new JMenu("Tệp");
		menuBar.add(mnFile);
		
		// Routes to doOpen, the workflow with per-question score data.
		JMenuItem mntmOpen = new JMenuItem("Mở tệp dữ liệu điểm từng câu cho từng thí sinh");
		mntmOpen.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				doOpen();
			}
		});
		mnFile.add(mntmOpen);
		JMenuItem mntmExit = new JMenuItem("Thoát");
		mntmExit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Exits at once, without waiting for any background thread.
				System.exit(0);
				
			}
		});
		
		// Routes to doOpen2, the whole-test score workflow. It is added before Exit so that Exit
		// stays last in the menu.
		JMenuItem mntmOpen2 = new JMenuItem("Mở tệp dữ liệu điểm toàn bài cho từng thí sinh");
		mntmOpen2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				doOpen2();
				
			}
		});
		mnFile.add(mntmOpen2);
		mnFile.add(mntmExit);
		
		JMenu mnHelp = new JMenu("Trợ giúp");
		menuBar.add(mnHelp);
		
		
		JMenuItem mntmViewHelp = new JMenuItem("Xem hướng dẫn");
		mntmViewHelp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				viewHelp();
				
			}
		});
		JMenuItem mntmAbout = new JMenuItem("Giới thiệu phần mềm");
		mntmAbout.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The logo is loaded from the classpath each time the About dialog opens and is
				// used as that dialog's icon.
				ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("resources/logo.png"));
				JOptionPane.showMessageDialog(MainWindow.this, new AboutPanel(), "Giới thiệu", JOptionPane.INFORMATION_MESSAGE, icon);
				
			}
		});
		mnHelp.add(mntmAbout);
		
		mnHelp.add(mntmViewHelp);
		
		JMenuItem mntmDownloadSample = new JMenuItem("Tải mẫu tệp dữ liệu");
		mntmDownloadSample.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
                // Saves a copy of the sample workbook bundled in the classpath. Cancelling the
                // dialog does nothing.
                if (chooser.showSaveDialog(MainWindow.this) == JFileChooser.APPROVE_OPTION){
                    File f = chooser.getSelectedFile();
                    // A suffix is appended when the name does not end in .xlsx, so "data" becomes
                    // "data.xlsx". The check is case-sensitive, so "data.XLSX" becomes
                    // "data.XLSX.xlsx".
                    if (!f.getName().endsWith(".xlsx")){
                        String newFileName = f.getPath() + ".xlsx";
                        f = new File(newFileName);
                    }
                    // Try-with-resources closes both the resource stream and the output file even
                    // when copying fails part way through.
                    try (InputStream in = getClass().getClassLoader().getResourceAsStream("resources/dulieumau.xlsx");
                    		OutputStream out = new FileOutputStream(f)) {
						// Copies in 1024-byte chunks. Only the bytes actually read are written, so
						// the last short chunk is not padded.
						byte[] bytes = new byte[1024];
						int read;
						while ((read = in.read(bytes)) != -1) {
							out.write(bytes, 0, read);
						}
					} catch (FileNotFoundException e1) {
						// A missing destination and any other I/O failure show the same error
						// dialog.
						JOptionPane.showMessageDialog(MainWindow.this, "Không thể tải mẫu", "Lỗi", JOptionPane.ERROR_MESSAGE);
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(MainWindow.this, "Không thể tải mẫu", "Lỗi", JOptionPane.ERROR_MESSAGE);
					}
                }
			}
		});
		mnHelp.add(mntmDownloadSample);
		
		JMenuItem mntmNngCpThnh = new JMenuItem("Nâng cấp thành phiên bản Standard");
		mntmNngCpThnh.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				GoStandardFrame frame = new GoStandardFrame();
				frame.setVisible(true);
				frame.setAlwaysOnTop(true);
				
			}
		});
		// The upgrade item appears only when no full license is present.
		if (!LicenseManager.isFullLicense()) {
			mnHelp.add(mntmNngCpThnh);
		}
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		pnlStatus = new JPanel();
		contentPane.add(pnlStatus, BorderLayout.SOUTH);
		// Three-column MigLayout: the status label sits in cell 0 and the progress bar in cell 1.
		pnlStatus.setLayout(new MigLayout("", "[][][]", "[]"));
		
		lblStatus = new JLabel("Chưa có tệp dữ liệu");
		pnlStatus.add(lblStatus, "flowx,cell 0 0,alignx left,aligny top");
		
		progressBar = new JProgressBar();
		progressBar.setMaximum(2);
		pnlStatus.add(progressBar, "cell 1 0,alignx left");
		
		// Stays hidden until an open or export operation shows it.
		progressBar.setVisible(false);
		
		pnlAppInfo = new JPanel();
		pnlAppInfo.setBackground(Color.WHITE);
		// The second column and the third row grow, so the introduction text takes up any extra
		// space in the window.
		pnlAppInfo.setLayout(new MigLayout("", "[][grow]", "[][][grow][]"));
		contentPane.add(pnlAppInfo, BorderLayout.CENTER);
		
		JLabel lblLogo = new JLabel();
		lblLogo.setVerticalAlignment(SwingConstants.TOP);
		lblLogo.setBackground(Color.WHITE);
		ImageIcon lblIcon = new ImageIcon(getClass().getClassLoader().getResource("resources/logo.png"));
		lblLogo.setIcon(lblIcon);
		pnlAppInfo.add(lblLogo, "flowx,cell 0 0,alignx center,aligny top");
		
		JLabel lblAppName = new JLabel("PHẦN MỀM CETA");
		lblAppName.setForeground(new Color(30, 144, 255));
		lblAppName.setFont(new Font("Lucida Grande", Font.BOLD, 15));
		pnlAppInfo.add(lblAppName, "cell 1 0");
		
		JTextPane txtpnCentre = new JTextPane();
		// The text panes below are read-only display blocks.
		txtpnCentre.setEditable(false);
		txtpnCentre.setText("Trung tâm Khảo thí\rĐại học Quốc gia Hà Nội");
		pnlAppInfo.add(txtpnCentre, "cell 0 1,growx,aligny top");
		
		JLabel lblWelcome = new JLabel("Chào mừng các bạn đến với CETA!");
		lblWelcome.setFont(new Font("Lucida Grande", Font.BOLD, 13));
		pnlAppInfo.add(lblWelcome, "flowx,cell 1 1,growx,aligny top");
		
		JTextPane txtpnContact = new JTextPane();
		txtpnContact.setEditable(false);
		txtpnContact.setForeground(new Color(0, 0, 255));
		txtpnContact.setText("Website: www.ceta.example\rEmail: contact@ceta.example");
		pnlAppInfo.add(txtpnContact, "cell 0 2,width 250px!, aligny top");
		
		JTextPane txtpnIntroduction = new JTextPane();
		txtpnIntroduction.setEditable(false);
		txtpnIntroduction.setText("Phần mềm CETA được phát triển bởi nhóm nghiên cứu thuộc Trung tâm Khảo thí Đại học Quốc gia Hà Nội (VNU-CET)\rCác thành viên chính của nhóm:\r- PGS. TS. Trần Minh An\r- ThS. Phạm Thu Trang\r- ThS. Lê Bảo Châu\rĐây là phần mềm phân tích đề thi và câu hỏi thi trắc nghiệm 4 lựa chọn dựa trên lý thuyết khảo thí cổ điển. Phần mềm giúp tính toán, phân tích nhanh, chính xác các tham số đặc trưng dựa trên tập số liệu kết quả đo được như: tần suất, trung bình cộng, trung vị, phương sai, độ lệch chuẩn, độ sai chuẩn....\rTrên cơ sở đó sẽ giúp phân tích tổng thể đề thi và của từng câu hỏi thi cụ thể.\nPhần mềm có 2 phiên bản:\r1. CETA - Base: dưới 150 bản ghi\r2. CETA - Standard: không giới hạn");
		pnlAppInfo.add(txtpnIntroduction, "cell 1 2,grow");
		
		// This button calls the same action as the Help menu item.
		JButton btnViewHelp = new JButton("Xem hướng dẫn");
		btnViewHelp.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				viewHelp();
			}
		});
		pnlAppInfo.add(btnViewHelp, "cell 1 3");
		
	}
	
	/**
	 * Opens the help page in the system browser. A malformed URI, a browse failure and a platform
	 * without Desktop support all end in the same error dialog instead of propagating.
	 */
	protected void viewHelp() {
		try {
			Desktop desktop = Desktop.getDesktop();
			URI uri = new URI("http://203.0.113.10/help"); //$NON-NLS-1$
			desktop.browse(uri);
		} catch (URISyntaxException | IOException | UnsupportedOperationException e1) {
			JOptionPane.showMessageDialog(this, "Không thể mở trang hướng dẫn", "Lỗi", JOptionPane.ERROR_MESSAGE);
		}
		
	}

	/**
	 * The whole-test workflow follows the same steps as doOpen with three differences. It reads
	 * with readDsDiem into a Test2 and analyses with CETProcessor2. It builds only the data, mark,
	 * test-analysis and chart tabs, with no question tab.
	 */
	protected void doOpen2() {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
		        "MS Excel (.xlsx)", "xlsx");
		chooser.addChoosableFileFilter(filter);
		// Only the .xlsx filter is offered, since the all-files option is turned off.
		chooser.setAcceptAllFileFilterUsed(false);
		
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
			// Reading and analysis run off the event thread so the window keeps painting. The
			// frame stays disabled until the finally block runs.
			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					setEnabled(false);
					try {
						progressBar.setVisible(true);
						progressBar.setValue(0);
						progressBar.setToolTipText("Open");
						lblStatus.setText("Đang mở tệp");
						ExcelReader reader = new ExcelReader();
						Test2 test2 = reader.readDsDiem(chooser.getSelectedFile());
						if (!LicenseManager.isFullLicense()) {
							// In the Base edition, more than 150 marks are rejected and exactly
							// 150 are accepted. The early return still passes through the finally
							// block, which repeats this reset.
							if (test2.getMarks().size() > 150) {
								JOptionPane.showMessageDialog(MainWindow.this, "Phiên bản rút gọn chỉ xử lý được dữ liệu không quá 150 bản ghi!", "Dữ liệu không phù hợp", JOptionPane.ERROR_MESSAGE);
								setEnabled(true);
								progressBar.setVisible(false);
								progressBar.setValue(0);
								lblStatus.setText("Chưa có tệp dữ liệu");

								return;
							}
						}
						// The read step is finished, so the bar moves to 1 of 2 before analysis
						// begins.
						progressBar.setValue(1);
						progressBar.setToolTipText("Open");
						lblStatus.setText("Đang phân tích");
						// A fresh processor replaces the one from any earlier open, so the tables
						// it feeds come only from this file.
						processor2 = new CETProcessor2();
						processor2.process(test2);
						
						progressBar.setValue(2);
						progressBar.setToolTipText("Open");
						lblStatus.setText("Phân tích xong");

						// This tabbed pane is never added to the frame. It is handed to
						// ResultDialog2 further down.
						JTabbedPane tabbedPane = new JTabbedPane();
						
						pnlTestInfo = new JPanel();
						tabbedPane.addTab("Dữ liệu", null, pnlTestInfo, null);
						pnlTestInfo.setLayout(new BorderLayout(0, 0));
						
						lblTestInfo = new JLabel();
						pnlTestInfo.add(lblTestInfo, BorderLayout.PAGE_START);
						JScrollPane scrollPane = new JScrollPane();
						// Because the table below turns off auto-resize, columns keep their widths
						// and wide tables scroll sideways.
						scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
						pnlTestInfo.add(scrollPane, BorderLayout.CENTER);

						tblTestInfo = new JTable();
						
						tblTestInfo.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
						scrollPane.setViewportView(tblTestInfo);
						

						pnlMark = new JPanel();
						tabbedPane.addTab("Bảng điểm", null, pnlMark, null);
						pnlMark.setLayout(new BorderLayout(0, 0));

						JScrollPane scrollPaneMark = new JScrollPane();
						
						tblRanking = new JTable();
						
						JScrollPane pnlRanking = new JScrollPane(tblRanking);
						
						// The mark table sits on the left and the ranking table on the right, with
						// the divider starting 400 pixels from the left.
						JSplitPane pnlSplitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPaneMark, pnlRanking);
						pnlSplitPanel.setDividerLocation(400);
						pnlMark.add(pnlSplitPanel, BorderLayout.CENTER);
						JPanel pnlMarkControl = new JPanel();
						pnlMarkControl.setLayout(new FlowLayout());
						pnlMark.add(pnlMarkControl, BorderLayout.PAGE_END);
						JButton btnExportMarkReport = new JButton("Xuất bảng điểm (tệp Excel)");
						pnlMarkControl.add(btnExportMarkReport);
						btnExportMarkReport.addActionListener(new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								JFileChooser chooser = new JFileChooser();
				                if (chooser.showSaveDialog(MainWindow.this) == JFileChooser.APPROVE_OPTION){
				                	// The frame is disabled before the export thread starts. That
				                	// thread's finally block turns it back on, and the else branch
				                	// does so on cancel.
				                	setEnabled(false);
				                    String fileName = chooser.getSelectedFile().getPath();
				                    if (!fileName.endsWith(".xlsx")){
				                        fileName += ".xlsx";
				                    }
				                    // Declared final so the export thread can capture it.
				                    final File destination = new File(fileName);
				                    Thread t = new Thread(new Runnable(){
											@Override
											public void run() {
												setEnabled(false);
												try {
													// After the export, the thread pauses 100 ms before
													// the finally block resets the status to ready.
													processor2.exportMarkTable(destination);
													Thread.sleep(100);
												} catch (InterruptedException e) {
													// An interruption only prints a stack trace. The
													// finally block still restores the frame.
													e.printStackTrace();
												} catch (FileNotFoundException e) {
													JOptionPane.showMessageDialog(MainWindow.this, "Không thể xuất bảng điểm", "Lỗi", JOptionPane.ERROR_MESSAGE);
												} catch (IOException e) {
													JOptionPane.showMessageDialog(MainWindow.this, "Không thể xuất bảng điểm", "Lỗi", JOptionPane.ERROR_MESSAGE);
												} finally {
													setEnabled(true);
													progressBar.setVisible(false);
													progressBar.setValue(0);
													lblStatus.setText("Sẵn sàng");
												}
												
											}
				                    	
				                    });
				                    t.start();
				                } else {
				                	setEnabled(true);
				                }								
							}
							
						});
						tblMark = new JTable();
						scrollPaneMark.setViewportView(tblMark);
						
						pnlTest = new JPanel();
						tabbedPane.addTab("Phân tích đề thi", null, pnlTest, null);
						pnlTest.setLayout(new BorderLayout(0, 0));
						
						JScrollPane scrollPaneTest = new JScrollPane();
						pnlTest.add(scrollPaneTest, BorderLayout.CENTER);
						
						tblTest = new JTable();
						scrollPaneTest.setViewportView(tblTest);
						
						pnlGraph = new JPanel();
						tabbedPane.addTab("Biểu đồ", null, pnlGraph, null);
						pnlGraph.setLayout(new BorderLayout(0, 0));
						
						// These calls need processor2 to be set and every table and graph panel
						// above to exist. Any exception they throw lands in the catch below.
						loadTestInfo2();
						loadGradeModel2();
						loadTestModel2();
						showGraph2();
						progressBar.setVisible(false);
						lblStatus.setText("Sẵn sàng");
						// The dialog receives the processor and the tabbed pane, so it shows the
						// results built above.
						ResultDialog2 dialog = new ResultDialog2(MainWindow.this, processor2);
						dialog.addTabbedPane(tabbedPane);
						dialog.setVisible(true);
					} catch (Exception e) {
						lblStatus.setText("Chưa có tệp dữ liệu");
						JOptionPane.showMessageDialog(MainWindow.this, "Lỗi xử lý tệp dữ liệu. Vui lòng kiểm tra lại tệp dữ liệu.", "Lỗi", JOptionPane.ERROR_MESSAGE);
						return;
					} finally {
						setEnabled(true);
						progressBar.setVisible(false);
						progressBar.setValue(0);
					}
				}
			});
			t.start();
		}
		
	}

	/**
	 * Wraps the chart built by processor2 in an XChartPanel and places it in the centre of the
	 * chart tab.
	 */
	protected void showGraph2() {
		CategoryChart chart = processor2.getChart();
		JPanel pnlChart = new XChartPanel<>(chart);
		pnlGraph.add(pnlChart, BorderLayout.CENTER);
		
	}

	/**
	 * Only the first column of the test-analysis table gets a minimum width, of 100 pixels.
	 */
	protected void loadTestModel2() {
		DefaultTableModel model = processor2.getTestModel();
		tblTest.setModel(model);
		TableColumnModel columnModel = tblTest.getColumnModel();
		columnModel.getColumn(0).setMinWidth(100);
		
	}

	/**
	 * Fixed minimum widths assume the grade model has at least three columns and the ranking model
	 * at least one. With fewer, getColumn throws, and the caller's catch reports a file error.
	 */
	protected void loadGradeModel2() {
		DefaultTableModel model = processor2.getGradeModel();
		tblMark.setModel(model);
		TableColumnModel columnModel = tblMark.getColumnModel();
		columnModel.getColumn(0).setMinWidth(200);
		columnModel.getColumn(1).setMinWidth(100);
		columnModel.getColumn(2).setMinWidth(100);
		
		DefaultTableModel rankingModel = processor2.getRankingModel();
		tblRanking.setModel(rankingModel);
		TableColumnModel rankingColumnModel = tblRanking.getColumnModel();
		rankingColumnModel.getColumn(0).setMinWidth(250);
	}

	/**
	 * The first column gets a minimum of 100 pixels and every other column a preferred width of
	 * 40. With auto-resize off, many columns stay narrow and scroll instead of squeezing.
	 */
	protected void loadTestInfo2() {
		DefaultTableModel model = processor2.getTestInfoModel();
		tblTestInfo.setModel(model);
		TableColumnModel columnModel = tblTestInfo.getColumnModel();
		columnModel.getColumn(0).setMinWidth(100);
		for (int i = 1; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setPreferredWidth(40);
		}
		
	}

	/**
	 * The per-question workflow reads with readFile into a Test and analyses with CETProcessor. It
	 * builds the same tabs as doOpen2 plus a question-analysis tab and fills them before showing
	 * ResultDialog1.
	 */
	protected void doOpen() {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
		        "MS Excel (.xlsx)", "xlsx");
		chooser.addChoosableFileFilter(filter);
		chooser.setAcceptAllFileFilterUsed(false);
		
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					setEnabled(false);
					try {
						progressBar.setVisible(true);
						progressBar.setValue(0);
						progressBar.setToolTipText("Open");
						lblStatus.setText("Đang mở tệp");
						ExcelReader reader = new ExcelReader();
						Test test = reader.readFile(chooser.getSelectedFile());
						if (!LicenseManager.isFullLicense()) {
							// The Base limit here counts candidates, not mark rows: 151 candidates
							// are rejected and 150 pass.
							if (test.getCandidateQuantity() > 150) {
								JOptionPane.showMessageDialog(MainWindow.this, "Phiên bản rút gọn chỉ xử lý được dữ liệu không quá 150 bản ghi!", "Dữ liệu không phù hợp", JOptionPane.ERROR_MESSAGE);
								setEnabled(true);
								progressBar.setVisible(false);
								progressBar.setValue(0);
								lblStatus.setText("Chưa có tệp dữ liệu");

								return;
							}
						}
						progressBar.setValue(1);
						progressBar.setToolTipText("Open");
						lblStatus.setText("Đang phân tích");
						processor = new CETProcessor();
						processor.process(test);
						
						progressBar.setValue(2);
						progressBar.setToolTipText("Open");
						lblStatus.setText("Phân tích xong");
						// The bar is hidden as soon as analysis ends, before the tabs are built.
						progressBar.setVisible(false);

						JTabbedPane tabbedPane = new JTabbedPane();
						
						pnlTestInfo = new JPanel();
						tabbedPane.addTab("Dữ liệu", null, pnlTestInfo, null);
						pnlTestInfo.setLayout(new BorderLayout(0, 0));
						
						lblTestInfo = new JLabel();
						pnlTestInfo.add(lblTestInfo, BorderLayout.PAGE_START);
						JScrollPane scrollPane = new JScrollPane();
						scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
						pnlTestInfo.add(scrollPane, BorderLayout.CENTER);

						tblTestInfo = new JTable();
						
						tblTestInfo.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
						scrollPane.setViewportView(tblTestInfo);
						

						pnlMark = new JPanel();
						tabbedPane.addTab("Bảng điểm", null, pnlMark, null);
						pnlMark.setLayout(new BorderLayout(0, 0));

						JScrollPane scrollPaneMark = new JScrollPane();
						
						tblRanking = new JTable();
						
						JScrollPane pnlRanking = new JScrollPane(tblRanking);
						
						JSplitPane pnlSplitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPaneMark, pnlRanking);
						pnlSplitPanel.setDividerLocation(400);
						pnlMark.add(pnlSplitPanel, BorderLayout.CENTER);
						JPanel pnlMarkControl = new JPanel();
						pnlMarkControl.setLayout(new FlowLayout());
						pnlMark.add(pnlMarkControl, BorderLayout.PAGE_END);
						JButton btnExportMarkReport = new JButton("Xuất bảng điểm (tệp Excel)");
						pnlMarkControl.add(btnExportMarkReport);
						btnExportMarkReport.addActionListener(new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								// Export is refused until a processor exists and holds a test.
								// That happens only after a successful analysis in this workflow.
								if (processor == null || processor.getTest() == null) {
									JOptionPane.showMessageDialog(MainWindow.this, "Chưa có đề thi nào được xử lý.");
								} else {
									JFileChooser chooser = new JFileChooser();
					                if (chooser.showSaveDialog(MainWindow.this) == JFileChooser.APPROVE_OPTION){
					                	setEnabled(false);
					                    String fileName = chooser.getSelectedFile().getPath();
					                    if (!fileName.endsWith(".xlsx")){
					                        fileName += ".xlsx";
					                    }
					                    final File destination = new File(fileName);
					                    Thread t1 = new Thread(new Runnable(){
												@Override
												public void run() {
													setEnabled(false);
													try {
														// Steps 0 and 1 are set with no work between them.
														// Only the move from 1 to 2 covers the actual
														// export.
														progressBar.setVisible(true);
														progressBar.setValue(0);
														progressBar.setToolTipText("Export");
														lblStatus.setText("Chuẩn bị dữ liệu");
														progressBar.setValue(1);
														progressBar.setToolTipText("Export");
														lblStatus.setText("Đang lưu");
														processor.exportMarkTable(destination);
														progressBar.setValue(2);
														progressBar.setToolTipText("Export");
														lblStatus.setText("Đã lưu");
														Thread.sleep(100);
													} catch (InterruptedException e) {
														e.printStackTrace();
													} catch (FileNotFoundException e) {
														JOptionPane.showMessageDialog(MainWindow.this, "Không thể xuất bảng điểm", "Lỗi", JOptionPane.ERROR_MESSAGE);
													} catch (IOException e) {
														JOptionPane.showMessageDialog(MainWindow.this, "Không thể xuất bảng điểm", "Lỗi", JOptionPane.ERROR_MESSAGE);
													} finally {
														setEnabled(true);
														progressBar.setVisible(false);
														progressBar.setValue(0);
														lblStatus.setText("Sẵn sàng");
													}
													
												}
					                    	
					                    });
					                    t1.start();
					                    
					                } else {
					                	setEnabled(true);
					                }
								}
															
							}
							
						});
						tblMark = new JTable();
						scrollPaneMark.setViewportView(tblMark);
						
						// This question-analysis tab exists only in the per-question workflow.
						pnlQuestion = new JPanel();
						tabbedPane.addTab("Phân tích câu hỏi", null, pnlQuestion, null);
						pnlQuestion.setLayout(new BorderLayout(0, 0));
						
						JScrollPane scrollPaneQuestion = new JScrollPane();
						pnlQuestion.add(scrollPaneQuestion, BorderLayout.CENTER);
						
						tblQuestion = new JTable();
						scrollPaneQuestion.setViewportView(tblQuestion);
						
						pnlTest = new JPanel();
						tabbedPane.addTab("Phân tích đề thi", null, pnlTest, null);
						pnlTest.setLayout(new BorderLayout(0, 0));
						
						JScrollPane scrollPaneTest = new JScrollPane();
						pnlTest.add(scrollPaneTest, BorderLayout.CENTER);
						
						tblTest = new JTable();
						scrollPaneTest.setViewportView(tblTest);
						
						pnlGraph = new JPanel();
						tabbedPane.addTab("Biểu đồ", null, pnlGraph, null);
						pnlGraph.setLayout(new BorderLayout(0, 0));
						
						// Every loader needs processor and the tables created above. The label
						// text in loadTestInfo also needs lblTestInfo.
						loadTestInfo();
						loadGradeModel();
						loadQuestionModel();
						loadTestModel();
						showGraph();
						lblStatus.setText("Sẵn sàng");
						ResultDialog1 dialog = new ResultDialog1(MainWindow.this, processor);
						dialog.addTabbedPane(tabbedPane);
						dialog.setVisible(true);
					} catch (Exception e) {
						lblStatus.setText("Chưa có tệp dữ liệu");
						JOptionPane.showMessageDialog(MainWindow.this, "Lỗi xử lý tệp dữ liệu. Vui lòng kiểm tra lại tệp dữ liệu.", "Lỗi", JOptionPane.ERROR_MESSAGE);
						return;
					} finally {
						setEnabled(true);
						progressBar.setVisible(false);
						progressBar.setValue(0);
					}
				}
			});
			t.start();
		}
		
	}

	/**
	 * The header label joins three processor counts, getSoCauHoi, getSoThiSinh and getSoOTrong.
	 * The table then gets the same column sizing as loadTestInfo2.
	 */
	private void loadTestInfo() {
		lblTestInfo.setText("Số câu: " + processor.getSoCauHoi()
				+ " | Số thí sinh: " + processor.getSoThiSinh()
				+ " | Số lượng câu hỏi không chọn đáp án: " + processor.getSoOTrong());
		DefaultTableModel model = processor.getTestInfoModel();
		tblTestInfo.setModel(model);
		TableColumnModel columnModel = tblTestInfo.getColumnModel();
		columnModel.getColumn(0).setMinWidth(100);
		for (int i = 1; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setPreferredWidth(40);
		}
		
	}

	/**
	 * Same sizing as loadGradeModel2, with the same rule that the grade model needs at least three
	 * columns.
	 */
	private void loadGradeModel() {
		DefaultTableModel model = processor.getGradeModel();
		tblMark.setModel(model);
		TableColumnModel columnModel = tblMark.getColumnModel();
		columnModel.getColumn(0).setMinWidth(200);
		columnModel.getColumn(1).setMinWidth(100);
		columnModel.getColumn(2).setMinWidth(100);
		
		DefaultTableModel rankingModel = processor.getRankingModel();
		tblRanking.setModel(rankingModel);
		TableColumnModel rankingColumnModel = tblRanking.getColumnModel();
		rankingColumnModel.getColumn(0).setMinWidth(250);
		
	}

	/**
	 * Fills the question-analysis table. Its first column gets a minimum width of 100 pixels.
	 */
	private void loadQuestionModel() {
		DefaultTableModel model = processor.getQuestionModel();
		tblQuestion.setModel(model);
		TableColumnModel columnModel = tblQuestion.getColumnModel();
		columnModel.getColumn(0).setMinWidth(100);
		
	}

	private void loadTestModel() {
		DefaultTableModel model = processor.getTestModel();
		tblTest.setModel(model);
		TableColumnModel columnModel = tblTest.getColumnModel();
		columnModel.getColumn(0).setMinWidth(100);
		
	}

	/**
	 * The chart is added only when the processor holds a test. Otherwise the chart tab stays
	 * empty.
	 */
	private void showGraph() {
		Test test = processor.getTest();
		if (test != null) {
			CategoryChart chart = processor.getChart();
			JPanel pnlChart = new XChartPanel<>(chart);
			pnlGraph.add(pnlChart, BorderLayout.CENTER);
		}
		
	}

}
