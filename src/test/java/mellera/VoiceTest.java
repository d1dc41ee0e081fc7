package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;

import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

class VoiceTest extends ProgramTest {

    private static final String SPOKEN = "voice/spoken.log";

    /** Waits until nothing is being spoken, then returns where the spoken log ends. */
    private static int quiet() throws Exception {
        Eon.waitFor("quiet speakers", () -> !MelleRa.audioThread.isAlive());
        return Eon.mark(SPOKEN);
    }

    private static void nothingSpokenAfter(int mark) throws Exception {
        Thread.sleep(2500);
        assertEquals("", Eon.log(SPOKEN).substring(mark));
    }

    private static void chooseSpoken(boolean temperature, boolean condition, boolean humidity, boolean wind) {
        AppSettings s = MelleRa.settings;
        s.speakTemperature = temperature;
        s.speakWeatherCondition = condition;
        s.speakHumidity = humidity;
        s.speakWindSpeed = wind;
        s.speakCloudCover = s.speakPrecipitation = s.speakPressure = s.speakVisibility = false;
        s.speakSunrise = s.speakSunset = s.speakObservationTime = false;
    }

    private static void refreshView() throws Exception {
        Eon.fx(() -> {
            main.refreshWeatherView();
            return null;
        });
    }

    @Test
    void weatherIsSpokenAsTheAudioSettingsChooseOnlyWithVoiceOn() throws Exception {
        showPlace("Paris", 0);
        MelleRa.settings.voiceEnabled = true;
        MelleRa.settings.windUnit = 1;
        chooseSpoken(true, true, true, true);
        int mark = quiet();
        refreshView();
        Eon.waitForLog(SPOKEN, mark, "Wind speed 8 miles per hour.");
        assertEquals("8 Celsius degree at Paris.\nPartly Cloudy.\nHumidity 76 percent.\nWind speed 8 miles per hour.\n",
                Eon.log(SPOKEN).substring(mark));

        MelleRa.settings.windUnit = 0;
        MelleRa.settings.temperatureUnit = 1;
        chooseSpoken(false, false, false, true);
        mark = quiet();
        refreshView();
        Eon.waitForLog(SPOKEN, mark, "Wind speed 13 kilometers per hour.");
        assertEquals("Paris.\nWind speed 13 kilometers per hour.\n", Eon.log(SPOKEN).substring(mark));

        chooseSpoken(false, false, false, false);
        mark = quiet();
        refreshView();
        nothingSpokenAfter(mark);

        chooseSpoken(true, true, false, false);
        MelleRa.settings.voiceEnabled = false;
        MelleRa.settings.temperatureUnit = 0;
        mark = quiet();
        refreshView();
        nothingSpokenAfter(mark);
    }

    @Test
    void clickedForecastDayIsSpokenWhenVoiceIsOn() throws Exception {
        showPlace("Paris", 0);
        String sunday = LocalDate.now(ZoneOffset.ofHours(1)).plusDays(2).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        MelleRa.settings.voiceEnabled = false;
        int mark = quiet();
        Eon.fx(() -> {
            Eon.mouse(main.DAY3_PANE, MouseEvent.MOUSE_CLICKED, 1);
            return null;
        });
        nothingSpokenAfter(mark);

        MelleRa.settings.voiceEnabled = true;
        chooseSpoken(false, false, false, false);
        mark = quiet();
        Eon.fx(() -> {
            Eon.mouse(main.DAY3_PANE, MouseEvent.MOUSE_CLICKED, 1);
            return null;
        });
        Eon.waitForLog(SPOKEN, mark, sunday + "\nOvercast\nfrom 5 to 9 Celsius degree\n");
        MelleRa.settings.voiceEnabled = false;
    }

    @Test
    void microphoneListensWhileOnAndARecognisedPhraseRunsItsCommand() throws Exception {
        showPlace("Paris", 0);
        MelleRa.settings.voiceEnabled = false;
        MelleRa.settings.speakingThreshold = 30;
        File microphone = new File(System.getProperty("eon.microphone"));
        Eon.fx(() -> {
            main.muteMicrophone();
            Eon.mouse(main.MIC_ICON, MouseEvent.MOUSE_CLICKED, 1);
            return null;
        });
        assertTrue(MelleRa.settings.listeningEnabled && MelleRa.backgroundThread.isAlive());
        Thread.sleep(1000);

        int mark = quiet();
        say(microphone, "80 What is the weather?");
        Eon.waitForLog(SPOKEN, mark, "8 Celsius degree at Paris.\n");
        mark = quiet();
        say(microphone, "80 weather tomorrow");
        Eon.waitForLog(SPOKEN, mark, "Paris\n" + LocalDate.now(ZoneOffset.ofHours(1)).plusDays(1).getDayOfWeek()
                .getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "\n");

        mark = quiet();
        say(microphone, "80 open the pod bay doors");
        say(microphone, "10 what is the weather");
        nothingSpokenAfter(mark);

        Eon.fx(() -> {
            Eon.mouse(main.MIC_ICON, MouseEvent.MOUSE_CLICKED, 1);
            return null;
        });
        assertFalse(MelleRa.settings.listeningEnabled);
        Eon.waitFor("the listener to stop", () -> !MelleRa.backgroundThread.isAlive());
    }

    private static void say(File microphone, String utterance) throws Exception {
        Files.write(microphone.toPath(), (utterance + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    @Test
    void soundEffectsPlayOnHoverOpenAndRotationWhenOn() throws Exception {
        File file = File.createTempFile("effect", ".txt");
        DesktopShortcut shortcut = Eon.fx(() -> {
            DesktopShortcut s = new DesktopShortcut(file);
            main.addShortcut(s);
            return s;
        });
        Runnable[] actions = {
            () -> Eon.mouse(shortcut.iconView, MouseEvent.MOUSE_ENTERED, 0),
            () -> Eon.mouse(shortcut, MouseEvent.MOUSE_RELEASED, 1),
            () -> Eon.mouse(main.NEXT_B, MouseEvent.MOUSE_CLICKED, 1)};
        for (boolean on : new boolean[]{false, true}) {
            MelleRa.settings.soundEffects = on;
            for (Runnable action : actions) {
                Eon.waitFor("the cards to stop", () -> !main.slotsMoving);
                int before = Eon.mark("sound.log");
                Eon.fx(() -> {
                    action.run();
                    return null;
                });
                Thread.sleep(1500);
                assertEquals(on, Eon.log("sound.log").substring(before).contains("played PCM_SIGNED 44100.0 Hz"), "an effect plays only when they are on");
            }
        }
        MelleRa.settings.soundEffects = false;
        Eon.fx(() -> {
            main.SHORTCUTS_PANNEL.getChildren().remove(shortcut);
            main.shortcutItems.remove(shortcut);
            return null;
        });
    }
}
