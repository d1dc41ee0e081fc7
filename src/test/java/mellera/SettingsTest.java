package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

class SettingsTest extends ProgramTest {


    @Test
    void settingsWindowOpensFromButtonAndMenuWithEveryValue() throws Exception {
        AppSettings settings = MelleRa.settings;
        settings.userName = "Ada";
        settings.temperatureUnit = 1;
        settings.widgetScale = 0.8;
        settings.hddLayout = 1;
        settings.speakHumidity = true;
        settings.cpuThreshold = 80;
        settings.wallpaperPath = "/walls";
        settings.cacheEnabled = false;
        Eon.fx(() -> {
            Eon.mouse(main.BUTTON_SETTINGS, MouseEvent.MOUSE_PRESSED, 1);
            return null;
        });
        PurchaseWindow form = MelleRa.settingsWindow;
        assertTrue(Eon.stage("Settings") != null);
        assertEquals("Ada", form.PREF_NAME.getText());
        assertEquals("Fahrenheit", form.PREF_COMBO_TEMP_UNIT.getValue());
        assertEquals(80.0, form.PREF_WIDGET_SIZE_SLIDER.getValue());
        assertEquals("Wide", form.PREF_COMBO_HDD_LAYOUT.getValue());
        assertTrue(form.AUDIO_CHK_HUMIDITY.isSelected());
        assertEquals(80.0, form.PREF_SLIDE_CPU_TRESHOLD.getValue());
        assertEquals("/walls", form.PREF_WALL_PATH.getText());
        assertTrue(form.PREF_COMBO_CACHE_TYPE.isDisable());
        assertEquals(MelleRa.userIdentifier, form.PREF_PRODUCT_NUMBER_LABEL.getText());
        assertTrue(form.PREF_LICENCE_INFO_LABEL.getText().startsWith("Evaluation period expire date: "));
        assertEquals("9.99 USD", form.PRICE_LABEL.getText());
        Eon.fx(() -> {
            Eon.press(Eon.stage("Settings"), "Close");
            MelleRa.contextMenu.getItems().get(3).fire();
            return null;
        });
        assertTrue(Eon.stage("Settings") != null);
        Eon.fx(() -> {
            Eon.press(Eon.stage("Settings"), "Close");
            return null;
        });
        settings.temperatureUnit = 0;
        settings.widgetScale = 1;
        settings.cacheEnabled = true;
    }

    @Test
    void savedChangeShowsAtOnceAndIsThereAfterALoad() throws Exception {
        showPlace("Paris", 0);
        Eon.fx(() -> {
            main.showSettings();
            PurchaseWindow form = MelleRa.settingsWindow;
            form.PREF_COMBO_TEMP_UNIT.getSelectionModel().select(1);
            form.PREF_COMBO_WIND_UNIT.getSelectionModel().select(1);
            form.PREF_WIDGET_SIZE_SLIDER.setValue(120);
            form.PREF_CHK_RUN_AT_STARTUP.setSelected(true);
            Eon.press(Eon.stage("Settings"), "Save");
            return null;
        });
        assertTrue(Eon.stage("Settings") == null, "saving closes the window");
        Eon.waitFor("Fahrenheit", () -> main.TEMPERATURE.getText().equals("46° F"));
        assertEquals(1.2, main.ROOT_ANCHOR_PANE.getScaleX(), 1e-9);
        String config = System.getenv("XDG_CONFIG_HOME") == null ? System.getProperty("user.home") + "/.config" : System.getenv("XDG_CONFIG_HOME");
        assertTrue(new String(Files.readAllBytes(new File(config, "autostart/mellera.desktop").toPath())).contains("Exec=" + ProcessHandle.current().info().command().get()),
                "run at startup makes a login entry");
        AppSettings before = MelleRa.settings;
        Eon.fx(() -> {
            main.loadPreferences(false);
            return null;
        });
        assertNotSame(before, MelleRa.settings);
        assertEquals(1, MelleRa.settings.temperatureUnit);
        assertEquals(1, MelleRa.settings.windUnit);
        assertEquals(1.2, MelleRa.settings.widgetScale, 1e-9);
        MelleRa.settings.temperatureUnit = 0;
        MelleRa.settings.windUnit = 0;
        MelleRa.settings.widgetScale = 1;
        MelleRa.settings.runAtStartup = false;
        Eon.fx(() -> {
            main.applyRenderSettings();
            return null;
        });
    }

    @Test
    void cardsSlotsSettingsAndVoiceCommandsComeBackAsSaved() throws Exception {
        showPlace("Tokyo", 0);
        VoiceCommand command = new VoiceCommand();
        command.setId(9);
        command.setPhrase("weather in tokyo");
        command.setSlot(2);
        MelleRa.addVoiceCommand(command);
        Eon.fx(() -> {
            main.setHomeCity();
            MelleRa.settings.userName = "Grace";
            main.savePreferences();
            return null;
        });
        PlayerView centre = main.getCenterCity();
        double x = centre.getTranslateX();
        Eon.fx(() -> {
            MelleRa.settings.userName = "";
            centre.setSearch(new WeatherSearch());
            centre.setHome(false);
            centre.setTranslateX(0);
            MelleRa.voiceCommands.clear();
            main.loadPreferences(false);
            return null;
        });
        assertEquals("Tokyo", main.getCenterCity().getSearch().getLocation().getCityName());
        assertEquals(centre, main.getCenterCity());
        assertTrue(centre.isHome());
        assertEquals(x, centre.getTranslateX());
        assertEquals("Grace", MelleRa.settings.userName);
        assertTrue(MelleRa.containsVoiceCommand(command));
        assertTrue(MelleRa.voiceCommands.size() > 1, "the server's voice commands join the saved one");
        for (int i = 0; i < 5; i++) {
            assertTrue(new File(MelleRa.appDataDirectory.getPath() + "\\im" + i).length() > 0);
        }
    }

    @Test
    void dateAndDayFormatsFollowTheSettings() throws Exception {
        showPlace("Paris", 0);
        MelleRa.settings.dateFormat = 3;
        MelleRa.settings.dayFormat = 1;
        Eon.fx(() -> {
            main.refreshWeatherView();
            return null;
        });
        java.time.LocalDate paris = java.time.LocalDateTime.now(java.time.ZoneOffset.ofHours(1)).toLocalDate();
        Eon.waitFor("the year first", () -> main.DATE_LABEL.getText().equals(paris.toString().replace('-', ' ')));
        Eon.waitFor("whole day names", () -> main.LABEL_DAY1.getText().equals(
                paris.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH)));
        MelleRa.settings.dateFormat = 0;
        MelleRa.settings.dayFormat = 0;
        Eon.fx(() -> {
            main.refreshWeatherView();
            return null;
        });
        Eon.waitFor("short day names", () -> main.LABEL_DAY1.getText().equals(
                paris.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH).toUpperCase()));
    }

    @Test
    void damagedPreferencesFallBackToTheDefaults() throws Exception {
        showPlace("Paris", 0);
        Eon.fx(() -> {
            main.savePreferences();
            return null;
        });
        Files.write(new File(MelleRa.appDataDirectory.getPath() + "\\savedData.dat").toPath(), "not preferences".getBytes());
        Eon.answers.put("Could not restore preferences", Eon.choose("OK"));
        Eon.fx(() -> {
            main.loadPreferences(false);
            return null;
        });
        assertEquals("Mumbai", main.getCenterCity().getSearch().getLocation().getCityName());
        assertEquals(2, main.cityThree.getSlot());
        assertEquals("", MelleRa.settings.userName);
        assertFalse(MelleRa.settings.voiceEnabled);
    }
}
