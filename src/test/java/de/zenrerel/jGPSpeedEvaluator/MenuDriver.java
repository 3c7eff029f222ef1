package de.zenrerel.jGPSpeedEvaluator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main does, in its own JVM, and then does what its arguments say as a
 * user would: "1/0/2" clicks menu 1, item 0 and its item 2; "yes" and "no" answer the dialog;
 * "close" closes the window. The static helpers find the program's components for the tests.
 */
public class MenuDriver {

	public static void main(String[] args) throws Exception {
		JGPSpeedEvaluator.main(new String[0]);
		JFrame frame = showingFrame();
		for (String step : args) {
			if (step.equals("yes") || step.equals("no")) {
				JOptionPane pane = waitFor(JOptionPane.class);
				int answer = step.equals("yes") ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
				SwingUtilities.invokeLater(() -> pane.setValue(answer));
			} else if (step.equals("close")) {
				SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			} else {
				SwingUtilities.invokeLater(menuItem(frame, step)::doClick);
			}
			Thread.sleep(500);
		}
		Thread.sleep(20000);
		System.exit(2); // the program did not exit
	}

	static JFrame showingFrame() {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && frame instanceof JFrame) return (JFrame) frame;
		}
		throw new AssertionError("no window is showing");
	}

	static JMenuItem menuItem(JFrame frame, String path) {
		String[] indices = path.split("/");
		JMenuItem item = frame.getJMenuBar().getMenu(Integer.parseInt(indices[0]));
		for (int i = 1; i < indices.length; i++) {
			item = ((JMenu) item).getItem(Integer.parseInt(indices[i]));
		}
		return item;
	}

	static <T> List<T> find(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) found.add(type.cast(component));
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) found.addAll(find(child, type));
		}
		return found;
	}

	static <T> T one(Component component, Class<T> type) {
		return find(component, type).get(0);
	}

	/**
	 * The first component of that type in a showing dialog, or null when none shows within the
	 * time.
	 */
	static <T> T inDialog(Class<T> type, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && !(window instanceof Frame) && !find(window, type).isEmpty()) {
					return one(window, type);
				}
			}
		}
		return null;
	}

	static <T> T waitFor(Class<T> type) throws InterruptedException {
		T found = inDialog(type, 10000);
		if (found == null) throw new AssertionError("no dialog with a " + type.getSimpleName());
		return found;
	}

}
