package vn.edu.lorvatro.gnuhvn.cet.model.da;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vn.edu.lorvatro.gnuhvn.cet.Workbooks;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.Answer;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.CETProcessor;
import vn.edu.lorvatro.gnuhvn.cet.model.analysis.CETProcessor2;

/**
 * Đọc tệp Excel rồi phân tích, như MainWindow.doOpen và doOpen2 làm.
 */
public class AnalysisTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void phanTichDiemTungCau() throws Exception {
		CETProcessor processor = new CETProcessor();
		processor.process(new ExcelReader().readFile(
				Workbooks.cauHoi(folder.newFile("cau.xlsx"), Workbooks.DAP_AN, Workbooks.BAI_LAM)));

		assertEquals(4, processor.getSoCauHoi());
		assertEquals(5, processor.getSoThiSinh());
		// These are the five blanks listed in the BAI_LAM doc: "E", "", the number 1 and the two
		// absent cells.
		assertEquals(5, processor.getSoOTrong());
		List<Answer> baiLam = processor.getTest().getCandidateAnswers();
		// Bình's lower-case "a" is read as 'A'.
		assertEquals('A', baiLam.get(1).getChoiceAt(0));
		// Chi's "E", which lies outside A to D, is read as the blank ' '.
		assertEquals(' ', baiLam.get(2).getChoiceAt(1));
		/* Ô không ghi là ô trống, ở đúng cột của nó: các câu sau không bị dồn lên */
		assertEquals(' ', baiLam.get(3).getChoiceAt(3));
		assertEquals(Arrays.asList(' ', 'D', 'C'),
				Arrays.asList(baiLam.get(4).getChoiceAt(1), baiLam.get(4).getChoiceAt(2), baiLam.get(4).getChoiceAt(3)));

		DefaultTableModel bangDiem = processor.getGradeModel();
		// Bình has 3 of 4 right, so his mark out of 10 is 3 / 4 × 10 = 7.5.
		assertEquals(Arrays.asList("Bình", "3", String.format("%.1f", 7.5)), dong(bangDiem, 1));
		assertEquals(Arrays.asList("4", "3", "2", "1", "0"), cot(bangDiem, 1));
		/* 10, 7.5, 5, 2.5 và 0 điểm; điểm 10 thuộc dải "từ 9 trở lên" */
		assertEquals(Arrays.asList("1", "0", "1", "0", "0", "1", "0", "1", "0", "1"),
				cot(processor.getRankingModel(), 1));

		/* KR20 = k/(k-1) * (1 - tổng pq / phương sai (n)); p = 0.6, 0.6, 0.6, 0.2; phương sai của 4,3,2,1,0 là 2 */
		double kr20 = 4.0 / 3 * (1 - (3 * 0.6 * 0.4 + 0.2 * 0.8) / 2);
		// The value is compared as text with three decimals in the default locale.
		assertEquals(String.format("%.3f", kr20), giaTri(processor.getTestModel(), "Độ tin cậy KR20"));
	}

	@Test
	public void phanTichDiemToanBai() throws Exception {
		CETProcessor2 processor = new CETProcessor2();
		processor.process(new ExcelReader().readDsDiem(
				Workbooks.diem(folder.newFile("diem.xlsx"), 20, Workbooks.DIEM)));

		// This value is read from cell F1 as written by Workbooks.diem.
		assertEquals(20.0, processor.getMaxMark(), 0.0);
		/* Sắp theo điểm rồi theo tên; điểm không phải số và ô điểm không ghi đọc là 0 */
		DefaultTableModel bangDiem = processor.getGradeModel();
		assertEquals(Arrays.asList("Khoa", "Minh", "Oanh", "Hoa", "Lan", "Nam"), cot(bangDiem, 0));
		assertEquals(Arrays.asList("0", "0", "7", "15", "15", "20"), cot(bangDiem, 1));
		/* Hệ 10: 0, 0, 3.5, 7.5, 7.5, 10 */
		assertEquals(Arrays.asList("2", "0", "0", "1", "0", "0", "0", "2", "0", "1"),
				cot(processor.getRankingModel(), 1));
	}

	private static List<Object> dong(DefaultTableModel model, int dong) {
		List<Object> result = new ArrayList<>();
		for (int j = 0; j < model.getColumnCount(); j++) {
			result.add(model.getValueAt(dong, j));
		}
		return result;
	}

	private static List<Object> cot(DefaultTableModel model, int cot) {
		List<Object> result = new ArrayList<>();
		for (int i = 0; i < model.getRowCount(); i++) {
			result.add(model.getValueAt(i, cot));
		}
		return result;
	}

	/**
	 * Returns null when no row has this criterion, so the comparison then fails and does not
	 * throw.
	 */
	private static Object giaTri(DefaultTableModel model, String tieuChi) {
		for (int i = 0; i < model.getRowCount(); i++) {
			if (tieuChi.equals(model.getValueAt(i, 0))) {
				return model.getValueAt(i, 1);
			}
		}
		return null;
	}
}
