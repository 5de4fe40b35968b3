/*
 * Drives the main window of the Base edition through its menus and dialogs as a user would,
 * checking the dialogs, messages and exported files. Each test starts by deleting license.ceta and
 * opening a fresh MainWindow on the event dispatch thread under its own robot. Shared helpers open
 * a file through a menu and its file chooser, or type a save name into the chooser inside the
 * temporary folder. Another waits up to a minute for an option pane and dismisses it. Exported
 * files are polled until complete before they are read back.
 */
package vn.edu.lorvatro.gnuhvn.cet.view;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JTextField;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.core.matcher.JLabelMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vn.edu.lorvatro.gnuhvn.cet.Workbooks;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.ReportTest;
import vn.edu.lorvatro.gnuhvn.cet.model.da.ExcelReader;

/**
 * Cửa sổ chính khi chưa có bản quyền (bản Base), điều khiển như người dùng.
 */
public class MainWindowTest {

	/**
	 * Menu item texts under "Tệp"; chonTep clicks them by their full path.
	 */
	private static final String MO_TUNG_CAU = "Mở tệp dữ liệu điểm từng câu cho từng thí sinh";
	private static final String MO_TOAN_BAI = "Mở tệp dữ liệu điểm toàn bài cho từng thí sinh";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Robot robot;
	private FrameFixture window;

	@Before
	public void setUp() {
		// Without the license file the window must present itself as the Base edition, which
		// troGiup asserts through the title.
		new File("license.ceta").delete();
		robot = BasicRobot.robotWithNewAwtHierarchy();
		// MainWindow is constructed on the event dispatch thread, then the fixture shows it.
		window = new FrameFixture(robot, GuiActionRunner.execute(() -> new MainWindow()));
		window.show();
	}

	@After
	public void tearDown() {
		robot.cleanUp();
	}

	@Test
	public void troGiup() {
		window.requireTitle("VNU CETA Base");

		window.menuItemWithPath("Trợ giúp", "Giới thiệu phần mềm").click();
		JOptionPaneFixture about = JOptionPaneFinder.findOptionPane().using(robot);
		about.requireTitle("Giới thiệu");
		// DOTALL lets ".*" cross line breaks in the multi-line about text.
		about.textBox().requireText(Pattern.compile("CETA - Phần mềm phân tích đề thi.*", Pattern.DOTALL));
		about.okButton().click();

		window.menuItemWithPath("Trợ giúp", "Nâng cấp thành phiên bản Standard").click();
		FrameFixture upgrade = WindowFinder.findFrame(GoStandardFrame.class).using(robot);
		upgrade.button(JButtonMatcher.withText("Nâng cấp")).click();
		// Clicking upgrade with an empty email must show the missing-email label rather than
		// proceed.
		upgrade.label(JLabelMatcher.withText("Bạn chưa nhập email!")).requireVisible();
	}

	@Test
	public void taiMauTepDuLieu() throws Exception {
		window.menuItemWithPath("Trợ giúp", "Tải mẫu tệp dữ liệu").click();
		// Only the base name is typed; the test then expects the saved file to carry the .xlsx
		// extension.
		luuVao("mau");

		File mau = new File(folder.getRoot(), "mau.xlsx");
		assertTrue(mau.exists());
		assertTrue(new ExcelReader().readFile(mau).getCandidateQuantity() > 1);
	}

	@Test
	public void moTepDiemTungCau() throws Exception {
		DialogFixture dialog = moTep(MO_TUNG_CAU,
				Workbooks.cauHoi(folder.newFile("cau.xlsx"), Workbooks.DAP_AN, Workbooks.BAI_LAM), ResultDialog1.class);
		dialog.tabbedPane().requireTabTitles("Dữ liệu", "Bảng điểm", "Phân tích câu hỏi", "Phân tích đề thi", "Biểu đồ");
		// The pipe characters are escaped because they are literal separators in the label, not
		// regex alternation.
		dialog.label(JLabelMatcher.withText(Pattern.compile("Số câu: 4 \\| Số thí sinh: 5 \\| .*"))).requireVisible();
	}

	@Test
	public void moTepDiemToanBai() throws Exception {
		DialogFixture dialog = moTep(MO_TOAN_BAI,
				Workbooks.diem(folder.newFile("diem.xlsx"), 20, Workbooks.DIEM), ResultDialog2.class);
		// The whole-test dialog has four tabs, without the question-analysis tab of ResultDialog1.
		dialog.tabbedPane().requireTabTitles("Dữ liệu", "Bảng điểm", "Phân tích đề thi", "Biểu đồ");
		xuatBangDiemLoi(dialog);
	}

	@Test
	public void tepKhongPhuHop() throws Exception {
		// 151 candidate rows is one more than the 150-record limit named in the expected message.
		Object[][] thiSinh = new Object[151][];
		for (int i = 0; i < thiSinh.length; i++) {
			thiSinh[i] = new Object[] { "TS" + i, "A", "B", "C", "D" };
		}
		chonTep(MO_TUNG_CAU, Workbooks.cauHoi(folder.newFile("151.xlsx"), Workbooks.DAP_AN, thiSinh));
		thongBao("Phiên bản rút gọn chỉ xử lý được dữ liệu không quá 150 bản ghi!");
		// After the rejection no ResultDialog1 may be showing; hidden instances from the finder
		// are ignored by isMatching.
		assertTrue(robot.finder().findAll(new GenericTypeMatcher<ResultDialog1>(ResultDialog1.class) {
			@Override
			protected boolean isMatching(ResultDialog1 dialog) {
				return dialog.isShowing();
			}
		}).isEmpty());

		File khongPhaiExcel = folder.newFile("khong-phai.xlsx");
		// Plain text in a file named .xlsx must produce the generic processing error, not an
		// exception escaping to the test.
		Files.write(khongPhaiExcel.toPath(), "Thí sinh;C1".getBytes("UTF-8"));
		chonTep(MO_TUNG_CAU, khongPhaiExcel);
		thongBao("Lỗi xử lý tệp dữ liệu. Vui lòng kiểm tra lại tệp dữ liệu.");
	}

