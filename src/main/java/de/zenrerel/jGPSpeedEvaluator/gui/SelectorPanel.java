/*
 * A side panel that shows track statistics and chooses which track to plot. It keeps the loaded
 * file's tracks by name and lists the names in a combo box. When a track is selected, or the
 * height check box is toggled, it asks the parent to redraw the graph with that track and the box
 * state. The parent forwards statistics to the update methods, which rewrite the labels. The check
 * box state is saved to and restored from the shared settings.
 */
package de.zenrerel.jGPSpeedEvaluator.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.zenrerel.jGPSpeedEvaluator.utils.TrackPoint;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lu.tudor.santec.i18n.Translatrix;

public class SelectorPanel extends JPanel implements ItemListener,ActionListener{

	private static final long serialVersionUID = 1L;
	private GPSpeedPanel parent;
	private JComboBox trkSelector;
	private DefaultComboBoxModel trksModel = new DefaultComboBoxModel();
	private JCheckBox plotHeight;
	/**
	 * Null until the first file is loaded. The map's iteration order sets the order of the combo
	 * entries.
	 */
	private LinkedHashMap<String,Vector<TrackPoint>> trks;
	private boolean isPlotHeight;
	private JLabel distanceLabel;
	private NumberFormat nf;
	private JLabel maxSpeedLabel;
	private JLabel minHeightLabel;
	private JLabel maxHeightLabel;
	private JLabel absHeightLabel;
	private NumberFormat shortFormat;

	public SelectorPanel(GPSpeedPanel parent){
		this.parent=parent;
		initComponent();
		buildPanel();
		// Both formats use the JVM default locale, so separators follow it. nf always prints three
		// decimals and shortFormat one.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(3);
		shortFormat = NumberFormat.getInstance();
		shortFormat.setMaximumFractionDigits(1);
		shortFormat.setMinimumFractionDigits(1);
	}
	private void buildPanel() {
		CellConstraints cc = new CellConstraints();
		String panelColumns = "pref";
		String panelRows =    "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref";
		FormLayout panelLayout = new FormLayout(panelColumns,panelRows);
		this.setLayout(panelLayout);
		this.add(distanceLabel,cc.xy(1, 1));
		this.add(maxSpeedLabel,cc.xy(1, 3));
		this.add(maxHeightLabel,cc.xy(1, 5));
		this.add(minHeightLabel,cc.xy(1, 7));
		this.add(absHeightLabel,cc.xy(1, 9));
		this.add(trkSelector,cc.xy(1, 11));
		this.add(plotHeight,cc.xy(1, 13));


	}
	private void initComponent() {
		trkSelector = new JComboBox(trksModel);
		// A placeholder entry shown before any file is loaded. It is added before the listener is
		// registered, so its automatic selection triggers no redraw.
		this.trksModel.addElement(Translatrix.getTranslationString("selector.emptymessage"));
		this.trkSelector.addItemListener(this);
		// Needs the settings already loaded. A missing key gives null, which parseBoolean turns
		// into false.
		isPlotHeight = Boolean.parseBoolean((String)parent.getFramework().settings.get("height.selected"));
		plotHeight = new JCheckBox(Translatrix.getTranslationString("selector.heightcheckbox"));
		plotHeight.addActionListener(this);
		plotHeight.setSelected(isPlotHeight);
		distanceLabel = new JLabel(Translatrix.getTranslationString("selector.distance.default"));
		maxSpeedLabel = new JLabel(Translatrix.getTranslationString("selector.maxSpeed.default"));
		minHeightLabel = new JLabel(Translatrix.getTranslationString("selector.minHeight.default"));
		maxHeightLabel = new JLabel(Translatrix.getTranslationString("selector.maxHeight.default"));
		absHeightLabel = new JLabel(Translatrix.getTranslationString("selector.absHeight.default"));
	}
	public void updateTrkSelector(LinkedHashMap<String,Vector<TrackPoint>> trks){
		// Assigned before the model changes, because adding the first name selects it and fires
		// itemStateChanged, which looks that name up in this map. An empty map leaves the box
		// empty and nothing is drawn.
		this.trks = trks;
		Set<String> keys = trks.keySet();
		this.trksModel.removeAllElements();
		Iterator iter = keys.iterator();
		while(iter.hasNext()){
			this.trksModel.addElement(iter.next());
		}
	}
	public void itemStateChanged(ItemEvent event) {
		// Deselection events, such as the one from removeAllElements, are ignored.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			parent.updateGraph(trks.get(this.trksModel.getSelectedItem()),plotHeight.isSelected());
		}
	}
	public void actionPerformed(ActionEvent event) {
		try{
			// Before any file is loaded trks is null, so this lookup throws NullPointerException.
			// The exception is caught and the click only toggles the box.
			parent.updateGraph(trks.get(this.trksModel.getSelectedItem()),plotHeight.isSelected());
		}catch(NullPointerException e){}

	}
	public void saveSettings(Properties settings) {
		// Stored as the string true or false, which is the form initComponent parses back.
		settings.put("height.selected", plotHeight.isSelected()+"");
	}
	public void updateDistance(double distance) {
		// Values are in metres. Above 9999 they are shown in kilometres: 12345.6 becomes 12.346 in
		// an English locale. Up to 9999 they stay in metres: 850 becomes 850.000.
		if(distance>9999){
			distanceLabel.setText(Translatrix.getTranslationString("selector.distance.default")+" "+nf.format(distance/1000)+Translatrix.getTranslationString("selector.distance.kilometer"));
		}else{
			distanceLabel.setText(Translatrix.getTranslationString("selector.distance.default")+" "+nf.format(distance)+Translatrix.getTranslationString("selector.distance.meter"));
		}
	}
	public void updateSpeed(double speed) {
		maxSpeedLabel.setText(Translatrix.getTranslationString("selector.maxSpeed.default")+" "+shortFormat.format(speed)+Translatrix.getTranslationString("selector.speed.kmh"));
	}
	/**
	 * The span label is max minus min: 420.0 and 180.5 give 239.5. All three labels reuse the
	 * metre unit string.
	 */
	public void updateHeight(double minHeight,double maxHeight) {
		minHeightLabel.setText(Translatrix.getTranslationString("selector.minHeight.default")+" "+shortFormat.format(minHeight)+Translatrix.getTranslationString("selector.distance.meter"));
		maxHeightLabel.setText(Translatrix.getTranslationString("selector.maxHeight.default")+" "+shortFormat.format(maxHeight)+Translatrix.getTranslationString("selector.distance.meter"));
		absHeightLabel.setText(Translatrix.getTranslationString("selector.absHeight.default")+" "+shortFormat.format(maxHeight-minHeight)+Translatrix.getTranslationString("selector.distance.meter"));
	}

}
