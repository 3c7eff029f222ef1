/*
 * Reads a GPX file with JDOM when constructed and walks it from the root through trk and trkseg
 * down to trkpt. For each segment that has points it builds a Vector of TrackPoint with time,
 * speed converted to km/h, elevation and running distance. Each segment is stored under the
 * formatted time of its last timed point. The fields date, trkpt, index and trkpts are working
 * state that the parse methods share, and they are reset for each segment. JDOM failures reach the
 * caller as IOException.
 */
package de.zenrerel.jGPSpeedEvaluator.utils.Parsers;

import de.zenrerel.jGPSpeedEvaluator.utils.TrackPoint;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.Vector;

import org.dinopolis.gpstool.util.GeoMath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class GPXParser  implements Parser {
	private Date date;
	private TrackPoint trkpt;
	/**
	 * Formats the segment keys in the JVM default time zone, while times are parsed as UTC.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	/**
	 * Counts the points added to the current segment, so index-1 is its last point.
	 */
	private int index;
	
	private Vector<TrackPoint> trkpts = null;
	/**
	 * Insertion order keeps segments in file order, and put replaces an earlier segment that has
	 * the same key.
	 */
	private LinkedHashMap<String, Vector<TrackPoint>> trks = new LinkedHashMap<String, Vector<TrackPoint>>();
	
	public GPXParser(String filename) throws IOException { //open GPX file and add all TRK entries 
		Document doc=null;
		Element gpxElement = null;
		try {
			SAXBuilder b = new SAXBuilder(false);//Don't validate document
			// don't resolve external entities or DTDs
			b.setFeature("http://xml.org/sax/features/external-general-entities", false);
			b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc=b.build(new File(filename));
			gpxElement = doc.getRootElement();
			
			// Every child of the root goes to parseTRK, which ignores anything not named trk.
			Iterator<Element> iter = (gpxElement.getChildren()).iterator();
			
			while(iter.hasNext()){
				 Element childElem = iter.next();
				 parseTRK(childElem);				 
			}
			// Prints the number of segments stored.
			System.out.println(trks.size());
			
		} catch (JDOMException j) {
			throw new IOException(j);
		}
		
	}
	
	private void parseTRK(Element element){
		if(element.getName().equals("trk")){
			Iterator<Element> it = (element.getChildren()).iterator();
			while (it.hasNext()){
				 Element trkSegment = it.next();
				 parseTRKseg(trkSegment);
			}
		}
	}
	
	private void parseTRKseg(Element element){
		if(element.getName().equals("trkseg")){
			
			Iterator<Element> trkSegIter=(element.getChildren()).iterator();
			
			trkpts = new Vector<TrackPoint>();
			 
			index = 0;
			// The date is reset for every segment, so the segment key comes from the last
			// time read in it.
			date = null;
			while(trkSegIter.hasNext()){
				 Element trkElements=trkSegIter.next();
				 Iterator<Element> trkElementsIter=(trkElements.getChildren()).iterator();
				 
				 if(trkElements.getName().equals("trkpt")){
					 
					 // Latitude and longitude come from attribute strings, while time, speed and
					 // elevation come from child elements.
					 trkpt = new TrackPoint(trkElements.getAttributeValue("lat"),trkElements.getAttributeValue("lon"));

					 while(trkElementsIter.hasNext()){
						 Element value = trkElementsIter.next();
						 if(value.getName().equals("time")){	
							 String s = value.getTextTrim();
							 // Expects "yyyy-MM-ddTHH:mm:ss" in the first 19 characters, in UTC as
							 // GPX gives it. Fractions of a second and the zone suffix are ignored.
							 String sDate = s.substring(0,10);
							 String sTime = s.substring(11,19);
							
							 Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
							 calendar.clear();
							 calendar.set(Integer.parseInt(sDate.substring(0,4)), 
									 		Integer.parseInt(sDate.substring(5,7))-1,
									 		Integer.parseInt(sDate.substring(8,10)),
									 		Integer.parseInt(sTime.substring(0,2)),
									 		Integer.parseInt(sTime.substring(3,5)),
									 		Integer.parseInt(sTime.substring(6,8))
									 		);
							 date = new Date(calendar.getTimeInMillis());
							 
							 trkpt.setDate(date);
							 
							 
						 }
						 if(value.getName().equals("speed")){	
							 trkpt.setSpeed( Double.parseDouble(value.getTextTrim())*3.6);//change m/s to km/h
						 }						 
						 if(value.getName().equals("ele")){	
							 // Commas are removed before parsing, so "1,234.5" becomes 1234.5.
							 trkpt.setHeight( Double.parseDouble(value.getTextTrim().replaceAll(",", "")));
						 }
						 // Adds the distance from the segment's previous point to that point's
						 // running total, so distance accumulates along the segment. The first
						 // point of a segment gets nothing here. The check runs once for each
						 // child element.
						 if(!trkpt.isDistanceSet && trkpts.size()!=0){
							 trkpt.setDistance(trkpts.get(index-1).getDistance()+GeoMath.distance(trkpts.get(index-1).getLatitude(), trkpts.get(index-1).getLongitude(), trkpt.getLatitude(), trkpt.getLongitude()));
						 }
					 } 
					 trkpts.add(trkpt);
					 index++;
				 }						
			}
			
			
			
			// A segment with points needs at least one time element, because otherwise date is
			// still null here; a segment without points is skipped.
			if (trkpts.size()!=0)this.trks.put(df.format(date),trkpts);
			trkpts = new Vector<TrackPoint>();
		}
	}
    /**
     * Returns the map the parser keeps, not a copy.
     */
    public LinkedHashMap<String, Vector<TrackPoint>> getTrks(){    	
    	return this.trks;
    }
	


}
