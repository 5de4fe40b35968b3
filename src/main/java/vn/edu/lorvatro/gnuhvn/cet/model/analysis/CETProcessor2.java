/*
 * Computes descriptive statistics for one test's marks and presents them as Swing table models, a
 * bar-and-curve chart, a Word report built from a template, a PDF report and an Excel mark sheet.
 * process copies the marks and maximum mark from a Test2, sorts the marks, then runs thongKe1,
 * thongKe2, thongKe3, thongKe6 and thongKe8 in that order, because each step reads fields the
 * earlier ones filled (the running DescriptiveStatistics, then the mean, then the standard
 * deviation, then the lowest and highest scores). Every model and export method only reads those
 * package-level fields, so process has to run before any of them. Chart images go through fixed
 * file names in the system temp directory and are deleted once they are embedded.
 */
package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.Frequency;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math3.util.Precision;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.util.IOUtils;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategorySeries;

public class CETProcessor2 {

	/**
	 * Highest possible score. Every conversion to the 10-point scale divides by it, so it should
	 * be non-zero before process runs.
	 */
	private double maxMark;
	private List<Mark> marks;
	/**
	 * Ends with the platform separator so that temp file names can be appended directly.
	 */
	private String tmpPath = System.getProperty("java.io.tmpdir") + File.separator;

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

	/**
	 * The order of the calls matters: thongKe2 reads the statistics that thongKe1 fills, thongKe3
	 * needs the mean, thongKe6 needs the standard deviation, and thongKe8 needs min, max, mean and
	 * standard deviation.
	 */
	public void process(Test2 test2) {
		this.marks = test2.getMarks();
		this.maxMark = test2.getMaxMark();
		// Sorting first keeps diemThiSinh in ascending order and index-aligned with marks, which
		// getGradeModel and exportMarkTable rely on when they pair marks.get(i) with
		// diemThiSinh[i].
		sort();
		thongKe1();
		thongKe2();
		thongKe3();
		thongKe6();
		thongKe8();
	}

	/**
	 * Raw scores in the same order as marks after sorting, filled by thongKe1.
	 */
	double[] diemThiSinh;
	/**
	 * Created once with the object and filled by thongKe1. Min, max, mean, percentiles, skewness
	 * and kurtosis are all read from it.
	 */
	DescriptiveStatistics thongKeDiemThiSinh = new DescriptiveStatistics();

	/**
	 * Ten buckets of the 10-point scale: index j counts scaled scores in [j, j+1), and index 9
	 * also takes a perfect 10.
	 */
	int[] countDiem;

	double diemCaoNhat, diemThapNhat, diemTrungBinh;
	double[] hieu, hieuMu4, hieuMu3, hieuMu2;
	double[] diemMu2;
	double tongCacDiemMu2;
	double tongCacHieuMu2, tongCacHieuMu3, tongCacHieuMu4;
	double diemTrungVi25, diemTrungVi50, diemTrungVi75;
	double phuongSai, phuongSaiN, doLechChuan, doLechSkewness, doNhonKurtosis;

	int soThiSinh;

	/**
	 * Copies each score into diemThiSinh and the running statistics, then counts how many scaled
	 * scores fall into each of the ten buckets.
	 */
	private void thongKe1() {
		soThiSinh = this.marks.size();
		diemThiSinh = new double[this.marks.size()];
		for (int i = 0; i < soThiSinh; i++) {
			diemThiSinh[i] = this.marks.get(i).getDiem();
			thongKeDiemThiSinh.addValue(diemThiSinh[i]);
		}

		countDiem = new int[10];
		for (int i = 0; i < soThiSinh; i++) {
			// Scales the raw score to 10 points. For example, 26 out of a maxMark of 40 gives 6.5,
			// which lands in countDiem[6].
			double diem = (10 * diemThiSinh[i]) / maxMark;
			// At most one j matches, because the half-open ranges [j, j+1) do not overlap.
			for (int j = 0; j < 10; j++) {
				if (diem >= j && diem < j + 1)
					countDiem[j]++;
			}
			// A perfect score scales to exactly 10, which lies outside [9, 10), so it is added to
			// the last bucket here. Without this line, 40 out of 40 would go uncounted.
			if (diem == 10)
				countDiem[9]++;
		}
	}

	/**
	 * Reads these from the statistics thongKe1 filled. With no marks at all, DescriptiveStatistics
	 * returns NaN for each of them.
	 */
	private void thongKe2() {
		diemCaoNhat = thongKeDiemThiSinh.getMax();
		diemThapNhat = thongKeDiemThiSinh.getMin();
		diemTrungBinh = thongKeDiemThiSinh.getMean();
	}

