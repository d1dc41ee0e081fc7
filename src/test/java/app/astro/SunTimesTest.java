package app.astro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class SunTimesTest {

    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

    private static Calendar day(TimeZone zone, int month, int date) {
        Calendar day = Calendar.getInstance(zone);
        day.set(2026, month, date, 12, 0);
        return day;
    }

    private static int minutes(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    @Test
    void riseAndSetAreWithinTwoMinutesOfTheAlmanac() {
        SunTimes newYork = new SunTimes(new GeoLocation("40.7128", "-74.0060"), NEW_YORK);
        // almanac for New York: 21 June 05:25 and 20:31 (daylight time), 21 December 07:17 and 16:32
        assertEquals(5 * 60 + 25, minutes(newYork.getOfficialSunriseTime(day(NEW_YORK, Calendar.JUNE, 21))), 2);
        assertEquals(20 * 60 + 31, minutes(newYork.getOfficialSunsetTime(day(NEW_YORK, Calendar.JUNE, 21))), 2);
        assertEquals(7 * 60 + 17, minutes(newYork.getOfficialSunriseTime(day(NEW_YORK, Calendar.DECEMBER, 21))), 2);
        assertEquals(16 * 60 + 32, minutes(newYork.getOfficialSunsetTime(day(NEW_YORK, Calendar.DECEMBER, 21))), 2);
        assertEquals("05:25", newYork.getOfficialSunrise(day(NEW_YORK, Calendar.JUNE, 21)));
        assertEquals(minutes(newYork.getCivilSunriseTime(day(NEW_YORK, Calendar.JUNE, 21))),
                minutes(SunTimes.computeSunrise(40.7128, -74.0060, NEW_YORK, day(NEW_YORK, Calendar.JUNE, 21), -6)),
                "computeSunrise takes the sun's altitude: -6 degrees is civil twilight");
        Calendar nautical = newYork.getNauticalSunsetTime(day(NEW_YORK, Calendar.JUNE, 21));
        Calendar astronomical = newYork.getAstronomicalSunsetTime(day(NEW_YORK, Calendar.JUNE, 21));
        assertEquals(true, minutes(nautical) < minutes(astronomical));
    }

    @Test
    void polarDayAndNightHaveNoRiseOrSet() {
        TimeZone oslo = TimeZone.getTimeZone("Europe/Oslo");
        SunTimes tromso = new SunTimes(new GeoLocation(69.65, 18.96), oslo);
        assertNull(tromso.getOfficialSunriseTime(day(oslo, Calendar.JUNE, 21)));
        assertEquals("--:--", tromso.getOfficialSunset(day(oslo, Calendar.JUNE, 21)));
        assertNull(SunTimes.computeSunset(69.65, 18.96, oslo, day(oslo, Calendar.DECEMBER, 21), -0.8333));
    }
}
