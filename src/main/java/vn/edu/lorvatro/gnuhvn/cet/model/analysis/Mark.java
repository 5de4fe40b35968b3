package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

/**
 * Điểm toàn bài của một thí sinh.
 */
public class Mark {
	
	/** Tên thí sinh */
	private String name;
	
	/** Điểm toàn bài của thí sinh */
	private double diem;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public double getDiem() {
		return diem;
	}
	
	public void setDiem(double diem) {
		this.diem = diem;
	}
}
