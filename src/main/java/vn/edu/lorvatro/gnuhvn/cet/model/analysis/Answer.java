package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

/**
 * Đáp án hoặc phiếu trả lời của thí sinh.
 */
public class Answer {
	
	/** Tên thí sinh */
	private String thiSinh;
	
	/** Danh sách các lựa chọn của thí sinh */
	private char[] choices;
	
	public String getThiSinh() {
		return thiSinh;
	}
	
	/**
	 * Khởi tạo phiếu trả lời.
	 * @param thiSinh Tên thí sinh
	 * @param choices Danh sách đáp án đã chọn
	 */
	public Answer(String thiSinh, char[] choices) {
		this.thiSinh = thiSinh;
		this.choices = choices;
	}
	
	/**
	 * Lấy số lượng câu hỏi của bài làm của thí sinh
	 * @return Số lượng câu hỏi
	 */
	public int getLength() {
		return choices.length;
	}
	
	/**
	 * Lấy lựa chọn cho 1 câu của phiếu trả lời.
	 * @param i số thứ tự câu cần hỏi
	 * @return câu trả lời
	 */
	public char getChoiceAt(int i) {
		return choices[i];
	}
	
	/**
	 * So sánh phiếu trả lời giữa 2 đối tượng phiếu trả lời.
	 * Phương thức này phục vụ cho đối tượng "Đáp án" của 1 bài thi.
	 * Hoặc có thể dùng để so sánh 2 phiếu trả lời với nhau, phục vụ cho khu vực tương đồng phiếu trả lời.
	 * @param key "Đáp án" của 1 bài thi hoặc phiếu trả lời cần so sánh 
	 * @return số lượng câu trùng đáp án.
	 */
	public int compareToKey(Answer key) {
		// Counts positions holding the same character, blank ' ' included, e.g. "AB " against "AC
		// " gives 2. The key must have at least as many choices as this sheet; extra key choices
		// are ignored.
		int result = 0;
		for (int i = 0; i < choices.length; i++) {
			if (this.choices[i] == key.getChoiceAt(i)) {
				result++;
			}
		}
		return result;
	}
}
