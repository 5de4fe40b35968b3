package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

import java.util.List;

/**
 * Bảng điểm toàn bài của một bài thi.
 */
public class Test2 {
	
	/** Điểm tối đa của bài thi */
	private double maxMark;
	
	/** Danh sách điểm của các thí sinh */
	private List<Mark> marks;
	
	public double getMaxMark() {
		return maxMark;
	}
	
	public void setMaxMark(double maxMark) {
		this.maxMark = maxMark;
	}
	
	public List<Mark> getMarks() {
		return marks;
	}
	
	public void setMarks(List<Mark> marks) {
		this.marks = marks;
	}
}
