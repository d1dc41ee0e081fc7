/*
 * Gives sunrise and sunset times at one location for four zenith angles, each as a String or as a
 * Calendar. Every instance method passes a Zenith constant and the caller's date to the one
 * SolarEventCalculator built in the constructor, so location and time zone are fixed for each
 * instance. The static methods instead build a throwaway calculator from raw coordinates and a sun
 * altitude.
 */
package app.astro;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 
 * A class for computing sunrise and sunset (and twilight) times.
 * 
 */

public class SunTimes implements Serializable {

	/**
	 * @serial
	 */
	static final long serialVersionUID = 1L;

	private GeoLocation location;
	private SolarEventCalculator calculator;

	public SunTimes(GeoLocation location, String timeZoneIdentifier) {
		this.location = location;
		this.calculator = new SolarEventCalculator(location, timeZoneIdentifier);
	}

	public SunTimes(GeoLocation location, TimeZone timeZone) {
		this.location = location;
		this.calculator = new SolarEventCalculator(location, timeZone);
	}

	/**
	 * String variants go through formatRise or formatSet and Calendar variants through computeRise
	 * or computeSet, and each sunrise and sunset pair uses the same zenith.
	 */
	public String getAstronomicalSunrise(Calendar date) {
		return this.calculator.formatRise(Zenith.ASTRONOMICAL_ZENITH, date);
	}

	public Calendar getAstronomicalSunriseTime(Calendar date) {
		return this.calculator.computeRise(Zenith.ASTRONOMICAL_ZENITH, date);
	}

	public String getAstronomicalSunset(Calendar date) {
		return this.calculator.formatSet(Zenith.ASTRONOMICAL_ZENITH, date);
	}

	public Calendar getAstronomicalSunsetTime(Calendar date) {
		return this.calculator.computeSet(Zenith.ASTRONOMICAL_ZENITH, date);
	}

	public String getNauticalSunrise(Calendar date) {
		return this.calculator.formatRise(Zenith.NAUTICAL_ZENITH, date);
	}

	public Calendar getNauticalSunriseTime(Calendar date) {
		return this.calculator.computeRise(Zenith.NAUTICAL_ZENITH, date);
	}

	public String getNauticalSunset(Calendar date) {
		return this.calculator.formatSet(Zenith.NAUTICAL_ZENITH, date);
	}

	public Calendar getNauticalSunsetTime(Calendar date) {
		return this.calculator.computeSet(Zenith.NAUTICAL_ZENITH, date);
	}

	public String getCivilSunrise(Calendar date) {
		return this.calculator.formatRise(Zenith.CIVIL_ZENITH, date);
	}

	public Calendar getCivilSunriseTime(Calendar date) {
		return this.calculator.computeRise(Zenith.CIVIL_ZENITH, date);
	}

	public String getCivilSunset(Calendar date) {
		return this.calculator.formatSet(Zenith.CIVIL_ZENITH, date);
	}

	public Calendar getCivilSunsetTime(Calendar date) {
		return this.calculator.computeSet(Zenith.CIVIL_ZENITH, date);
	}

	public String getOfficialSunrise(Calendar date) {
		return this.calculator.formatRise(Zenith.OFFICIAL_ZENITH, date);
	}

	public Calendar getOfficialSunriseTime(Calendar date) {
		return this.calculator.computeRise(Zenith.OFFICIAL_ZENITH, date);
	}

	public String getOfficialSunset(Calendar date) {
		return this.calculator.formatSet(Zenith.OFFICIAL_ZENITH, date);
	}

	public Calendar getOfficialSunsetTime(Calendar date) {
		return this.calculator.computeSet(Zenith.OFFICIAL_ZENITH, date);
	}

	/**
	 * degrees is the sun's altitude relative to the horizon, turned into a zenith as 90 minus it:
	 * -6 gives 96, the same angle as CIVIL_ZENITH, and 0 gives 90.
	 */
	public static Calendar computeSunrise(double latitude, double longitude,
			TimeZone timeZone, Calendar date, double degrees) {

		// A new calculator is built on every call, so repeated queries for the same place repeat
		// this setup.
		SolarEventCalculator solarEventCalculator = new SolarEventCalculator(
				new GeoLocation(latitude, longitude), timeZone);

		return solarEventCalculator.computeRise(new Zenith(90 - degrees), date);
	}

	/**
	 * Mirrors computeSunrise with the same 90 minus degrees conversion, but asks for the setting
	 * time.
	 */
	public static Calendar computeSunset(double latitude, double longitude,
			TimeZone timeZone, Calendar date, double degrees) {

		SolarEventCalculator solarEventCalculator = new SolarEventCalculator(
				new GeoLocation(latitude, longitude), timeZone);

		return solarEventCalculator.computeSet(new Zenith(90 - degrees), date);
	}

	public GeoLocation getLocation() {
		return location;
	}
}
