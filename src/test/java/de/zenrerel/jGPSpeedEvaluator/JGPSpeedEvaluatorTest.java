/*
 * Drives the program's main window on the Swing event thread: each test starts it with a freshly
 * written settings file, then clicks menus, drops files or picks tracks, and checks the speed
 * chart's data, the figure labels and the dialogs that follow. Components are found with
 * MenuDriver's tree search, and the frame is read from the private mainframe field by reflection.
 * The tests that need the program to exit run it in a child JVM through MenuDriver and read back
 * the properties file it saved. Swing work goes through invokeAndWait, so assertions see finished
 * updates.
 */
package de.zenrerel.jGPSpeedEvaluator;

import static de.zenrerel.jGPSpeedEvaluator.MenuDriver.find;
import static de.zenrerel.jGPSpeedEvaluator.MenuDriver.inDialog;
import static de.zenrerel.jGPSpeedEvaluator.MenuDriver.menuItem;
import static de.zenrerel.jGPSpeedEvaluator.MenuDriver.one;
import static de.zenrerel.jGPSpeedEvaluator.MenuDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.zenrerel.jGPSpeedEvaluator.gui.GPSpeedPanel;
import de.zenrerel.jGPSpeedEvaluator.gui.SelectorPanel;
import de.zenrerel.jGPSpeedEvaluator.gui.TachoChartPanel;
import de.zenrerel.jGPSpeedEvaluator.gui.TimeSeriesPanel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Test;

/**
 * The window's jobs, each through the program as its constructor joins it. Needs a display.
 */
public class JGPSpeedEvaluatorTest {
	/**
	 * Every in-process test points the program at this file; start deletes and rewrites it, so no
	 * test sees settings left by another.
	 */
	private static final File SETTINGS = new File("target/test-settings/JGPSPeedEvaluator.properties");
	private JGPSpeedEvaluator evaluator;
	private JFrame frame;

	@After
	public void closeWindows() {
		// Without this, frames and dialogs of earlier tests would stay showing and could be found
		// by showingFrame or inDialog instead of the current ones.
		for (Window window : Window.getWindows()) window.dispose();
	}

	/** Starts the program with a settings file of these lines, or with none. */
	private void start(String... settings) throws Exception {
		SETTINGS.getParentFile().mkdirs();
		// Deleting first means a call with no lines really starts without any settings file, not
		// with the previous test's.
		SETTINGS.delete();
		if (settings.length > 0) Files.write(SETTINGS.toPath(), Arrays.asList(settings));
		// Must be set before construction, since the tests expect saved values such as
		// height.selected to be in effect as soon as the window exists.
		JGPSpeedEvaluator.SETTINGS_FILE = SETTINGS;
		SwingUtilities.invokeAndWait(() -> evaluator = new JGPSpeedEvaluator());
		// The frame is private, so it is read by reflection instead of being searched for among
		// all windows.
		Field mainframe = JGPSpeedEvaluator.class.getDeclaredField("mainframe");
		mainframe.setAccessible(true);
		frame = (JFrame) mainframe.get(evaluator);
	}

	private File ride() throws Exception {
		// Converting the resource URL to a File only works while test resources sit in a
		// directory, not inside a jar.
		return new File(getClass().getResource("/ride.gpx").toURI());
	}

	private void load(File gpx) throws Exception {
		SwingUtilities.invokeAndWait(() -> evaluator.loadGPXFile(gpx));
	}

	private XYPlot chart() {
		// The speed curve is series 0 of dataset 0 in this plot; the elevation, when shown, goes
		// into dataset 1 with its own range axis.
		return one(one(frame, TimeSeriesPanel.class), ChartPanel.class).getChart().getXYPlot();
	}

	private double[] speeds() {
		XYDataset dataset = chart().getDataset(0);
		double[] speeds = new double[dataset.getItemCount(0)];
		for (int i = 0; i < speeds.length; i++) speeds[i] = dataset.getYValue(0, i);
		return speeds;
	}

	private List<String> figures() {
		List<String> texts = new ArrayList<String>();
		// Labels come back in component order, and the assertions rely on it: distance, max.
		// speed, max. height, min. height, abs. height.
		for (JLabel label : find(one(frame, SelectorPanel.class), JLabel.class)) texts.add(label.getText());
		return texts;
	}

