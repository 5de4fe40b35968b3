package vn.edu.lorvatro.gnuhvn.cet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Ghi các tệp dữ liệu Excel theo hai bố cục mà ExcelReader đọc.
 */
public class Workbooks {

	/** Đáp án của đề mẫu 4 câu */
	public static final String DAP_AN = "ABCD";

	/**
	 * Bài làm của 5 thí sinh, đúng 4, 3, 2, 1, 0 câu: "a" viết thường, "E" ngoài A–D,
	 * ô rỗng, ô số và 2 ô không ghi (null, câu cuối của Dũng và câu 2 của Giang) là 5 ô trống.
	 */
	public static final Object[][] BAI_LAM = {
			{ "An", "A", "B", "C", "D" },
			{ "Bình", "a", "B", "C", "A" },
			{ "Chi", "A", "E", "C", "" },
			{ "Dũng", 1, "B", "D", null },
			{ "Giang", "C", null, "D", "C" } };

	/** Điểm toàn bài của 6 thí sinh trên thang 20, một điểm không phải số, một ô điểm không ghi */
	public static final Object[][] DIEM = {
			{ "Lan", 15 }, { "Nam", 20 }, { "Minh", "vắng" }, { "Hoa", 15 }, { "Oanh", 7 }, { "Khoa", null } };

	/**
	 * Tệp điểm từng câu: dòng 1 tiêu đề, dòng 2 "Đáp án" và đáp án, sau đó mỗi dòng một thí sinh.
	 * Ô là String thì ghi dạng văn bản, là Number thì ghi dạng số, là null thì không ghi.
	 */
	public static File cauHoi(File file, String dapAn, Object[][] thiSinh) throws IOException {
		// Closing the workbook happens only after ghi has written it to the file.
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			Row row = sheet.createRow(0);
			row.createCell(0).setCellValue("Thí sinh");
			for (int i = 0; i < dapAn.length(); i++) {
				// Column 0 holds names, so the question headers C1 to Cn start at column 1. For
				// "ABCD" they are C1 to C4.
				row.createCell(i + 1).setCellValue("C" + (i + 1));
			}
			row = sheet.createRow(1);
			row.createCell(0).setCellValue("Đáp án");
			for (int i = 0; i < dapAn.length(); i++) {
				row.createCell(i + 1).setCellValue(String.valueOf(dapAn.charAt(i)));
			}
			// Candidates start at row index 2, after the header and the answer key. Those two rows
			// are not counted as candidates.
			ghiDong(sheet, 2, thiSinh);
			return ghi(workbook, file);
		}
	}

	/**
	 * Tệp điểm toàn bài: điểm tối đa ở ô F1, sau đó mỗi dòng gồm tên và điểm.
	 */
	public static File diem(File file, double diemToiDa, Object[][] thiSinh) throws IOException {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			Row row = sheet.createRow(0);
			row.createCell(0).setCellValue("Thí sinh");
			row.createCell(1).setCellValue("Điểm");
			row.createCell(4).setCellValue("Điểm tối đa");
			// The maximum mark must be a numeric cell at F1 (row 0, column 5), as the layout in
			// the method doc states.
			row.createCell(5).setCellValue(diemToiDa);
			ghiDong(sheet, 1, thiSinh);
			return ghi(workbook, file);
		}
	}

	private static void ghiDong(Sheet sheet, int dongDau, Object[][] dong) {
		for (int i = 0; i < dong.length; i++) {
			Row row = sheet.createRow(dongDau + i);
			for (int j = 0; j < dong[i].length; j++) {
				// Numbers become numeric cells, such as Dũng's first answer 1. null leaves the
				// cell absent rather than empty. Any other non-String value throws
				// ClassCastException.
				if (dong[i][j] instanceof Number) {
					row.createCell(j).setCellValue(((Number) dong[i][j]).doubleValue());
				} else if (dong[i][j] != null) {
					row.createCell(j).setCellValue((String) dong[i][j]);
				}
			}
		}
	}

	private static File ghi(XSSFWorkbook workbook, File file) throws IOException {
		// An existing file is overwritten. A directory path makes this throw.
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		return file;
	}
}