	/**
	 * Builds each candidate's deviation from the mean and its 2nd, 3rd and 4th powers, together
	 * with the squared scores, and keeps running sums of them. Afterwards it derives both
	 * variances, the standard deviation and the quartiles.
	 */
	private void thongKe3() {
		hieu = new double[soThiSinh];
		hieuMu2 = new double[soThiSinh];
		hieuMu3 = new double[soThiSinh];
		hieuMu4 = new double[soThiSinh];
		diemMu2 = new double[soThiSinh];
		tongCacDiemMu2 = 0;
		tongCacHieuMu2 = 0;
		tongCacHieuMu3 = 0;
		tongCacHieuMu4 = 0;
		for (int i = 0; i < soThiSinh; i++) {
			hieu[i] = diemThiSinh[i] - diemTrungBinh;
			hieuMu2[i] = hieu[i] * hieu[i];
			hieuMu3[i] = hieuMu2[i] * hieu[i];
			hieuMu4[i] = hieu[i] * hieuMu3[i];
			diemMu2[i] = diemThiSinh[i] * diemThiSinh[i];
			tongCacHieuMu2 += hieuMu2[i];
			tongCacHieuMu3 += hieuMu3[i];
			tongCacHieuMu4 += hieuMu4[i];
			tongCacDiemMu2 += diemMu2[i];
		}
		// Sample variance, divided by n-1. For scores 2, 4 and 6 the mean is 4, the squared
		// deviations sum to 8, and the result is 8/2 = 4. With a single candidate this is 0/0,
		// which gives NaN.
		phuongSai = tongCacHieuMu2 / (soThiSinh - 1);
		// Population variance computed as mean of squares minus square of mean. For 2, 4 and 6:
		// 56/3 − 16 ≈ 2.667, which equals 8/3.
		phuongSaiN = (tongCacDiemMu2 / soThiSinh) - (diemTrungBinh * diemTrungBinh);
		// The standard deviation comes from the population variance (n), not the sample one. It
		// feeds the confidence bounds, the z-scores and the chart curve.
		doLechChuan = Math.sqrt(phuongSaiN);

		// Percentiles use DescriptiveStatistics' default estimation over all added values, so they
		// can fall between two actual scores.
		diemTrungVi25 = thongKeDiemThiSinh.getPercentile(25);
		diemTrungVi50 = thongKeDiemThiSinh.getPercentile(50);
		diemTrungVi75 = thongKeDiemThiSinh.getPercentile(75);

	}

	/**
	 * Standard normal quantiles: ±1.96 bounds the middle 95% and ±2.576 bounds the middle 99%. The
	 * negative values give the lower bounds.
	 */
	final double z1 = -2.576, z5 = -1.96, z95 = 1.960, z99 = 2.576;
	double khoangTinCayConfInterval1, khoangTinCayConfInterval5, khoangTinCayConfInterval95, khoangTinCayConfInterval99;

	double[] diemPhanBiet;
	int[] tanSoF, tanSoFCongDon;
	int[] stanine;
	double[] hangPhanTramPerRank;
	double[] zScore;
	double[] normalizedZScore;
	/**
	 * Number of distinct scores. It sizes every per-score array below and bounds the table loops
	 * in soan22 and soan22PDF.
	 */
	int m; // so diem phan biet

	/**
	 * Each bound is mean + z·sd/√n. For example, with mean 20, sd 6 and n 36 the standard error is
	 * 1, so the 5% and 95% values are 18.04 and 21.96, and the 1% and 99% values are 17.424 and
	 * 22.576.
	 */
	private void thongKe6() {
		doLechSkewness = thongKeDiemThiSinh.getSkewness();
		doNhonKurtosis = thongKeDiemThiSinh.getKurtosis();
		khoangTinCayConfInterval1 = diemTrungBinh + z1 * doLechChuan / Math.sqrt(soThiSinh);
		khoangTinCayConfInterval5 = diemTrungBinh + z5 * doLechChuan / Math.sqrt(soThiSinh);
		khoangTinCayConfInterval95 = diemTrungBinh + z95 * doLechChuan / Math.sqrt(soThiSinh);
		khoangTinCayConfInterval99 = diemTrungBinh + z99 * doLechChuan / Math.sqrt(soThiSinh);
	}

	/**
	 * Orders by ascending score and breaks ties by name using String.compareTo, so equal scores
	 * are listed alphabetically.
	 */
	private void sort() {
		this.marks.sort(new Comparator<Mark>() {
			@Override
			public int compare(Mark o1, Mark o2) {
				if (o1.getDiem() > o2.getDiem())
					return 1;
				else if (o1.getDiem() < o2.getDiem())
					return -1;
				else
					return o1.getName().compareTo(o2.getName());
			}
		});
	}

