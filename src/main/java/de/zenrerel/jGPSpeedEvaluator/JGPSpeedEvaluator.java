/*
 * Starts the program: it restores saved settings (working directory, locale, and through the
 * selector panel the height check box), picks the UI language, and builds the main window around a
 * GPSpeedPanel with a menu bar. GPX files come in through a file chooser or by drag and drop. A
 * GPX file is parsed and its tracks are handed to the panel's track selector, which drives the
 * charts. Settings are written back by a shutdown hook, so a normal exit, including the restart
 * asked for after a language change, stores the current locale and the last chosen file. The
 * constructor's order matters: settings are loaded before the translation, and the translation
 * before any widget asks for a string.
 */
package de.zenrerel.jGPSpeedEvaluator;

import de.zenrerel.jGPSpeedEvaluator.gui.GPSpeedPanel;
import de.zenrerel.jGPSpeedEvaluator.utils.Icons;
import de.zenrerel.jGPSpeedEvaluator.utils.Parsers.GPXParser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import lu.tudor.santec.i18n.Translatrix;

import net.iharder.dnd.FileDrop;

public class JGPSpeedEvaluator {

	public static final String VERSION = "v0.4.1";
	private JFrame mainframe;
	private Dimension preferredSize = new Dimension(800,480);

	/**
	 * The file sits in the process's working directory, not the user's home, so starting from
	 * another directory reads and writes a different file.
	 */
	public static File SETTINGS_FILE = new File(System.getProperty("user.dir"), "JGPSPeedEvaluator.properties");
	/**
	 * Public so that panels reach it through getFramework(). SelectorPanel reads height.selected
	 * from it while it is being built, and writes that key back during saveSettings.
	 */
	public Properties settings = new Properties();

	private GPSpeedPanel speedPanel;
	private GPXParser gpx;

	/**
	 * The GPX file last chosen in the dialog. It seeds the next chooser and is stored as
	 * working.dir on exit. Dropped files do not change it.
	 */
	private File fileToOpen = new File("");
	/**
	 * Null until loadSettings succeeds. loadTranslation replaces a missing or unsupported value
	 * with the locale Translatrix reports.
	 */
	private Locale locale;

	public static void main(String[] args) {
		System.out.println(System.getProperty("user.dir"));
		JGPSpeedEvaluator speedEvaluator = new JGPSpeedEvaluator();
		speedEvaluator.mainframe.setVisible(true);

	}

