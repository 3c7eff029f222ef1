/*
 * Subclass of Color that holds shared colour constants: three translucent paints with alpha 100,
 * in green, yellow and red, and a dark background colour.
 */
package de.zenrerel.jGPSpeedEvaluator.utils;

import java.awt.Color;
import java.awt.Paint;

public class JGPSpeedEvaluatorColor extends Color {
	private static final long serialVersionUID = 1L;
	
	public static final Paint GOOD = new Color(0,255,0,100);
	public static final Paint ATTENTION = new Color(255,255,0,100);
	public static final Paint STOP = new Color(255,0,0,100);
	
	public static final Color BACKGROUND = new Color(10,10,25);
	
	public JGPSpeedEvaluatorColor(int rgb){
		super(rgb);
	}

}
