/*
 * Holds one current weather report as plain strings, plus the sun data attached through sunInfo,
 * and turns the report's numeric weather code into text. The setters and getters only store and
 * return values, and nothing is parsed or checked until getDescription or getWeatherDescriptionAlt
 * reads weatherCode. Both of those methods parse the code as an integer and pick a phrase from a
 * fixed table, one in a long wording and one in a short wording. For code 113 they ask the main
 * window whether it is daytime. The class is Serializable, so a whole report, sun data included,
 * can be written out and read back.
 */
package mellera;

import app.astro.SunTimes;
import java.io.Serializable;

public class CurrentConditions implements Serializable{
    
    /**
     * Every reading is kept exactly as text, so a value like "12" or an empty string passes
     * through unchanged. Each field stays null until its setter runs, and only weatherCode is ever
     * given a default.
     */
    private String observationTime, tempC, tempF, weatherCode, windSpeedMiles,
            windSpeedKm, windDirDegree, windDir16Points, precipitMM,
            humidity, visibility, pressure, cloudCover, locationType, cityName;
    
    /**
     * While this stays 1, a stream written by this class with fewer fields still reads back under
     * Java serialization, and the absent fields come back null; changing it makes such streams
     * unreadable.
     */
    static final long serialVersionUID = 1L;
    
    /**
     * Public as well as reachable through the getter and setter, so it can be changed without
     * either. It starts null, and as a non-transient field of a Serializable class, a non-null
     * value must itself be serializable or writing the object fails.
     */
    public SunTimes sunInfo=null;
    
    public SunTimes getSunInfo() {
        return sunInfo;
    }

    public void setSunInfo(SunTimes sunInfo) {
        this.sunInfo = sunInfo;
    }
            
    /**
     * Returned in whatever format the caller stored; no time parsing happens in this class.
     */
    public String getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(String observationTime) {
        this.observationTime = observationTime;
    }

    public String getTempC() {
        return tempC;
    }

    public void setTempC(String tempC) {
        this.tempC = tempC;
    }

    public String getTempF() {
        return tempF;
    }

    public void setTempF(String tempF) {
        this.tempF = tempF;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getWindSpeedMiles() {
        return windSpeedMiles;
    }

    public void setWindSpeedMiles(String windSpeedMiles) {
        this.windSpeedMiles = windSpeedMiles;
    }

    /**
     * The getter is named Kmph while the field and setter say Km, so tools that pair accessors by
     * name see getWindSpeedKmph and setWindSpeedKm as two different properties.
     */
    public String getWindSpeedKmph() {
        return windSpeedKm;
    }

    public void setWindSpeedKm(String windSpeedKm) {
        this.windSpeedKm = windSpeedKm;
    }

    public String getWindDirDegree() {
        return windDirDegree;
    }

    public void setWindDirDegree(String windDirDegree) {
        this.windDirDegree = windDirDegree;
    }

    public String getWindDir16Points() {
        return windDir16Points;
    }

    public void setWindDir16Points(String windDir16Points) {
        this.windDir16Points = windDir16Points;
    }

    /**
     * Returns the value stored by setPrecipitMM; the getter name drops the MM, so search for both
     * names when tracing precipitation.
     */
    public String getPrecipitation() {
        return precipitMM;
    }

    public void setPrecipitMM(String precipitMM) {
        this.precipitMM = precipitMM;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(String cloudCover) {
        this.cloudCover = cloudCover;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
    
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    /**
     * Maps the stored weather code to a long English phrase. Text that is not a plain decimal
     * integer, such as "" or " 296", makes Integer.parseInt throw NumberFormatException out of
     * this method. A number with no case, say 999, returns the empty string. Example: weatherCode
     * "296" parses to 296 and yields "Light rain".
     */
    public String getDescription() {
        String rez = "";
        // The default is written back into the field, not just used locally, so after this call
        // getWeatherCode returns "116" instead of null, and a later serialization stores it.
        if (weatherCode == null) weatherCode = "116";
        // Leading zeros parse fine, so "0296" matches case 296 the same as "296".
        switch (Integer.parseInt(weatherCode)) {
            case 113:
                // Only code 113 depends on state outside this object.
                // MelleRa.mainWindow must already be set when this runs, or the call
                // fails with a NullPointerException.
                if (MelleRa.mainWindow.isDaytime()) {
                    rez = "Sunny";
                } else {
                    rez = "Clear moon";
                }
                break;
            // 116 is also the fallback for a null code, so this phrase appears both for a real 116
            // and for a report that never had a code.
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
                // The two literals join into "Thundery outbreaks in nearby"; the short wording
                // below drops the "in".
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
            // Unlisted codes, including numbers between listed ones such as 114, leave rez empty,
            // so callers get "" and not null.
            default:
                break;
        }
        // Never null: rez starts as "" and every case assigns a literal.
        return rez;
    }
    
    // Shorter wording of the same weather codes.
    public String getWeatherDescriptionAlt() {
        // Same null default, write-back and parseInt rules as getDescription, and code 113
        // again needs mainWindow. Only the wording of some codes differs.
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
            // Here the two literals join into "Thundery outbreaks nearby".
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
            // Same meaning as the long wording for 314, with "or" written as a slash.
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
            // From 353 on, the shower codes lose the word "shower", so 353 and 296 both read
            // "Light rain" here, and the text alone cannot tell which code produced it.
            case 353:
                rez = "Light rain";
                break;
            case 356:
                rez = "Moderate/heavy rain";
                break;
            case 359:
                rez = "Torrential rain";
                break;
            // Collides with 317, both giving "Light sleet"; likewise 368 below matches 326 as
            // "Light snow".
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
            // 374 and 377 keep "ice pellets" but drop "showers of".
            case 374:
                rez = "Light ice pellets";
                break;
            case 377:
                rez = "Moderate/heavy ice pellets";
                break;
            // The thunder codes 386 to 395 drop "Patchy" and "in area", so 386 becomes "Light rain
            // with thunder".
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
            // As in the long wording, an unknown code yields "".
            default:
                break;
        }
        return rez;
    }
}
