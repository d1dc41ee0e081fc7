package mellera;

import java.io.Serializable;

import javafx.animation.Animation;
import javafx.scene.CacheHint;

/**
 * The user's preferences, saved with the city cards. Every field has the value a first start
 * uses.
 */
public class AppSettings implements Serializable {

    static final long serialVersionUID = 1L;

    public String userName = "";
    /** 0 is Celsius and km/h, 1 is Fahrenheit and miles/h. */
    public int temperatureUnit = 0, windUnit = 0;
    /** Indexes into DateFormatter.DATE_FORMATS; dayFormat 1 shows whole day names. */
    public int dateFormat = 0, dayFormat = 0;
    /** Minutes between two weather refreshes. */
    public int updateInterval = 30;
    public boolean movable = true, runAtStartup = false;
    public double widgetOpacity = 1.0, widgetScale = 1.0, fadeToValue = 1.0, sceneScale = 1.0;

    public boolean showCityPreview = true, cloudAnimation = true, showWaterDrops = true, showBirds = true;
    public boolean cacheEnabled = true;
    public CacheHint cacheHint = CacheHint.QUALITY;
    /** Cycles of the weather animations; Animation.INDEFINITE repeats them forever. */
    public int animationRepeats = Animation.INDEFINITE;

    public boolean changeWallpaper = false;
    /** 0 takes wallpapers online, 1 from the local folder structure under wallpaperPath. */
    public int wallpaperSource = 0, wallpaperPosition = 0;
    public String wallpaperPath = "";

    public boolean voiceEnabled = false, soundEffects = true, listeningEnabled = false;
    public boolean speakTemperature = true, speakWeatherCondition = true, speakCloudCover = false,
            speakHumidity = false, speakWindSpeed = false, speakPrecipitation = false, speakPressure = false,
            speakVisibility = false, speakSunrise = false, speakSunset = false, speakObservationTime = false;
    /** Loudness (0-100) an utterance must pass before it is recognised. */
    public int speakingThreshold = 30;

    public boolean warnCpu = true, warnRam = false;
    public int cpuThreshold = 95, ramThreshold = 90;
    public boolean cpuExtraAnimations = true, chartVisible = true;
    public boolean cpuWidgetShown = false, hddWidgetShown = false;
    public double cpuWidgetX = 40, cpuWidgetY = 40, hddWidgetX = 40, hddWidgetY = 360;
    /** 0 stacks the drive meters, 1 puts them side by side. */
    public int hddLayout = 0;

    public String skippedVersion = "", pendingVersion = "";

    /**
     * Weather is spoken only when at least one of its parts is chosen.
     */
    public boolean isSpeakingAllowed() {
        return speakTemperature || speakWeatherCondition || speakCloudCover || speakHumidity || speakWindSpeed
                || speakPrecipitation || speakPressure || speakVisibility || speakSunrise || speakSunset
                || speakObservationTime;
    }
}