	/**
	 * Builds a frequency table over distinct scores. For each distinct score it computes the
	 * frequency, the cumulative frequency, the stanine, the z-score, the percentile rank and the
	 * normalized z-score, all in parallel arrays of length m.
	 */
	private void thongKe8() {
		Frequency f = new Frequency();
		for (int i = 0; i < soThiSinh; i++)
			f.addValue(diemThiSinh[i]);

		// Frequency counts each distinct value once, so m equals the number of different scores,
		// and the arrays below are sized to it.
		m = f.getUniqueCount();
		diemPhanBiet = new double[m];
		tanSoF = new int[m];
		tanSoFCongDon = new int[m];
		stanine = new int[m];
		hangPhanTramPerRank = new double[m];
		zScore = new double[m];
		normalizedZScore = new double[m];

		int count = 0;
		int congDon = 0;
		// Steps one unit at a time from the lowest to the highest score, so the distinct scores,
		// their frequencies and the running total come out in ascending order. Values with a zero
		// count are skipped and do not take an index.
		for (double diem = diemThapNhat; diem <= diemCaoNhat; diem++) {
			if (f.getCount(diem) > 0) {
				diemPhanBiet[count] = diem;
				tanSoF[count] = (int) f.getCount(diem);
				congDon += tanSoF[count];
				tanSoFCongDon[count] = congDon;

				// Assigns the stanine from the cumulative proportion, using the cut points 4, 11,
				// 23, 40, 60, 77, 89 and 96%. For example, with 50 candidates and a cumulative
				// count of 10 the proportion is 0.20, which is below 0.23, so the stanine is 3.
				if ((double) tanSoFCongDon[count] / soThiSinh < 0.04)
					stanine[count] = 1;
				else if ((double) tanSoFCongDon[count] / soThiSinh < 0.11)
					stanine[count] = 2;
				else if ((double) tanSoFCongDon[count] / soThiSinh < 0.23)
					stanine[count] = 3;
				else if ((double) tanSoFCongDon[count] / soThiSinh < 0.4)
					stanine[count] = 4;
				else if ((double) tanSoFCongDon[count] / soThiSinh < 0.6)
					stanine[count] = 5;
				else if ((double) tanSoFCongDon[count] / soThiSinh < 0.77)
					stanine[count] = 6;
				else if ((double) tanSoFCongDon[count] / soThiSinh < 0.89)
					stanine[count] = 7;
				else if ((double) tanSoFCongDon[count] / soThiSinh < 0.96)
					stanine[count] = 8;
				else
					stanine[count] = 9;

				// Uses the population standard deviation from thongKe3. The value is computed per
				// distinct score, not per candidate.
				zScore[count] = (diem - diemTrungBinh) / doLechChuan;
				count++;
			}
		}

		// The percentile rank counts half of a score's own frequency plus everyone below it. For
		// example, with n = 50, a frequency of 4 and a previous cumulative count of 10, the rank
		// is (2 + 10)/50 = 0.24. The first score has nothing below it.
		hangPhanTramPerRank[0] = 0.5 * tanSoF[0] / soThiSinh;
		for (int i = 1; i < m; i++) {
			hangPhanTramPerRank[i] = (0.5 * tanSoF[i] + tanSoFCongDon[i - 1]) / soThiSinh;
		}

		// Maps each percentile rank through the inverse standard normal CDF, so a rank of 0.24
		// becomes about −0.706. The half-frequency term keeps every rank strictly between 0 and 1,
		// so the results stay finite.
		NormalDistribution d = new NormalDistribution();
		for (int i = 0; i < m; i++) {
			normalizedZScore[i] = d.inverseCumulativeProbability(hangPhanTramPerRank[i]);
		}

	}

	public DefaultTableModel getModel() {
		return null;
	}

	/**
	 * Two-column label/value model. Section headings are rows with an empty value. The highest and
	 * lowest scores are shown with no decimals, and the other values with three.
	 */
	public DefaultTableModel getTestModel() {
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn("Tiêu chí");
		model.addColumn("Giá trị");

		model.addRow(new String[] { "SỐ LIỆU ĐIỂM", "" });
		model.addRow(new String[] { "Tổng số thí sinh", String.format("%d", soThiSinh) });
		model.addRow(new String[] { "Điểm cao nhất", String.format("%.0f", diemCaoNhat) });
		model.addRow(new String[] { "Điểm thấp nhất", String.format("%.0f", diemThapNhat) });

		model.addRow(new String[] { "SỐ LIỆU THỐNG KÊ", "" });
		model.addRow(new String[] { "Điểm trung bình", String.format("%.3f", diemTrungBinh) });
		model.addRow(new String[] { "Biên độ điểm", String.format("%.3f", diemCaoNhat - diemThapNhat) });
		model.addRow(new String[] { "Phương sai (n)", String.format("%.3f", phuongSaiN) });
		model.addRow(new String[] { "Phương sai (n-1)", String.format("%.3f", phuongSai) });

		model.addRow(new String[] { "Độ lệch Skewness", String.format("%.3f", doLechSkewness) });
		model.addRow(new String[] { "Độ nhọn Kurtosis", String.format("%.3f", doNhonKurtosis) });

		model.addRow(new String[] { "TỨ PHÂN VỊ", "" });
		model.addRow(new String[] { "Điểm tứ phân vị 25%", String.format("%.3f", diemTrungVi25) });
		model.addRow(new String[] { "Điểm trung vị", String.format("%.3f", diemTrungVi50) });
		model.addRow(new String[] { "Điểm tứ phân vị 75%", String.format("%.3f", diemTrungVi75) });

		model.addRow(new String[] { "KHOẢNG TIN CẬY CỦA ĐIỂM BÀI THI", "" });
		model.addRow(new String[] { "Khoảng tin cậy Conf.Interval 1%",
				String.format("%.3f", khoangTinCayConfInterval1) });
		model.addRow(new String[] { "Khoảng tin cậy Conf.Interval 5%",
				String.format("%.3f", khoangTinCayConfInterval5) });
		model.addRow(new String[] { "Khoảng tin cậy Conf.Interval 95%",
				String.format("%.3f", khoangTinCayConfInterval95) });
		model.addRow(new String[] { "Khoảng tin cậy Conf.Interval 99%",
				String.format("%.3f", khoangTinCayConfInterval99) });

		return model;
	}

