/*
 * Computes classical test statistics and item analysis for a multiple-choice test and presents
 * them as Swing table models, an Excel mark sheet, a Word report built with Apache POI and a PDF
 * report built with iText. process turns the Test into a candidate-by-question mark matrix, then
 * runs the thongKe steps and sapXep in a fixed order. Each step fills package-private fields that
 * later steps and every report method read. The report side only reads those fields, so any getter
 * or export called before a successful process meets null arrays. The Word builders (soanNN) and
 * PDF builders (soanNNPDF) mirror each other section by section, and both draw charts with XChart
 * into JPEG files under the system temp directory before embedding them.
 */
package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.Frequency;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math3.util.Pair;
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
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.CategorySeries;
import org.knowm.xchart.style.Styler;

/**
 * All results live in instance fields, so an instance reflects the last Test given to process. The
 * countA–countD counters and the thongKeDiemThiSinh accumulator start empty only when the instance
 * is created, and process adds to them. A second Test processed on the same instance therefore has
 * its key counts and score statistics mixed with the first; each Test gets clean totals only on a
 * fresh instance.
 */
public class CETProcessor {
    /**
     * The Test from the last process call. It is stored even when null; in that case the computed
     * fields keep whatever an earlier run left, and the getters that use test directly will fail.
     */
    private Test test;
    
    /**
     * Orders (index, value) pairs by their Double value alone, smallest first; the Integer key
     * takes no part. Because Collections.sort is stable, equal values keep their insertion order.
     * sapXep uses it to rank candidates by score, and soan23 and soan23PDF use it to rank
     * questions by difficulty.
     */
    class PairComparatorAsc implements Comparator<Pair<Integer, Double>> {

        @Override
        public int compare(Pair<Integer, Double> o1, Pair<Integer, Double> o2) {
            return o1.getSecond().compareTo(o2.getSecond());
        }
    };

    /**
     * Same comparison as PairComparatorAsc with the sign of the Double comparison flipped, so the
     * largest value comes first.
     */
    class PairComparatorDesc implements Comparator<Pair<Integer, Double>> {

        @Override
        public int compare(Pair<Integer, Double> o1, Pair<Integer, Double> o2) {
            return -o1.getSecond().compareTo(o2.getSecond());
        }
    };
    /**
     * The temp directory with a trailing separator, so chart file names can be appended directly,
     * e.g. tmpPath + "tmp1.jpg".
     */
    private String tmpPath = System.getProperty("java.io.tmpdir") + File.separator;

    /**
     * Runs the full analysis for one Test, and the order matters because each step reads fields
     * set by earlier ones. thongKe0 sets counts, scores and question totals. thongKe1 gives
     * extremes and mean, thongKe2 deviation sums, thongKe3 variances, thongKe4 difficulty and
     * reliability, thongKe5 item-total correlations and thongKe6 intervals and shape. sapXep
     * builds the score-sorted matrix, then thongKe7 (needs sapXep and thongKe5), thongKe8 and
     * thongKe9 (needs thongKe4's p*q values) follow.
     */
    public void process(Test test) throws InvalidFormatException, IOException {
        this.test = test;
        if (test != null) {
            // The matrix is used as one row per candidate and one column per question: row sums
            // become candidate scores and column sums become question totals in every later step.
            matrix = Converter.generateDoubleMatrixFromTest(test);
            thongKe0();
            thongKe1();
            thongKe2();
            thongKe3();
            thongKe4();
            thongKe5();
            thongKe6();
            sapXep();
            thongKe7();
            thongKe8();
            thongKe9();
        }
    }

    public Test getTest() {
        return test;
    }

    /**
     * Delegates entirely to Converter; this table's content depends on that class, not on the
     * statistics computed here.
     */
    public DefaultTableModel getTestInfoModel() {
        return Converter.generateModelFromTest(test);
    }

    /**
     * Builds ten rows from countDiem, one per point on the 10-point scale. Index 0 is below 1,
     * indexes 1–8 cover the half-open ranges [i, i+1), and index 9 covers 9 and above, including a
     * perfect 10. The third column is an empty note field.
     */
    public DefaultTableModel getRankingModel() {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Tên");
        model.addColumn("Số lượng");
        model.addColumn("Ghi chú");
        String[] cells = {"Số lượng điểm dưới 1", String.valueOf(countDiem[0]), ""};
        model.addRow(cells);
        // Labels are generated from the loop index, so the label of row i always matches
        // countDiem[i].
        for (int i = 1; i <= 8; i++) {
            cells = new String[]{"Số lượng điểm từ " + i + " đến dưới " + (i + 1), String.valueOf(countDiem[i]), ""};
            model.addRow(cells);
        }
        cells = new String[]{"Số lượng điểm từ 9 trở lên", String.valueOf(countDiem[9]), ""};
        model.addRow(cells);
        return model;
    }

    /**
     * One row per candidate in the Test's answer order: the name, the raw score printed without
     * decimals, and the score rescaled to 10 points with one decimal. For example, 34 of 40
     * questions gives 34 and 8.5. Needs process to have filled diemThiSinh and soCauHoi.
     */
    public DefaultTableModel getGradeModel() {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Thí sinh");
        model.addColumn("Số câu trả lời đúng");
        model.addColumn("Điểm (hệ 10)");

        for (int i = 0; i < soThiSinh; i++) {
            String[] cells = {
                test.getCandidateAnswers().get(i).getThiSinh(),
                String.format("%.0f", diemThiSinh[i]),
                String.format("%.1f", 10 * diemThiSinh[i] / soCauHoi)
            };
            model.addRow(cells);
        }
        return model;
    }

    /**
     * One row per question in key order. Difficulty comes from thongKe4 (doKhoP). Discrimination
     * and the upper- and lower-group correct rates come from thongKe7. The correlation column is
     * RpbTheoReMark from thongKe5, the Pearson correlation of the question with the total score.
     * The SEM column comes from thongKe9, with the question removed. All values are printed to
     * three decimals.
     */
    public DefaultTableModel getQuestionModel() {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Câu hỏi");
        model.addColumn("Độ khó");
        model.addColumn("Độ phân biệt");
        model.addColumn("Hệ số tương quan");
        model.addColumn("Sai số tương quan bổ sung SEM");
        model.addColumn("Tỷ lệ nhóm học sinh điểm cao trả lời đúng");
        model.addColumn("Tỷ lệ nhóm học sinh điểm thấp trả lời đúng");

        for (int i = 0; i < soCauHoi; i++) {
            String[] cells = {
                "Câu hỏi " + (i + 1),
                String.format("%.3f", doKhoP[i]),
                String.format("%.3f", doPhanBietCauHoi[i]),
                String.format("%.3f", RpbTheoReMark[i]),
                String.format("%.3f", SEM[i]),
                String.format("%.3f", tyLeNhomCaoTraLoiDung[i]),
                String.format("%.3f", tyLeNhomThapTraLoiDung[i])
            };
            model.addRow(cells);
        }
        return model;
    }

    /**
     * Two-column summary of the whole test. Rows with an empty value cell act as section headings.
     * Values come from the fields set by thongKe1 to thongKe7. The two length rows are worked out
     * on each call from the current KR20 through getSoCauHoiDeDatKR20Moi.
     */
    public DefaultTableModel getTestModel() {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Tiêu chí");
        model.addColumn("Giá trị");

        String[] cells = {"SỐ LIỆU ĐIỂM", ""};
        model.addRow(cells);

        cells = new String[]{"Tổng số thí sinh", String.format("%d", soThiSinh)};
        model.addRow(cells);

        cells = new String[]{"Tổng số câu hỏi", String.format("%d", soCauHoi)};
        model.addRow(cells);

        // Raw-score extremes are printed with no decimals because they are sums of matrix marks;
        // the means and spreads below keep three decimals.
        cells = new String[]{"Điểm cao nhất", String.format("%.0f", diemCaoNhat)};
        model.addRow(cells);

        cells = new String[]{"Điểm thấp nhất", String.format("%.0f", diemThapNhat)};
        model.addRow(cells);

        cells = new String[]{"SỐ LIỆU THỐNG KÊ", ""};
        model.addRow(cells);

        cells = new String[]{"Điểm trung bình", String.format("%.3f", diemTrungBinh)};
        model.addRow(cells);

        // The range comes from raw scores, e.g. a highest score of 38 and a lowest of 12 give
        // 26.000.
        cells = new String[]{"Biên độ điểm", String.format("%.3f", diemCaoNhat - diemThapNhat)};
        model.addRow(cells);

        // phuongSaiN divides by the number of candidates and phuongSai by one less; the standard
        // deviation on the next row is the square root of phuongSaiN.
        cells = new String[]{"Phương sai (n)", String.format("%.3f", phuongSaiN)};
        model.addRow(cells);

        cells = new String[]{"Phương sai (n-1)", String.format("%.3f", phuongSai)};
        model.addRow(cells);

        cells = new String[]{"Độ lệch chuẩn", String.format("%.3f", doLechChuan)};
        model.addRow(cells);

        // These four values come from thongKe7's upper and lower groups, each about 27% of the
        // candidates.
        cells = new String[]{"Điểm thấp nhất nhóm cao", String.format("%.0f", diemThapNhatNhomCao)};
        model.addRow(cells);

        cells = new String[]{"Điểm trung bình nhóm cao", String.format("%.3f", diemTrungBinhNhomCao)};
        model.addRow(cells);

        cells = new String[]{"Điểm cao nhất nhóm thấp", String.format("%.0f", diemCaoNhatNhomThap)};
        model.addRow(cells);

        cells = new String[]{"Điểm trung bình nhóm thấp", String.format("%.3f", diemTrungBinhNhomThap)};
        model.addRow(cells);

        cells = new String[]{"Độ lệch Skewness", String.format("%.3f", doLechSkewness)};
        model.addRow(cells);

        cells = new String[]{"Độ nhọn Kurtosis", String.format("%.3f", doNhonKurtosis)};
        model.addRow(cells);

        cells = new String[]{"TỨ PHÂN VỊ", ""};
        model.addRow(cells);

        cells = new String[]{"Điểm tứ phân vị 25%", String.format("%.3f", diemTrungVi25)};
        model.addRow(cells);

        cells = new String[]{"Điểm trung vị", String.format("%.3f", diemTrungVi50)};
        model.addRow(cells);

        cells = new String[]{"Điểm tứ phân vị 75%", String.format("%.3f", diemTrungVi75)};
        model.addRow(cells);

        cells = new String[]{"Độ tin cậy đề thi", ""};
        model.addRow(cells);

        cells = new String[]{"Độ tin cậy KR20", String.format("%.3f", KR20)};
        model.addRow(cells);

        cells = new String[]{"Độ tin cậy KR21", String.format("%.3f", KR21)};
        model.addRow(cells);

        cells = new String[]{"SEM", String.format("%.3f", doSaiChuanStandardError)};
        model.addRow(cells);

        cells = new String[]{"Độ tin cậy theo phương pháp chia đôi trên dưới", String.format("%.3f", R11SplitHalf12Reliability)};
        model.addRow(cells);

        cells = new String[]{"Độ tin cậy theo phướng pháp chia đôi chẵn lẻ", String.format("%.3f", R11SplitHalfOddEvenReliability)};
        model.addRow(cells);
        
        // Each call recomputes from KR20; a KR20 of exactly 0 makes the value infinite.
        cells = new String[]{"Số câu hỏi cần tăng để đạt KR = 0.8", String.format("%.3f", getSoCauHoiDeDatKR20Moi(0.8))};
        model.addRow(cells);

        cells = new String[]{"Số câu hỏi cần tăng để đạt KR = 0.9", String.format("%.3f", getSoCauHoiDeDatKR20Moi(0.9))};
        model.addRow(cells);

        cells = new String[]{"Khoảng tin cậy của điểm bài thi", ""};
        model.addRow(cells);

        // Each interval value is one bound: the mean shifted by a z multiple of the standard error
        // of the mean, as computed in thongKe6.
        cells = new String[]{"Khoảng tin cậy Conf.Interval 1%", String.format("%.3f", khoangTinCayConfInterval1)};
        model.addRow(cells);

        cells = new String[]{"Khoảng tin cậy Conf.Interval 5%", String.format("%.3f", khoangTinCayConfInterval5)};
        model.addRow(cells);

        cells = new String[]{"Khoảng tin cậy Conf.Interval 95%", String.format("%.3f", khoangTinCayConfInterval95)};
        model.addRow(cells);

        cells = new String[]{"Khoảng tin cậy Conf.Interval 99%", String.format("%.3f", khoangTinCayConfInterval99)};
        model.addRow(cells);

        return model;
    }

