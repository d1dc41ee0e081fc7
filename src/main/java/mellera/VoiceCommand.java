package mellera;

/**
 * One voice command: the phrase that runs it, what it does (kind) and the city card slot or
 * forecast day it does it for. Commands with the same phrase are the same command.
 */
public class VoiceCommand {

    /** Speaks forecast day number slot (1-5) of the centre city. */
    public static final int FORECAST = 1;

    private int id, kind, slot, order;
    private String name = "", phrase = "";

    /**
     * Speaks one forecast day (1-5) of the centre city in the chosen units, naming the city when
     * withCity is set.
     */
    public static void speakForecastDay(int day, boolean withCity) {
        WeatherLocation location = MelleRa.mainWindow.getCenterCity().getSearch().getLocation();
        WeatherApi weather = location.getWeather();
        DailyForecast[] days = {weather.getDay1(), weather.getDay2(), weather.getDay3(), weather.getDay4(), weather.getDay5()};
        DailyForecast forecast = days[day - 1];
        String text = (withCity ? location.getCityName() + ", " : "") + DateFormatter.formatDay(forecast.getDate(), false)
                + ", " + forecast.getDescription() + ", ";
        if (MelleRa.settings.temperatureUnit == 0) {
            text += "from " + forecast.getMinTempC() + " to " + forecast.getMaxTempC() + " Celsius degree";
        } else {
            text += "from " + forecast.getMinTempF() + " to " + forecast.getMaxTempF() + " Fahrenheit degree";
        }
        MelleRa.speakQueued(text);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VoiceCommand && phrase.equalsIgnoreCase(((VoiceCommand) obj).phrase);
    }

    @Override
    public int hashCode() {
        return phrase.toLowerCase().hashCode();
    }
}
