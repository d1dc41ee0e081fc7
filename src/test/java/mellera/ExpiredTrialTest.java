package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.ComboBox;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * A start after the trial's end (its own JVM): the program turns to the activation window.
 */
class ExpiredTrialTest {

    @Test
    void expiredTrialShowsTheActivationWindowAndClosingUnboughtAsksWhy() throws Exception {
        Eon.startToolkit();
        Eon.resetDatabases();
        Eon.sql("eon_test_feedback", "INSERT INTO Users (UserSN, INSTALL_DATE, USAGE_COUNT) VALUES (?, CURRENT_TIMESTAMP - INTERVAL 20 DAY, 5)",
                Eon.machineId());
        Eon.answers.put("EON Feedback", Eon.pick(2));
        Eon.answers.put("Thank you!", Eon.choose("OK"));
        Eon.startProgram();
        MainWindowController main = MelleRa.mainWindow;

        assertFalse(MelleRa.activated);
        assertEquals("TRIAL_EXPIRED", Eon.query("eon_test_feedback", "SELECT COPY_STATUS FROM Users"));
        Eon.waitForLog("voice/spoken.log", 0, "please buy the full version.");
        Eon.waitFor("the activation window", () -> Eon.stage("Activate") != null && !MelleRa.primaryStage.isShowing());

        int spoken = Eon.mark("voice/spoken.log");
        Eon.fx(() -> {
            main.activateMicrophone();
            return null;
        });
        Eon.waitForLog("voice/spoken.log", spoken, "Voice recognition is not available in demo version!");
        Eon.waitFor("quiet speakers", () -> !MelleRa.audioThread.isAlive());
        Eon.fx(() -> {
            main.savePreferences();
            return null;
        });
        Eon.waitForLog("voice/spoken.log", spoken, "Changes and preferences are not saved in demo version!");

        Stage activation = Eon.stage("Activate");
        Eon.fx(() -> Eon.exiting(() -> Eon.mouse(activation.getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> "Close".equals(((javafx.scene.control.Button) b).getText())).findFirst().get(), MouseEvent.MOUSE_CLICKED, 1)));
        assertTrue(Eon.exitRequested, "closing unbought exits");
        assertEquals("It is too expensive", Eon.query("eon_test_feedback", "SELECT TEXT FROM Feedback"));

        Eon.exitRequested = false;
        int opened = Eon.mark("desktop.log");
        Eon.fx(() -> {
            main.activationStage.show();
            ComboBox<Price> plans = Eon.node(main.activationStage, "COMBO_ACTIVATION_PLAN");
            plans.getSelectionModel().select(0);
            return Eon.exiting(() -> Eon.press(main.activationStage, "Buy with PayPal"));
        });
        assertTrue(Eon.exitRequested, "buying with no main window shown exits");
        Eon.waitForLog("desktop.log", opened, "&amount=9.99&");
    }
}