	private static List<String> texts(JMenuBar bar) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) texts.add(bar.getMenu(i).getText());
		return texts;
	}

	/**
	 * Polls for up to 100 × 50 ms = 5 s, because after a chooser approval or a drop the tracks are
	 * not all in the combo box at once.
	 */
	private void waitForTracks(int count) throws Exception {
		JComboBox<?> box = one(frame, JComboBox.class);
		for (int i = 0; i < 100 && box.getItemCount() != count; i++) Thread.sleep(50);
		// The empty task returns only after every event queued before it has run, so the selection
		// and the redraw after the last item are done.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(count, box.getItemCount());
	}

	/**
	 * Abs. height is max minus min: 1020.0 − 512.0 = 508.0 m; the grouping comma in "1,020.0"
	 * comes from the English number format.
	 */
	private void assertFirstTrackShown() throws Exception {
		waitForTracks(2);
		assertEquals("01.05.2026 10:00:30", one(frame, JComboBox.class).getSelectedItem());
		assertArrayEquals(new double[] {18.0, 36.0, 54.0, 28.8}, speeds(), 1e-9);
		assertEquals(Arrays.asList("Distance: 333.577 m", "Max. speed: 54.0 km/h", "Max. height: 1,020.0 m",
				"Min. height: 512.0 m", "Abs. height: 508.0 m"), figures());
	}

	@Test
	public void startOpensTheMainWindow() throws Exception {
		// main builds its own window rather than going through start, so the settings file is
		// reset here and the frame is found as the one showing.
		SETTINGS.delete();
		JGPSpeedEvaluator.SETTINGS_FILE = SETTINGS;
		JGPSpeedEvaluator.main(new String[0]);
		frame = MenuDriver.showingFrame();
		assertEquals("JGPSpeedEvaluator v0.4.1", frame.getTitle());
		assertNotNull(frame.getIconImage());
		assertEquals(Arrays.asList("File", "Settings", "Info"), texts(frame.getJMenuBar()));
		assertEquals(1, find(frame, TimeSeriesPanel.class).size());
		assertEquals(1, find(frame, TachoChartPanel.class).size());
		assertEquals("No track loaded", one(frame, JComboBox.class).getSelectedItem());
		assertEquals("plot height", one(frame, JCheckBox.class).getText());
	}

	@Test
	public void fileOpenParsesTheChosenGpxFile() throws Exception {
		File gpx = ride();
		start("working.dir=" + gpx.getPath());
		// invokeLater, not invokeAndWait: the modal chooser blocks the click until it closes, so
		// the test thread must stay free to find and answer it.
		SwingUtilities.invokeLater(menuItem(frame, "0/0")::doClick);
		JFileChooser chooser = waitFor(JFileChooser.class);
		// working.dir holds the GPX file's own path, and the chooser is expected to open in its
		// parent directory; canonical files make the comparison independent of how the path is
		// written.
		assertEquals(gpx.getParentFile().getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
		assertTrue(chooser.getFileFilter().accept(new File("b.GPX")));
		assertFalse(chooser.getFileFilter().accept(new File("b.txt")));
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(gpx);
			// Approving on the event thread closes the modal chooser and lets the click handler go
			// on to load the file.
			chooser.approveSelection();
		});
		assertFirstTrackShown();
	}

	@Test
	public void droppedGpxFileLoadsAndOtherDropsAreIgnored() throws Exception {
		start();
		// The upper-case copy checks that the extension test ignores case; notes.txt is never
		// created, only its name is dropped.
		File upperCase = new File("target/RIDE.GPX");
		Files.copy(ride().toPath(), upperCase.toPath(), StandardCopyOption.REPLACE_EXISTING);
		DropTarget target = one(frame, GPSpeedPanel.class).getDropTarget();
		drop(target, new File("target/notes.txt"), upperCase);
		// With the text file listed first nothing loads, even though the GPX file follows it.
		assertEquals("No track loaded", one(frame, JComboBox.class).getSelectedItem());
		drop(target, upperCase, new File("target/notes.txt"));
		assertFirstTrackShown();
	}

	/**
	 * Builds a drop event with no real drag behind it: the accept, reject and complete calls are
	 * no-ops, and target.drop hands the event straight to the drop target's listener.
	 */
	private static void drop(DropTarget target, File... files) throws Exception {
		Transferable fileList = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		};
		// The anonymous subclass extends a serializable event without declaring a
		// serialVersionUID.
		@SuppressWarnings("serial")
		DropTargetDropEvent event = new DropTargetDropEvent(target.getDropTargetContext(), new Point(),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return fileList.isDataFlavorSupported(flavor);
			}
			public Transferable getTransferable() {
				return fileList;
			}
			public void acceptDrop(int dropAction) { }
			public void rejectDrop() { }
			public void dropComplete(boolean success) { }
		};
		SwingUtilities.invokeAndWait(() -> target.drop(event));
	}

	@Test
	public void pickingAnotherTrackRedrawsChartAndFigures() throws Exception {
		start();
		load(ride());
		// loadGPXFile runs inside invokeAndWait, and the test relies on the combo box being filled
		// when that returns, so no polling is needed here.
		SwingUtilities.invokeAndWait(() -> one(frame, JComboBox.class).setSelectedIndex(1));
		// Second track: 7.2, 72.0 and 90.0 km/h.
		assertArrayEquals(new double[] {7.2, 72.0, 90.0}, speeds(), 1e-9);
		// above 9999 m the distance is shown in km
		assertTrue(figures().get(0), figures().get(0).matches("Distance: 11\\.\\d{3} km"));
		assertEquals("Abs. height: 20.0 m", figures().get(4));
	}

	@Test
	public void plotHeightAddsTheElevationAxisAndIsRestored() throws Exception {
		// The saved true must come back as the box's state.
		start("height.selected=true");
		JCheckBox plotHeight = one(frame, JCheckBox.class);
		assertTrue(plotHeight.isSelected());
		// before any file the box does nothing
		SwingUtilities.invokeAndWait(plotHeight::doClick);
		// The click turns the box off, and with no track the speed dataset still has no series.
		assertEquals(0, chart().getDataset(0).getSeriesCount());

		load(ride());
		// After the earlier click the box is off, so the loaded track shows no elevation axis.
		assertNull(chart().getRangeAxis(1));
		SwingUtilities.invokeAndWait(plotHeight::doClick);
		assertEquals("Elevation (m)", chart().getRangeAxis(1).getLabel());
		// Item 2 of that series is 1020.0 m, the third height of the first track.
		assertEquals(1020.0, chart().getDataset(1).getYValue(1, 2), 1e-9);
		SwingUtilities.invokeAndWait(plotHeight::doClick);
		assertNull(chart().getRangeAxis(1));
	}

	@Test
	public void clickOnTheChartShowsTheSpeedOfThatSampleOnTheDial() throws Exception {
		start();
		// The panel needs a real size, and it is painted once so that getScreenDataArea returns
		// the area the data is actually drawn in.
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
		load(ride());
		ChartPanel chartPanel = one(one(frame, TimeSeriesPanel.class), ChartPanel.class);
		MeterPlot dial = (MeterPlot) one(one(frame, TachoChartPanel.class), ChartPanel.class).getChart().getPlot();
		SwingUtilities.invokeAndWait(() -> chartPanel.paintImmediately(new Rectangle(chartPanel.getSize())));
		Rectangle2D area = chartPanel.getScreenDataArea();
		XYPlot plot = chart();
		XYDataset dataset = plot.getDataset(0);
		// Items 0, 1 and 3 include a sample lower than the one before it (28.8 after 54.0), so the
		// dial must follow the clicked sample and not keep a maximum.
		for (int item : new int[] {0, 1, 3}) {
			// Each sample is turned into panel pixels through the same axes the chart draws with,
			// so the synthetic click lands on that sample.
			int x = (int) plot.getDomainAxis().valueToJava2D(dataset.getXValue(0, item), area, plot.getDomainAxisEdge());
			int y = (int) plot.getRangeAxis().valueToJava2D(dataset.getYValue(0, item), area, plot.getRangeAxisEdge());
			SwingUtilities.invokeAndWait(() -> {
				chartPanel.dispatchEvent(new MouseEvent(chartPanel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
				chartPanel.paintImmediately(new Rectangle(chartPanel.getSize()));
			});
			assertEquals(dataset.getYValue(0, item), dial.getDataset().getValue().doubleValue(), 1e-9);
		}
	}

	@Test
	public void savedLanguageShowsItsStringsAndNumbersAndOtherLanguagesAskToRestart() throws Exception {
		// The empty working.dir leaves the program without a start directory; fr/FR selects French
		// strings and French number formats.
		start("working.dir=", "language=fr", "country=FR");
		assertEquals(Arrays.asList("Fichier", "Paramètres", "Info"), texts(frame.getJMenuBar()));
		JMenu languages = (JMenu) menuItem(frame, "1/0");
		// The languages submenu has three entries; French is the third.
		assertEquals(3, languages.getItemCount());
		assertEquals("Français", languages.getItem(2).getText());
		load(ride());
		// The decimal comma in 54,0 shows that numbers are formatted for the French locale.
		assertEquals("Vitesse max. : 54,0 km/h", figures().get(1));

		// the language in use: nothing happens
		SwingUtilities.invokeLater(languages.getItem(2)::doClick);
		// Picking the language already in use must show no dialog within 500 ms.
		assertNull(inDialog(JOptionPane.class, 500));
		// another one, answered No: the window stays
		SwingUtilities.invokeLater(languages.getItem(1)::doClick);
		JOptionPane restart = waitFor(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> restart.setValue(JOptionPane.NO_OPTION));
		// Lets the No answer's handling finish before checking that the window was not disposed.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(frame.isDisplayable());
	}

	@Test
	public void aboutShowsIconVersionAndMessage() throws Exception {
		start();
		// invokeAndWait returns here, so the About dialog does not block the click; it is then the
		// frame's first owned window.
		SwingUtilities.invokeAndWait(menuItem(frame, "2/0")::doClick);
		JDialog about = (JDialog) frame.getOwnedWindows()[0];
		List<JLabel> labels = find(about, JLabel.class);
		assertTrue(labels.get(0).getText().contains("JGPSpeedEvaluator v0.4.1"));
		// The second label holds the program icon scaled to 128 pixels.
		assertEquals(128, labels.get(1).getIcon().getIconWidth());
		assertEquals("<html>Shows the speed over time of the tracks in GPX files.</html>", labels.get(2).getText());
	}

	/** Runs the program in its own JVM in target/child, as MenuDriver's steps say, until it exits. */
	private static Properties runUntilExit(String... steps) throws Exception {
		// The child runs in target/child, and the saved settings are read from that directory.
		File dir = new File("target/child");
		dir.mkdirs();
		// Uses the running JVM's java binary and the Surefire test class path when present,
		// falling back to java.class.path, so the child sees the same classes.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				MenuDriver.class.getName()));
		command.addAll(Arrays.asList(steps));
		Process process = new ProcessBuilder(command).directory(dir).inheritIO().start();
		// MenuDriver ends itself with status 2 after its waits, so exit value 0 shows that the
		// program exited by itself.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "JGPSPeedEvaluator.properties"))) {
			saved.load(in);
		}
		return saved;
	}

	@Test
	public void exitAndClosingTheWindowSaveTheSettings() throws Exception {
		// Deleting the child's settings first makes the first run save defaults.
		new File("target/child/JGPSPeedEvaluator.properties").delete();
		// File, item 2 is Exit: en/US, height off and an empty working directory are written.
		Properties saved = runUntilExit("0/2");
		assertEquals("en", saved.get("language"));
		assertEquals("US", saved.get("country"));
		assertEquals("false", saved.get("height.selected"));
		assertEquals("", saved.get("working.dir"));
		// German, answered No, is saved when the window is closed
		saved = runUntilExit("1/0/1", "no", "close");
		assertEquals("de", saved.get("language"));
		assertEquals("DE", saved.get("country"));
	}

	@Test
	public void choosingALanguageAndRestartingSavesIt() throws Exception {
		// French, answered Yes to the restart prompt, must also be saved.
		Properties saved = runUntilExit("1/0/2", "yes");
		assertEquals("fr", saved.get("language"));
		assertEquals("FR", saved.get("country"));
	}

}
