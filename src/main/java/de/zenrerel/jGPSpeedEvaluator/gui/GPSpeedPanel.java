/*
 * The main content panel. It places a speed time-series chart on the left and, on the right, a
 * maximum-speed dial above the track selector. It forwards each update call to the child that
 * shows that value. The children get this panel as their parent, so values reach one another
 * through it, and the framework is reached through getFramework().
 */
package de.zenrerel.jGPSpeedEvaluator.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.zenrerel.jGPSpeedEvaluator.JGPSpeedEvaluator;
import de.zenrerel.jGPSpeedEvaluator.utils.TrackPoint;

import java.util.Vector;

import javax.swing.JPanel;

public class GPSpeedPanel extends JPanel{
	private static final long serialVersionUID = 1L;

	private TachoChartPanel maxtacho;
	private TimeSeriesPanel speedchart;
	private SelectorPanel selector;
	private JGPSpeedEvaluator evaluator;

	public GPSpeedPanel(JGPSpeedEvaluator parent){
		// Set before initComponent because SelectorPanel's constructor calls getFramework() to
		// read the saved settings.
		evaluator = parent;
		initComponent();
		buildPanel();
	}

	private void buildPanel() {
		CellConstraints cc = new CellConstraints();
		String panelColumns = "3dlu,300dlu ,3dlu,120dlu,3dlu";
		// The chart spans rows 2 to 4. The dial fills the fixed 100dlu row, and the selector fills
		// the growing row below it.
		String panelRows =    "3dlu,100dlu,3dlu,fill:pref:grow,3dlu,pref,3dlu";
		FormLayout panelLayout = new FormLayout(panelColumns,panelRows);
		this.setLayout(panelLayout);
		this.add(speedchart,cc.xywh(2, 2, 1, 3));
		this.add(maxtacho,cc.xy(4, 2));
		this.add(selector,cc.xy(4, 4));
	}
	private void initComponent() {
		maxtacho = new TachoChartPanel(0);
		speedchart = new TimeSeriesPanel(this);
		selector = new SelectorPanel(this);
	}
	public SelectorPanel getTrksSelector(){
		return selector;
	}
	public void updateGraph(Vector<TrackPoint> trkpts,boolean plotHeight){
		speedchart.updateGraph(trkpts, plotHeight);
	}
	public void updateTacho(double maxSpeed) {
		maxtacho.setValue(maxSpeed);
	}
	public void updateDistance(double distance) {
		selector.updateDistance(distance);
	}
	public SelectorPanel getSelectorPanel() {
		return selector;
	}
	public JGPSpeedEvaluator getFramework() {
		return evaluator;
	}
	public void updateHeight(double minHeight,double maxHeight) {
		selector.updateHeight(minHeight,maxHeight);
	}
	public void updateSpeed(double speed) {
		selector.updateSpeed(speed);
	}

}