	public JGPSpeedEvaluator() {

		// Must run first: the saved locale feeds loadTranslation, and SelectorPanel reads the
		// settings when GPSpeedPanel is built below.
		loadSettings();
		// Must come before every getTranslationString call, including the ones made while the
		// panels and menus are built.
		loadTranslation();
		// The hook runs on a normal JVM exit, which covers System.exit from the Exit item or a
		// language change and EXIT_ON_CLOSE. No exit path has to call saveSettings itself.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				saveSettings();
			}
		});

		speedPanel = new GPSpeedPanel(this);

		// Only the first dropped file is looked at, and only if its name ends in .gpx in any
		// letter case. Any other drop is ignored without a message.
		new FileDrop(speedPanel,new FileDrop.Listener(){
			public void filesDropped(File[] files){
				if(files.length > 0){
					if(files[0].getName().toLowerCase().endsWith(".gpx")){
						loadGPXFile(files[0]);
					}
				}
			}
		});
		mainframe = new JFrame(Translatrix.getTranslationString("title") + " " + VERSION);
		mainframe.setPreferredSize(preferredSize);
		buildMenu();

		mainframe.setSize(800,480);
		mainframe.add(speedPanel);
		mainframe.setIconImage(Icons.getImage("JGPSpeedEvaluator.png",16));
		mainframe.pack();
		mainframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);


	}

	/**
	 * Builds the three menus and wires their actions. Every label and mnemonic comes from the
	 * translation bundle. A mnemonic takes the first character of its .key string, so each such
	 * translation must be non-empty or charAt(0) throws.
	 */
	private void buildMenu() {
		JMenu file = new JMenu(Translatrix.getTranslationString("file"));
		file.setMnemonic(Translatrix.getTranslationString("file.key").charAt(0));
		JMenuItem openItem = new JMenuItem(Translatrix.getTranslationString("file.open"));
		openItem.setMnemonic(Translatrix.getTranslationString("file.open.key").charAt(0));
		openItem.setIcon(Icons.getIcon22("3floppy_unmount.png"));
		file.add(openItem);
		file.add(new JSeparator());
		JMenuItem exitItem = new JMenuItem(Translatrix.getTranslationString("file.exit"));
		exitItem.setMnemonic(Translatrix.getTranslationString("file.exit.key").charAt(0));
		exitItem.setIcon(Icons.getIcon22("exit.png"));
		file.add(exitItem);

		// /////////////////////////////////////////////////////////////////////////////////////////
		//					SETUP
		// /////////////////////////////////////////////////////////////////////////////////////////
		JMenu setup = new JMenu(Translatrix.getTranslationString("settings"));
		setup.setMnemonic(Translatrix.getTranslationString("settings.key").charAt(0));

		JMenu langSubMenu = new JMenu(Translatrix.getTranslationString("settings.language"));
		langSubMenu.setMnemonic(Translatrix.getTranslationString("settings.language.key").charAt(0));
		langSubMenu.setIcon(Icons.getIcon22("babelfish.png"));
		setup.add(langSubMenu);
		JMenuItem langEngItem = new JMenuItem(Translatrix.getTranslationString("settings.language.english"));
		langEngItem.setMnemonic(Translatrix.getTranslationString("settings.language.english.key").charAt(0));
		langEngItem.setIcon(Icons.getIcon22("english.png"));
		langSubMenu.add(langEngItem);
		JMenuItem langDeuItem = new JMenuItem(Translatrix.getTranslationString("settings.language.german"));
		langDeuItem.setMnemonic(Translatrix.getTranslationString("settings.language.german.key").charAt(0));
		langDeuItem.setIcon(Icons.getIcon22("german.png"));
		langSubMenu.add(langDeuItem);
		JMenuItem langFreItem = new JMenuItem(Translatrix.getTranslationString("settings.language.french"));
		langFreItem.setMnemonic(Translatrix.getTranslationString("settings.language.french.key").charAt(0));
		langFreItem.setIcon(Icons.getIcon22("french.png"));
		langSubMenu.add(langFreItem);

		// /////////////////////////////////////////////////////////////////////////////////////////
		//					INFO
		// /////////////////////////////////////////////////////////////////////////////////////////
		JMenu info = new JMenu(Translatrix.getTranslationString("info"));
		info.setMnemonic(Translatrix.getTranslationString("info.key").charAt(0));
		JMenuItem aboutItem = new JMenuItem(Translatrix.getTranslationString("info.about"));
		aboutItem.setMnemonic(Translatrix.getTranslationString("info.about.key").charAt(0));
		aboutItem.setIcon(Icons.getIcon22("error.png"));
		info.add(aboutItem);


		// /////////////////////////////////////////////////////////////////////////////////////////
		//					ACTION-LISTENER
		// /////////////////////////////////////////////////////////////////////////////////////////
		openItem.addActionListener(new ActionListener() {
			private JFileChooser chooser;
			private Component parent;

			public void actionPerformed(ActionEvent e) {
				FileFilter gpxFileFilter = new FileFilter(){
					@Override
					public boolean accept(File f){
						if(f.isDirectory())return true;
						return f.getName().toLowerCase().endsWith(".gpx");
					}
					@Override
					public String getDescription(){
						return Translatrix.getTranslationString("gpxfile");
					}
				};
				// Passing the last chosen file makes the dialog start where the previous file was
				// picked. The starting value is either the empty path from the field default or
				// the saved working.dir.
				chooser = new JFileChooser(fileToOpen);
				chooser.addChoosableFileFilter(gpxFileFilter);
				chooser.setFileFilter(gpxFileFilter);
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);
				chooser.setMultiSelectionEnabled(false);
				int returnVal = chooser.showOpenDialog(parent);
				// Cancel, or closing the dialog, leaves fileToOpen and the shown tracks unchanged.
				if (returnVal == JFileChooser.APPROVE_OPTION){
					fileToOpen = chooser.getSelectedFile();
					loadGPXFile(fileToOpen);
				}
			}
		});
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		langDeuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Picking the language already in use does nothing. Otherwise the new locale stays
				// in memory even if the user declines the restart, and the shutdown hook saves it
				// whenever the program exits. The text only switches on the next start, because
				// loadTranslation runs in the constructor.
				if (!locale.equals(Locale.GERMANY)) {
					locale = Locale.GERMANY;
					if (restart()) System.exit(0);
				}
			}
		});
		langEngItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!locale.equals(Locale.US)) {
					locale = Locale.US;
					if (restart()) System.exit(0);
				}
			}
		});
		langFreItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!locale.equals(Locale.FRANCE)) {
					locale = Locale.FRANCE;
					if (restart()) System.exit(0);
				}
			}
		});
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JLabel icon = new JLabel(Icons.getIcon("JGPSpeedEvaluator.png",128));
				JLabel title = new JLabel("<HTML><H2>JGPSpeedEvaluator " + VERSION +"</H2></HTML>");
				title.setHorizontalAlignment(SwingConstants.CENTER);
				JLabel main = new JLabel(Translatrix.getTranslationString("about.message"));
				main.setHorizontalAlignment(SwingConstants.CENTER);
				// A new dialog is built on each click, owned by the main frame and centred on it.
				JDialog about = new JDialog(mainframe);
				about.add(title,BorderLayout.NORTH);
				about.add(icon,BorderLayout.WEST);
				about.add(main,BorderLayout.CENTER);
				about.setSize(new Dimension(480,240));
				about.setLocationRelativeTo(mainframe);
				about.setVisible(true);
			}
		});

		// /////////////////////////////////////////////////////////////////////////////////////////
		//						FINAL ASSEMBLY
		// /////////////////////////////////////////////////////////////////////////////////////////
		JMenuBar bar = new JMenuBar();
		mainframe.setJMenuBar(bar);
		bar.add(file);
		bar.add(setup);
		bar.add(info);
	}

	/**
	 * Parses the file into tracks keyed by name and replaces the selector's list with them, which
	 * redraws the first track. On IOException the trace is printed and the tracks shown before
	 * stay in place.
	 */
	protected void loadGPXFile(File fileToOpen) {
		try{
			gpx = new GPXParser(fileToOpen.getCanonicalPath());
			speedPanel.getTrksSelector().updateTrkSelector(gpx.getTrks());
		}catch(IOException e1){
			e1.printStackTrace();
		}
	}

	/**
	 * Puts the working file, both parts of the locale and the check box state into the shared
	 * Properties, then overwrites SETTINGS_FILE. Any failure is printed and the exit goes on.
	 */
	private void saveSettings() {
		try {
			settings.put("working.dir", fileToOpen.getPath());
			settings.put("language", locale.getLanguage());
			settings.put("country", locale.getCountry());
			speedPanel.getSelectorPanel().saveSettings(settings);
			settings.store(new FileOutputStream(SETTINGS_FILE), "");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A missing or unreadable file leaves the defaults in place. If working.dir is absent, new
	 * File(null) throws, and the swallowed exception skips setLocale too, so the language falls
	 * back as well.
	 */
	private void loadSettings() {
		try (FileInputStream in = new FileInputStream(SETTINGS_FILE)) {
			settings.load(in);
			try {
				setPath(settings.getProperty("working.dir"));
				setLocale(settings.getProperty("language"), settings.getProperty("country"));
			} catch (Exception e) { }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * new Locale throws NullPointerException for a null language or country, and loadSettings
	 * swallows it.
	 */
	private void setLocale(String language, String country) {
		locale = new Locale(language, country);
		System.out.println(language+"_"+country);
		System.out.println(locale.getCountry());
	}
	private void setPath(String path) {
		fileToOpen = new File(path);
	}

	/**
	 * Loads the supported locales and sets the library default first, so a valid locale is active.
	 * It then switches to the saved locale only if that locale is supported. Otherwise the field
	 * takes the library's locale, so later equals calls and saveSettings see a set value. The
	 * message bundle is added once the locale is fixed.
	 */
	@SuppressWarnings("unchecked")
	private void loadTranslation() {
		Translatrix.loadSupportedLocales("de.zenrerel.jGPSpeedEvaluator.resources.supportedLocales");
		Translatrix.setLocale(Translatrix.getDefaultLocale());
		@SuppressWarnings("rawtypes")
		Vector locales = Translatrix.getSupportedLocales();
		if (locales.contains(locale)) {
			Translatrix.setLocale(locale);
			System.out.println("set locale: " + Locale.getDefault());
		} else {
			locale = Translatrix.getLocale();
		}
		Translatrix.addBundle("de.zenrerel.jGPSpeedEvaluator.resources.translatrix");

	}
	/**
	 * Returns true only for Yes. No, or closing the dialog, returns false.
	 */
	private boolean restart() {
		int response = JOptionPane.showConfirmDialog(mainframe, Translatrix.getTranslationString("restart.dialog"), Translatrix
				.getTranslationString("restart.title"), JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION) return true;
		return false;
	}
	/**
	 * Prints the time elapsed since startTime as whole minutes and leftover seconds. For 125000
	 * ms: minutes = 125000/60000 = 2, and seconds = (125000 - 120000)/1000 = 5.
	 */
	public static void benchmark(long startTime, String message) {
		long computingTime = System.currentTimeMillis()-startTime;
		int minutes = (int)computingTime/(1000*60);
		int seconds = (int)((computingTime-minutes*(1000*60))/1000);
		System.out.println("---"+message+"---");
		System.out.println(computingTime+"ms: total: processing time "+minutes+" minutes, " + seconds +" seconds");
		System.out.println("-------------------------------------");
	}

}
