/*
 * A dial gauge that shows one speed in km/h on a 0 to 150 scale with coloured bands. An anonymous
 * ValueDataset reads the panel's value field directly instead of holding a copy. setValue only
 * stores the number and requests a repaint. The dataset keeps no listeners, so it sends no change
 * events to the plot. The chart sits in a fixed 100dlu square cell.
 */
package de.zenrerel.jGPSpeedEvaluator.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.zenrerel.jGPSpeedEvaluator.utils.JGPSpeedEvaluatorColor;

import java.awt.BasicStroke;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.general.ValueDataset;

public class TachoChartPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	private JFreeChart chart;
	private MeterPlot meterPlot;
	private ValueDataset data;
	/**
	 * The bands cover 90 to 150, 60 to 90 and 30 to 60, so below 30 the dial has no band. All
	 * three share one label string, and the legend is removed, so no label is shown.
	 */
	private MeterInterval good =			new MeterInterval("good",		new Range(90.0, 150.0), JGPSpeedEvaluatorColor.lightGray,	new BasicStroke(2.0f), JGPSpeedEvaluatorColor.GOOD);
	private MeterInterval attention =	new MeterInterval("good",		new Range(60.0, 90.0),	JGPSpeedEvaluatorColor.lightGray,	new BasicStroke(2.0f), JGPSpeedEvaluatorColor.ATTENTION);
	private MeterInterval stop =			new MeterInterval("good",		new Range(30.0, 60.0),	JGPSpeedEvaluatorColor.lightGray,	new BasicStroke(2.0f), JGPSpeedEvaluatorColor.STOP);
	private double value;

	public TachoChartPanel(int value){
		this.value = value;
		buildChart();
	}
	private void buildChart() {
		// Each getValue call returns the current field boxed as a Double. The group and listener
		// methods do nothing, and getGroup returns null.
		data = new ValueDataset(){
			public Number getValue() {
				return value;
			}
			public void addChangeListener(DatasetChangeListener listener) {

			}
			public DatasetGroup getGroup() {
				return null;
			}
			public void removeChangeListener(
					DatasetChangeListener listener) {

			}
			public void setGroup(DatasetGroup group) {

			}
		};
		meterPlot = new MeterPlot(data);
		meterPlot.setRange(new Range(0, 150.0));
		meterPlot.setDialShape(DialShape.PIE);
		// The dial sweeps 260 degrees over the 0 to 150 range, so each 10 km/h tick step covers
		// about 17.3 degrees.
		meterPlot.setMeterAngle(260);
		meterPlot.setDialBackgroundPaint(JGPSpeedEvaluatorColor.white);
		meterPlot.setBackgroundAlpha(0.3f);
		meterPlot.addInterval(stop);
		meterPlot.addInterval(attention);
		meterPlot.addInterval(good );
		meterPlot.setNeedlePaint(JGPSpeedEvaluatorColor.darkGray);
		meterPlot.setTickSize(10.0);
		meterPlot.setTickPaint(JGPSpeedEvaluatorColor.darkGray);
		meterPlot.setValuePaint(JGPSpeedEvaluatorColor.darkGray);
		meterPlot.setUnits("km/h");

		chart = new JFreeChart(meterPlot);
		chart.removeLegend();
		ChartPanel chartpanel = new ChartPanel(chart);
		chartpanel.setSize(100,100);
		CellConstraints cc = new CellConstraints();
		String panelColumns = "100dlu";
		String panelRows =    "100dlu";
		FormLayout panelLayout = new FormLayout(panelColumns,panelRows);
		this.setLayout(panelLayout);
		this.add(chartpanel,cc.xy(1, 1));

		this.setSize(100,100);
	}

	/**
	 * Takes any double. This method does not clamp values outside 0 to 150.
	 */
	public void setValue(double value) {
		try {
			this.value = value;
			repaint();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


}