	public CategoryChart getChart() {
		// Độ lệch chuẩn 0 (mọi thí sinh cùng điểm): phân bố suy biến, dồn cả vào điểm trung bình
		NormalDistribution d = doLechChuan > 0 ? new NormalDistribution(diemTrungBinh, doLechChuan) : null;
		ArrayList<Double> xData = new ArrayList<>();
		ArrayList<Double> yData1 = new ArrayList<>();
		ArrayList<Double> yData2 = new ArrayList<>();

		// Uses one category per whole number from floor(min) to ceil(max). The line series is the
		// normal density at that point. The bar series is the share of candidates whose score
		// equals it exactly, found by a linear search of diemPhanBiet, or 0 when no candidate has
		// that score. For example, 5 of 50 candidates scoring 7 gives a bar of 0.1 at 7.
		for (double number = Math.floor(diemThapNhat); number <= Math.ceil(diemCaoNhat); number++) {
			xData.add(number);
			yData1.add(d != null ? d.density(number) : number == diemTrungBinh ? 1.0 : 0.0);
			int i = 0;
			while (i < diemPhanBiet.length && diemPhanBiet[i] != number)
				i++;
			if (i == diemPhanBiet.length)
				yData2.add(0.0);
			else
				yData2.add((double) tanSoF[i] / soThiSinh);
		}

		// 500×400 pixel chart. Overlapping lets the bar and line series share the same categories.
		// The two colours are applied in the order the series are added, bars first.
		CategoryChart chart = new CategoryChart(500, 400);
		chart.getStyler().setOverlapped(true);
		chart.getStyler().setLegendVisible(false);
		chart.getStyler().setSeriesColors(new Color[] { new Color(31, 119, 180), new Color(255, 127, 14) });

		CategorySeries s2 = chart.addSeries("Bar chart", xData, yData2);
		s2.setChartCategorySeriesRenderStyle(CategorySeries.CategorySeriesRenderStyle.Bar);
		CategorySeries s1 = chart.addSeries("Phân bố chuẩn", xData, yData1);
		s1.setChartCategorySeriesRenderStyle(CategorySeries.CategorySeriesRenderStyle.Line);

		chart.getStyler().setXAxisTitleVisible(true);
		chart.getStyler().setYAxisTitleVisible(true);
		chart.setXAxisTitle("Điểm");
		chart.setYAxisTitle("Tỷ lệ");

		chart.setTitle("Biểu đồ tỷ lệ điểm thi và đồ thị phân bố chuẩn điểm thi");

		return chart;
	}

	/**
	 * Fills the cover page of the loaded template by replacing the first run of paragraphs 0, 15
	 * and 34 with the author, the upper-cased bold title and the current year. The template must
	 * have at least 35 paragraphs, and each of those three must already have a run.
	 */
	private void soanTrangBia(XWPFDocument document, String title, String author) {
		XWPFParagraph paragraph = document.getParagraphArray(0);
		paragraph.removeRun(0);
		XWPFRun run = paragraph.createRun();
		run.setText(author);

		paragraph = document.getParagraphArray(15);
		paragraph.removeRun(0);
		run = paragraph.createRun();
		run.setFontSize(20);
		run.setBold(true);
		run.setText(title.toUpperCase());

		paragraph = document.getParagraphArray(34);
		paragraph.removeRun(0);
		run = paragraph.createRun();
		Date currentDate = new Date();
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy");
		run.setItalic(true);
		run.setText("Năm " + dateFormater.format(currentDate));
	}

