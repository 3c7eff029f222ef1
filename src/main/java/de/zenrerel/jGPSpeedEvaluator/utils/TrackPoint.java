package de.zenrerel.jGPSpeedEvaluator.utils;

import java.util.Date;

/**
 * One trkpt of a GPX track: position, time, speed in km/h, height in m and the distance in m
 * covered since the first point of its segment.
 */
public class TrackPoint {
	private double latitude;
	private double longitude;
	private Date date;
	private double speed;
	private double height;
	private double distance;
	/**
	 * Set by setDistance, so the parser computes the distance only once per point.
	 */
	public boolean isDistanceSet = false;

	public TrackPoint(String lat, String lon){
		latitude = Double.parseDouble(lat);
		longitude = Double.parseDouble(lon);
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
		isDistanceSet = true;
	}

}
