/*
 * Holds one day of a forecast as strings, with the day's date kept twice: as text in date and as a
 * Calendar in calendarDate. The two date forms are set separately, and nothing keeps them in step.
 * getDescription and getWeatherDescriptionAlt use the same code tables as CurrentConditions. They
 * default a null code to 116 and consult the main window's daytime flag for code 113. The class is
 * Serializable, so forecast days can be stored and restored whole.
 */
package mellera;

import java.io.Serializable;
import java.util.Calendar;

public class DailyForecast implements Serializable {
    
    /**
     * Raw date text; setDate does not touch calendarDate, so a caller that changes one must update
     * the other itself.
     */
    private String date;
    /**
     * Temperatures and wind values are stored as the strings given and never parsed in this class,
     * so "" or null passes straight through to the getters.
     */
    private String tempMaxC;
    private String tempMinC;
    private String tempMaxF;
    private String tempMinF;
    private String windSpeedMph;
    private String windSpeedKmph;
    private String windDir16Points;
    private String windDegree;
    private String weatherCode;
    
    /**
     * A java.util Calendar, which is itself serializable, so it is written along with the strings;
     * it stays null until setCalendarDate runs.
     */
    private Calendar calendarDate;
    
    /**
     * While this stays 1, streams written by this class with fewer fields still read back, and the
     * absent fields come back null.
     */
    static final long serialVersionUID = 1L;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Getter and setter names differ in word order (getMaxTempC against setTempMaxC), so tools
     * pairing accessors by name treat them as separate properties; the same holds for the other
     * three temperature pairs.
     */
    public String getMaxTempC() {
        return tempMaxC;
    }

    public void setTempMaxC(String tempMaxC) {
        this.tempMaxC = tempMaxC;
    }

    public String getMinTempC() {
        return tempMinC;
    }

    public void setTempMinC(String tempMinC) {
        this.tempMinC = tempMinC;
    }

    public String getMaxTempF() {
        return tempMaxF;
    }

    public void setTempMaxF(String tempMaxF) {
        this.tempMaxF = tempMaxF;
    }

    public String getMinTempF() {
        return tempMinF;
    }

    public void setTempMinF(String tempMinF) {
        this.tempMinF = tempMinF;
    }

    public String getWindSpeedMph() {
        return windSpeedMph;
    }

    public void setWindSpeedMph(String windSpeedMph) {
        this.windSpeedMph = windSpeedMph;
    }

    public String getWindSpeedKmph() {
        return windSpeedKmph;
    }

    public void setWindSpeedKmph(String windSpeedKmph) {
        this.windSpeedKmph = windSpeedKmph;
    }
            
    public String getWindDir16Points() {
        return windDir16Points;
    }

    public void setWindDir16Points(String windDir16Points) {
        this.windDir16Points = windDir16Points;
    }

    public String getWindDegree() {
        return windDegree;
    }