	/**
	 * Appends a four-column summary table (number, name, value, note) mirroring getTestModel, with
	 * the standard deviation added. Section heading rows leave the number blank and show a bold
	 * label. The numbers 1–18 are written as literals.
	 */
	private void soan12(XWPFDocument document) {
		XWPFTable table = document.createTable();
		XWPFTableRow tableRowHeader = table.getRow(0);
		tableRowHeader.getCell(0).setText("STT");
		tableRowHeader.addNewTableCell().setText("Tên");
		tableRowHeader.addNewTableCell().setText("Giá trị");
		tableRowHeader.addNewTableCell().setText("Ghi chú");

		XWPFTableRow row = table.createRow();
		row.getCell(0).setText("");
		// A plain setText cannot make text bold, so the cell's default paragraph is removed and a
		// new paragraph with a bold run takes its place.
		row.getCell(1).removeParagraph(0);
		XWPFParagraph p = row.getCell(1).addParagraph();
		XWPFRun r = p.createRun();
		r.setText("Số liệu điểm");
		r.setBold(true);
		row.getCell(2).setText("");
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("1");
		row.getCell(1).setText("Tổng số thí sinh");
		row.getCell(2).setText(String.format("%d", soThiSinh));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("2");
		row.getCell(1).setText("Tổng số câu hỏi");
		// "%s" on a double prints it with its decimal part, for example "40.0". The PDF version
		// uses "%.0f" instead.
		row.getCell(2).setText(String.format("%s", this.maxMark));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("3");
		row.getCell(1).setText("Điểm cao nhất");
		row.getCell(2).setText(String.format("%.3f", diemCaoNhat));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("4");
		row.getCell(1).setText("Điểm thấp nhất");
		row.getCell(2).setText(String.format("%.3f", diemThapNhat));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("");
		row.getCell(1).removeParagraph(0);
		XWPFParagraph p1 = row.getCell(1).addParagraph();
		XWPFRun r1 = p1.createRun();
		r1.setText("Số liệu thống kê");
		r1.setBold(true);
		row.getCell(2).setText("");
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("5");
		row.getCell(1).setText("Điểm trung bình");
		row.getCell(2).setText(String.format("%.3f", diemTrungBinh));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("6");
		row.getCell(1).setText("Biên độ điểm");
		row.getCell(2).setText(String.format("%.3f", diemCaoNhat - diemThapNhat));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("7");
		row.getCell(1).setText("Phương sai (n)");
		row.getCell(2).setText(String.format("%.3f", phuongSaiN));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("8");
		row.getCell(1).setText("Phương sai (n-1)");
		row.getCell(2).setText(String.format("%.3f", phuongSai));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("9");
		row.getCell(1).setText("Độ lệch chuẩn");
		row.getCell(2).setText(String.format("%.3f", doLechChuan));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("10");
		row.getCell(1).setText("Độ lệch Skewness");
		row.getCell(2).setText(String.format("%.3f", doLechSkewness));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("11");
		row.getCell(1).setText("Độ nhọn Kurtosis");
		row.getCell(2).setText(String.format("%.3f", doNhonKurtosis));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("");
		row.getCell(1).removeParagraph(0);
		XWPFParagraph p2 = row.getCell(1).addParagraph();
		XWPFRun r2 = p2.createRun();
		r2.setText("Tứ phân vị");
		r2.setBold(true);
		row.getCell(2).setText("");
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("12");
		row.getCell(1).setText("Điểm tứ phân vị 25%");
		row.getCell(2).setText(String.format("%.3f", diemTrungVi25));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("13");
		row.getCell(1).setText("Điểm trung vị");
		row.getCell(2).setText(String.format("%.3f", diemTrungVi50));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("14");
		row.getCell(1).setText("Điểm tứ phân vị 75%");
		row.getCell(2).setText(String.format("%.3f", diemTrungVi75));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("");
		row.getCell(1).removeParagraph(0);
		XWPFParagraph p3 = row.getCell(1).addParagraph();
		XWPFRun r3 = p3.createRun();
		r3.setText("Khoảng tin cậy của điểm bài thi");
		r3.setBold(true);
		row.getCell(2).setText("");
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("15");
		row.getCell(1).setText("Khoảng tin cậy Conf.Interval 1%");
		row.getCell(2).setText(String.format("%.3f", khoangTinCayConfInterval1));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("16");
		row.getCell(1).setText("Khoảng tin cậy Conf.Interval 5%");
		row.getCell(2).setText(String.format("%.3f", khoangTinCayConfInterval5));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("17");
		row.getCell(1).setText("Khoảng tin cậy Conf.Interval 95%");
		row.getCell(2).setText(String.format("%.3f", khoangTinCayConfInterval95));
		row.getCell(3).setText("");

		row = table.createRow();
		row.getCell(0).setText("18");
		row.getCell(1).setText("Khoảng tin cậy Conf.Interval 99%");
		row.getCell(2).setText(String.format("%.3f", khoangTinCayConfInterval99));
		row.getCell(3).setText("");
	}

	/**
	 * Appends the eight-column frequency table with one row per distinct score, in ascending score
	 * order.
	 */
	private void soan22(XWPFDocument document) {
		XWPFTable table = document.createTable();
		XWPFTableRow tableRowHeader = table.getRow(0);
		tableRowHeader.getCell(0).setText("Điểm");
		tableRowHeader.addNewTableCell().setText("Thang đo Z");
		tableRowHeader.addNewTableCell().setText("Tần số");
		tableRowHeader.addNewTableCell().setText("Tần số cộng dồn");
		tableRowHeader.addNewTableCell().setText("% cộng dồn");
		tableRowHeader.addNewTableCell().setText("Hạng %");
		tableRowHeader.addNewTableCell().setText("Stanine");
		tableRowHeader.addNewTableCell().setText("Thang đo Z chuẩn hoá");

		for (int i = 0; i < m; i++) {
			// createRow gives the new row as many cells as the header row has, which is why cells
			// 0 to 7 can be addressed directly.
			XWPFTableRow row = table.createRow();
			row.getCell(0).setText(String.format("%.3f", diemPhanBiet[i]));
			row.getCell(1).setText(String.format("%.3f", zScore[i]));
			row.getCell(2).setText(String.format("%d", tanSoF[i]));
			row.getCell(3).setText(String.format("%d", tanSoFCongDon[i]));
			// Cumulative percentage, for example 10 of 50 candidates gives 20.000.
			row.getCell(4).setText(String.format("%.3f", (double) tanSoFCongDon[i] / soThiSinh * 100));
			row.getCell(5).setText(String.format("%.3f", 100 * hangPhanTramPerRank[i]));
			row.getCell(6).setText(String.format("%d", stanine[i]));
			row.getCell(7).setText(String.format("%.3f", normalizedZScore[i]));
		}
	}

	/**
	 * Renders the chart to a 300 DPI JPEG in the temp directory and embeds it at 500×400 points,
	 * since Units.toEMU converts points to EMUs. It then deletes the file.
	 */
	private void soan32(XWPFDocument document) throws IOException, InvalidFormatException {
		CategoryChart chart = getChart();
		BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp1.jpg", BitmapEncoder.BitmapFormat.JPG, 300);
		XWPFParagraph paragraph = document.createParagraph();
		XWPFRun run = paragraph.createRun();
		// try-with-resources closes the stream before the delete below runs, so the file is no
		// longer open when it is removed.
		try (FileInputStream in = new FileInputStream(tmpPath + "tmp1.jpg")) {
			run.addPicture(in, XWPFDocument.PICTURE_TYPE_JPEG, "tmp1.jpg", Units.toEMU(500), Units.toEMU(400));
		}
		new File(tmpPath + "tmp1.jpg").delete();
	}

