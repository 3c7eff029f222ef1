/*
 * Reads a logger text file line by line, turning lines that start with ":" into per-channel
 * voltage series and feeding every other non-empty line into NMEA sentence assembly. RMC sentences
 * set the shared timestamp and speed, and GGA sentences set height and satellite count. Each
 * measurement line is stamped with the most recent valid RMC time. A line that fails to parse is
 * printed as a stack trace and skipped.
 */
package net.draridor.input.atmegalogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.jfree.data.xy.XYSeries;

public class ATMegaFileReader {

	private static final boolean DEBUG = true;
	private DateFormat NMEATime = new SimpleDateFormat("ddMMyy-HHmmss.SSS");
	private DateFormat printFormat = new SimpleDateFormat("dd/MM/yy-HH:mm:ss.SSS");
	private GregorianCalendar timeStamp;
	/**
	 * Keyed by tab-separated column index starting at 1, so the first value column becomes
	 * "Channel 1".
	 */
	public HashMap<Integer,XYSeries> measurementSeries = new HashMap<Integer,XYSeries>();
	public static final double REFERENCE_VOLTAGE = 1.1;
	public static final double MAX_VAL = 1024.0;
	// converts raw ADC counts to volts
	public static final double FACTOR = REFERENCE_VOLTAGE / MAX_VAL;
	private String gpsString;
	private double km_h;
	private double m_s;
	private double height;
	private double satellites;
	
	public ATMegaFileReader() {
	}
	
	public void readFile(String filePath) throws IOException {
		readFile(new File(filePath));
	}
	
	public void readFile(File file) throws IOException {
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line = null;
			while ((line = br.readLine()) != null) {
				if(line.length() == 0) continue;
				if(line.startsWith(":")) {
					parseMeasurementData(line);
				} else if(line.startsWith("$GP")) {
					this.readGPSLine(line);
				} else {
					// Lines without "$GP" count as continuations of a pending sentence, and
					// readGPSLine drops them if none is pending.
					this.readGPSLine(line);
				}
			}
		}
	}

	// NMEA sentences may be split over several lines; collect them until the checksum marker
	private void readGPSLine(String line) {
		if (line.startsWith("$GP")) {
			gpsString = line;
		} else {
			if (gpsString == null) {
				return;
			}
			gpsString += line;
		}
		if (gpsString.contains("*")) {
			this.parseNMEAString(gpsString);
			gpsString = null;
		}
	}
	
	private void parseNMEAString(String nmeaLine) {
		try {
			String element[] = nmeaLine.split(",");
			if (element[0].equals("$GPRMC")) {
				if (element[2].equals("A")) {
					timeStamp = new GregorianCalendar();
					// The date field (ddmmyy) and the time field (hhmmss.sss) are joined to match
					// NMEATime, for example "230394-123519.000".
					timeStamp.setTime(NMEATime.parse(element[9] + "-"
							+ element[1]));
					double speed = Double.parseDouble(element[7]);
					// Speed arrives in knots, so 10 knots gives 18.52 km/h and 5.1444 m/s.
					km_h = speed * 1.852;
					m_s = speed * 0.51444;
				}
			} else if (element[0].equals("$GPGGA")) {
				if (element[6].equals("1")) {
					height = Double.parseDouble(element[9]);
					satellites = Double.parseDouble(element[7]);
					// If no valid RMC has been seen yet, timeStamp is null and the resulting
					// exception is caught below.
					if(DEBUG) System.out.println(printFormat.format(timeStamp.getTime())
							+ " speed: " + km_h + " height: " + height
							+ " satellites: " + satellites);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseMeasurementData(String line) {
		try {
			String parts[] = line.split("\t");
			String idParts[] = parts[0].split(" ");
			// A first field without a space-separated second token throws here, so the whole line
			// is skipped.
			int mesID = Integer.parseInt(idParts[1]);
			for(int i=1;i<parts.length;i++) {
				XYSeries series = measurementSeries.get(i);
				if(series == null) {
					series = new XYSeries("Channel " + i);
					series.setDescription("Channel " + i);
					measurementSeries.put(i, series);
				}
				// A raw count of 512 gives 512 × 1.1 / 1024 ≈ 0.55 V.
				double value = Double.parseDouble(parts[i]) * FACTOR;
				// Samples before the first valid RMC fix are dropped, although their series
				// already exist.
				if(timeStamp != null) {
					series.add(timeStamp.getTimeInMillis(), value);
					if(DEBUG) System.out.println(series.getDescription()+" "+printFormat.format(timeStamp.getTime())+" "+value);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws IOException {
		ATMegaFileReader rdr = new ATMegaFileReader();
		rdr.readFile("testfiles/md001.txt");
	}
}