    /**
     * Fills a copy of the bundled workbook template and writes it to destination. Sheet 0 gets one
     * row per candidate from row index 1 on: order number, name, raw score, and score on 10
     * rounded to one decimal. The sheet named Xếp loại gets the ten countDiem bands in rows 1–10.
     * Needs process to have run first.
     */
    public void exportMarkTable(File destination) throws FileNotFoundException, IOException {
        // The template is read from the classpath. If it is missing, getResourceAsStream yields
        // null and building the workbook fails before anything is written.
        XSSFWorkbook workbook = new XSSFWorkbook(getClass().getClassLoader().getResourceAsStream("resources/bangdiem.xlsx"));

        XSSFSheet sheet = workbook.getSheetAt(0);

        for (int i = 0; i < soThiSinh; i++) {
            // Candidate rows start at index 1, so row 0 keeps whatever the template has there.
            Row row = sheet.createRow(i + 1);
            Cell cell = row.createCell(0);
            cell.setCellValue(i + 1);

            cell = row.createCell(1);
            cell.setCellValue(test.getCandidateAnswers().get(i).getThiSinh());

            cell = row.createCell(2);
            cell.setCellValue(diemThiSinh[i]);
            
            cell=row.createCell(3);
            // Divides before scaling, then rounds with Precision.round's default half-up mode. For
            // example, 27 of 40 gives 6.75, which is stored as 6.8.
            cell.setCellValue(Precision.round(diemThiSinh[i]/soCauHoi*10, 1));
        }

        // getSheet returns null when no sheet has exactly this name, so the template must contain
        // a sheet called Xếp loại.
        XSSFSheet sheet2 = workbook.getSheet("Xếp loại");

        // Band rows 1–10 hold countDiem[0] to countDiem[9], the same bands as getRankingModel.
        Row row = sheet2.createRow(1);
        Cell cell = row.createCell(0);
        cell.setCellValue("Điểm số duới 1");

        cell = row.createCell(1);
        cell.setCellValue(countDiem[0]);

        cell = row.createCell(2);
        cell.setCellValue("");

        for (int i = 1; i <= 8; i++) {
            row = sheet2.createRow(i + 1);
            cell = row.createCell(0);
            cell.setCellValue("Điểm số từ " + i + " đến dưới " + (i + 1));
            cell = row.createCell(1);
            cell.setCellValue(countDiem[i]);
            cell = row.createCell(2);
            cell.setCellValue("");
        }

        // Row 10 holds band 9, which also counts perfect scores of 10.
        row = sheet2.createRow(10);
        cell = row.createCell(0);
        cell.setCellValue("Điểm số trên 9");
        cell = row.createCell(1);
        cell.setCellValue(countDiem[9]);
        cell = row.createCell(2);
        cell.setCellValue("");

        // try-with-resources closes the stream and finally closes the workbook, so both are
        // released even when writing fails.
        try (FileOutputStream out = new FileOutputStream(destination)) {
            workbook.write(out);
        } finally {
            workbook.close();
        }
    }

    /**
     * Builds the Word report on a copy of the classpath template and returns it unsaved; the
     * caller must write and close it. Section order is fixed: cover page, overview (answer key and
     * statistics table), question analysis (five tables) and charts (three images). Needs process
     * to have run first.
     */
    public XWPFDocument exportToDocument(String title, String author) throws InvalidFormatException, IOException {
        // A null title or author throws here; only empty strings are replaced by the placeholder
        // text.
        if (title.length() == 0) {
            title = "Tên báo cáo";
        }
        if (author.length() == 0) {
            author = "Tên đơn vị";
        }
        // A missing template makes getResourceAsStream return null, and the document constructor
        // then fails.
        XWPFDocument document = new XWPFDocument(getClass().getClassLoader().getResourceAsStream(TEMPLATE_FILE));
        soanTrangBia(document, title, author);

        // The first Heading1 reuses the template's last paragraph rather than appending a new one,
        // so the body starts in the template's final paragraph.
        XWPFParagraph paragraph = document.getLastParagraph();
        paragraph.setStyle("Heading1");
        paragraph.createRun().setText("Báo cáo tổng quan kì thi");
        soan11(document);
        soan12(document);
        paragraph = document.createParagraph();
        paragraph.setStyle("Heading1");
        paragraph.createRun().setText("Kết quả phân tích câu hỏi thi");
        soan21(document);
        soan22(document);
        soan23(document);
        soan24(document);
        soan25(document);

        paragraph = document.createParagraph();
        paragraph.setStyle("Heading1");
        paragraph.createRun().setText("Các biểu đồ liên quan");
        soan31(document);
        soan32(document);
        soan33(document);

        return document;

    }
    /**
     * Classpath location of the TrueType font embedded in the PDF. exportToPDFFile falls back to a
     * file with the same base name in the working directory.
     */
    private static final String TIMES_FONT_FILE = "resources/font-times.ttf";

    /**
     * Writes the PDF report to fileName with the same section order as exportToDocument, using
     * iText. Chart images are rendered to JPEG files in the temp directory and registered in
     * tmpFiles. They are deleted only after document.close, so if any step throws first, those
     * files stay on disk. Needs process to have run first.
     */
    public void exportToPDFFile(String fileName, String title, String author) throws DocumentException, IOException {
        if (title.length() == 0) {
            title = "Tên báo cáo";
        }
        if (author.length() == 0) {
            author = "Tên đơn vị";
        }

        Document document = new Document();
        // getInstance ties the writer to the document and opens the output file, so the file
        // exists from this point even if later steps fail.
        PdfWriter.getInstance(document, new FileOutputStream(fileName));

        BaseFont bf;
        byte[] ttfAfm = null;
        // Any failure reading the bundled font, including a missing resource, switches to
        // font-times.ttf relative to the working directory. If that read also fails, its
        // IOException propagates to the caller.
        try {
            ttfAfm = IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream(TIMES_FONT_FILE));
        } catch (Exception e) {
            Path path = Paths.get("font-times.ttf");
            ttfAfm = Files.readAllBytes(path);
        }
        // Identity-H encoding with the font embedded maps text by Unicode, so the Vietnamese
        // characters in every paragraph and cell are drawn from these font bytes.
        bf = BaseFont.createFont("font-times.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, true, ttfAfm, null);

        Font font = null;
        Paragraph paragraph = null;
        
        // Content can only be added after open, and the writer must be attached before it.
        document.open();

        //Soạn trang bìa
        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(14);
        paragraph = new Paragraph(author, font);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);
        