	/**
	 * Path of the template, resolved on the classpath rather than the file system.
	 */
	private static final String TEMPLATE_FILE = "resources/template.docx";

	/**
	 * An empty title or author is replaced by a placeholder. The template's cover is filled in
	 * first. After that, each of the three sections adds a Heading1 paragraph followed by its
	 * content, in order. The returned document is not written anywhere, so the caller has to save
	 * it.
	 */
	public XWPFDocument exportToDocument(String title, String author) throws IOException, InvalidFormatException {

		if (title.length() == 0)
			title = "Tên báo cáo";
		if (author.length() == 0)
			author = "Tên đơn vị";

		XWPFDocument document = new XWPFDocument(this.getClass().getClassLoader().getResourceAsStream(TEMPLATE_FILE));

		this.soanTrangBia(document, title, author);

		XWPFParagraph paragraph;
		// Reuses the template's final paragraph as the first heading instead of creating a new
		// one, so nothing extra is appended after the cover.
		paragraph = document.getLastParagraph();
		paragraph.setStyle("Heading1");
		paragraph.createRun().setText("Báo cáo tổng quan kì thi");
		soan12(document);

		paragraph = document.createParagraph();
		paragraph.setStyle("Heading1");
		paragraph.createRun().setText("Kết quả phân tích câu hỏi thi");
		soan22(document);

		paragraph = document.createParagraph();
		paragraph.setStyle("Heading1");
		paragraph.createRun().setText("Biểu đồ tỷ lệ điểm thi và đồ thị phân bố chuẩn điểm thi");
		soan32(document);

		return document;
	}

