/*
 * Shows track points as a JFreeChart time chart of speed, with elevation on a second axis when
 * asked, and passes figures to the parent GPSpeedPanel. The constructor builds the chart once,
 * with a fixed legend and a crosshair that snaps to data. updateGraph replaces the series and
 * sends distance, height range and top speed to the parent. After each chart progress event,
 * chartProgress reads the crosshair and sends the speed found there to the parent's tacho. Both
 * methods share series 0 of dataset, so chartProgress can find no speed until updateGraph has run.
 */
package de.zenrerel.jGPSpeedEvaluator.gui;

import de.zenrerel.jGPSpeedEvaluator.JGPSpeedEvaluator;
import de.zenrerel.jGPSpeedEvaluator.utils.TrackPoint;

import java.awt.BorderLayout;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import lu.tudor.santec.i18n.Translatrix;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class TimeSeriesPanel extends JPanel implements ChartProgressListener{
	private static final long serialVersionUID = 1L;
	
	private JFreeChart chart; // jFreeChart derivate used in the GUI
	private XYSeriesCollection dataset = new XYSeriesCollection(); // dataset used to create the chart 	
	/**
	 * Holds the elevation series, set as dataset 1 of the plot and mapped to the second range
	 * axis.
	 */
	private XYSeriesCollection datasetHeight = new XYSeriesCollection();	
	private Vector<TrackPoint> rawData; // raw track points
	private NumberAxis rangeSpeed;
	private NumberAxis rangeHeight;
	private GPSpeedPanel parent;
	private LegendItemCollection legend = new LegendItemCollection();
	private XYPlot plot;
	private XYSeries xsSpeed;
	private XYSeries xsHeight;
	

	public TimeSeriesPanel(GPSpeedPanel parent){//Constructor
		
		this.parent = parent;	
		chart = ChartFactory.createTimeSeriesChart(
				Translatrix.getTranslationString("chart.title"), 
				null, 
				Translatrix.getTranslationString("chart.rangeaxis"), 
				dataset, 
				true, 
				false, 
				false);
		plot = (XYPlot) chart.getPlot();
		plot.setNoDataMessage(Translatrix.getTranslationString("chart.emptymessage"));
		// The fixed legend replaces the series keys with the two translated entries added below.
		plot.setFixedLegendItems(legend);
		plot.setDomainCrosshairVisible(true);
		// Locking makes the crosshair value the x value of a data item, a time in milliseconds.
		plot.setDomainCrosshairLockedOnData(true);
		legend.add(new LegendItem(Translatrix.getTranslationString("chart.speedlegend"),Translatrix.getTranslationString("chart.speedlegend"),"","",new Rectangle2D.Double(0, 0, 5, 5), plot.getRenderer().getSeriesPaint(0)));
		legend.add(new LegendItem(Translatrix.getTranslationString("chart.elevationlegend"),Translatrix.getTranslationString("chart.elevationlegend"),"","",new Rectangle2D.Double(0, 0, 5, 5), plot.getRenderer().getSeriesPaint(1)));
	    
	    rangeSpeed = (NumberAxis) plot.getRangeAxis();
	    rangeSpeed.setAutoRangeIncludesZero(true);			
	    
		   	
		ChartPanel chartpanel = new ChartPanel(chart);
		// No chart entities are recorded while drawing, so no per-item entity data is kept.
		chartpanel.getChartRenderingInfo().setEntityCollection(null);
		// Every progress event, including the end of each redraw, runs chartProgress.
		chart.addProgressListener(this);
		setLayout(new BorderLayout());
		add(chartpanel, BorderLayout.CENTER);
	}
	
	public void updateGraph(Object trkpts,boolean plotHeight) {
		long startTime=System.currentTimeMillis();
		double minHeight=Double.MAX_VALUE;
		double maxHeight=-Double.MAX_VALUE;   
		// Unchecked cast, so the caller must pass a Vector of TrackPoint.
		this.rawData = (Vector<TrackPoint>)trkpts;
		xsSpeed = new XYSeries("speed");
		xsHeight = new XYSeries("height");
		dataset.removeAllSeries();
		datasetHeight.removeAllSeries();  
		chart.setNotify(false);//Don't repaint until end of updateGraph()
		
		System.out.println("dataset size: "+rawData.size());
		Iterator<TrackPoint> iter = rawData.iterator();
		
		while(iter.hasNext()){
			 TrackPoint element = iter.next();
			 // Second truncates each time to the start of its second, so x values are whole
			 // seconds in milliseconds, which chartProgress relies on when it counts seconds.
			 xsSpeed.add((new Second(element.getDate())).getStart().getTime(),element.getSpeed());
			 xsHeight.add((new Second(element.getDate())).getStart().getTime(), element.getHeight());
			 if(element.getHeight()>maxHeight){maxHeight=element.getHeight();}
			 if(element.getHeight()<minHeight){minHeight=element.getHeight();}
		}
					
		// An empty vector makes lastElement throw here, after both datasets were already cleared.
		System.out.println("total distance of track: "+rawData.lastElement().getDistance()+"m");
		System.out.println("max height of track: "+maxHeight+"m");
		System.out.println("min height of track: "+minHeight+"m");
		System.out.println("relative max height of track: "+(maxHeight-minHeight)+"m");
		
		dataset.addSeries(xsSpeed);	
		// Drops the elevation axis left by an earlier call, so with plotHeight false only the
		// speed axis remains.
		if (plot.getRangeAxisCount()>1) plot.setRangeAxis(1,null);
		if (plotHeight) {			
			// The placeholder puts the elevation series at index 1, so it takes series paint 1,
			// the colour of the legend's elevation entry.
			datasetHeight.addSeries(new XYSeries("empty"));
			datasetHeight.addSeries(xsHeight);			
			rangeHeight = new NumberAxis(Translatrix.getTranslationString("chart.elevationlegend"));
		    plot.setRangeAxisLocation(1,AxisLocation.BOTTOM_OR_RIGHT);		    
		    plot.setRangeAxis(1, rangeHeight);
		    plot.getRenderer().setSeriesPaint(1,plot.getRenderer().getSeriesPaint(1));
		    plot.setDataset(1, datasetHeight);
		    plot.mapDatasetToRangeAxis(1,1);
		}
		// Turning notify back on triggers a single redraw for all the changes above.
		chart.setNotify(true);
		
	    // Resets the tacho, since the old crosshair position no longer matches the new data.
	    parent.updateTacho(0);
	    parent.updateDistance(rawData.lastElement().getDistance());
		parent.updateHeight(minHeight,maxHeight);
		parent.updateSpeed(getMaxValue(xsSpeed));
		
		Runtime rt=Runtime.getRuntime();
	    // Sizes are in KiB, and the long division truncates before the result becomes a double.
	    double maxVM = rt.maxMemory() / (1024);
	    double totalAlloc = rt.totalMemory() / (1024);
	    double freeAlloc = rt.freeMemory() / (1024);
	    double used=totalAlloc-freeAlloc;
	    // Free counts the headroom up to the maximum heap, not only the part already allocated.
	    double free=maxVM-used;
	    System.out.println("used: "+used+" free: "+free);
	    
		JGPSpeedEvaluator.benchmark(startTime,"Graph Update");
		
	}
	
	/**
	 * Scans every Y value of the series, and for an empty series returns the start value
	 * unchanged.
	 */
	private double getMaxValue(XYSeries xs) {
		double max = 0xFFFF0000;
		for(int i=0;i<xs.getItemCount();i++){
			if(xs.getY(i).doubleValue()>max) max=xs.getY(i).doubleValue();
		}
		return max;
	}

	/**
	 * Estimates the speed under the crosshair. The time since the first sample, in seconds, is
	 * scaled by item steps per second. With 601 items over 1200 s, a crosshair 300 s in gives
	 * index 150 and one at the end gives the last index 600. If any step throws, for example
	 * before data is loaded, the tacho is left unchanged.
	 */
	public void chartProgress(ChartProgressEvent event) {
		// The crosshair value is in milliseconds since the epoch, like the x values.
		double domainPos = ((XYPlot) chart.getPlot()).getDomainCrosshairValue();
		double speed=0;
		int index=0;
		try{
			Date selection = new Date((long)domainPos);
			
			Date start = new Date(dataset.getSeries(0).getX(0).longValue());			
			Date end = new Date(dataset.getSeries(0).getX(dataset.getSeries(0).getItemCount()-1).longValue());
			// anz is the number of whole seconds spanned from the first item to the last.
			int anz = (int) ((end.getTime()-start.getTime())/(1000));
		
			index = (int) ((selection.getTime()-start.getTime())/(1000));		
			
			// map the elapsed seconds onto the item index of the speed series
		    double factor = (dataset.getSeries(0).getItemCount() - 1.0) / anz; 
			index = (int) (index *factor);
			speed = dataset.getSeries(0).getY(index).doubleValue();		
			parent.updateTacho(speed);

		}catch(Exception e){}
		
	}
	
	
}
