/*
 * Feeds ATMegaFileReader a log that mixes channel lines (": n", tab, two values) with RMC and GGA
 * sentences, one RMC split across two lines. It checks the line readFile prints for the completed
 * fix and the points it adds to each channel's XYSeries.
 */
package net.draridor.input.atmegalogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.jfree.data.xy.XYSeries;
import org.junit.Test;

public class ATMegaFileReaderTest {

	@Test
	public void readsFixesAndChannelVoltsAlsoFromASplitSentence() throws Exception {
		File log = new File("target/md-test.txt");
		Files.write(log.toPath(), Arrays.asList(
				": 1\t100\t200",
				"$GPRMC,101500.000,A,4806.0000,N,01130.0000,E,10.00,90.0,010526,,,A*5A",
				": 2\t512\t1024",
				"$GPRMC,101501.000,A,4806.0030,",
				"N,01130.0000,E,20.00,90.0,010526,,,A*5F",
				"$GPGGA,101501.000,4806.0030,N,01130.0000,E,1,08,1.1,521.0,M,47.0,M,,*5F",
				": 3\tbroken\t7",
				": 4\t256\t0"));
		ATMegaFileReader reader = new ATMegaFileReader();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The printed fix is captured; restoring in finally keeps later tests printing normally.
		System.setOut(new PrintStream(printed, true));
		try {
			reader.readFile(log);
		} finally {
			System.setOut(out);
		}
		// 20.00 knots × 1.852 = 37.04 km/h; the height 521.0 and the 8 satellites come from the
		// GGA sentence.
		assertTrue(printed.toString(), printed.toString().contains("01/05/26-10:15:01.000 speed: 37.04 height: 521.0 satellites: 8.0"));

		// before the first fix no time is known; the broken line is skipped from its bad value on
		long fix = new SimpleDateFormat("ddMMyy-HHmmss.SSS").parse("010526-101500.000").getTime();
		// ": 1" comes before any fix, so it adds no point.
		XYSeries channel1 = reader.measurementSeries.get(1);
		assertEquals(2, channel1.getItemCount());
		assertEquals(fix, channel1.getX(0).longValue());
		// Values scale linearly: 512 gives 0.55 and 256 gives 0.275.
		assertEquals(0.55, channel1.getY(0).doubleValue(), 1e-12);
		// ": 4" follows the split 10:15:01 fix, one second after the first.
		assertEquals(fix + 1000, channel1.getX(1).longValue());
		assertEquals(0.275, channel1.getY(1).doubleValue(), 1e-12);
		// The second value column, 1024, becomes 1.1.
		assertEquals(1.1, reader.measurementSeries.get(2).getY(0).doubleValue(), 1e-12);
	}

}
