package app.astro;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Computes the sun's rise and set for a location, a day and a zenith, in the location's time
 * zone. Uses the sunrise equation of the nautical almanac: mean anomaly, true longitude, right
 * ascension and declination of the sun, then its local hour angle at the given zenith.
 */
public class SolarEventCalculator implements Serializable {

	/**
	 * @serial
	 */
	static final long serialVersionUID = 1L;

	private final GeoLocation location;

	private final TimeZone timeZone;

	public SolarEventCalculator(GeoLocation location, String timeZoneIdentifier) {
		this(location, TimeZone.getTimeZone(timeZoneIdentifier));
	}

	public SolarEventCalculator(GeoLocation location, TimeZone timeZone) {
		this.location = location;
		this.timeZone = timeZone;
	}

	/**
	 * A copy of date whose hour and minute are the local sunrise in this calculator's time zone,
	 * or null when the sun does not reach the zenith that day (polar day or night).
	 */
	public Calendar computeRise(Zenith zenith, Calendar date) {
		return toCalendar(computeLocalHour(zenith, date, true), date);
	}

	public Calendar computeSet(Zenith zenith, Calendar date) {
		return toCalendar(computeLocalHour(zenith, date, false), date);
	}

	/**
	 * The rise as "HH:mm", or "--:--" when there is none.
	 */
	public String formatRise(Zenith zenith, Calendar date) {
		return format(computeRise(zenith, date));
	}

	public String formatSet(Zenith zenith, Calendar date) {
		return format(computeSet(zenith, date));
	}

	private Double computeLocalHour(Zenith zenith, Calendar date, boolean rise) {
		double latitude = location.getLatitude().doubleValue();
		double longitudeHour = location.getLongitude().doubleValue() / 15;
		double t = date.get(Calendar.DAY_OF_YEAR) + ((rise ? 6 : 18) - longitudeHour) / 24;

		double meanAnomaly = 0.9856 * t - 3.289;
		double trueLongitude = normalize(meanAnomaly + 1.916 * sin(meanAnomaly)
				+ 0.020 * sin(2 * meanAnomaly) + 282.634, 360);

		double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(trueLongitude)))), 360);
		rightAscension += Math.floor(trueLongitude / 90) * 90 - Math.floor(rightAscension / 90) * 90;
		rightAscension /= 15;

		double sinDeclination = 0.39782 * sin(trueLongitude);
		double cosDeclination = Math.cos(Math.asin(sinDeclination));
		double cosHourAngle = (Math.cos(Math.toRadians(zenith.getDegrees().doubleValue())) - sinDeclination * sin(latitude))
				/ (cosDeclination * Math.cos(Math.toRadians(latitude)));
		if (cosHourAngle > 1 || cosHourAngle < -1) {
			return null;
		}
		double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
		if (rise) {
			hourAngle = 360 - hourAngle;
		}
		double localMeanTime = hourAngle / 15 + rightAscension - 0.06571 * t - 6.622;
		double universalTime = localMeanTime - longitudeHour;

		Calendar utcDay = (Calendar) date.clone();
		utcDay.setTimeZone(timeZone);
		double offsetHours = timeZone.getOffset(utcDay.getTimeInMillis()) / 3600000.0;
		return normalize(universalTime + offsetHours, 24);
	}

	private static Calendar toCalendar(Double localHour, Calendar date) {
		if (localHour == null) {
			return null;
		}
		int minutes = (int) Math.round(localHour * 60);
		if (minutes == 24 * 60) {
			minutes = 0;
		}
		Calendar result = (Calendar) date.clone();
		result.set(Calendar.HOUR_OF_DAY, minutes / 60);
		result.set(Calendar.MINUTE, minutes % 60);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	private static String format(Calendar time) {
		if (time == null) {
			return "--:--";
		}
		return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double normalize(double value, double range) {
		double result = value % range;
		return result < 0 ? result + range : result;
	}
}
