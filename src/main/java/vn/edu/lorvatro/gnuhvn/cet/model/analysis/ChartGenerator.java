/*
 * Builds a chart of how a test's scores are spread. Each score is a row sum of the 0/1 correctness
 * matrix. One plot overlays a normal curve, built from the sample mean and standard deviation,
 * with bars counting candidates per score, and each series has its own range axis.
 */
package vn.edu.lorvatro.gnuhvn.cet.model.analysis;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.data.function.Function2D;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartGenerator {
	
	public static JFreeChart createNormalizedDistributionGraph(Test test) {
		XYPlot plot = new XYPlot();
		
		int[][] matrix = Converter.generateMatrixFromTest(test);
		
		/* Tạo mảng record số điểm của từng học sinh */
		DescriptiveStatistics stats = new DescriptiveStatistics();
		// Each score is the number of correct answers, e.g. a row 1,0,1,1 gives 3.
		int[] candidateMarks = new int[matrix.length];
		for (int i = 0; i < matrix.length; i++) {
			candidateMarks[i] = 0;
			for (int j = 0; j < matrix[i].length; j++) {
				candidateMarks[i] += matrix[i][j];
			}
			stats.addValue(candidateMarks[i]);
		}
		
		/* Tạo mảng ghi số lượng thí sinh theo điểm (Có sắp xếp tăng dần Key = điểm) */
		double sd = stats.getStandardDeviation();
		double mean = stats.getMean();
		int min = (int) stats.getMin();
		int max = (int) stats.getMax();
		// Keys run in ascending order over every integer from min to max, each starting at 0, so
		// gaps show as empty bars; e.g. scores 3,5,5 give 3→1, 4→0, 5→2.
		Map<Integer, Integer> xy = new TreeMap<Integer, Integer>();
		for (int i = min; i <= max; i++) {
			xy.put(i, 0);
		}
		for (int i = 0; i < candidateMarks.length; i++) {
			int value = xy.get(candidateMarks[i]);
			xy.put(candidateMarks[i], value + 1);
		}
		
		/* Tạo hàm phân bố mẫu, khi các điểm không trùng nhau hết (độ lệch chuẩn > 0) */
		if (sd > 0) {
			// Reached only when the scores differ, since the curve needs a standard deviation
			// above 0; otherwise dataset 0 stays empty and only the bars show.
			Function2D f = new NormalDistributionFunction2D(mean, sd);
			// Samples (max - min) * 100 points from the lowest to the highest score, e.g. 300
			// points for scores 2 to 5.
			XYDataset normalDataset = DatasetUtilities.sampleFunction2D(
					f, stats.getMin(), stats.getMax(), (max - min)*100, "Phân bố chuẩn");
			plot.setDataset(0, normalDataset);
		}
		XYDotRenderer dotRenderer = new XYDotRenderer ();
		plot.setRenderer(0, dotRenderer);
		NumberAxis nAxis = new NumberAxis("Điểm"); //$NON-NLS-1$
		plot.setDomainAxis(0, nAxis);
		plot.setRangeAxis(0, new NumberAxis("GT PB Chuẩn"));
		
		/* Tạo dữ liệu học sinh dự thi theo điểm */
		final XYSeries series = new XYSeries("Số lượng Thí sinh - Điểm");
        for (Map.Entry<Integer, Integer> pair : xy.entrySet()) {
            series.add(pair.getKey(), pair.getValue());
        }
        XYDataset countDataset = new XYSeriesCollection(series);
        XYBarRenderer barRenderer = new XYBarRenderer();
		barRenderer.setShadowVisible(false);
		barRenderer.setMargin(0.3);
		barRenderer.setBarPainter(new StandardXYBarPainter());
        plot.setDataset(1, countDataset);
        plot.setRenderer(1, barRenderer);
        // Reusing the same axis object keeps the curve and the bars on one score scale.
        plot.setDomainAxis(1, nAxis);
        plot.setRangeAxis(1, new NumberAxis("Số lượng thí sinh"));
		
		plot.mapDatasetToRangeAxis(0, 0);
		plot.mapDatasetToRangeAxis(1, 1);
		return new JFreeChart(plot);
	}
}