        font = new Font(bf);
        font.setSize(16);
        font.setStyle(Font.BOLD);
        paragraph = new Paragraph(title.toUpperCase(), font);
        // Large spacing before and after the title places it mid-page and pushes the year line
        // toward the bottom of the cover.
        paragraph.setSpacingBefore(300);
        paragraph.setSpacingAfter(350);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);

        font = new Font(bf);
        font.setSize(14);
        font.setStyle(Font.ITALIC);
        Date currentDate = new Date();
        // The cover shows only the current year.
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy");
        paragraph = new Paragraph("Năm " + dateFormater.format(currentDate), font);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);

        // The overview section starts on a page of its own after the cover.
        document.newPage();
        font = new Font(bf);
        font.setSize(16);
        font.setStyle(Font.BOLD);
        paragraph = new Paragraph("1. BÁO CÁO TỔNG QUAN KÌ THI", font);
        paragraph.setAlignment(Element.ALIGN_JUSTIFIED);
        document.add(paragraph);

        soan11PDF(document, bf);
        soan12PDF(document, bf);
        
        font = new Font(bf);
        font.setSize(16);
        font.setStyle(Font.BOLD);
        paragraph = new Paragraph("2. Kết quả phân tích câu hỏi thi".toUpperCase(), font);
        paragraph.setAlignment(Element.ALIGN_JUSTIFIED);
        document.add(paragraph);
        
        soan21PDF(document, bf);
        soan22PDF(document, bf);
        soan23PDF(document, bf);
        soan24PDF(document, bf);
        soan25PDF(document, bf);

        // The chart section also starts on a new page.
        document.newPage();
        font = new Font(bf);
        font.setSize(16);
        font.setStyle(Font.BOLD);
        paragraph = new Paragraph("3. Các biểu đồ liên quan".toUpperCase(), font);
        paragraph.setAlignment(Element.ALIGN_JUSTIFIED);
        document.add(paragraph);
        
        soan31PDF(document, bf);
        soan32PDF(document, bf);
        soan33PDF(document, bf);

        // Closing completes the PDF file; the chart JPEGs are removed only after this.
        document.close();

        for (File file : tmpFiles) {
            file.delete();
        }
    }

    /**
     * Draws one small bar chart per question showing the share of candidates who chose each of
     * A–D. The keyed option is orange and marked with an asterisk, the others are blue. The charts
     * are laid out two per paragraph.
     */
    private void soan33PDF(Document document, BaseFont bf) throws DocumentException, IOException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("3.3 Biểu đồ tỷ lệ lựa chọn từng câu hỏi", font);
        document.add(paragraph);

        //Vẽ biểu đồ mỗi đáp án
        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);

        // The matrix is transposed to one row per question so that all of a question's choices sit
        // in one row.
        char maTranTraLoi[][] = new char[soCauHoi][soThiSinh];
        ArrayList<Answer> cacCauTraLoi = test.getCandidateAnswers();
        int i = 0;
        for (Answer traLoi : cacCauTraLoi) {
            for (int j = 0; j < soCauHoi; j++) {
                // getChoiceAt(j) is read for every question of every candidate, so each Answer
                // must cover all soCauHoi positions.
                maTranTraLoi[j][i] = traLoi.getChoiceAt(j);
            }
            i++;
        }

        paragraph = new Paragraph();
        paragraph.setSpacingBefore(20);
        for (i = 0; i < soCauHoi; i++) {
            // sl holds the count for each letter A–D. soPA counts only answers that match one of
            // those letters, so blanks and other symbols are left out of the denominator.
            int[] sl = new int[4];
            char[] kiHieus = {'A', 'B', 'C', 'D'};
            int soPA = 0;
            for (int j = 0; j < maTranTraLoi[i].length; j++) {
                for (int k = 0; k < 4; k++) {
                    if (kiHieus[k] == maTranTraLoi[i][j]) {
                        sl[k]++;
                        soPA++;
                    }
                }
            }
            ArrayList<String> xData = new ArrayList<>();
            char paDung = dapAn.getChoiceAt(i);

            ArrayList<Double> yData1 = new ArrayList<>();
            Color[] colors = new Color[4];
            for (int k = 0; k < 4; k++) {
                // Shares are percentages of the lettered answers. For example, 30 of 40 lettered
                // answers on the key gives 75.0 for that bar; when soPA is 0, every share is NaN.
                if (kiHieus[k] == paDung) {
                    colors[k] = new Color(0xFF, 0x7F, 0x0E);
                    Double d = 1.0 * sl[k] / soPA * 100;
                    xData.add(kiHieus[k] + "*");
                    yData1.add(Precision.round(d, 1));
                } else {
                    colors[k] = new Color(0x1F, 0x77, 0xB4);
                    Double d = 1.0 * sl[k] / soPA * 100;
                    yData1.add(Precision.round(d, 1));
                    xData.add(kiHieus[k] + "");
                }
            }
            // Four single-value series in one category keep the bars side by side while each bar
            // takes its own colour from setSeriesColors, in A–D order.
            CategoryChart chart = new CategoryChartBuilder().width(250).height(250).title("Câu hỏi " + (i + 1) + " - Đáp án: " + paDung).build();
            chart.getStyler().setSeriesColors(colors);
            chart.getStyler().setYAxisMax(100.0);
            chart.getStyler().setHasAnnotations(true);
            chart.getStyler().setLegendVisible(false);
            chart.getStyler().setXAxisTicksVisible(true);
            // Only the first series carries category text: the letters spaced out to fall under
            // the four bars. The other series use an empty category.
            chart.addSeries(xData.get(0), Arrays.asList(new String[]{"A        B        C        D       "}), Arrays.asList(new Double[]{yData1.get(0)}));
            chart.addSeries(xData.get(1), Arrays.asList(new String[]{""}), Arrays.asList(new Double[]{yData1.get(1)}));
            chart.addSeries(xData.get(2), Arrays.asList(new String[]{""}), Arrays.asList(new Double[]{yData1.get(2)}));
            chart.addSeries(xData.get(3), Arrays.asList(new String[]{""}), Arrays.asList(new Double[]{yData1.get(3)}));
            chart.getStyler().setXAxisTicksVisible(true);
            chart.getStyler().setAxisTicksLineVisible(false);
            chart.getStyler().setPlotGridVerticalLinesVisible(false);
            // Each question gets its own file, tmpPath + i + "tmp.jpg" (e.g. 3tmp.jpg for the
            // fourth question). The file is then registered in tmpFiles for deletion after the
            // document is closed.
            BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + i + "tmp.jpg", BitmapEncoder.BitmapFormat.JPG, 300);
            Image image = Image.getInstance(tmpPath + i + "tmp.jpg");
            image.scaleAbsolute(220, 220);
            paragraph.add(new Chunk(image, 0, 0, true));
            paragraph.add("   ");
            tmpFiles.add(new File(tmpPath + i + "tmp.jpg"));
            // A paragraph is flushed after every second chart (odd i), giving two charts per line.
            // With 5 questions, charts 1–2 and 3–4 are flushed here and chart 5 by the check after
            // the loop.
            if (i % 2 != 0) {
                document.add(paragraph);
                paragraph = new Paragraph();
                paragraph.setSpacingBefore(20);
            }
        }
        // An odd question count leaves the last chart in an unflushed paragraph; with an even
        // count, the loop has already flushed everything.
        if (soCauHoi % 2 != 0) {
            document.add(paragraph);
        }
    }

    /**
     * Adds the score-distribution chart from getChart, saved at 300 DPI and scaled to 450 by 300
     * points on the page.
     */
    private void soan32PDF(Document document, BaseFont bf) throws IOException, DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("3.2 Biểu đồ tỷ lệ điểm thi và đồ thị phân bố chuẩn điểm thi", font);
        document.add(paragraph);

        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);

        CategoryChart chart = getChart();
        BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp2.jpg", BitmapEncoder.BitmapFormat.JPG, 300);
        Image image = Image.getInstance(tmpPath + "tmp2.jpg");
        image.scaleAbsolute(450, 300);
        document.add(image);

        tmpFiles.add(new File(tmpPath + "tmp2.jpg"));
    }

    /**
     * Adds a bar chart of how many questions have each letter as their key, one series per letter
     * in a single category. The y axis is capped at the question count, so a letter keyed on every
     * question reaches the top.
     */
    private void soan31PDF(Document document, BaseFont bf) throws DocumentException, IOException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("3.1 Biểu đồ phân tích đáp án đúng", font);
        document.add(paragraph);

        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);
        CategoryChart chart = new CategoryChartBuilder().width(390).height(260).title("Đáp án").build();

        Color[] colors = new Color[4];
        colors[0] = new Color(0x7B, 0xC0, 0xF7);
        colors[1] = new Color(0xFF, 0x7F, 0x0E);
        colors[2] = new Color(0x1F, 0x77, 0xB4);
        colors[3] = new Color(0xFF, 0xDB, 0x69);
        chart.getStyler().setSeriesColors(colors);
        chart.getStyler().setYAxisMax((double) soCauHoi);
        chart.getStyler().setHasAnnotations(true);
        chart.addSeries("A", Arrays.asList(new String[]{"Đáp án"}), Arrays.asList(new Integer[]{countA}));
        chart.addSeries("B", Arrays.asList(new String[]{"Đáp án"}), Arrays.asList(new Integer[]{countB}));
        chart.addSeries("C", Arrays.asList(new String[]{"Đáp án"}), Arrays.asList(new Integer[]{countC}));
        chart.addSeries("D", Arrays.asList(new String[]{"Đáp án"}), Arrays.asList(new Integer[]{countD}));
        chart.getStyler().setXAxisTickMarkSpacingHint(10);
        BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp1.jpg", BitmapEncoder.BitmapFormat.JPG, 300);
        Image image = Image.getInstance(tmpPath + "tmp1.jpg");
        image.scaleAbsolute(390, 260);
        document.add(image);

        tmpFiles.add(new File(tmpPath + "tmp1.jpg"));
    }

    /**
     * Lists the questions flagged in thongKe7 and thongKe9 in a four-column table with relative
     * widths 1:3:4:2. Each list is printed with ArrayList.toString, e.g. [3, 17], or [] when
     * nothing was flagged.
     */
    private void soan25PDF(Document document, BaseFont bf) throws DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("2.5 Các câu hỏi cần xem lại", font);
        document.add(paragraph);

        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);
        PdfPTable table = new PdfPTable(4);
        float[] widths = {1, 3, 4, 2};
        table.setWidths(widths);

        table.setWidthPercentage(100);
        table.setSpacingBefore(20);

        PdfPCell cell = new PdfPCell(new Phrase("STT", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Loại", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Danh sách", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Ghi chú", font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("1", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Quá khó", font));
        table.addCell(cell);
        // dsCauKho and dsCauDe hold one-based question numbers whose p is below 0.2 or above 0.95.
        cell = new PdfPCell(new Phrase(dsCauKho.toString(), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("2", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Quá dễ", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(dsCauDe.toString(), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("3", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Độ phân biệt âm", font));
        table.addCell(cell);
        // Questions with negative upper-minus-lower discrimination and with negative item-total
        // correlation, both collected in thongKe7 with one-based numbers.
        cell = new PdfPCell(new Phrase(dsCauHoiDoPhanBietCauHoiAm.toString(), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("4", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Độ tương quan âm", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(dsCauHoiDoPBRpbAm.toString(), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("5", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Sai số tương quan bổ sung SEM âm", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(dsCauHoiSEMAm.toString(), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);
        document.add(table);
    }

    /**
     * Tabulates how many questions have each letter as their key and that count as a percentage of
     * all questions. For example, 12 A keys out of 40 gives 30.000. A key outside A–D is counted
     * in no row, so the four percentages can total less than 100.
     */
    private void soan24PDF(Document document, BaseFont bf) throws DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("2.4 Thống kê tỷ lệ phần trăm phương án đúng", font);
        document.add(paragraph);
        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);

        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(100);
        table.setSpacingBefore(20);
        PdfPCell cell = new PdfPCell(new Phrase("STT", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Phương án", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Số lượng", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Phần trăm", font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("1", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("A", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%d", countA), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", countA * 1.0 / soCauHoi * 100.0), font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("2", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("B", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%d", countB), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", countB * 1.0 / soCauHoi * 100.0), font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("3", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("C", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%d", countC), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", countC * 1.0 / soCauHoi * 100.0), font));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("4", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("D", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%d", countD), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", countD * 1.0 / soCauHoi * 100.0), font));
        table.addCell(cell);

        document.add(table);
    }

    /**
     * Lists questions ordered by doKhoP, the proportion of candidates who earned the mark, lowest
     * first, so the hardest question leads. Ties keep question order because the sort is stable.
     * Output is split into tables of eight questions.
     */
    private void soan23PDF(Document document, BaseFont bf) throws DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("2.3 Danh sách câu hỏi theo độ khó tăng dần", font);
        document.add(paragraph);

        ArrayList<Pair<Integer, Double>> tmpPairs = new ArrayList<>();
        for (int i = 0; i < soCauHoi; i++) {
            tmpPairs.add(new Pair<>(i + 1, doKhoP[i]));
        }
        Collections.sort(tmpPairs, new PairComparatorAsc());

        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);

        int soCot = 8;

        // Each full table takes eight consecutive entries of the sorted list. For example, 20
        // questions give two full tables for sorted positions 1–16 and a four-question remainder
        // table.
        for (int i = 0; i < soCauHoi / soCot; i++) {
            PdfPTable table = new PdfPTable(soCot + 1);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20);
            PdfPCell cell = new PdfPCell(new Phrase("Câu hỏi", font));
            table.addCell(cell);
            for (int j = 0; j < soCot; j++) {
                cell = new PdfPCell(new Phrase(String.format("%d", tmpPairs.get(i * soCot + j).getFirst()), font));
                table.addCell(cell);
            }
            cell = new PdfPCell(new Phrase("Độ khó", font));
            table.addCell(cell);
            for (int j = 0; j < soCot; j++) {
                cell = new PdfPCell(new Phrase(String.format("%.3f", tmpPairs.get(i * soCot + j).getSecond()), font));
                table.addCell(cell);
            }
            document.add(table);
        }
        // The remainder table has k+1 columns and is sized to the same fraction of the page as k+1
        // of the nine full-table columns, e.g. k = 4 gives 5/9, about 55.6%. It is left-aligned so
        // its cells line up under the full tables.
        int k = soCauHoi % soCot;
        if (k > 0) {
            System.out.println(k);
            PdfPTable table = new PdfPTable(k + 1);
            table.setSpacingBefore(20);
            table.setWidthPercentage(100.0f * (k + 1) / (soCot + 1));
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            PdfPCell cell = new PdfPCell(new Phrase("Câu hỏi", font));
            table.addCell(cell);
            int i = soCauHoi / soCot;
            for (int j = 0; j < k; j++) {
                cell = new PdfPCell(new Phrase(String.format("%d", tmpPairs.get(i * soCot + j).getFirst()), font));
                table.addCell(cell);
            }
            cell = new PdfPCell(new Phrase("Độ khó", font));
            table.addCell(cell);
            for (int j = 0; j < k; j++) {
                cell = new PdfPCell(new Phrase(String.format("%.3f", tmpPairs.get(i * soCot + j).getSecond()), font));
                table.addCell(cell);
            }
            document.add(table);
        }
    }

    /**
     * Prints the frequency table built in thongKe8. There is one row per distinct raw score in
     * ascending order, with its z score, frequency, cumulative frequency, cumulative percentage,
     * percentile rank, stanine and normalised z. The eight columns share equal widths.
     */
    private void soan22PDF(Document document, BaseFont bf) throws DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("2.2 Bảng thống kê điểm", font);
        document.add(paragraph);

        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);
        PdfPTable table = new PdfPTable(8);
        table.setWidthPercentage(100);
        float[] widths = {2, 2, 2, 2, 2, 2, 2, 2};
        table.setSpacingBefore(20);
        table.setWidths(widths);

        PdfPCell cell = new PdfPCell(new Phrase("Điểm", font));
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
        cell = new PdfPCell(new Phrase("Thang đo Z chuẩn hoá", font));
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
            // The cumulative percentage is computed here, e.g. 45 of 120 candidates at or below
            // the score gives 37.500.
            cell = new PdfPCell(new Phrase(String.format("%.3f", tanSoFCongDon[i] * 100.0 / soThiSinh), font));
            table.addCell(cell);
            // hangPhanTramPerRank holds proportions, which are scaled to percentages only for
            // display.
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
     * Prints the per-question analysis table, one row per question labelled CH1, CH2 and so on,
     * with the same quantities as getQuestionModel. The narrow first column holds the label.
     */
    private void soan21PDF(Document document, BaseFont bf) throws DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("2.1 Bảng phân tích câu hỏi", font);
        document.add(paragraph);

        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);
        PdfPTable table = new PdfPTable(7);
        table.setWidthPercentage(100);
        float[] widths = {1, 2, 2, 2, 2, 2, 2};
        table.setSpacingBefore(20);
        table.setWidths(widths);

        PdfPCell cell = new PdfPCell(new Phrase("Câu hỏi", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Độ khó", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Độ phân biệt", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Hệ số tương quan", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Sai số tương quan bổ sung SEM", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Tỷ lệ nhóm học sinh điểm cao trả lời đúng", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Tỷ lệ nhóm học sinh điểm thấp trả lời đúng", font));
        table.addCell(cell);

        for (int i = 0; i < soCauHoi; i++) {
            cell = new PdfPCell(new Phrase(String.format("CH%d", (i + 1)), font));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(String.format("%.3f", doKhoP[i]), font));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(String.format("%.3f", doPhanBietCauHoi[i]), font));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(String.format("%.3f", RpbTheoReMark[i]), font));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(String.format("%.3f", SEM[i]), font));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(String.format("%.3f", tyLeNhomCaoTraLoiDung[i]), font));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(String.format("%.3f", tyLeNhomThapTraLoiDung[i]), font));
            table.addCell(cell);
        }

        document.add(table);

    }

    /**
     * Prints candidates' raw scores in tables of ten. Each table has a row of one-based candidate
     * numbers and a row of scores to one decimal, with the label column twice as wide.
     */
    private void soan13PDF(Document document, BaseFont bf) throws DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("1.3 Chi tiết điểm", font);
        document.add(paragraph);
        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);
        // Only whole groups of ten are covered by this loop, e.g. 35 candidates give three tables
        // for candidates 1–30.
        for (int i = 0; i < soThiSinh / 10; i++) {
            PdfPTable table = new PdfPTable(11);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20);
            float[] widths = {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
            table.setWidths(widths);
            PdfPCell cell = new PdfPCell(new Phrase("Thí sinh", font));
            table.addCell(cell);
            for (int j = 0; j < 10; j++) {
                cell = new PdfPCell(new Phrase(String.format("%d", i * 10 + j + 1), font));
                table.addCell(cell);
            }
            cell = new PdfPCell(new Phrase("Điểm", font));
            table.addCell(cell);
            for (int j = 0; j < 10; j++) {
                cell = new PdfPCell(new Phrase(String.format("%.1f", diemThiSinh[i * 10 + j]), font));
                table.addCell(cell);
            }
            document.add(table);
        }
        int k = soCauHoi % 10;
        if (k > 0) {
            PdfPTable table = new PdfPTable(k + 1);

            table.setWidthPercentage(100.0f * (k + 1) / 11);
            table.setSpacingBefore(20);
            float[] widths = new float[k + 1];
            widths[0] = 2;
            for (int i = 1; i < widths.length; i++) {
                widths[i] = 1;
            }
            table.setWidths(widths);
            int i = soCauHoi / 10;
            PdfPCell cell = new PdfPCell(new Phrase("Thí sinh", font));
            table.addCell(cell);
            for (int j = 0; j < k; j++) {
                cell = new PdfPCell(new Phrase(String.format("%d", i * 10 + j + 1), font));
                table.addCell(cell);
            }
            cell = new PdfPCell(new Phrase("Điểm", font));
            table.addCell(cell);
            for (int j = 0; j < k; j++) {
                cell = new PdfPCell(new Phrase(String.format("%.1f", diemThiSinh[i * 10 + j]), font));
                table.addCell(cell);
            }
            document.add(table);
        }

    }

    /**
     * Prints the same statistics as getTestModel in a four-column table of number, name, value and
     * note. Section rows have an empty number cell and only a heading in the name column. i
     * numbers the data rows from 1 straight across sections, so an inserted row must keep the
     * increments in sequence.
     */
    private void soan12PDF(Document document, BaseFont bf) throws DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("1.2 Thống kê", font);
        document.add(paragraph);
        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);
        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(100);
        table.setSpacingBefore(20);
        // Relative widths of 20:140:30:30 give most of the width to the name column.
        float[] widths = {20, 140, 30, 30};
        table.setWidths(widths);
        PdfPCell cell = new PdfPCell(new Phrase("STT", font));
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
        cell = new PdfPCell(new Phrase(String.format("%d", soCauHoi), font));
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
        cell = new PdfPCell(new Phrase("Điểm thấp nhất nhóm cao", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", diemThapNhatNhomCao), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Điểm trung bình nhóm cao", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", diemTrungBinhNhomCao), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Điểm cao nhất nhóm thấp", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", diemCaoNhatNhomThap), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Điểm trung bình nhóm thấp", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", diemTrungBinhNhomThap), font));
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
        cell = new PdfPCell(new Phrase("Độ tin cậy đề thi", font));
        table.addCell(cell);
        font.setStyle(Font.NORMAL);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Độ tin cậy KR20", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", KR20), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Độ tin cậy KR21", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", KR21), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("SEM", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", doSaiChuanStandardError), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Độ tin cậy theo phương pháp chia đôi trên dưới", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", R11SplitHalf12Reliability), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Độ tin cậy theo phương pháp chia đôi chẵn lẻ", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", R11SplitHalfOddEvenReliability), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Số câu hỏi cần tăng để đạt KR = 0.8", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", getSoCauHoiDeDatKR20Moi(0.8)), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("", font));
        table.addCell(cell);

        i++;
        cell = new PdfPCell(new Phrase(String.format("%d", i), font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Số câu hỏi cần tăng để đạt KR = 0.9", font));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%.3f", getSoCauHoiDeDatKR20Moi(0.9)), font));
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
     * Prints the answer key in a ten-column table holding five question/answer pairs per row,
     * under a header that repeats the pair labels five times.
     */
    private void soan11PDF(Document document, BaseFont bf) throws DocumentException {
        Font font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(15);
        Paragraph paragraph = new Paragraph("1.2 Đáp án\n", font);
        document.add(paragraph);

        font = new Font(bf);
        font.setStyle(Font.NORMAL);
        font.setSize(13);

        PdfPTable table = new PdfPTable(10);
        table.setWidthPercentage(100);
        table.setSpacingBefore(20);

        PdfPCell c = null;
        for (int i = 0; i < 5; i++) {
            c = new PdfPCell(new Phrase("Câu", font));
            table.addCell(c);
            c = new PdfPCell(new Phrase("Đáp án", font));
            table.addCell(c);
        }
        // Pairs flow left to right, five questions per row; for example, question 7 lands in the
        // second row, second pair.
        for (int i = 0; i < soCauHoi; i++) {
            c = new PdfPCell(new Phrase(String.format("%d", i + 1), font));
            table.addCell(c);
            c = new PdfPCell(new Phrase(String.format("%c", dapAn.getChoiceAt(i)), font));
            table.addCell(c);
        }
        // completeRow pads a partly filled last row with default cells; iText otherwise leaves out
        // an incomplete final row. For example, 23 questions leave three pairs in the last row.
        table.completeRow();
        document.add(table);
    }

    /**
     * Overlays the observed score distribution, drawn as bars giving the share of candidates at
     * each raw score, with a normal density curve built from the mean and population standard
     * deviation. It reads thongKe8's diemPhanBiet and tanSoF, so it needs a completed process
     * call.
     */
    public CategoryChart getChart() {
        //Độ lệch chuẩn 0 (mọi thí sinh cùng điểm): phân bố suy biến, dồn cả vào điểm trung bình
        NormalDistribution d = doLechChuan > 0 ? new NormalDistribution(diemTrungBinh, doLechChuan) : null;
        ArrayList<Double> xData = new ArrayList<>();
        ArrayList<Double> yData1 = new ArrayList<>();
        ArrayList<Double> yData2 = new ArrayList<>();
        // Categories step by 1.0 from the lowest to the highest raw score, so a score matches only
        // when it lies on that whole-step grid. For example, scores 5, 5, 6 and 8 give categories
        // 5, 6, 7 and 8.
        for (double number = diemThapNhat; number <= diemCaoNhat; number += 1.0) {
            xData.add(number);
            // The categories are one point apart, so a density value is on the same per-point
            // scale as the bar proportions it is drawn over.
            yData1.add(d != null ? d.density(number) : number == diemTrungBinh ? 1.0 : 0.0);
            int i;
            // A linear search of the distinct-score list; scores nobody obtained get a zero bar.
            // For scores 5, 5, 6 and 8, the bars are 0.5, 0.25, 0 and 0.25.
            for (i = 0; i < diemPhanBiet.length && diemPhanBiet[i] != number; i++);
            if (i == diemPhanBiet.length) {
                yData2.add(0.0);
            } else {
                yData2.add((double) tanSoF[i] / soThiSinh);
            }
        }

        CategoryChart chart = new CategoryChart(500, 400);
        // Overlapping draws the curve over the bars in the same category instead of beside them.
        // Colours apply in the order the series are added: blue for the bars, which come first,
        // and orange for the curve.
        chart.getStyler().setOverlapped(true);
        chart.getStyler().setLegendVisible(false);
        Color[] colors = new Color[2];
        colors[0] = new Color(0x1F77B4);
        colors[1] = new Color(0xFF7F0E);
        chart.getStyler().setSeriesColors(colors);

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

    //1.Thống kê-Báo cáo---------------------------------------------------------
    //Thống kê 0. Dựng ma trận câu trả lời
    DescriptiveStatistics thongKeDiemThiSinh = new DescriptiveStatistics();
    /**
     * The answer key, read from the Test in tinhDapAn and indexed by zero-based question.
     */
    Answer dapAn;
    /**
     * The number of questions whose key is each letter; a key that is not A–D adds to none of
     * them.
     */
    int countA = 0, countB = 0, countC = 0, countD = 0;
    /**
     * Candidate and question counts copied from the Test; every array below is sized from them.
     */
    int soThiSinh, soCauHoi;
    private double[][] matrix;
    /**
     * Raw score per candidate: the sum of that candidate's matrix row.
     */
    double[] diemThiSinh;
    /**
     * Ten score bands on the 10-point scale, filled in tinhDiemThiSinh.
     */
    int[] countDiem;
    /**
     * Column sums of the matrix, one total per question, which thongKe4 turns into difficulty.
     */
    double[] diemCauHoi;
    /**
     * Number of blank (space) choices over all candidates and questions.
     */
    int soOTrong;

    /**
     * Counts key letters question by question; each key matches at most one of the four tests.
     */
    private void tinhDapAn() {
        dapAn = test.getKey();
        for (int i = 0; i < soCauHoi; i++) {
            if (dapAn.getChoiceAt(i) == 'A') {
                countA++;
            }
            if (dapAn.getChoiceAt(i) == 'B') {
                countB++;
            }
            if (dapAn.getChoiceAt(i) == 'C') {
                countC++;
            }
            if (dapAn.getChoiceAt(i) == 'D') {
                countD++;
            }
        }
    }

    public int getSoThiSinh() {
        return soThiSinh;
    }

    /**
     * Uses the Test's stated count. Later loops index getCandidateAnswers() up to this value, so
     * the list must hold at least that many entries.
     */
    private void tinhSoThiSinh() {
        soThiSinh = test.getCandidateQuantity();
    }

    public int getSoCauHoi() {
        return soCauHoi;
    }

    /**
     * The Test's stated question count sizes every per-question array, and getChoiceAt is called
     * up to this index on the key and on each answer.
     */
    private void tinhSoCauHoi() {
        soCauHoi = test.getQuestionQuantity();
    }

    /**
     * Sums each matrix row into a score and feeds it to thongKeDiemThiSinh, which later supplies
     * max, min, mean, percentiles, skewness and kurtosis. Each score is then placed in a band
     * after rescaling to 10 points.
     */
    private void tinhDiemThiSinh() {
        diemThiSinh = new double[soThiSinh];
        for (int i = 0; i < soThiSinh; i++) {
            diemThiSinh[i] = 0;
            // The inner loop runs over the row's own length rather than soCauHoi.
            for (int j = 0; j < matrix[i].length; j++) {
                diemThiSinh[i] += matrix[i][j];
            }
            thongKeDiemThiSinh.addValue(diemThiSinh[i]);
        }
        countDiem = new int[10];
        for (int i = 0; i < soThiSinh; i++) {
            // For example, 37 of 40 gives 9.25, which falls in band 9 through the [j, j+1) test
            // below.
            double diem = 10 * diemThiSinh[i] / soCauHoi;
            for (int j = 0; j < 10; j++) {
                if (diem >= j && diem < j + 1) {
                    countDiem[j]++;
                }
            }
            // A perfect score of exactly 10 fails every [j, j+1) test above because j stops at 9,
            // so it is added to the top band here, e.g. 40 of 40.
            if (diem == 10.0) {
                countDiem[9]++;
            }
        }
    }

    /**
     * Column sums: the marks each question earned across all candidates. thongKe4 divides them by
     * soThiSinh to get p.
     */
    private void tinhDiemCauHoi() {
        diemCauHoi = new double[soCauHoi];
        for (int i = 0; i < soCauHoi; i++) {
            diemCauHoi[i] = 0;
            for (int j = 0; j < soThiSinh; j++) {
                diemCauHoi[i] += matrix[j][i];
            }
        }
    }

    /**
     * Valid after process: the count of spaces across every candidate's choices.
     */
    public int getSoOTrong() {
        return soOTrong;
    }
    /**
     * Candidate names in Test order, parallel to diemThiSinh, so index i refers to the same
     * candidate in both.
     */
    String[] dsThiSinh;

    /**
     * The counts must be read before the score and question-total loops because those loops are
     * sized by soThiSinh and soCauHoi.
     */
    private void thongKe0() {
        tinhSoThiSinh();
        tinhSoCauHoi();
        tinhDapAn();
        tinhDiemThiSinh();
        tinhDiemCauHoi();

        dsThiSinh = new String[soThiSinh];
        for (int i = 0; i < soThiSinh; i++) {
            dsThiSinh[i] = test.getCandidateAnswers().get(i).getThiSinh();
        }

        // Reset so that only this Test's blanks are counted.
        soOTrong = 0;
        for (Answer a : test.getCandidateAnswers()) {
            for (int i = 0; i < soCauHoi; i++) {
                // A space character is taken as an unanswered question.
                if (a.getChoiceAt(i) == ' ') {
                    soOTrong++;
                }
            }
        }

    }
    //Thống kê 1. Thống kê điểm
    double diemCaoNhat, diemThapNhat, diemTrungBinh;

    /**
     * Extremes and mean come from the accumulator that tinhDiemThiSinh filled. With no candidates,
     * DescriptiveStatistics returns NaN for all three.
     */
    private void thongKe1() {
        diemCaoNhat = thongKeDiemThiSinh.getMax();
        diemThapNhat = thongKeDiemThiSinh.getMin();
        diemTrungBinh = thongKeDiemThiSinh.getMean();
    }
    //Thống kê 2. Tính hiệu điểm, hiệu mũ 2, hiệu mũ 3, hiệu mũ 4
    double[] hieu;
    double[] hieuMu4;
    double[] hieuMu3;
    double[] hieuMu2;
    double[] diemMu2;
    /**
     * Running sums over candidates. thongKe3 uses the squared-deviation sum and the sum of squared
     * scores; skewness and kurtosis are taken from DescriptiveStatistics in thongKe6.
     */
    double tongCacDiemMu2, tongCacHieuMu2, tongCacHieuMu3, tongCacHieuMu4;

    /**
     * Computes each candidate's deviation from the mean, its powers, and their sums. For scores 2
     * and 4: mean 3, deviations -1 and 1, squared-deviation sum 2, and sum of squared scores 4 +
     * 16 = 20.
     */
    private void thongKe2() {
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
    }
    //Thống kê 3. Tính phương sai, phương sai N, độ lệch chuẩn, trung vị
    double phuongSai, phuongSaiN, doLechChuan;
    /**
     * The 25th, 50th (median) and 75th percentiles of raw scores.
     */
    double diemTrungVi25, diemTrungVi50, diemTrungVi75;

    /**
     * The sample variance divides the squared-deviation sum by N-1. The population variance is the
     * mean of squares minus the squared mean. For scores 2 and 4 these are 2/1 = 2 and 20/2 - 9 =
     * 1. The standard deviation used by every later step is the population one, here sqrt(1) = 1.
     */
    private void thongKe3() {
        // With one candidate the divisor is 0 and the division yields NaN.
        phuongSai = tongCacHieuMu2 / (soThiSinh - 1);
        phuongSaiN = tongCacDiemMu2 / soThiSinh - diemTrungBinh * diemTrungBinh;
        doLechChuan = Math.sqrt(phuongSaiN);

        // Percentiles use DescriptiveStatistics' default estimation, which interpolates between
        // sorted scores when a rank falls between them.
        diemTrungVi25 = thongKeDiemThiSinh.getPercentile(25);
        diemTrungVi50 = thongKeDiemThiSinh.getPercentile(50);
        diemTrungVi75 = thongKeDiemThiSinh.getPercentile(75);
    }
    //Thống kê 4. Tính độ khó, độ dễ, KR20 và KR21
    double[] doKhoP, doDeQ, tichPQ;
    /**
     * The sum of p*q over all questions, the item-variance term of KR20; thongKe9 subtracts one
     * question's share from it.
     */
    double tongCacTichPQ;
    /**
     * Reliability estimates for the whole test from thongKe4, both bounded above by 1.
     */
    double KR20, KR21;
    double doSaiChuanStandardError;
    /**
     * Per-question standard deviation sqrt(p*q), used as the item spread in the point-biserial
     * formula.
     */
    double[] doLechChuanCauHoi;
    /**
     * Pearson correlations between two half-test scores: first half against second half, and odd
     * against even questions.
     */
    double R11SplitHalf12Reliability, R11SplitHalfOddEvenReliability;

    /**
     * Example for four questions with p = 0.5, 0.5, 0.5 and 1 (sum of pq 0.75) and population
     * variance 1.5: KR20 = 4/3 * (1 - 0.75/1.5) = 0.667.
     */
    private void thongKe4() {
        doKhoP = new double[soCauHoi];
        doDeQ = new double[soCauHoi];
        tichPQ = new double[soCauHoi];
        tongCacTichPQ = 0;
        doLechChuanCauHoi = new double[soCauHoi];
        for (int i = 0; i < soCauHoi; i++) {
            // For example, 18 marks from 24 candidates give p = 0.75, q = 0.25 and pq = 0.1875.
            doKhoP[i] = diemCauHoi[i] / soThiSinh;
            doDeQ[i] = 1 - doKhoP[i];
            tichPQ[i] = doKhoP[i] * doDeQ[i];
            tongCacTichPQ += tichPQ[i];
            doLechChuanCauHoi[i] = Math.sqrt(tichPQ[i]);
        }
        // The cast makes k/(k-1) a real division; with a single question the factor divides by
        // zero.
        KR20 = (double) soCauHoi / (soCauHoi - 1) * (1 - tongCacTichPQ / phuongSaiN);

        // KR21 needs only the mean and variance, not item values. For k = 4, mean 2 and variance
        // 1.5: 4/3 * (1 - 2*2/(4*1.5)) = 0.444.
        KR21 = (double) soCauHoi / (soCauHoi - 1) * (1 - diemTrungBinh * (soCauHoi - diemTrungBinh) / (soCauHoi * phuongSaiN));

        // Standard error of measurement: the population SD times sqrt(1 - KR20), e.g. SD 5 and
        // KR20 0.84 give 2.0.
        doSaiChuanStandardError = doLechChuan * Math.sqrt(1 - KR20);

        double[] tongNuaDau = new double[soThiSinh];
        double[] tongNuaSau = new double[soThiSinh];
        double[] tongLe = new double[soThiSinh];
        double[] tongChan = new double[soThiSinh];

        for (int i = 0; i < soThiSinh; i++) {
            tongNuaDau[i] = 0;
            tongNuaSau[i] = 0;
            tongChan[i] = 0;
            tongLe[i] = 0;
            for (int j = 0; j < soCauHoi; j++) {
                // Integer division puts the extra question of an odd count in the second half,
                // e.g. 5 questions split 2 and 3.
                if (j < soCauHoi / 2) {
                    tongNuaDau[i] += matrix[i][j];
                } else {
                    tongNuaSau[i] += matrix[i][j];
                }
                // tongLe collects zero-based even indexes, i.e. questions 1, 3, 5 and so on, and
                // tongChan collects questions 2, 4, 6; the names follow one-based numbering.
                if (j % 2 == 0) {
                    tongLe[i] += matrix[i][j];
                } else {
                    tongChan[i] += matrix[i][j];
                }
            }
        }

        // PearsonsCorrelation needs at least two candidates and gives NaN when a half-score column
        // is constant.
        PearsonsCorrelation correlation = new PearsonsCorrelation();
        R11SplitHalf12Reliability = correlation.correlation(tongNuaDau, tongNuaSau);
        R11SplitHalfOddEvenReliability = correlation.correlation(tongLe, tongChan);
    }
//Thống kê 5. Tính tính hệ số tương quan ( Rpd hệ số point biserial và RpdReMark
    double[][] matranPhu;
    /**
     * Item mark times candidate total, summed per column so that EXY becomes the mean of x*X for
     * each question.
     */
    double[] tongCotMaTranPhu;
    double[] EXY;
    /**
     * Two item-total coefficients, one from the covariance formula and one from
     * PearsonsCorrelation.
     */
    double[] RpbHeSoPointBiserial;
    double[] RpbTheoReMark;

    /**
     * Both coefficients correlate each question with a total score that includes that same
     * question.
     */
    private void thongKe5() {
        matranPhu = new double[soThiSinh][soCauHoi];
        tongCotMaTranPhu = new double[soCauHoi];
        // Column-by-column loop, so each question's sum of x*X builds up in one pass.
        for (int j = 0; j < soCauHoi; j++) {
            tongCotMaTranPhu[j] = 0;
            for (int i = 0; i < soThiSinh; i++) {
                matranPhu[i][j] = matrix[i][j] * diemThiSinh[i];
                tongCotMaTranPhu[j] += matranPhu[i][j];
            }
        }
        EXY = new double[soCauHoi];
        RpbHeSoPointBiserial = new double[soCauHoi];
        RpbTheoReMark = new double[soCauHoi];

        for (int i = 0; i < soCauHoi; i++) {
            // For example, if the 10 candidates who got question i right have totals summing to 70
            // and N = 20, EXY is 3.5.
            EXY[i] = tongCotMaTranPhu[i] / soThiSinh;
            // Covariance E[xX] - p*mean divided by SD_total * sqrt(pq). For E[xX] 7, mean 12, p
            // 0.5, SD 4 and sqrt(pq) 0.5: (7 - 6)/2 = 0.5. A question everyone answered alike has
            // sqrt(pq) = 0, making the value infinite or NaN.
            RpbHeSoPointBiserial[i] = (EXY[i] - diemTrungBinh * doKhoP[i]) / (doLechChuan * doLechChuanCauHoi[i]);

            // The question's column is copied out because PearsonsCorrelation takes two arrays of
            // equal length.
            double[] mangDiemCauHoiThiSinhI = new double[soThiSinh];
            for (int j = 0; j < soThiSinh; j++) {
                mangDiemCauHoiThiSinhI[j] = matrix[j][i];
            }
            PearsonsCorrelation correlation = new PearsonsCorrelation();
            // Pearson correlation of the question column with totals. With population moments on
            // both sides this is the same coefficient as the one above, and it is NaN for a
            // constant column.
            RpbTheoReMark[i] = correlation.correlation(mangDiemCauHoiThiSinhI, diemThiSinh);
        }
    }
//Thống kê 6. Tính khoảng tin cậy của điểm, skewness và kurtosis
    double khoangTinCayConfInterval1, khoangTinCayConfInterval5, khoangTinCayConfInterval95, khoangTinCayConfInterval99; 
    /**
     * Standard normal quantiles for two-sided 95% (1.96) and 99% (2.576) coverage, signed so that
     * the 1% and 5% fields are lower bounds and the 95% and 99% fields upper bounds.
     */
    final double z1 = -2.576;
    final double z5 = -1.96;
    final double z95 = 1.96;
    final double z99 = 2.576;
    double doLechSkewness, doNhonKurtosis;

    /**
     * Each bound is the mean shifted by z times the standard error of the mean. For mean 25, SD 5
     * and 100 candidates, that is 25 ± 1.96*0.5, so 24.02 and 25.98 for the 5% and 95% fields.
     */
    private void thongKe6() {
        khoangTinCayConfInterval1 = diemTrungBinh + z1 * doLechChuan / Math.sqrt(soThiSinh);
        khoangTinCayConfInterval5 = diemTrungBinh + z5 * doLechChuan / Math.sqrt(soThiSinh);
        khoangTinCayConfInterval95 = diemTrungBinh + z95 * doLechChuan / Math.sqrt(soThiSinh);
        khoangTinCayConfInterval99 = diemTrungBinh + z99 * doLechChuan / Math.sqrt(soThiSinh);

        // Bias-corrected sample skewness and excess kurtosis from DescriptiveStatistics; NaN with
        // fewer than three and four scores respectively.
        doLechSkewness = thongKeDiemThiSinh.getSkewness();
        doNhonKurtosis = thongKeDiemThiSinh.getKurtosis();
    }
    //2.Phân tích câu hỏi-------------------------------------------------------
    //Phân tích 1. Tìm câu hỏi dễ (pK>0.95) và khó pK<0.2
    final double pKho = 0.2;
    /**
     * Strict bounds: p above 0.95 flags a question as too easy and p below 0.2 as too hard;
     * exactly 0.95 or 0.2 is not flagged.
     */
    final double pDe = 0.95;
    int soCauHoiDe, soCauHoiKho;
    /**
     * One-based question numbers, filled in thongKe7.
     */
    ArrayList<Integer> dsCauDe, dsCauKho;

    //Phân tích 2.Sắp xếp ma trận câu trả lời theo thứ tự điểm tăng dần
    double[][] maTranDaSapXepTangDan;
    /**
     * Pairs of (original candidate index, score) in ascending score order, parallel to the rows of
     * maTranDaSapXepTangDan.
     */
    ArrayList<Pair<Integer, Double>> pairs;

    /**
     * Collections.sort is stable, so candidates with equal scores keep their original order. That
     * order decides who falls inside a 27% group when a tie straddles the group boundary.
     */
    private void sapXep() {
        pairs = new ArrayList<>();
        for (int i = 0; i < soThiSinh; i++) {
            pairs.add(new Pair<>(i, diemThiSinh[i]));
        }
        Collections.sort(pairs, new PairComparatorAsc());
        maTranDaSapXepTangDan = new double[soThiSinh][soCauHoi];
        for (int i = 0; i < soThiSinh; i++) {
            for (int j = 0; j < soCauHoi; j++) {
                // getKey is the candidate's original row index, so sorted row i copies the marks
                // of the i-th lowest scorer.
                maTranDaSapXepTangDan[i][j] = matrix[pairs.get(i).getKey()][j];
            }
        }
    }
    //Phân tích 3. Phân tích khoảng điểm
    //Lấy 27% số thí sinh đầu và cuối cùng
    final double tyLeLay = 0.27;
    /**
     * Group size, round(0.27 * soThiSinh); for example, 30 candidates give 8.1, rounded to 8.
     */
    int n;
    double diemThapNhatNhomCao, diemCaoNhatNhomThap;
    double diemTrungBinhNhomCao, diemTrungBinhNhomThap;
    double[] tyLeNhomCaoTraLoiDung, tyLeNhomThapTraLoiDung;
    double[] doPhanBietCauHoi;
    int soCauHoiDoPhanBietCauHoiAm;
    ArrayList<Integer> dsCauHoiDoPhanBietCauHoiAm;
    int soCauHoiDoRpbAm;
    ArrayList<Integer> dsCauHoiDoPBRpbAm;

    /**
     * Needs at least two candidates: one candidate rounds n to 0, and pairs.get(n - 1) then
     * throws. thongKe5 and sapXep must already have run.
     */
    private void thongKe7() {
        n = (int) Math.round(tyLeLay * soThiSinh);
        // The lower group is the first n sorted rows and the upper group the last n. These two
        // scores mark the groups' inner edges, e.g. with 30 candidates, the 8th lowest score and
        // the 23rd lowest (index 22).
        diemCaoNhatNhomThap = diemThiSinh[pairs.get(n - 1).getFirst()];
        diemThapNhatNhomCao = diemThiSinh[pairs.get(soThiSinh - n).getFirst()];

        soCauHoiDe = 0;
        soCauHoiKho = 0;
        dsCauDe = new ArrayList<>();
        dsCauKho = new ArrayList<>();

        soCauHoiDoPhanBietCauHoiAm = 0;
        dsCauHoiDoPhanBietCauHoiAm = new ArrayList<>();

        soCauHoiDoRpbAm = 0;
        dsCauHoiDoPBRpbAm = new ArrayList<>();

        doPhanBietCauHoi = new double[soCauHoi];

        double tongDiemNhomCao = 0;
        double tongDiemNhomThap = 0;
        tyLeNhomCaoTraLoiDung = new double[soCauHoi];
        tyLeNhomThapTraLoiDung = new double[soCauHoi];
        for (int i = 0; i < soCauHoi; i++) {
            double sumGioi = 0;
            double sumKem = 0;
            // sumKem counts marks on this question in the lower group and sumGioi in the upper
            // group, walking both ends of the sorted matrix at once.
            for (int j = 0; j < n; j++) {
                sumKem += maTranDaSapXepTangDan[j][i];
                sumGioi += maTranDaSapXepTangDan[soThiSinh - 1 - j][i];
            }
            tyLeNhomCaoTraLoiDung[i] = sumGioi / n;
            tyLeNhomThapTraLoiDung[i] = sumKem / n;
            // Summing every question's group marks gives the group's total raw score across all
            // its members, which the lines after the loop turn into mean scores.
            tongDiemNhomCao += sumGioi;
            tongDiemNhomThap += sumKem;
            // Upper minus lower marks over group size, e.g. n = 8 with 7 upper and 3 lower correct
            // gives 0.5.
            doPhanBietCauHoi[i] = (sumGioi - sumKem) / n;
            if (doKhoP[i] > pDe) {
                soCauHoiDe++;
                dsCauDe.add(i + 1);
            }
            if (doKhoP[i] < pKho) {
                soCauHoiKho++;
                dsCauKho.add(i + 1);
            }
            if (doPhanBietCauHoi[i] < 0.0) {
                soCauHoiDoPhanBietCauHoiAm++;
                dsCauHoiDoPhanBietCauHoiAm.add(i + 1);
            }
            // RpbTheoReMark from thongKe5 must already be set, which is why thongKe5 runs before
            // this method.
            if (RpbTheoReMark[i] < 0.0) {
                soCauHoiDoRpbAm++;
                dsCauHoiDoPBRpbAm.add(i + 1);
            }

        }
        // For example, 8 upper candidates totalling 280 marks give a mean of 35.
        diemTrungBinhNhomCao = tongDiemNhomCao / n;
        diemTrungBinhNhomThap = tongDiemNhomThap / n;

    }

//Thống kê khi tăng số câu hỏi
    private double getSoCauHoiDeDatKR20Moi(double newKr20) {
        // Spearman-Brown prophecy solved for the length factor: r_new(1 - r) / (r(1 - r_new)). For
        // KR20 0.6 and target 0.8, this gives 0.32/0.12 = 2.67, so the test would need about 2.67
        // times as many comparable questions. The result is a multiplier of the current length,
        // and a KR20 of 0 divides by zero.
        return newKr20 * (1 - KR20) / (KR20 * (1 - newKr20));
    }
    //7.Phân tích theo thang Z, stamin, phần trăm xếp hạng
    double[] diemPhanBiet;
    /**
     * Frequency table rows, one per distinct raw score in ascending order: score, frequency,
     * cumulative frequency, stanine, percentile rank as a proportion, z score and its
     * normal-quantile counterpart. m is the number of rows.
     */
    int[] tanSoF;
    int[] tanSoFCongDon;
    int[] stanine;
    double[] hangPhanTramPerRank;
    double[] zScore;
    double[] normalizedZScore;
    int m;

    /**
     * Walks scores from lowest to highest in whole steps and writes a row only for scores that
     * occur, so rows come out ascending. A score that is not on that whole-step grid gets no row.
     */
    private void thongKe8() {
        Frequency frequency = new Frequency();
        for (int i = 0; i < soThiSinh; i++) {
            frequency.addValue(diemThiSinh[i]);
        }
        // The number of distinct scores sizes all the frequency arrays.
        m = frequency.getUniqueCount();
        diemPhanBiet = new double[m];
        tanSoF = new int[m];
        tanSoFCongDon = new int[m];
        stanine = new int[m];
        hangPhanTramPerRank = new double[m];
        zScore = new double[m];
        normalizedZScore = new double[m];
        int count = 0;
        int congDon = 0;
        for (double diem = diemThapNhat; diem <= diemCaoNhat; diem += 1.0) {
            if (frequency.getCount(diem) > 0) {
                diemPhanBiet[count] = diem;

                tanSoF[count] = (int) frequency.getCount(diem);

                // The running total reaches soThiSinh at the last row.
                congDon += tanSoF[count];
                tanSoFCongDon[count] = congDon;
                // Stanine from the cumulative proportion at or below the score: under 4% is 1, 11%
                // 2, 23% 3, 40% 4, 60% 5, 77% 6, 89% 7, 96% 8, otherwise 9. For example, a
                // cumulative 45 of 100 gives 0.45 and stanine 5.
                if (((double) tanSoFCongDon[count] / soThiSinh) < 0.04) {
                    stanine[count] = 1;
                } else {
                    if (((double) tanSoFCongDon[count] / soThiSinh) < 0.11) {
                        stanine[count] = 2;
                    } else {
                        if (((double) tanSoFCongDon[count] / soThiSinh) < 0.23) {
                            stanine[count] = 3;
                        } else {
                            if (((double) tanSoFCongDon[count] / soThiSinh) < 0.4) {
                                stanine[count] = 4;
                            } else {
                                if (((double) tanSoFCongDon[count] / soThiSinh) < 0.6) {
                                    stanine[count] = 5;
                                } else {
                                    if (((double) tanSoFCongDon[count] / soThiSinh) < 0.77) {
                                        stanine[count] = 6;
                                    } else {
                                        if (((double) tanSoFCongDon[count] / soThiSinh) < 0.89) {
                                            stanine[count] = 7;
                                        } else {
                                            if (((double) tanSoFCongDon[count] / soThiSinh) < 0.96) {
                                                stanine[count] = 8;
                                            } else {
                                                stanine[count] = 9;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // z uses the population standard deviation; when all scores are equal, both the
                // deviation and the SD are 0 and z is NaN.
                zScore[count] = (diem - diemTrungBinh) / doLechChuan;
                count++;
            }
        }
        // Percentile rank counts everyone below plus half of those at the score, over N. For
        // example, frequencies 2, 3 and 5 of 10 give 0.1, 0.35 and 0.75.
        hangPhanTramPerRank[0] = 0.5 * tanSoF[0] / soThiSinh;
        for (int i = 1; i < m; i++) {
            hangPhanTramPerRank[i] = (0.5 * tanSoF[i] + tanSoFCongDon[i - 1]) / soThiSinh;
        }

        // Each rank lies strictly between 0 and 1 because half of a positive frequency is always
        // added and never all of it, so the inverse normal CDF stays finite. For example, 0.75
        // maps to about 0.674.
        NormalDistribution d = new NormalDistribution();
        for (int i = 0; i < m; i++) {
            normalizedZScore[i] = d.inverseCumulativeProbability(hangPhanTramPerRank[i]);
        }
    }

    //Thống kê 9. Tính SEM khi bỏ từng câu hỏi khỏi điểm thí sinh
    double[][] maTranXoa;
    /**
     * Per removed question: the standard error of measurement of the test without that question.
     */
    double[] SEM;
    ArrayList<Integer> dsCauHoiSEMAm;

    /**
     * For each question, recomputes spread and KR20 on the k-1 remaining questions. KR20 uses the
     * factor (k-1)/(k-2), the p*q sum minus this question's p*q, and the population variance of
     * the reduced totals. SEM is that SD times sqrt(1 - reduced KR20). A finite factor needs at
     * least three questions.
     */
    private void thongKe9() {
        maTranXoa = new double[soThiSinh][soCauHoi];

        for (int i = 0; i < soThiSinh; i++) {
            for (int j = 0; j < soCauHoi; j++) {
                // Subtracting the question's mark from the full score gives the reduced total
                // without summing the row again.
                maTranXoa[i][j] = diemThiSinh[i] - matrix[i][j];
            }
        }

        double[] diemTBXoa = new double[soCauHoi];
        double[] phuongSaiXoaN1 = new double[soCauHoi];
        double[] phuongSaiXoaN = new double[soCauHoi];
        double[] doLechChuanXoa = new double[soCauHoi];
        double[] kr20Xoa = new double[soCauHoi];
        SEM = new double[soCauHoi];
        dsCauHoiSEMAm = new ArrayList<>();
        // A fresh DescriptiveStatistics per question keeps each set of reduced totals separate.
        for (int j = 0; j < soCauHoi; j++) {
            DescriptiveStatistics stats = new DescriptiveStatistics();
            for (int i = 0; i < soThiSinh; i++) {
                stats.addValue(maTranXoa[i][j]);
            }
            diemTBXoa[j] = stats.getMean();
            phuongSaiXoaN[j] = stats.getPopulationVariance();
            phuongSaiXoaN1[j] = stats.getVariance();
            // The population variance feeds both the SD and KR20 here, matching thongKe3 and
            // thongKe4.
            doLechChuanXoa[j] = Math.sqrt(phuongSaiXoaN[j]);
            // For example, with k = 5, a p*q sum of 1.0, this question's p*q of 0.25 and a reduced
            // variance of 1.5: 4/3 * (1 - 0.75/1.5) = 0.667.
            kr20Xoa[j] = (double) (soCauHoi - 1) / (soCauHoi - 2) * (1 - (tongCacTichPQ - tichPQ[j]) / phuongSaiXoaN[j]);
            SEM[j] = doLechChuanXoa[j] * Math.sqrt(1 - kr20Xoa[j]);
            if (SEM[j] < 0) {
                dsCauHoiSEMAm.add(j);
            }
        }

    }
    /**
     * Classpath location of the Word template; soanTrangBia depends on its paragraph positions.
     */
    private static final String TEMPLATE_FILE = "resources/template.docx";

    /**
     * Fills the cover page by replacing the first run of template paragraphs 0 (author), 15
     * (title, 20 pt bold upper case) and 34 (year). The template must have at least 35 paragraphs,
     * each of these with a run, or the lookups fail.
     */
    private void soanTrangBia(XWPFDocument document, String title, String author) {
        XWPFParagraph paragraph = document.getParagraphArray(0);
        // Removing the placeholder run first keeps the paragraph's own formatting while dropping
        // the template text.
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
     * Word version of the answer key: a ten-column table of five question/answer pairs per row,
     * with full rows first and one partial row for the remainder.
     */
    private void soan11(XWPFDocument document) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Đáp án");

        // createTable starts with one row of one cell. The header adds nine more cells, and later
        // createRow calls give each new row that same ten-cell width.
        XWPFTable table = document.createTable();
        XWPFTableRow tableRowHeader = table.getRow(0);
        tableRowHeader.getCell(0).setText("Câu");
        tableRowHeader.addNewTableCell().setText("Đáp án");
        tableRowHeader.addNewTableCell().setText("Câu");
        tableRowHeader.addNewTableCell().setText("Đáp án");
        tableRowHeader.addNewTableCell().setText("Câu");
        tableRowHeader.addNewTableCell().setText("Đáp án");
        tableRowHeader.addNewTableCell().setText("Câu");
        tableRowHeader.addNewTableCell().setText("Đáp án");
        tableRowHeader.addNewTableCell().setText("Câu");
        tableRowHeader.addNewTableCell().setText("Đáp án");

        // The body advances i four times on top of the loop's own increment, so each row takes
        // five questions. The bound stops at the last multiple of five, e.g. 23 questions give
        // four full rows for questions 1–20.
        for (int i = 0; i < soCauHoi - soCauHoi % 5; i++) {
            XWPFTableRow row = table.createRow();
            row.getCell(0).setText(i + 1 + "");
            row.getCell(1).setText(dapAn.getChoiceAt(i) + "");
            i++;
            row.getCell(2).setText(i + 1 + "");
            row.getCell(3).setText(dapAn.getChoiceAt(i) + "");
            i++;
            row.getCell(4).setText(i + 1 + "");
            row.getCell(5).setText(dapAn.getChoiceAt(i) + "");
            i++;
            row.getCell(6).setText(i + 1 + "");
            row.getCell(7).setText(dapAn.getChoiceAt(i) + "");
            i++;
            row.getCell(8).setText(i + 1 + "");
            row.getCell(9).setText(dapAn.getChoiceAt(i) + "");
        }
        // The remainder row fills the first soCauHoi % 5 pairs, e.g. questions 21–23 in cells 0–5;
        // the remaining cells stay as createRow made them.
        if (soCauHoi % 5 > 0) {
            XWPFTableRow row = table.createRow();
            for (int i = 0; i < soCauHoi % 5; i++) {
                row.getCell(i * 2).setText((soCauHoi - soCauHoi % 5 + i + 1) + "");
                row.getCell(i * 2 + 1).setText(dapAn.getChoiceAt(soCauHoi - soCauHoi % 5 + i) + "");

            }
        }
    }

    /**
     * Word version of the statistics table shown by getTestModel and soan12PDF: 29 numbered rows
     * grouped under five bold section rows.
     */
    private void soan12(XWPFDocument document) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Thống kê");
        XWPFTable table = document.createTable();

        XWPFTableRow tableRowHeader = table.getRow(0);
        tableRowHeader.getCell(0).setText("STT");
        tableRowHeader.addNewTableCell().setText("Tên");
        tableRowHeader.addNewTableCell().setText("Giá trị");
        tableRowHeader.addNewTableCell().setText("Ghi chú");

        XWPFTableRow row = table.createRow();
        row.getCell(0).setText("");
        // setText would add to the cell's existing paragraph, so that paragraph is removed and
        // replaced by one holding a bold run.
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
        row.getCell(2).setText(soThiSinh + "");
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("2");
        row.getCell(1).setText("Tổng số câu hỏi");
        row.getCell(2).setText(soCauHoi + "");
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
        row.getCell(1).setText("Điểm thấp nhất nhóm cao");
        row.getCell(2).setText(String.format("%.3f", diemThapNhatNhomCao));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("11");
        row.getCell(1).setText("Điểm trung bình nhóm cao");
        row.getCell(2).setText(String.format("%.3f", diemTrungBinhNhomCao));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("12");
        row.getCell(1).setText("Điểm cao nhất nhóm thấp");
        row.getCell(2).setText(String.format("%.3f", diemCaoNhatNhomThap));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("13");
        row.getCell(1).setText("Điểm trung bình nhóm thấp");
        row.getCell(2).setText(String.format("%.3f", diemTrungBinhNhomThap));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("14");
        row.getCell(1).setText("Độ lệch Skewness");
        row.getCell(2).setText(String.format("%.3f", doLechSkewness));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("15");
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
        row.getCell(0).setText("16");
        row.getCell(1).setText("Điểm tứ phân vị 25%");
        row.getCell(2).setText(String.format("%.3f", diemTrungVi25));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("17");
        row.getCell(1).setText("Điểm trung vị");
        row.getCell(2).setText(String.format("%.3f", diemTrungVi50));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("18");
        row.getCell(1).setText("Điểm tứ phân vị 75%");
        row.getCell(2).setText(String.format("%.3f", diemTrungVi75));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("");
        row.getCell(1).removeParagraph(0);
        XWPFParagraph p3 = row.getCell(1).addParagraph();
        XWPFRun r3 = p3.createRun();
        r3.setText("Độ tin cậy đề thi");
        r3.setBold(true);
        row.getCell(2).setText("");
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("19");
        row.getCell(1).setText("Độ tin cậy KR20");
        row.getCell(2).setText(String.format("%.3f", KR20));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("20");
        row.getCell(1).setText("Độ tin cậy KR21");
        row.getCell(2).setText(String.format("%.3f", KR21));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("21");
        row.getCell(1).setText("SEM");
        row.getCell(2).setText(String.format("%.3f", doSaiChuanStandardError));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("22");
        row.getCell(1).setText("Độ tin cậy theo phương pháp chia đôi trên dưới");
        row.getCell(2).setText(String.format("%.3f", R11SplitHalf12Reliability));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("23");
        row.getCell(1).setText("Độ tin cậy theo phương pháp chia đôi chẵn lẻ");
        row.getCell(2).setText(String.format("%.3f", R11SplitHalfOddEvenReliability));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("24");
        row.getCell(1).setText("Số câu hỏi cần tăng để đạt KR = 0.8");
        row.getCell(2).setText(String.format("%.3f", getSoCauHoiDeDatKR20Moi(0.8)));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("25");
        row.getCell(1).setText("Số câu hỏi cần tăng để đạt KR = 0.9");
        row.getCell(2).setText(String.format("%.3f", getSoCauHoiDeDatKR20Moi(0.9)));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("");
        row.getCell(1).removeParagraph(0);
        XWPFParagraph p4 = row.getCell(1).addParagraph();
        XWPFRun r4 = p4.createRun();
        r4.setText("Khoảng tin cậy của điểm bài thi");
        r4.setBold(true);
        row.getCell(2).setText("");
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("26");
        row.getCell(1).setText("Khoảng tin cậy Conf.Interval 1%");
        row.getCell(2).setText(String.format("%.3f", khoangTinCayConfInterval1));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("27");
        row.getCell(1).setText("Khoảng tin cậy Conf.Interval 5%");
        row.getCell(2).setText(String.format("%.3f", khoangTinCayConfInterval5));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("28");
        row.getCell(1).setText("Khoảng tin cậy Conf.Interval 95%");
        row.getCell(2).setText(String.format("%.3f", khoangTinCayConfInterval95));
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("29");
        row.getCell(1).setText("Khoảng tin cậy Conf.Interval 99%");
        row.getCell(2).setText(String.format("%.3f", khoangTinCayConfInterval99));
        row.getCell(3).setText("");
    }

    /**
     * Word version of the per-candidate score tables: ten candidates per table, with scores
     * printed in Java's default double text, e.g. 7.0.
     */
    private void soan13(XWPFDocument document) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Chi tiết điểm");

        // Only whole groups of ten are covered by this loop, e.g. 35 candidates give tables for
        // candidates 1–30.
        for (int i = 0; i < soThiSinh / 10; i++) {
            XWPFTable table = document.createTable();
            XWPFTableRow tableRowHeader = table.getRow(0);
            tableRowHeader.getCell(0).setText("Thí sinh");

            for (int j = 0; j < 10; j++) {
                tableRowHeader.addNewTableCell().setText((i * 10 + j + 1) + "");
            }

            XWPFTableRow row = table.createRow();
            row.getCell(0).setText("Điểm");
            for (int j = 0; j < 10; j++) {
                row.getCell(j + 1).setText(diemThiSinh[i * 10 + j] + "");
            }

            // A paragraph after each table keeps consecutive tables from running together into
            // one.
            paragraph = document.createParagraph();
            paragraph.setStyle("Normal");
            paragraph.createRun().setText("");
        }
        int k = soCauHoi % 10;
        if (k > 0) {
            XWPFTable table = document.createTable();
            XWPFTableRow tableRowHeader = table.getRow(0);
            tableRowHeader.getCell(0).setText("Thí sinh");

            int i = soCauHoi / 10;
            for (int j = 0; j < k; j++) {
                tableRowHeader.addNewTableCell().setText((i * 10 + j + 1) + "");
            }

            XWPFTableRow row = table.createRow();
            row.getCell(0).setText("Điểm");
            for (int j = 0; j < k; j++) {
                row.getCell(j + 1).setText(diemThiSinh[i * 10 + j] + "");
            }
        }

    }

    /**
     * Word version of the key-letter count chart. The JPEG is written to tmp.jpg, embedded at 400
     * by 300 points and deleted once its stream is closed.
     */
    private void soan31(XWPFDocument document) throws IOException, InvalidFormatException {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Biểu đồ phân tích đáp án đúng");
        CategoryChart chart = new CategoryChartBuilder().width(400).height(300).title("Đáp án").build();
        Color[] colors = new Color[4];
        colors[0] = new Color(0x7B, 0xC0, 0xF7);
        colors[1] = new Color(0xFF, 0x7F, 0x0E);
        colors[2] = new Color(0x1F, 0x77, 0xB4);
        colors[3] = new Color(0xFF, 0xDB, 0x69);
        chart.getStyler().setSeriesColors(colors);
        chart.getStyler().setYAxisMax((double) soCauHoi);
        chart.getStyler().setHasAnnotations(true);
        chart.addSeries("A", Arrays.asList(new String[]{"Đáp án"}), Arrays.asList(new Integer[]{countA}));
        chart.addSeries("B", Arrays.asList(new String[]{"Đáp án"}), Arrays.asList(new Integer[]{countB}));
        chart.addSeries("C", Arrays.asList(new String[]{"Đáp án"}), Arrays.asList(new Integer[]{countC}));
        chart.addSeries("D", Arrays.asList(new String[]{"Đáp án"}), Arrays.asList(new Integer[]{countD}));
        chart.getStyler().setXAxisTickMarkSpacingHint(10);

        BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp.jpg", BitmapEncoder.BitmapFormat.JPG, 300);

        // try-with-resources closes the stream before the delete below, which matters on systems
        // where an open file cannot be deleted.
        try (FileInputStream in = new FileInputStream(tmpPath + "tmp.jpg")) {
            // Units.toEMU converts points to the English Metric Units that Word uses for picture
            // size.
            document.createParagraph().createRun().addPicture(in, XWPFDocument.PICTURE_TYPE_JPEG, "tmp.jpg", Units.toEMU(400), Units.toEMU(300));
        }
        new File(tmpPath + "tmp.jpg").delete();
    }

    /**
     * Word version of the score-distribution chart from getChart, embedded at 500 by 400 points
     * through tmp1.jpg, which is deleted afterwards.
     */
    private void soan32(XWPFDocument document) throws IOException, InvalidFormatException {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Biểu đồ tỷ lệ điểm thi và đồ thị phân bố chuẩn điểm thi");

        CategoryChart chart = getChart();

        BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp1.jpg", BitmapEncoder.BitmapFormat.JPG, 300);
        try (FileInputStream in = new FileInputStream(tmpPath + "tmp1.jpg")) {
            document.createParagraph().createRun().addPicture(in, XWPFDocument.PICTURE_TYPE_JPEG, "tmp1.jpg", Units.toEMU(500), Units.toEMU(400));
        }
        new File(tmpPath + "tmp1.jpg").delete();
    }

    /**
     * Word version of the per-question choice charts, with the same bars, colours and percentages
     * as soan33PDF. Charts go two per paragraph, with a blank paragraph between pairs.
     */
    private void soan33(XWPFDocument document) throws IOException, InvalidFormatException {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Biểu đồ tỷ lệ lựa chọn từng câu hỏi");

        // The matrix is transposed to one row per question so that each question's choices sit in
        // one row.
        char maTranTraLoi[][] = new char[soCauHoi][soThiSinh];
        ArrayList<Answer> cacCauTraLoi = test.getCandidateAnswers();
        int i = 0;
        for (Answer traLoi : cacCauTraLoi) {
            for (int j = 0; j < soCauHoi; j++) {
                maTranTraLoi[j][i] = traLoi.getChoiceAt(j);
            }
            i++;
        }

        paragraph = document.createParagraph();
        for (i = 0; i < soCauHoi; i++) {
            int[] sl = new int[4];
            char[] kiHieus = {'A', 'B', 'C', 'D'};
            int soPA = 0;
            for (int j = 0; j < maTranTraLoi[i].length; j++) {
                for (int k = 0; k < 4; k++) {
                    if (kiHieus[k] == maTranTraLoi[i][j]) {
                        sl[k]++;
                        soPA++;
                    }
                }
            }
            ArrayList<String> xData = new ArrayList<>();
            char paDung = dapAn.getChoiceAt(i);

            ArrayList<Double> yData1 = new ArrayList<>();
            ArrayList<Double> yData2 = new ArrayList<>();
            Color[] colors = new Color[4];
            for (int k = 0; k < 4; k++) {
                if (kiHieus[k] == paDung) {
                    colors[k] = new Color(0xFF, 0x7F, 0x0E);
                    Double d = 1.0 * sl[k] / soPA * 100;
                    xData.add(kiHieus[k] + "*");
                    yData2.add(Precision.round(d, 1));
                    yData1.add(Precision.round(d, 1));
                } else {
                    colors[k] = new Color(0x1F, 0x77, 0xB4);
                    Double d = 1.0 * sl[k] / soPA * 100;
                    yData1.add(Precision.round(d, 1));
                    xData.add(kiHieus[k] + "");
                    yData2.add(0.0);
                }
            }
            CategoryChart chart = new CategoryChartBuilder().width(250).height(250).title("Câu hỏi " + (i + 1) + " - Đáp án: " + paDung).build();
            chart.getStyler().setSeriesColors(colors);
            chart.getStyler().setYAxisMax(100.0);
            chart.getStyler().setHasAnnotations(true);
            chart.getStyler().setLegendVisible(false);
            chart.getStyler().setXAxisTicksVisible(true);

            chart.addSeries(xData.get(0), Arrays.asList(new String[]{"A        B        C        D       "}), Arrays.asList(new Double[]{yData1.get(0)}));
            chart.addSeries(xData.get(1), Arrays.asList(new String[]{""}), Arrays.asList(new Double[]{yData1.get(1)}));
            chart.addSeries(xData.get(2), Arrays.asList(new String[]{""}), Arrays.asList(new Double[]{yData1.get(2)}));
            chart.addSeries(xData.get(3), Arrays.asList(new String[]{""}), Arrays.asList(new Double[]{yData1.get(3)}));
            chart.getStyler().setXAxisTicksVisible(true);
            chart.getStyler().setAxisTicksLineVisible(false);
            chart.getStyler().setPlotGridVerticalLinesVisible(false);
            // Every chart reuses tmp.jpg; each file is read into the document before the next
            // question overwrites it.
            BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp.jpg", BitmapEncoder.BitmapFormat.JPG, 300);

            try (FileInputStream in = new FileInputStream(tmpPath + "tmp.jpg")) {
                paragraph.createRun().addPicture(in, XWPFDocument.PICTURE_TYPE_JPEG, "tmp.jpg", Units.toEMU(220), Units.toEMU(220));
            }
            new File(tmpPath + "tmp.jpg").delete();
            paragraph.createRun().setText("   ");
            // After every second chart, a blank paragraph and then a fresh one start the next
            // pair; an odd last chart stays in the current paragraph.
            if (i % 2 == 1) {
                paragraph = document.createParagraph();
                paragraph.createRun().setText("");
                paragraph = document.createParagraph();
            }
        }
    }

    /**
     * Alternative chart layout: all four options in one category, a legend on the right, fixed
     * colours per letter instead of highlighting the key, and 9-point Courier annotations.
     */
    private void soan33b(XWPFDocument document) throws IOException, InvalidFormatException {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Biểu đồ tỷ lệ lựa chọn từng câu hỏi");

        //Vẽ biểu đồ mỗi đáp án
        char maTranTraLoi[][] = new char[soThiSinh][soCauHoi];
        ArrayList<Answer> cacCauTraLoi = test.getCandidateAnswers();
        int i = 0;
        for (Answer traLoi : cacCauTraLoi) {
            for (int j = 0; j < soCauHoi; j++) {
                maTranTraLoi[i][j] = traLoi.getChoiceAt(j);
            }
            i++;
        }

        paragraph = document.createParagraph();
        for (i = 0; i < soCauHoi; i++) {
            int[] sl = new int[4];
            char[] kiHieus = {'A', 'B', 'C', 'D'};
            int soPA = 0;
            for (int j = 0; j < maTranTraLoi[i].length; j++) {
                for (int k = 0; k < 4; k++) {
                    if (kiHieus[k] == maTranTraLoi[i][j]) {
                        sl[k]++;
                        soPA++;
                    }
                }
            }
            ArrayList<String> xData = new ArrayList<>();
            char paDung = dapAn.getChoiceAt(i);

            ArrayList<Double> yData1 = new ArrayList<>();
            ArrayList<Double> yData2 = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                if (kiHieus[k] == paDung) {
                    Double d = 1.0 * sl[k] / soPA * 100;
                    xData.add(kiHieus[k] + "*");
                    yData2.add(Precision.round(d, 1));
                    yData1.add(Precision.round(d, 1));
                } else {
                    Double d = 1.0 * sl[k] / soPA * 100;
                    yData1.add(Precision.round(d, 1));
                    xData.add(kiHieus[k] + "");
                    yData2.add(0.0);
                }
            }
            CategoryChart chart = new CategoryChartBuilder().width(250).height(250).title("Câu hỏi " + (i + 1) + " - Đáp án: " + paDung).build();
            Color[] colors = new Color[4];
            colors[0] = new Color(0x7B, 0xC0, 0xF7);
            colors[1] = new Color(0xFF, 0x7F, 0x0E);
            colors[2] = new Color(0x1F, 0x77, 0xB4);
            colors[3] = new Color(0xFF, 0xDB, 0x69);
            chart.getStyler().setSeriesColors(colors);
            chart.getStyler().setYAxisMax(100.0);
            chart.getStyler().setHasAnnotations(true);
            chart.getStyler().setAnnotationsFont(new java.awt.Font(Font.FontFamily.COURIER.name(), java.awt.Font.PLAIN, 9));
            chart.getStyler().setLegendPosition(Styler.LegendPosition.OutsideE);
            chart.getStyler().setLegendVisible(true);
            chart.getStyler().setXAxisTicksVisible(true);
            chart.getStyler().setChartFontColor(new Color(0x1F, 0x77, 0xB4));
            chart.addSeries("A", Arrays.asList(new String[]{"PA"}), Arrays.asList(new Double[]{yData1.get(0)}));
            chart.addSeries("B", Arrays.asList(new String[]{"PA"}), Arrays.asList(new Double[]{yData1.get(1)}));
            chart.addSeries("C", Arrays.asList(new String[]{"PA"}), Arrays.asList(new Double[]{yData1.get(2)}));
            chart.addSeries("D", Arrays.asList(new String[]{"PA"}), Arrays.asList(new Double[]{yData1.get(3)}));
            BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp.jpg", BitmapEncoder.BitmapFormat.JPG, 300);

            paragraph.createRun().addPicture(new FileInputStream(tmpPath + "tmp.jpg"), XWPFDocument.PICTURE_TYPE_JPEG, "tmp.jpg", Units.toEMU(220), Units.toEMU(220));
            new File(tmpPath + "tmp.jpg").delete();
            paragraph.createRun().setText("   ");
            if (i % 2 == 1) {
                paragraph = document.createParagraph();
                paragraph.createRun().setText("");
                paragraph = document.createParagraph();
            }
        }
    }

    /**
     * Alternative layout with two overlapped series over the four letters. Sai holds the share of
     * each wrong option and 0 at the key; Đúng holds only the key's share. The key's bar therefore
     * shows in orange and the others in blue.
     */
    private void soan33a(XWPFDocument document) throws IOException, InvalidFormatException {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Biểu đồ tỷ lệ lựa chọn từng câu hỏi");

        //Vẽ biểu đồ mỗi đáp án
        char maTranTraLoi[][] = new char[soThiSinh][soCauHoi];
        ArrayList<Answer> cacCauTraLoi = test.getCandidateAnswers();
        int i = 0;
        for (Answer traLoi : cacCauTraLoi) {
            for (int j = 0; j < soCauHoi; j++) {
                maTranTraLoi[i][j] = traLoi.getChoiceAt(j);
            }
            i++;
        }

        paragraph = document.createParagraph();
        for (i = 0; i < soCauHoi; i++) {
            int[] sl = new int[4];
            char[] kiHieus = {'A', 'B', 'C', 'D'};
            int soPA = 0;
            for (int j = 0; j < maTranTraLoi[i].length; j++) {
                for (int k = 0; k < 4; k++) {
                    if (kiHieus[k] == maTranTraLoi[i][j]) {
                        sl[k]++;
                        soPA++;
                    }
                }
            }
            ArrayList<String> xData = new ArrayList<>();
            char paDung = dapAn.getChoiceAt(i);

            ArrayList<Double> yData1 = new ArrayList<>();
            ArrayList<Double> yData2 = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                if (kiHieus[k] == paDung) {
                    Double d = 1.0 * sl[k] / soPA * 100;
                    yData1.add(0.0);
                    xData.add(kiHieus[k] + "*");
                    yData2.add(Precision.round(d, 1));
                } else {
                    Double d = 1.0 * sl[k] / soPA * 100;
                    yData1.add(Precision.round(d, 1));
                    xData.add(kiHieus[k] + "");
                    yData2.add(0.0);
                }
            }
            CategoryChart chart = new CategoryChartBuilder().width(250).height(250).title("Câu hỏi " + (i + 1)).build();
            chart.getStyler().setYAxisMax(100.0);
            chart.getStyler().setHasAnnotations(true);
            chart.getStyler().setLegendPosition(Styler.LegendPosition.InsideNW);
            chart.getStyler().setLegendVisible(false);
            chart.getStyler().setXAxisTicksVisible(true);

            chart.getStyler().setOverlapped(true);

            chart.getStyler().setChartFontColor(new Color(0x1F, 0x77, 0xB4));

            Color[] colors = new Color[2];
            colors[0] = new Color(0x1F77B4);
            colors[1] = new Color(0xFF7F0E);
            chart.getStyler().setSeriesColors(colors);

            chart.addSeries("Sai", xData, yData1);

            chart.addSeries("Đúng", xData, yData2);

            String tmpPath = System.getProperty("java.io.tmpdir");
            BitmapEncoder.saveBitmapWithDPI(chart, tmpPath + "tmp.jpg", BitmapEncoder.BitmapFormat.JPG, 300);

            paragraph.createRun().addPicture(new FileInputStream(tmpPath + "tmp.jpg"), XWPFDocument.PICTURE_TYPE_JPEG, "tmp.jpg", Units.toEMU(220), Units.toEMU(220));
            new File(tmpPath + "tmp.jpg").delete();
            paragraph.createRun().setText("   ");
            if (i % 2 == 1) {
                paragraph = document.createParagraph();
                paragraph.createRun().setText("");
                paragraph = document.createParagraph();
            }
        }

    }

    /**
     * Word version of the per-question analysis table, with the same columns, CH labels and
     * three-decimal formats as soan21PDF.
     */
    private void soan21(XWPFDocument document) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Bảng phân tích câu hỏi");
        XWPFTable table = document.createTable();

        XWPFTableRow tableRowHeader = table.getRow(0);
        tableRowHeader.getCell(0).setText("Câu hỏi");
        tableRowHeader.addNewTableCell().setText("Độ khó");
        tableRowHeader.addNewTableCell().setText("Độ phân biệt");
        tableRowHeader.addNewTableCell().setText("Hệ số tương quan");
        tableRowHeader.addNewTableCell().setText("Sai số tương quan bổ sung SEM");
        tableRowHeader.addNewTableCell().setText("Tỷ lệ nhóm học sinh điểm cao trả lời đúng");
        tableRowHeader.addNewTableCell().setText("Tỷ lệ nhóm học sinh điểm thấp trả lời đúng");
        for (int i = 0; i < soCauHoi; i++) {
            XWPFTableRow row = table.createRow();
            row.getCell(0).setText("CH" + (i + 1));
            row.getCell(1).setText(String.format("%.3f", doKhoP[i]));
            row.getCell(2).setText(String.format("%.3f", doPhanBietCauHoi[i]));
            row.getCell(3).setText(String.format("%.3f", RpbTheoReMark[i]));
            row.getCell(4).setText(String.format("%.3f", SEM[i]));
            row.getCell(5).setText(String.format("%.3f", tyLeNhomCaoTraLoiDung[i]));
            row.getCell(6).setText(String.format("%.3f", tyLeNhomThapTraLoiDung[i]));
        }
    }

    /**
     * Word version of thongKe8's frequency table; the cumulative percentage and percentile rank
     * are scaled to percent here.
     */
    private void soan22(XWPFDocument document) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Bảng thống kê điểm");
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
            XWPFTableRow row = table.createRow();
            row.getCell(0).setText(String.format("%.3f", diemPhanBiet[i]));
            row.getCell(1).setText(String.format("%.3f", zScore[i]));
            row.getCell(2).setText(String.format("%d", tanSoF[i]));
            row.getCell(3).setText(String.format("%d", tanSoFCongDon[i]));
            row.getCell(4).setText(String.format("%.3f", tanSoFCongDon[i] * 100.0 / soThiSinh));
            row.getCell(5).setText(String.format("%.3f", 100 * hangPhanTramPerRank[i]));
            row.getCell(6).setText(String.format("%d", stanine[i]));
            row.getCell(7).setText(String.format("%.3f", normalizedZScore[i]));
        }
    }

    /**
     * Word version of the difficulty-sorted question list: eight questions per table, separating
     * paragraphs between full tables, and a narrower final table for the remainder.
     */
    private void soan23(XWPFDocument document) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Danh sách câu hỏi theo độ khó tăng dần");

        ArrayList<Pair<Integer, Double>> tmpPairs = new ArrayList<>();
        for (int i = 0; i < soCauHoi; i++) {
            tmpPairs.add(new Pair<>(i + 1, doKhoP[i]));
        }
        Collections.sort(tmpPairs, new PairComparatorAsc());

        int soCot = 8;

        for (int i = 0; i < soCauHoi / soCot; i++) {
            XWPFTable table = document.createTable();
            XWPFTableRow tableRowHeader = table.getRow(0);
            tableRowHeader.getCell(0).setText("Câu hỏi");

            for (int j = 0; j < soCot; j++) {
                tableRowHeader.addNewTableCell().setText(String.format("%d", tmpPairs.get(i * soCot + j).getFirst()));
            }

            XWPFTableRow row = table.createRow();
            row.getCell(0).setText("Độ khó");
            for (int j = 0; j < soCot; j++) {
                row.getCell(j + 1).setText(String.format("%.3f", tmpPairs.get(i * soCot + j).getSecond()));
            }

            paragraph = document.createParagraph();
            paragraph.setStyle("Normal");
            paragraph.createRun().setText("");
        }
        int k = soCauHoi % soCot;
        if (k > 0) {
            XWPFTable table = document.createTable();
            XWPFTableRow tableRowHeader = table.getRow(0);
            tableRowHeader.getCell(0).setText("Câu hỏi");

            int i = soCauHoi / soCot;
            for (int j = 0; j < k; j++) {
                tableRowHeader.addNewTableCell().setText(String.format("%d", tmpPairs.get(i * soCot + j).getFirst()));
            }

            XWPFTableRow row = table.createRow();
            row.getCell(0).setText("Độ khó");
            for (int j = 0; j < k; j++) {
                row.getCell(j + 1).setText(String.format("%.3f", tmpPairs.get(i * soCot + j).getSecond()));
            }
        }
    }

    /**
     * Word version of the key-letter table; each percentage is the letter's key count over the
     * question count, e.g. 12 of 40 gives 30.000.
     */
    private void soan24(XWPFDocument document) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Thống kê tỷ lệ phần trăm phương án đúng");
        XWPFTable table = document.createTable();
        XWPFTableRow tableRowHeader = table.getRow(0);
        tableRowHeader.getCell(0).setText("STT");
        tableRowHeader.addNewTableCell().setText("Phương án");
        tableRowHeader.addNewTableCell().setText("Số lượng");
        tableRowHeader.addNewTableCell().setText("Phần trăm");

        XWPFTableRow row = table.createRow();
        row.getCell(0).setText("1");
        row.getCell(1).setText("A");
        row.getCell(2).setText(countA + "");
        row.getCell(3).setText(String.format("%.3f", countA * 1.0 / soCauHoi * 100.0));

        row = table.createRow();
        row.getCell(0).setText("2");
        row.getCell(1).setText("B");
        row.getCell(2).setText(countB + "");
        row.getCell(3).setText(String.format("%.3f", countB * 1.0 / soCauHoi * 100.0));

        row = table.createRow();
        row.getCell(0).setText("3");
        row.getCell(1).setText("C");
        row.getCell(2).setText(countC + "");
        row.getCell(3).setText(String.format("%.3f", countC * 1.0 / soCauHoi * 100.0));

        row = table.createRow();
        row.getCell(0).setText("4");
        row.getCell(1).setText("D");
        row.getCell(2).setText(countD + "");
        row.getCell(3).setText(String.format("%.3f", countD * 1.0 / soCauHoi * 100.0));
    }

    /**
     * Word version of the review table; each list is printed through ArrayList.toString, e.g. [3,
     * 17], or [] when empty.
     */
    private void soan25(XWPFDocument document) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setStyle("Heading2");
        paragraph.createRun().setText("Các câu hỏi cần xem lại");

        XWPFTable table = document.createTable();
        XWPFTableRow tableRowHeader = table.getRow(0);
        tableRowHeader.getCell(0).setText("STT");
        tableRowHeader.addNewTableCell().setText("Loại");
        tableRowHeader.addNewTableCell().setText("Danh sách");
        tableRowHeader.addNewTableCell().setText("Ghi chú");

        XWPFTableRow row = table.createRow();
        row.getCell(0).setText("1");
        row.getCell(1).setText("Quá khó");
        row.getCell(2).setText(dsCauKho.toString());
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("2");
        row.getCell(1).setText("Quá dễ");
        row.getCell(2).setText(dsCauDe.toString());
        row.getCell(3).setText("");

        row = table.createRow();
        row.getCell(0).setText("3");
        row.getCell(1).setText("Độ phân biệt âm");
        row.getCell(2).setText(dsCauHoiDoPhanBietCauHoiAm.toString());
        row.getCell(3).setText("");
        row = table.createRow();
        row.getCell(0).setText("4");
        row.getCell(1).setText("Độ tương quan âm");
        row.getCell(2).setText(dsCauHoiDoPBRpbAm.toString());
        row.getCell(3).setText("");
        row = table.createRow();
        row.getCell(0).setText("5");
        row.getCell(1).setText("Sai số tương quan bổ sung SEM âm");
        row.getCell(2).setText(dsCauHoiSEMAm.toString());
        row.getCell(3).setText("");
    }

    /**
     * Chart JPEGs created during exportToPDFFile, deleted after the document is closed; being a
     * set, a path added twice is deleted once.
     */
    private Set<File> tmpFiles = new HashSet<>();
}
