package mellera;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date texts of the clock and the forecast days, in the formats the settings window offers.
 */
public class DateFormatter {

    /**
     * The parts of each date format, in order; the settings' dateFormat is an index here.
     */
    public static final String[][] DATE_FORMATS = {
        {"EEE", "dd", "MMM", "yyyy"},
        {"dd", "MM", "yyyy"},
        {"MM", "dd", "yyyy"},
        {"yyyy", "MM", "dd"},
        {"EEEE", "dd", "MMMM"}};

    /**
     * The date in the chosen format, its parts joined by separator. An unknown format gives the
     * first one.
     */
    public static String formatDate(Calendar date, int format, String separator) {
        String[] parts = DATE_FORMATS[format >= 0 && format < DATE_FORMATS.length ? format : 0];
        SimpleDateFormat formatter = new SimpleDateFormat(String.join("'" + separator + "'", parts), Locale.ENGLISH);
        formatter.setTimeZone(date.getTimeZone());
        return formatter.format(date.getTime());
    }

    /**
     * The day name of a "yyyy-MM-dd" date: "Fri" when shortName, else "Friday". Text that is no
     * date comes back as it is.
     */
    public static String formatDay(String date, boolean shortName) {
        try {
            return new SimpleDateFormat(shortName ? "EEE" : "EEEE", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException ex) {
            return date;
        }
    }
}