    public void setWindDegree(String windDegree) {
        this.windDegree = windDegree;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    /**
     * Returns the stored Calendar object itself, so changing the returned object changes this
     * forecast's date.
     */
    public Calendar getCalendarDate() {
        return calendarDate;
    }

    public void setCalendarDate(Calendar calendarDate) {
        this.calendarDate = calendarDate;
    } 
   
    /**
     * Gives the long phrase for the day's weather code; for example, "338" parses to 338 and
     * yields "Heavy snow". Non-numeric text makes Integer.parseInt throw NumberFormatException,
     * and a number with no case returns "".
     */
    public String getDescription() {
        String rez = "";
        // The default is stored back into the field, so after this call getWeatherCode returns
        // "116" instead of null and serialization writes "116".
        if (weatherCode == null) weatherCode = "116";
        // Leading zeros are accepted by parseInt, so "0338" selects the same case as "338".
        switch (Integer.parseInt(weatherCode)) {
            case 113:
                // Reads MelleRa.mainWindow, so this fails with a NullPointerException if the
                // window is not yet set. The call gets no date from this forecast, so the answer
                // cannot depend on which day this is.
                if (MelleRa.mainWindow.isDaytime()) {
                    rez = "Sunny";
                } else {
                    rez = "Clear moon";
                }
                break;
            // 116 is also what a null code becomes, so a day with no code reads "Partly Cloudy".
            case 116:
                rez = "Partly Cloudy";
                break;
            case 119:
                rez = "Cloudy";
                break;
            case 122:
                rez = "Overcast";
                break;
            case 143:
                rez = "Mist";
                break;
            case 176:
                rez = "Patchy rain nearby";
                break;
            case 179:
                rez = "Patchy snow nearby";
                break;
            case 182:
                rez = "Patchy sleet nearby";
                break;
            case 185:
                rez = "Patchy freezing drizzle nearby";
                break;
            case 200:
                // Joined text is "Thundery outbreaks in nearby".
                rez = "Thundery outbreaks" + " in nearby";
                break;
            case 227:
                rez = "Blowing snow";
                break;
            case 230:
                rez = "Blizzard";
                break;
            case 248:
                rez = "Fog";
                break;
            case 260:
                rez = "Freezing fog";
                break;
            case 263:
                rez = "Patchy light drizzle";
                break;
            case 266:
                rez = "Light drizzle";
                break;
            case 281:
                rez = "Freezing drizzle";
                break;
            case 284:
                rez = "Heavy freezing drizzle";
                break;
            case 293:
                rez = "Patchy light rain";
                break;
            case 296:
                rez = "Light rain";
                break;
            case 299:
                rez = "Moderate rain at times";
                break;
            case 302:
                rez = "Moderate rain";
                break;
            case 305:
                rez = "Heavy rain at times";
                break;
            case 308:
                rez = "Heavy rain";
                break;
            case 311:
                rez = "Light freezing rain";
                break;
            case 314:
                rez = "Moderate or Heavy freezing rain";
                break;
            case 317:
                rez = "Light sleet";
                break;
            case 320:
                rez = "Moderate or heavy sleet";
                break;
            case 323:
                rez = "Patchy light snow";
                break;
            case 326:
                rez = "Light snow";
                break;
            case 329:
                rez = "Patchy moderate snow";
                break;
            case 332:
                rez = "Moderate snow";
                break;
            case 335:
                rez = "Patchy heavy snow";
                break;
            case 338:
                rez = "Heavy snow";
                break;
            case 350:
                rez = "Ice pellets";
                break;
            case 353:
                rez = "Light rain shower";
                break;
            case 356:
                rez = "Moderate or heavy rain shower";
                break;
            case 359:
                rez = "Torrential rain shower";
                break;
            case 362:
                rez = "Light sleet showers";
                break;
            case 365:
                rez = "Moderate or heavy sleet showers";
                break;
            case 368:
                rez = "Light snow showers";
                break;
            case 371:
                rez = "Moderate or heavy snow showers";
                break;
            case 374:
                rez = "Light showers of ice pellets";
                break;
            case 377:
                rez = "Moderate or heavy showers of ice pellets";
                break;
            case 386:
                rez = "Patchy light rain in area with thunder";
                break;
            case 389:
                rez = "Moderate or heavy rain in area with thunder";
                break;
            case 392:
                rez = "Patchy light snow in area with thunder";
                break;
            case 395:
                rez = "Moderate or heavy snow in area with thunder";
                break;
            // Codes without a case leave rez as "".
            default:
                break;
        }
        // Never null, since rez starts as "" and each case assigns a literal.
        return rez;    
    }
    // Shorter wording of the same weather codes.
    public String getWeatherDescriptionAlt() {
        // Follows the same null default, write-back and parse rules as getDescription, and code
        // 113 again depends on MelleRa.mainWindow; only the wording of some codes is shorter.
        String rez = "";
        if (weatherCode == null) weatherCode = "116";
        switch (Integer.parseInt(weatherCode)) {
            case 113:
                if (MelleRa.mainWindow.isDaytime()) {
                    rez = "Sunny";
                } else {
                    rez = "Clear moon";
                }
                break;
            case 116:
                rez = "Partly Cloudy";
                break;
            case 119:
                rez = "Cloudy";
                break;
            case 122:
                rez = "Overcast";
                break;
            case 143:
                rez = "Mist";
                break;
            case 176:
                rez = "Patchy rain nearby";
                break;
            case 179:
                rez = "Patchy snow nearby";
                break;
            case 182:
                rez = "Patchy sleet nearby";
                break;
            case 185:
                rez = "Patchy freezing drizzle nearby";
                break;
            // Short form joins to "Thundery outbreaks nearby".
            case 200:
                rez = "Thundery outbreaks" + " nearby";
                break;
            case 227:
                rez = "Blowing snow";
                break;
            case 230:
                rez = "Blizzard";
                break;
            case 248:
                rez = "Fog";
                break;
            case 260:
                rez = "Freezing fog";
                break;
            case 263:
                rez = "Patchy light drizzle";
                break;
            case 266:
                rez = "Light drizzle";
                break;
            case 281:
                rez = "Freezing drizzle";
                break;
            case 284:
                rez = "Heavy freezing drizzle";
                break;
            case 293:
                rez = "Patchy light rain";
                break;
            case 296:
                rez = "Light rain";
                break;
            case 299:
                rez = "Moderate rain at times";
                break;
            case 302:
                rez = "Moderate rain";
                break;
            case 305:
                rez = "Heavy rain at times";
                break;
            case 308:
                rez = "Heavy rain";
                break;
            case 311:
                rez = "Light freezing rain";
                break;
            // "or" becomes a slash in this wording.
            case 314:
                rez = "Moderate/Heavy freezing rain";
                break;
            case 317:
                rez = "Light sleet";
                break;
            case 320:
                rez = "Moderate or heavy sleet";
                break;
            case 323:
                rez = "Patchy light snow";
                break;
            case 326:
                rez = "Light snow";
                break;
            case 329:
                rez = "Patchy moderate snow";
                break;
            case 332:
                rez = "Moderate snow";
                break;
            case 335:
                rez = "Patchy heavy snow";
                break;
            case 338:
                rez = "Heavy snow";
                break;
            case 350:
                rez = "Ice pellets";
                break;
            // Shower codes lose "shower" here, so 353 and 296 both give "Light rain"; 362 matches
            // 317 and 368 matches 326 the same way.
            case 353:
                rez = "Light rain";
                break;
            case 356:
                rez = "Moderate/heavy rain";
                break;
            case 359:
                rez = "Torrential rain";
                break;
            case 362:
                rez = "Light sleet";
                break;
            case 365:
                rez = "Moderate/heavy sleet";
                break;
            case 368:
                rez = "Light snow";
                break;
            case 371:
                rez = "Moderate/heavy snow";
                break;
            case 374:
                rez = "Light ice pellets";
                break;
            case 377:
                rez = "Moderate/heavy ice pellets";
                break;
            // Thunder codes drop "Patchy" and "in area", so 386 gives "Light rain with thunder".
            case 386:
                rez = "Light rain with thunder";
                break;
            case 389:
                rez = "Moderate/heavy rain with thunder";
                break;
            case 392:
                rez = "Light snow with thunder";
                break;
            case 395:
                rez = "Moderate/heavy snow with thunder";
                break;
            // Unknown codes give "".
            default:
                break;
        }
        return rez;    
    }
}
