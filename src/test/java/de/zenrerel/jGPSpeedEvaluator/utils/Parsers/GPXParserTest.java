package de.zenrerel.jGPSpeedEvaluator.utils.Parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.zenrerel.jGPSpeedEvaluator.utils.TrackPoint;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.junit.Test;

public class GPXParserTest {

	@Test
	public void readsOneTrackPerNonEmptySegmentWithConvertedValues() throws Exception {
		File gpx = new File(getClass().getResource("/ride.gpx").toURI());
		LinkedHashMap<String, Vector<TrackPoint>> trks = new GPXParser(gpx.getPath()).getTrks();

		assertArrayEquals(new String[] {"01.05.2026 10:00:30", "01.05.2026 11:10:00"}, trks.keySet().toArray());
		Vector<TrackPoint> first = trks.get("01.05.2026 10:00:30");
		double[] speeds = new double[first.size()];
		double[] heights = new double[first.size()];
		for (int i = 0; i < first.size(); i++) {
			speeds[i] = first.get(i).getSpeed();
			heights[i] = first.get(i).getHeight();
		}
		assertArrayEquals(new double[] {18.0, 36.0, 54.0, 28.8}, speeds, 1e-9);
		assertArrayEquals(new double[] {512.0, 515.5, 1020.0, 518.0}, heights, 1e-9);

		// 0.001 degrees of latitude at 48 N are about 111.2 m, added up point by point.
		assertEquals(0.0, first.get(0).getDistance(), 0.0);
		assertEquals(111.2, first.get(1).getDistance(), 0.5);
		assertEquals(333.6, first.get(3).getDistance(), 1.0);
		// The distance starts again in the next segment: 0.01 degrees of longitude at 48.2 N.
		// That segment ends in an extensions element, and its key is still its last point's time.
		Vector<TrackPoint> second = trks.get("01.05.2026 11:10:00");
		assertEquals(0.0, second.get(0).getDistance(), 0.0);
		assertEquals(743.4, second.get(1).getDistance(), 1.0);
	}

}
