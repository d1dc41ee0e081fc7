package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;

import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class WeatherTest extends ProgramTest {

    @Test
    void searchedPlaceShowsOnTheCentreCard() throws Exception {
        MelleRa.settings.temperatureUnit = 0;
        showPlace("Paris", 0);
        Eon.waitFor("Paris's weather", () -> main.TEMPERATURE.getText().equals("8° C") && main.TEMP_DAY3.getText().equals(" 5°\\9°C "));
        assertEquals("PARIS", main.City_label.getText());
        assertEquals("PARTLY CLOUDY", main.weather_condition.getText());
        assertEquals(DateFormatter.formatDay(LocalDateTime.now(ZoneOffset.ofHours(1)).toLocalDate().plusDays(1).toString(), true).toUpperCase(),
                main.LABEL_DAY2.getText());
        assertNotNull(main.W_ICON_DAY1.getImage());

        MelleRa.settings.temperatureUnit = 1;
        Eon.fx(() -> {
            main.refreshWeatherView();
            return null;
        });
        Eon.waitFor("Fahrenheit", () -> main.TEMPERATURE.getText().equals("46° F") && main.TEMP_DAY3.getText().equals(" 41°\\48°F "));
        MelleRa.settings.temperatureUnit = 0;
    }

    @Test
    void searchWithNoMatchLeavesAnEmptyList() throws Exception {
        ListView<String> list = new ListView<>();
        Eon.fx(() -> {
            main.fillCityList("Atlantis", list);
            return null;
        });
        assertTrue(list.getItems().isEmpty());
        assertFalse(main.isValidCityIndex(0));
        showPlace("Paris", 0);
    }

    @Test
    void refreshFetchesEveryPlacedCardFromButtonMenuAndWatcher() throws Exception {
        showPlace("Tokyo", 0);
        for (Runnable refresh : new Runnable[]{
            () -> Eon.mouse(main.BUTTON_REFRESH, MouseEvent.MOUSE_PRESSED, 1),
            () -> MelleRa.contextMenu.getItems().get(0).fire(),
            () -> findThread("Weather watcher").interrupt()}) {
            Eon.waitFor("no refresh running", () -> main.WORKING_INDICATOR.getOpacity() == 0);
            int before = Eon.log("weather-service.log").split("weather.ashx\\?q=35.69%2C139.69").length;
            Eon.fx(() -> {
                refresh.run();
                return null;
            });
            Eon.waitFor("a refresh", () -> main.WORKING_INDICATOR.getOpacity() > 0);
            Eon.waitFor("the refresh to end", () -> main.WORKING_INDICATOR.getOpacity() == 0);
            assertTrue(before < Eon.log("weather-service.log").split("weather.ashx\\?q=35.69%2C139.69").length);
        }
    }

    private static Thread findThread(String name) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).findFirst().get();
    }

    @Test
    void moreDataPanelShowsTheDetailsInTheChosenWindUnit() throws Exception {
        showPlace("Paris", 0);
        MelleRa.settings.windUnit = 1;
        Eon.fx(() -> {
            main.MORE_INFO_PANEL.setVisible(false);
            main.BUTTON_MORE_PRESS(null);
            return null;
        });
        assertTrue(main.MORE_INFO_PANEL.isVisible());
        assertEquals("40%", main.LABEL_CLOUD_COVER.getText());
        assertEquals("76%", main.LABEL_HUMIDITY.getText());
        assertEquals("10:00 AM", main.LABEL_OBSERVATION.getText());
        assertEquals("0.0 mm", main.LABEL_PRECIPIT.getText());
        assertEquals("1014 mB", main.LABEL_PRESSURE.getText());
        assertEquals("10 Km", main.LABEL_VISIBILITY.getText());
        assertEquals("8 Miles/h", main.LABEL_WIND_SPEED.getText());
        assertTrue(main.LABEL_SUNRISE.getText().matches("0[78]:\\d\\d AM"), main.LABEL_SUNRISE.getText());
        assertTrue(main.LABEL_SUNSET.getText().matches("1[67]:\\d\\d PM"), main.LABEL_SUNSET.getText());
        MelleRa.settings.windUnit = 0;
        Eon.fx(() -> {
            main.MORE_INFO_PANEL.setVisible(false);
            main.BUTTON_MORE_PRESS(null);
            return null;
        });
        assertEquals("13 Km/h", main.LABEL_WIND_SPEED.getText());

        showPlace("Tokyo", 0);
        Eon.waitFor("the open panel to follow the centre city", () -> main.LABEL_CLOUD_COVER.getText().equals("85%"));

        showPlace("Tromso", 0);
        Eon.fx(() -> {
            main.getCenterCity().getSearch().getLocation().getCalendar().set(Calendar.MONTH, Calendar.DECEMBER);
            main.getCenterCity().getSearch().getLocation().getCalendar().set(Calendar.DATE, 21);
            main.MORE_INFO_PANEL.setVisible(false);
            main.BUTTON_MORE_PRESS(null);
            return null;
        });
        assertEquals("", main.LABEL_SUNSET.getText(), "polar night has no sunset, not the last city's");
    }

    @Test
    void countryInfoShowsOnHover() throws Exception {
        showPlace("Paris", 1);
        Eon.fx(() -> {
            Eon.mouse(main.City_label, MouseEvent.MOUSE_ENTERED, 0);
            return null;
        });
        assertEquals("United States of America", main.COUNTRY_INFO.getText());
        assertEquals("Population: 25171", main.PEOPLE_INFO.getText());
        assertEquals("Latitude: 33.661   Longitude: -95.556", main.POSITION_INFO.getText());
        Eon.waitFor("the info panel", () -> main.COUNTRY_INFO_PANEL.getOpacity() == 1);
    }

    @Test
    void hoveredForecastDayReplacesTheCurrentWeatherUntilLeft() throws Exception {
        MelleRa.settings.temperatureUnit = 0;
        showPlace("Paris", 0);
        Eon.waitFor("Paris's weather", () -> main.TEMPERATURE.getText().equals("8° C"));
        Eon.fx(() -> {
            Eon.mouse(main.DAY4_PANE, MouseEvent.MOUSE_ENTERED, 0);
            return null;
        });
        Eon.waitFor("day 4", () -> main.TEMPERATURE.getText().equals("6\\10° C") && main.weather_condition.getText().startsWith("MODERATE RAIN"));
        assertEquals("302", main.lastWeatherCode);
        Eon.fx(() -> {
            Eon.mouse(main.DAY4_PANE, MouseEvent.MOUSE_EXITED, 0);
            return null;
        });
        Eon.waitFor("the current weather back", () -> main.TEMPERATURE.getText().equals("8° C") && main.weather_condition.getText().equals("PARTLY CLOUDY"));
        assertEquals("116", main.lastWeatherCode);
    }

    @Test
    void clockAndDateFollowTheCentreCitysTime() throws Exception {
        showPlace("Sydney", 0);
        LocalDateTime sydney = LocalDateTime.now(ZoneOffset.ofHours(11));
        Eon.waitFor("the hands set", () -> !main.clockTaskRunning && Math.abs(main.minuteRotate.getAngle() - sydney.getMinute() * 6) <= 12);
        double hour = (sydney.getHour() % 12 * 5 + sydney.getMinute() * 5.0 / 60) * 6;
        assertEquals(hour, main.hourRotate.getAngle(), 6);
        assertEquals(sydney.getHour() < 12 ? "AM" : "PM", main.AM_PM.getText());
        Calendar local = main.getCenterCity().getSearch().getLocation().getCalendar();
        assertEquals(DateFormatter.formatDate(local, MelleRa.settings.dateFormat, " ").toUpperCase(), main.DATE_LABEL.getText());
        assertEquals(sydney.getDayOfMonth(), local.get(Calendar.DATE));
    }

    @Test
    void weatherCodesReadAsTheirDescriptions() throws Exception {
        showPlace("Paris", 0);
        CurrentConditions now = new CurrentConditions();
        DailyForecast day = new DailyForecast();
        assertEquals("Partly Cloudy", now.getDescription(), "no code reads as partly cloudy");
        assertEquals("116", now.getWeatherCode());
        String[][] codes = {{"200", "Thundery outbreaks in nearby", "Thundery outbreaks nearby"}, {"353", "Light rain shower", "Light rain"},
            {"314", "Moderate or Heavy freezing rain", "Moderate/Heavy freezing rain"}, {"999", "", ""}};
        for (String[] code : codes) {
            now.setWeatherCode(code[0]);
            day.setWeatherCode(code[0]);
            assertEquals(code[1], now.getDescription());
            assertEquals(code[1], day.getDescription());
            assertEquals(code[2], now.getWeatherDescriptionAlt());
            assertEquals(code[2], day.getWeatherDescriptionAlt());
        }
        now.setWeatherCode("113");
        for (int[] hour : new int[][]{{12, 1}, {0, 0}}) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hour[0]);
            main.getCenterCity().getSearch().getLocation().sunCalculator.setLocalTime(time);
            assertEquals(hour[1] == 1 ? "Sunny" : "Clear moon", now.getDescription());
        }
    }

    @Test
    void timeZoneLookupSendsThePositionAsOneValueAndRefusesAnErrorAnswer() throws Exception {
        TimeZoneLookup lookup = new TimeZoneLookup();
        lookup.setLocation("48.85, 2.35");
        lookup.fetchTimeZone();
        assertEquals("Lat 48.85 and Lon  2.35", lookup.getLocation());
        lookup.setLocation("north,south");
        assertThrows(SAXException.class, lookup::fetchTimeZone);
        assertFalse(TimeZoneLookup.fetching, "a failed lookup is over");
    }

    @Test
    void unreachableOrFailingServiceShowsTheOfflineMessage() throws Exception {
        showPlace("Paris", 0);
        WeatherLocation nowhere = new WeatherLocation();
        nowhere.setLatLong("north,south");
        nowhere.refresh();
        Eon.waitFor("the parse error", () -> main.OFFLINE_LABEL.isVisible() && main.OFFLINE_LABEL.getText().equals("Error parsing result from weather server"));

        Eon.stopService();
        try {
            main.getCenterCity().getSearch().getLocation().refresh();
            Eon.waitFor("the offline label", () -> main.OFFLINE_LABEL.getText().equals("Weather server can not be reached"));
        } finally {
            Eon.startService();
        }
        main.getCenterCity().getSearch().getLocation().refresh();
        Eon.waitFor("the label hidden", () -> !main.OFFLINE_LABEL.isVisible());
    }
}