	/**
	 * Builds the same summary as soan12 as a full-width iText table with relative column widths
	 * 20:140:30:30. Cells fill row by row, so every four addCell calls make one row. The counter i
	 * numbers the data rows, and the style is switched to bold and back around each section label.
	 */
	private void soan12PDF(Document document, BaseFont bf) throws DocumentException {
		Font font = new Font(bf);
		font.setStyle(Font.NORMAL);
		font.setSize(13);
		PdfPTable table = new PdfPTable(4);
		PdfPCell cell;

		table.setWidthPercentage(100);
		table.setSpacingBefore(20f);
		float[] widths = { 20f, 140f, 30f, 30f };
		table.setWidths(widths);

		cell = new PdfPCell(new Phrase("STT", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Tên", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Giá trị", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Ghi chú", font));
		table.addCell(cell);

		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);
		font.setStyle(Font.BOLD);
		cell = new PdfPCell(new Phrase("Số liệu điểm", font));
		table.addCell(cell);
		font.setStyle(Font.NORMAL);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		// Starts the row numbering that each data row increments, so the numbers run 1–18 just as
		// in the Word table.
		int i = 1;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Tổng số thí sinh", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%d", soThiSinh), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Tổng số câu hỏi", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.0f", this.maxMark), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Điểm cao nhất", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", diemCaoNhat), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Điểm thấp nhất", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", diemThapNhat), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);
		font.setStyle(Font.BOLD);
		cell = new PdfPCell(new Phrase("Số liệu thống kê", font));
		table.addCell(cell);
		font.setStyle(Font.NORMAL);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Điểm trung bình", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", diemTrungBinh), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Biên độ điểm", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", diemCaoNhat - diemThapNhat), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Phương sai (n)", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", phuongSaiN), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Phương sai (n-1)", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", phuongSai), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Độ lệch chuẩn", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", doLechChuan), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Độ lệch Skewness", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", doLechSkewness), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Độ nhọn Kurtosis", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", doNhonKurtosis), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);
		font.setStyle(Font.BOLD);
		cell = new PdfPCell(new Phrase("Tứ phân vị", font));
		table.addCell(cell);
		font.setStyle(Font.NORMAL);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Điểm tứ phân vị 25%", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", diemTrungVi25), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Điểm trung vị", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", diemTrungVi50), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Điểm tứ phân vị 75%", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", diemTrungVi75), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);
		font.setStyle(Font.BOLD);
		cell = new PdfPCell(new Phrase("Khoảng tin cậy của điểm bài thi", font));
		table.addCell(cell);
		font.setStyle(Font.NORMAL);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Khoảng tin cậy Conf.Interval 1%", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", khoangTinCayConfInterval1), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Khoảng tin cậy Conf.Interval 5%", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", khoangTinCayConfInterval5), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Khoảng tin cậy Conf.Interval 95%", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", khoangTinCayConfInterval95), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		i++;
		cell = new PdfPCell(new Phrase(String.format("%d", i), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Khoảng tin cậy Conf.Interval 99%", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(String.format("%.3f", khoangTinCayConfInterval99), font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("", font));
		table.addCell(cell);

		document.add(table);
	}

	/**
	 * Builds the same eight-column frequency table as soan22, with equal column widths, for the
	 * PDF.
	 */
	private void soan22PDF(Document document, BaseFont bf) throws DocumentException {
		Font font = new Font(bf);
		font.setStyle(Font.NORMAL);
		font.setSize(13);
		PdfPTable table = new PdfPTable(8);
		PdfPCell cell;
		
		table.setWidthPercentage(100);
		float[] widths = { 2f, 2f, 2f, 2f, 2f, 2f, 2f, 2f };
		table.setSpacingBefore(20f);
		table.setWidths(widths);

		cell = new PdfPCell(new Phrase("Điểm", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Thang đo Z", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Tần số", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Tần số cộng dồn", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("% cộng dồn", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Hạng %", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Stanine", font));
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Thang đo Z chuấn hoá", font));
		table.addCell(cell);

		for (int i = 0; i < m; i++) {
			cell = new PdfPCell(new Phrase(String.format("%.3f", diemPhanBiet[i]), font));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase(String.format("%.3f", zScore[i]), font));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase(String.format("%d", tanSoF[i]), font));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase(String.format("%d", tanSoFCongDon[i]), font));
			table.addCell(cell);
			// Cumulative share as a percentage, computed in double to avoid integer division.
			cell = new PdfPCell(new Phrase(String.format("%.3f", (double) tanSoFCongDon[i] / soThiSinh * 100), font));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase(String.format("%.3f", 100 * hangPhanTramPerRank[i]), font));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase(String.format("%d", stanine[i]), font));
			table.addCell(cell);
			cell = new PdfPCell(new Phrase(String.format("%.3f", normalizedZScore[i]), font));
			table.addCell(cell);
		}

		document.add(table);

	}
	
	/**
	 * Writes the chart as a 300 DPI JPEG and adds it scaled to 450×300. The file is not deleted
	 * here; it is recorded in tmpFiles so that exportToPDFFile can delete it after the document is
	 * closed.
	 */
	private void soan32PDF(Document document, BaseFont bf) throws IOException, DocumentException {
		Font font = new Font(bf);
		font.setStyle(Font.NORMAL);
		font.setSize(13);
		
		CategoryChart chart = getChart();
		BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp2.jpg", BitmapEncoder.BitmapFormat.JPG, 300);
		Image image = Image.getInstance(tmpPath + "tmp2.jpg");
		image.scaleAbsolute(450f, 300f);
		document.add(image);
		tmpFiles.add(new File(tmpPath + "tmp2.jpg"));
	}
	/**
	 * Temp images to delete after the PDF is closed. Because it is a set, the same path recorded
	 * twice is deleted once.
	 */
	private Set<File> tmpFiles =new HashSet<File>();
	/**
	 * Classpath location of the TrueType font. When loading it fails, a file named font-times.ttf
	 * in the working directory is read instead.
	 */
	private static final String TIMES_FONT_FILE = "resources/font-times.ttf";

	/**
	 * Writes the whole PDF to fileName, filling in placeholder text for an empty title or author.
	 * The content is a cover page, the summary table, the frequency table on the same page, and
	 * the chart on a new page. Temp images are deleted only after close.
	 */
	public void exportToPDFFile(String fileName,String title, String author) throws DocumentException, IOException {
		if (title.length() == 0)
			title = "Tên báo cáo";
		if (author.length() == 0)
			author = "Tên đơn vị";
		Document document = new Document();
		// Binds the document to the output file. The content added after open is written through
		// this writer.
		PdfWriter.getInstance(document, new FileOutputStream(fileName));
		byte[] ttfAfm = null;
		// Any exception while reading the classpath font falls through to reading it from the
		// working directory. If that read also fails, the IOException propagates.
		try {
			ttfAfm = IOUtils.toByteArray(this.getClass().getClassLoader().getResourceAsStream(TIMES_FONT_FILE));
		} catch (Exception e) {
			Path path = Paths.get("font-times.ttf");
			ttfAfm = Files.readAllBytes(path);
		}
		// Builds the embedded font from the loaded bytes with IDENTITY_H encoding, so any Unicode
		// glyph the font has, such as Vietnamese accented letters, can be drawn.
		BaseFont bf = BaseFont.createFont("font-times.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, true, ttfAfm, null);
		Font font = null;
		Paragraph paragraph = null;
		// The document must be open before anything is added to it, while the font can be created
		// before that.
		document.open();
		font = new Font(bf);
		font.setStyle(Font.NORMAL);
		font.setSize(14);
		paragraph = new Paragraph(author, font);
		paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		document.add(paragraph);

		font = new Font(bf);
		font.setSize(16);
		font.setStyle(Font.BOLD);
		paragraph = new Paragraph(title.toUpperCase(), font);
		// The spacing before and after pushes the title toward the middle of the cover page and
		// the year toward its bottom.
		paragraph.setSpacingBefore(300f);
		paragraph.setSpacingAfter(350f);
		paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		document.add(paragraph);

		font = new Font(bf);
		font.setSize(14);
		font.setStyle(Font.ITALIC);
		Date currentDate = new Date();
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy");
		paragraph = new Paragraph("Năm " + dateFormater.format(currentDate), font);
		paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		document.add(paragraph);

		// Ends the cover page so that the report sections start on a fresh page.
		document.newPage();
		font = new Font(bf);
		font.setSize(16);
		font.setStyle(Font.BOLD);
		paragraph = new Paragraph("1. BÁO CÁO TỔNG QUAN KÌ THI", font);
		paragraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
		document.add(paragraph);
		soan12PDF(document, bf);

		font = new Font(bf);
		font.setSize(16);
		font.setStyle(Font.BOLD);
		paragraph = new Paragraph("2. Kết quả phân tích câu hỏi thi".toUpperCase(), font);
		paragraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
		document.add(paragraph);
		soan22PDF(document, bf);

		document.newPage();
		font = new Font(bf);
		font.setSize(16);
		font.setStyle(Font.BOLD);
		paragraph = new Paragraph("3. Các biểu đồ liên quan".toUpperCase(), font);
		paragraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
		document.add(paragraph);
		soan32PDF(document, bf);

		// Closing finishes the PDF file. Only then are the recorded temp images deleted.
		document.close();
		for(File file:tmpFiles) {
			file.delete();
		}
	}

	/**
	 * One row per candidate in sorted order, showing the name, the raw score with no decimals, and
	 * the 10-point score with one decimal. For example, 26 out of 40 shows as 26 and 6.5.
	 */
	public DefaultTableModel getGradeModel() {
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn("Thí sinh");
		model.addColumn("Số câu trả lời đúng");
		model.addColumn("Điểm (hệ 10)");
		for (int i = 0; i < soThiSinh; i++)
			model.addRow(new String[] { marks.get(i).getName(), String.format("%.0f", this.diemThiSinh[i]),
					String.format("%.1f", 10 * this.diemThiSinh[i] / this.maxMark) });
		return model;
	}

	/**
	 * Ten rows, one per countDiem bucket. The first and last labels are open-ended because bucket
	 * 0 starts at 0 and bucket 9 includes a perfect 10.
	 */
	public DefaultTableModel getRankingModel() {
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn("Tên");
		model.addColumn("Số lượng");
		model.addColumn("Ghi chú");
		model.addRow(new String[] { "Số lượng điểm dưới 1", String.valueOf(countDiem[0]), "" });
		for (int i = 1; i <= 8; i++)
			model.addRow(new String[] { "Số lượng điểm từ " + i + " đến dưới " + (i + 1), String.valueOf(countDiem[i]),
					"" });
		model.addRow(new String[] { "Số lượng điểm từ 9 trở lên", String.valueOf(countDiem[9]), "" });
		return model;
	}

	/**
	 * Reads marks.size() directly rather than soThiSinh, so it only needs marks to be set, not the
	 * statistics to have been computed.
	 */
	public DefaultTableModel getTestInfoModel() {
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn("Thông số");
		model.addColumn("Giá trị");
		Object row[] = { "Điểm tối đa", this.maxMark };
		model.addRow(row);
		Object row2[] = { "Số thí sinh", this.marks.size() };
		model.addRow(row2);
		return model;
	}

	/**
	 * Loads the workbook template from the classpath and writes one row per candidate from row
	 * index 1 onward, leaving row 0 as it is. Each row holds the order number, the name, the raw
	 * score and the 10-point score. It then fills the bucket counts on the sheet named "Xếp loại"
	 * and writes the workbook to the destination.
	 */
	public void exportMarkTable(File destination) throws IOException {
		XSSFWorkbook workbook = new XSSFWorkbook(
				this.getClass().getClassLoader().getResourceAsStream("resources/bangdiem.xlsx"));
		XSSFSheet sheetDSDo = workbook.getSheetAt(0);
		for (int i = 0; i < soThiSinh; i++) {
			Row row = sheetDSDo.createRow(i + 1);
			Cell cell = row.createCell(0);
			cell.setCellValue(i + 1);
			cell = row.createCell(1);
			cell.setCellValue(this.marks.get(i).getName());
			cell = row.createCell(2);
			cell.setCellValue(this.diemThiSinh[i]);
			cell = row.createCell(3);
			// Precision.round rounds half up by default, so 27 out of 40 becomes 6.75 and is
			// stored as 6.8.
			cell.setCellValue(Precision.round(this.diemThiSinh[i] / this.maxMark * 10, 1));
		}

		XSSFSheet sheetXepLoai = workbook.getSheet("Xếp loại");

		// Bucket i goes to row i+1, so buckets 0 to 9 fill rows 1 to 10.
		Row row = sheetXepLoai.createRow(1);
		Cell cell = row.createCell(0);
		cell.setCellValue("Điểm số duới 1");
		cell = row.createCell(1);
		cell.setCellValue(countDiem[0]);
		cell = row.createCell(2);
		cell.setCellValue("");

		for (int i = 1; i <= 8; i++) {
			row = sheetXepLoai.createRow(i + 1);
			cell = row.createCell(0);
			cell.setCellValue("Điểm số từ " + i + " đến dưới " + (i + 1));
			cell = row.createCell(1);
			cell.setCellValue(countDiem[i]);
			cell = row.createCell(2);
			cell.setCellValue("");
		}

		row = sheetXepLoai.createRow(10);
		cell = row.createCell(0);
		cell.setCellValue("Điểm số trên 9");
		cell = row.createCell(1);
		cell.setCellValue(countDiem[9]);
		cell = row.createCell(2);
		cell.setCellValue("");

		// The finally block closes the workbook even when writing to the destination fails.
		try (FileOutputStream out = new FileOutputStream(destination)) {
			workbook.write(out);
		} finally {
			workbook.close();
		}
	}

}
