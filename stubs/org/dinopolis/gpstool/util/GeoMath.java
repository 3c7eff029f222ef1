/*
 * Stand-in for the GeoMath helper of the GPS tool library, which no package registry serves. It
 * holds only the member that GPXParser calls and hands the work on to GeographicLib.
 */
package org.dinopolis.gpstool.util;

import net.sf.geographiclib.Geodesic;

public class GeoMath {

	/**
	 * The distance in metres between two points given in degrees, on the WGS84 ellipsoid.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		return Geodesic.WGS84.Inverse(lat1, lon1, lat2, lon2).s12;
	}

}
