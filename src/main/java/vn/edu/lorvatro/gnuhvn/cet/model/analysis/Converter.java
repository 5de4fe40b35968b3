package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * Lớp thực hiện thuật toán phân tích
 */
public class Converter {
	
	/**
	 * Xuất dữ liệu từ bài thi vào một TableModel để hiển thị lên JTable
	 * @param test Bài thi cần xuất dữ liệu
	 * @return Dữ liệu của bài thi
	 */
	public static DefaultTableModel generateModelFromTest(Test test) {
		// Columns are "Thí sinh" then C1 to Cn; row 0 holds the key labelled "Đáp án", then one
		// row per candidate in list order.
		DefaultTableModel model = new DefaultTableModel();
		/* Tạo cột tên của thí sinh */
		model.addColumn("Thí sinh");
		/* Tạo cột từ câu 1 đến câu n */
		Answer key = test.getKey();
		for (int i = 0; i < key.getLength(); i++) {
			model.addColumn("C" + (i+1));
		}
		
		/* Tạo dòng tên + đáp án */
		String[] keyCells = new String[key.getLength()+1];
		keyCells[0] = "Đáp án";
		for (int i = 0; i < key.getLength(); i++) {
			keyCells[i+1] = String.valueOf(key.getChoiceAt(i));
		}
		model.addRow(keyCells);
		
		/* Thêm phiếu trả lời của thí sinh */
		for (Answer answer : test.getCandidateAnswers()) {
			// Rows are sized to the key, so a shorter answer leaves its last cells null.
			String[] cells = new String[key.getLength()+1];
			cells[0] = answer.getThiSinh();
			for (int i = 0; i < answer.getLength(); i++) {
				cells[i+1] = String.valueOf(answer.getChoiceAt(i));
			}
			model.addRow(cells);
		}
		return model;
	}
	
	/** 
	 * Chuyển đổi một bài thi thành một ma trận gồm 1 nếu thí sinh đúng và
	 * 0 nếu thí sinh sai.
	 * @param test Bài thi cần chuyển đổi
	 * @return Ma trận đúng sai
	 */
	public static int[][] generateMatrixFromTest(Test test) {
		Answer key = test.getKey();
		// Row i belongs to the i-th candidate in list order, column j to question j; each answer
		// needs at least as many choices as the key.
		int[][] matrix = new int[test.getCandidateQuantity()][key.getLength()];
		ArrayList<Answer> candidateAnswers = test.getCandidateAnswers();
		int i = 0;
		for (Answer answer : candidateAnswers) {
			for (int j = 0; j < key.getLength(); j++) {
				if (answer.getChoiceAt(j) == key.getChoiceAt(j)) {
					matrix[i][j] = 1;
				} else {
					matrix[i][j] = 0;
				}
			}
			i++;
		}
		return matrix;
	}
	
	/**
	 * Same 0/1 correctness matrix as generateMatrixFromTest, but as doubles for callers that need
	 * double[][].
	 */
	public static double[][] generateDoubleMatrixFromTest(Test test) {
		Answer key = test.getKey();
		double[][] matrix = new double[test.getCandidateQuantity()][key.getLength()];
		ArrayList<Answer> candidateAnswers = test.getCandidateAnswers();
		int i = 0;
		for (Answer answer : candidateAnswers) {
			for (int j = 0; j < key.getLength(); j++) {
				if (answer.getChoiceAt(j) == key.getChoiceAt(j)) {
					matrix[i][j] = 1;
				} else {
					matrix[i][j] = 0;
				}
			}
			i++;
		}
		return matrix;
	}
}
