/*
 * Builds processors from generated workbooks in a temporary folder and checks the three export
 * formats they produce. tungCau feeds a per-question answer workbook through ExcelReader.readFile
 * into CETProcessor. toanBai feeds a whole-test mark list through readDsDiem into CETProcessor2.
 * Each check reads the written file back with POI or iText and compares it with the processor's
 * own table models, paragraph text or image count. Every temporary file comes from the
 * TemporaryFolder rule, so tests never share output.
 */
package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import vn.edu.lorvatro.gnuhvn.cet.Workbooks;
import vn.edu.lorvatro.gnuhvn.cet.model.da.ExcelReader;

/**
 * Ba kiểu xuất của hai bộ phân tích: bảng điểm Excel, báo cáo Word, báo cáo PDF.
 */
public class ReportTest {

	/**
	 * JUnit creates and deletes this folder around each test; newFile throws if the name already
	 * exists within one test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CETProcessor tungCau() throws Exception {
		return tungCau(Workbooks.DAP_AN, Workbooks.BAI_LAM);
	}

	private CETProcessor tungCau(String dapAn, Object[][] baiLam) throws Exception {
		CETProcessor processor = new CETProcessor();
		// folder.newFile() gives a fresh empty file, which Workbooks.cauHoi fills with the answer
		// key and answer rows before it is read.
		processor.process(new ExcelReader().readFile(Workbooks.cauHoi(folder.newFile(), dapAn, baiLam)));
		return processor;
	}

	private CETProcessor2 toanBai() throws Exception {
		return toanBai(Workbooks.DIEM);
	}

	private CETProcessor2 toanBai(Object[][] diem) throws Exception {
		CETProcessor2 processor = new CETProcessor2();
		// The 20 passed to Workbooks.diem is the maximum mark of the generated list.
		processor.process(new ExcelReader().readDsDiem(Workbooks.diem(folder.newFile(), 20, diem)));
		return processor;
	}

	@Test
	public void bangDiemExcel() throws Exception {
		CETProcessor processor = tungCau();
		File file = folder.newFile("bangdiem1.xlsx");
		// The exported sheet is compared against the same processor's grade and ranking models, so
		// the check holds for any data set.
		processor.exportMarkTable(file);
		kiemTraBangDiem(file, processor.getGradeModel(), processor.getRankingModel());

		CETProcessor2 processor2 = toanBai();
		file = folder.newFile("bangdiem2.xlsx");
		processor2.exportMarkTable(file);
		kiemTraBangDiem(file, processor2.getGradeModel(), processor2.getRankingModel());
	}

	@Test
	public void baoCaoWord() throws Exception {
		// Both processors use the same title and unit; only the third Heading1 text differs
		// between the per-question and whole-test reports.
		kiemTraWord(tungCau().exportToDocument("Báo cáo thử", "Trung tâm Khảo thí"),
				"Báo cáo tổng quan kì thi", "Kết quả phân tích câu hỏi thi", "Các biểu đồ liên quan");
		kiemTraWord(toanBai().exportToDocument("Báo cáo thử", "Trung tâm Khảo thí"),
				"Báo cáo tổng quan kì thi", "Kết quả phân tích câu hỏi thi",
				"Biểu đồ tỷ lệ điểm thi và đồ thị phân bố chuẩn điểm thi");
	}

	@Test
	public void baoCaoPdfKhongTieuDe() throws Exception {
		String file = folder.getRoot() + "/baocao1.pdf";
		// Empty title and unit strings make the PDF fall back to the placeholder text that
		// kiemTraPdf asserts.
		tungCau().exportToPDFFile(file, "", "");
		/* Đáp án 4 câu: hàng chưa đủ 5 câu vẫn được in */
		assertThat(kiemTraPdf(file), containsString("1 A 2 B 3 C 4 D"));

		file = folder.getRoot() + "/baocao2.pdf";
		toanBai().exportToPDFFile(file, "", "");
		kiemTraPdf(file);