	@Test
	public void xuatBaoCaoTuHopThoai() throws Exception {
		DialogFixture dialog = moTep(MO_TUNG_CAU,
				Workbooks.cauHoi(folder.newFile("cau.xlsx"), Workbooks.DAP_AN, Workbooks.BAI_LAM), ResultDialog1.class);

		dialog.button(JButtonMatcher.withText("Xuất báo cáo Pdf")).click();
		// For PDF the save chooser comes first, and only then the option pane asking for the title
		// and unit.
		luuVao("baocao");
		JOptionPaneFixture config = JOptionPaneFinder.findOptionPane().using(robot);
		config.requireTitle("Nhập thông tin báo cáo");
		ReportConfigPanel panel = robot.finder().findByType(config.target(), ReportConfigPanel.class);
		// Components 1 and 3 of the config panel are the title and unit fields; their order in the
		// panel is what makes this work.
		new JTextComponentFixture(robot, (JTextField) panel.getComponent(1)).setText("Báo cáo thử");
		new JTextComponentFixture(robot, (JTextField) panel.getComponent(3)).setText("Trung tâm Khảo thí");
		config.okButton().click();
		File pdf = new File(folder.getRoot(), "baocao.pdf");
		// The file may not be complete when the click returns, so the test polls for the PDF end
		// marker for up to a minute before parsing.
		Pause.pause(new Condition("PDF đã ghi xong") {
			@Override
			public boolean test() {
				return ketThucBang(pdf, "%%EOF");
			}
		}, TimeUnit.MINUTES.toMillis(1));
		String text = ReportTest.pdfText(pdf.getPath());
		assertThat(text, containsString("BÁO CÁO THỬ"));
		assertThat(text, containsString("Trung tâm Khảo thí"));

		dialog.tabbedPane().selectTab("Bảng điểm");
		dialog.button(JButtonMatcher.withText("Xuất bảng điểm (tệp Excel)")).click();
		luuVao("bangdiem");
		File xlsx = new File(folder.getRoot(), "bangdiem.xlsx");
		Pause.pause(new Condition("bảng điểm đã ghi xong") {
			@Override
			public boolean test() {
				try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx)) {
					// Opening fails or the row count is short until writing has finished; both
					// cases return false and polling continues.
					return workbook.getSheetAt(0).getLastRowNum() == Workbooks.BAI_LAM.length;
				} catch (Exception e) {
					return false;
				}
			}
		}, TimeUnit.MINUTES.toMillis(1));
		xuatBangDiemLoi(dialog);
	}

	/** Bảng điểm không ghi được (tên tệp đã là một thư mục): người dùng được báo lỗi */
	private void xuatBangDiemLoi(DialogFixture dialog) throws Exception {
		// A directory named loi.xlsx makes saving to "loi" fail, which must surface as an error
		// message.
		folder.newFolder("loi.xlsx");
		dialog.tabbedPane().selectTab("Bảng điểm");
		dialog.button(JButtonMatcher.withText("Xuất bảng điểm (tệp Excel)")).click();
		luuVao("loi");
		thongBao("Không thể xuất bảng điểm");
	}

	private void chonTep(String menu, File file) {
		window.menuItemWithPath("Tệp", menu).click();
		JFileChooserFinder.findFileChooser().using(robot).selectFile(file).approve();
	}

	/** Hộp chọn tệp để lưu: gõ tên tệp (không đuôi) trong thư mục tạm rồi bấm Lưu */
	private void luuVao(String ten) {
		JFileChooserFixture chooser = JFileChooserFinder.findFileChooser().using(robot);
		// Pointing the chooser at the temporary folder keeps every save inside it, so the rule
		// deletes the output afterwards.
		chooser.setCurrentDirectory(folder.getRoot());
		chooser.fileNameTextBox().setText(ten);
		chooser.approve();
	}

	private DialogFixture moTep(String menu, File file, Class<? extends java.awt.Dialog> loai) {
		chonTep(menu, file);
		// Analysis can take time, so the result dialog is awaited for up to a minute.
		return WindowFinder.findDialog(loai).withTimeout(1, TimeUnit.MINUTES).using(robot);
	}

	private void thongBao(String message) {
		JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().withTimeout(1, TimeUnit.MINUTES).using(robot);
		pane.requireMessage(message);
		pane.okButton().click();
	}

	private static boolean ketThucBang(File file, String duoi) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] bytes = new byte[16];
			// Math.max keeps the seek at 0 for files shorter than 16 bytes, so only the available
			// tail is read.
			raf.seek(Math.max(0, raf.length() - bytes.length));
			int n = raf.read(bytes);
			// ISO-8859-1 maps each byte to one char, so the ASCII marker is found whatever the
			// rest of the bytes hold. An empty file gives n of -1 and returns false.
			return n > 0 && new String(bytes, 0, n, "ISO-8859-1").contains(duoi);
		} catch (Exception e) {
			// A missing or locked file counts as not finished, so the caller keeps polling.
			return false;
		}
	}
}
