package de.zenrerel.jGPSpeedEvaluator.utils;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the PNG icons from the class path and scales them to the asked size in pixels.
 */
public class Icons {
	private static final String ICON_PATH = "/de/zenrerel/jGPSpeedEvaluator/resources/icons/";

	public static Image getImage(String name, int size) {
		Image image = new ImageIcon(Icons.class.getResource(ICON_PATH + name)).getImage();
		return image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
	}
	public static ImageIcon getIcon(String name, int size) {
		return new ImageIcon(getImage(name, size));
	}
	public static ImageIcon getIcon22(String name) {
		return getIcon(name, 22);
	}

}