		/* Đề 3 câu: biểu đồ của câu cuối (câu lẻ) vẫn được in, cùng 2 biểu đồ chung */
		file = folder.getRoot() + "/baocao3.pdf";
		tungCau("ABC", Workbooks.BAI_LAM).exportToPDFFile(file, "", "");
		// Three per-question charts plus two shared charts give 5 image streams, counted by soAnh.
		assertEquals(3 + 2, soAnh(file));
	}

	/** Mọi thí sinh cùng điểm, độ lệch chuẩn bằng 0: vẫn có biểu đồ và báo cáo */
	@Test
	public void cungDiem() throws Exception {
		CETProcessor processor = tungCau(Workbooks.DAP_AN,
				new Object[][] { { "An", "A", "B", "C", "C" }, { "Bình", "A", "B", "D", "D" } });
		processor.exportToPDFFile(folder.getRoot() + "/cungdiem1.pdf", "", "");
		processor.exportToDocument("", "");
		// The distribution graph is built straight from getTest, so the zero-variance case is
		// checked outside the exporters too.
		assertNotNull(ChartGenerator.createNormalizedDistributionGraph(processor.getTest()));

		// The whole-test path gets the same equal-mark case, with both candidates at 15.
		toanBai(new Object[][] { { "Lan", 15 }, { "Nam", 15 } }).exportToPDFFile(folder.getRoot() + "/cungdiem2.pdf", "", "");
	}

	private static void kiemTraBangDiem(File file, DefaultTableModel bangDiem, DefaultTableModel xepLoai)
			throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
			Sheet sheet = workbook.getSheetAt(0);
			// getLastRowNum is zero-based, so with a header at row 0 it equals the candidate
			// count: 5 candidates fill rows 0 to 5 and the last row number is 5.
			assertEquals(bangDiem.getRowCount(), sheet.getLastRowNum());
			for (int i = 0; i < bangDiem.getRowCount(); i++) {
				Row row = sheet.getRow(i + 1);
				// Column 0 is a 1-based sequence number, independent of the model.
				assertEquals(i + 1, (int) row.getCell(0).getNumericCellValue());
				// Model cells are strings while sheet cells are numeric, so the mark is formatted
				// with no decimals and the 10-point score with one decimal (7.5 becomes "7.5")
				// before comparing.
				assertEquals(Arrays.asList(bangDiem.getValueAt(i, 0), bangDiem.getValueAt(i, 1), bangDiem.getValueAt(i, 2)),
						Arrays.asList(row.getCell(1).getStringCellValue(),
								String.format("%.0f", row.getCell(2).getNumericCellValue()),
								String.format("%.1f", row.getCell(3).getNumericCellValue())));
			}
			sheet = workbook.getSheet("Xếp loại");
			// Only the first ten rows of the ranking model are compared; the second sheet is
			// looked up by its name, not its position.
			for (int i = 0; i < 10; i++) {
				assertEquals(xepLoai.getValueAt(i, 1),
						String.valueOf((int) sheet.getRow(i + 1).getCell(1).getNumericCellValue()));
			}
		}
	}

	private void kiemTraWord(XWPFDocument document, String... tieuDe) throws Exception {
		File file = folder.newFile();
		// The document is written and then parsed again, so the assertions cover the saved form
		// rather than the in-memory objects.
		try (OutputStream out = new FileOutputStream(file)) {
			document.write(out);
		}
		try (XWPFDocument docx = new XWPFDocument(new FileInputStream(file))) {
			// Paragraph indices 0, 15 and 34 are fixed positions on the cover page; adding or
			// removing a cover paragraph shifts them.
			assertEquals("Trung tâm Khảo thí", docx.getParagraphArray(0).getText());
			assertEquals("BÁO CÁO THỬ", docx.getParagraphArray(15).getText());
			assertEquals("Năm " + new SimpleDateFormat("yyyy").format(new Date()), docx.getParagraphArray(34).getText());
			List<String> heading1 = new ArrayList<>();
			for (XWPFParagraph paragraph : docx.getParagraphs()) {
				// "Heading1" is the style ID as stored in the docx, not the display name.
				if ("Heading1".equals(paragraph.getStyle())) {
					heading1.add(paragraph.getText());
				}
			}
			// Order matters: the headings must appear exactly in the order given.
			assertEquals(Arrays.asList(tieuDe), heading1);
		}
	}

	private static String kiemTraPdf(String file) throws Exception {
		String text = pdfText(file);
		assertThat(text, containsString("Tổng số thí sinh"));
		assertThat(text, containsString("TÊN BÁO CÁO"));
		assertThat(text, containsString("Tên đơn vị"));
		return text;
	}

	/** Số ảnh trong một tệp PDF */
	private static int soAnh(String file) throws Exception {
		PdfReader reader = new PdfReader(file);
		int n = 0;
		// PDF object numbers start at 1 and run below the xref size. Counting image XObjects, not
		// drawings, means an image reused on several pages counts once.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject object = reader.getPdfObject(i);
			if (object != null && object.isStream() && PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE))) {
				n++;
			}
		}
		reader.close();
		return n;
	}

	/** Chữ của mọi trang một tệp PDF */
	public static String pdfText(String file) throws Exception {
		PdfReader reader = new PdfReader(file);
		StringBuilder text = new StringBuilder();
		// iText numbers pages from 1, so the loop is inclusive of getNumberOfPages.
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
		}
		reader.close();
		return text.toString();
	}
}
