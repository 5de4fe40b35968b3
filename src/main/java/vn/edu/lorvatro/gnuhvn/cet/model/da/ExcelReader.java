/*
 * Reads the first sheet of an .xlsx workbook into the analysis model. readFile expects a header
 * row, then a key row, then one row per candidate with the name in its first defined cell and the
 * choice for question i in column i+1; the header sets the question count. readDsDiem reads a
 * maximum mark from the header, then a name and a mark from each row. Both close the workbook
 * after reading every row.
 */
package vn.edu.lorvatro.gnuhvn.cet.model.da;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Row.MissingCellPolicy;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import vn.edu.lorvatro.gnuhvn.cet.model.analysis.Answer;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.Mark;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.Test;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.Test2;

public class ExcelReader {
	
	public Test readFile(File file) throws InvalidFormatException, IOException {
		Test test = new Test();
		
		/* Mở chỉ để đọc: đóng gói mở để ghi thì khi đóng sẽ ghi đè tệp */
		Workbook workbook = new XSSFWorkbook(OPCPackage.open(file, PackageAccess.READ));
		Sheet sheet = workbook.getSheetAt(0);
		Iterator<Row> rows = sheet.iterator();
		
		/* Dòng Tiêu đề! */
		Row titleRow = rows.next();
		Iterator<Cell> titleCells = titleRow.iterator();
		
		/* Tra số lượng câu hỏi */
		titleCells.next();
		// Counts only the header cells the sheet defines after the first, so a name cell followed
		// by C1 to C40 gives 40 questions.
		int quantityOfQuestion = 0;
		while (titleCells.hasNext()) {
			quantityOfQuestion++;
			titleCells.next();
		}
		
		/* Bắt đầu đọc phần đáp án */
		Row keyRow = rows.next();
		
		/* Đáp án câu thứ i ở cột i + 1, như các lựa chọn của thí sinh */
		char[] keyChoices = new char[quantityOfQuestion];
		int i = 0;
		while (i < quantityOfQuestion) {
			// A missing cell becomes blank rather than null, but every key cell must still hold
			// non-empty text, or charAt(0) throws.
			Cell cell = keyRow.getCell(i + 1, MissingCellPolicy.CREATE_NULL_AS_BLANK);
			keyChoices[i] = cell.getStringCellValue().trim().charAt(0);
			i++;
		}
		Answer key = new Answer("Đáp án",keyChoices);
		test.setKey(key);
		
		while (rows.hasNext()) {
			// A new array is needed for each row because each Answer keeps the array it is given.
			char[] choices = new char[quantityOfQuestion];
			
			Row row = rows.next();
			Iterator<Cell> cells = row.iterator();
			
			/* Đọc tên thí sinh trước */
			Cell firstCell = cells.next();
			String thiSinh = "";
			// A numeric name becomes its double text, e.g. 12 gives "12.0"; other cell types give
			// an empty name.
			if (firstCell.getCellType().compareTo(CellType.STRING) == 0) {
				thiSinh = firstCell.getStringCellValue();
			} else if (firstCell.getCellType().compareTo(CellType.NUMERIC) == 0) {
				thiSinh = String.valueOf(firstCell.getNumericCellValue());
			} else {
				thiSinh = "";
			}
			
			/* Tiếp đến là đọc các lựa chọn, câu thứ i ở cột i + 1 */
			for (i = 0; i < quantityOfQuestion; i++) {
				Cell cell = row.getCell(i + 1, MissingCellPolicy.CREATE_NULL_AS_BLANK);
				// Non-text, blank or missing cells become a space, which never equals a key letter
				// because the key text is trimmed.
				if (cell.getCellType().compareTo(CellType.STRING) != 0) {
					choices[i] = ' ';
				} else {
					String cellValue = cell.getStringCellValue().trim();
					if (cellValue.length() == 0) {
						choices[i] = ' ';
					} else {
						// Uppercases the choice and keeps only A to D, e.g. " b" gives 'B' while
						// "E" gives a space.
						choices[i] = cellValue.toUpperCase().charAt(0);
						if ((choices[i] > 'D') || (choices[i] < 'A')) {
							choices[i] = ' ';
						}
					}
				}
			}
			/* Khởi tạo phiếu trả lời */
			Answer candidateAnswer = new Answer(thiSinh, choices);
			test.addCandidateAnswer(candidateAnswer);
		}
		workbook.close();
		return test;
	}
	
	
	
	public Test2 readDsDiem(File file) throws InvalidFormatException, IOException {
		Test2 test2 = new Test2();
		List<Mark> marks = new ArrayList<Mark>();
		
		Workbook workbook = new XSSFWorkbook(OPCPackage.open(file, PackageAccess.READ));
		Sheet sheet = workbook.getSheetAt(0);
		Iterator<Row> rows = sheet.iterator();
		
		/* Dòng Tiêu đề - để tra điểm tối đa! */
		Row firstRow = rows.next();
		// The maximum mark must be a numeric cell at index 5 of the header row.
		test2.setMaxMark(firstRow.getCell(5).getNumericCellValue());
		
		while (rows.hasNext()) {
			Mark mark = new Mark();
			Row row = rows.next();
			Iterator<Cell> cells = row.iterator();
			
			Cell nameCell = cells.next();
			if (nameCell.getCellType().equals(CellType.NUMERIC)) {
				mark.setName(String.valueOf(nameCell.getNumericCellValue()));
			} else if (nameCell.getCellType().equals(CellType.STRING)) {
				mark.setName(nameCell.getStringCellValue());
			} else {
				// Other cell types fall back to the cell's toString text, where readFile would use
				// an empty name.
				mark.setName(nameCell.toString());
			}
			
			// A missing or non-numeric mark, including text such as "5", is stored as 0.
			Cell markCell = row.getCell(1, MissingCellPolicy.CREATE_NULL_AS_BLANK);
			if (markCell.getCellType().equals(CellType.NUMERIC)) {
				mark.setDiem(markCell.getNumericCellValue());
			} else {
				mark.setDiem(0d);
			}
			marks.add(mark);
		}
		test2.setMarks(marks);
		workbook.close();
		return test2;
	}
}
