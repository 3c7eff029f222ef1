/*
 * Common contract for track sources, which return parsed segments as an ordered map of keys to
 * points.
 */
package de.zenrerel.jGPSpeedEvaluator.utils.Parsers;

import de.zenrerel.jGPSpeedEvaluator.utils.TrackPoint;

import java.util.LinkedHashMap;
import java.util.Vector;

public interface Parser {
	
    public LinkedHashMap<String, Vector<TrackPoint>> getTrks();
	
}
