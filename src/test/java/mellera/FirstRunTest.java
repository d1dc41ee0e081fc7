package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

/**
 * The first start on a machine (its own JVM): no saved preferences, no record of this copy.
 */
class FirstRunTest {

    @Test
    void firstStartAsksTheNameFindsThePlaceAndSetsTheUnits() throws Exception {
        Eon.startToolkit();
        Eon.resetDatabases();
        // Ada takes her time over her name, so the start's refresh, ten seconds in, runs meanwhile
        Eon.answers.put("What is your name?", pane -> {
            Eon.answers.remove("What is your name?");
            javax.swing.Timer typing = new javax.swing.Timer(18000, e -> Eon.type("Ada").accept(pane));
            typing.setRepeats(false);
            typing.start();
        });
        Eon.answers.put("change your desktop image", Eon.choose("Yes"));
        Eon.startProgram();
        MainWindowController main = MelleRa.mainWindow;
        Eon.fx(() -> {
            main.showSettings();
            return null;
        });
        assertEquals("Evaluation period expire date: " + LocalDate.now().plusDays(14), MelleRa.settingsWindow.PREF_LICENCE_INFO_LABEL.getText());
        Eon.fx(() -> {
            main.closeSettingsFrame();
            return null;
        });

        assertEquals("1", Eon.query("eon_test_feedback", "SELECT USAGE_COUNT FROM Users"));
        assertEquals("TRIAL", Eon.query("eon_test_feedback", "SELECT COPY_STATUS FROM Users"));
        assertEquals(LocalDate.now().toString(), Eon.query("eon_test_feedback", "SELECT DATE(INSTALL_DATE) FROM Users"));
        assertTrue(Eon.query("eon_test_feedback", "SELECT VALUE FROM System_info WHERE LABEL='Processor'").length() > 0);
        assertEquals("London, United Kingdom (51.517,-0.106)", Eon.query("eon_test_feedback", "SELECT LOCATION FROM Users"));

        assertEquals("Ada", MelleRa.settings.userName);
        assertTrue(MelleRa.settings.changeWallpaper);
        assertEquals(1, MelleRa.settings.temperatureUnit, "the United Kingdom reads Fahrenheit");
        assertEquals(1, MelleRa.settings.windUnit);
        assertEquals("London", main.getCenterCity().getSearch().getLocation().getCityName(), "the most populous place of this address");
        for (PlayerView card : main.cityCards) {
            assertEquals(0, card.getSearch().getSelectedIndex(), "every card holds a place");
        }
        Eon.waitForLog("tutorial.log", 0, "tutorial shown");
        for (String fact : new String[]{"You have 14 days left to try", "what is your name?\nNice to meet you Ada\n",
            "change your desktop image?\nI think that your location is London\n"}) {
            Eon.waitForLog("voice/spoken.log", 0, fact);
        }

        // the start's refresh ends with the indicator hidden; then the button refreshes
        Eon.waitFor("the start's refresh", () -> main.WORKING_INDICATOR.getOpacity() == 0);
        int asked = Eon.mark("weather-service.log");
        Eon.fx(() -> {
            Eon.mouse(main.BUTTON_REFRESH, MouseEvent.MOUSE_PRESSED, 1);
            return null;
        });
        Eon.waitForLog("weather-service.log", asked, "weather.ashx?q=51.517%2C-0.106");
    }
}
