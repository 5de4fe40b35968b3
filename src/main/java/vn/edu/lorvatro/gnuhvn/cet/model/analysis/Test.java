package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

import java.util.ArrayList;

/**
 * Bài thi
 */
public class Test {
	/** Tên của bài thi */
	private String name = "Đề thi";
	
	/** 
	 * Đáp án (không đưa vào tính toán) của đề thi, được sử dụng để xác định 
	 * số câu đúng hay sai của phiếu trả lời.
	 */
	private Answer key;
	
	/** Danh sách các phiếu trả lời */
	private ArrayList<Answer> candidateAnswers = new ArrayList<Answer>();
	
	/**
	 * Thiết lập đáp án. Đáp án sẽ được sử dụng để xác định câu trả lời 
	 * của thí sinh là đúng hay sai.
	 * @param key Phương án trả lời cho đề thi
	 */
	public void setKey(Answer key) {
		// The key must be set before getQuestionQuantity or any Converter method is called.
		this.key = key;
	}
	
	/**
	 * Thêm một bài trả lời của thí sinh
	 * @param candidateAnswer Phiếu trả lời của thí sinh
	 */
	public void addCandidateAnswer(Answer candidateAnswer) {
		candidateAnswers.add(candidateAnswer);
	}
	
	/**
	 * Trả về tổng số thí sinh
	 * @return Tổng số thí sinh
	 */
	public int getCandidateQuantity() {
		return candidateAnswers.size();
	}
	
	/**
	 * Trả về tổng số câu hỏi trong một bài thi
	 * @return số câu trong đề thi
	 */
	public int getQuestionQuantity() {
		// The question count comes from the key, not from the candidate sheets.
		return key.getLength();
	}
	
	/**
	 * Trả về đáp án của bài thi.
	 */
	public Answer getKey() {
		return key;
	}
	
	/**
	 * Trả về các bài làm của thí sinh.
	 */
	public ArrayList<Answer> getCandidateAnswers() {
		// Returns the live list, so changes made by callers alter this test.
		return candidateAnswers;
	}
}
