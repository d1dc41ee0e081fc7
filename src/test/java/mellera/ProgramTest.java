package mellera;

import javafx.event.ActionEvent;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;

/**
 * Tests of the running program. The first of them starts it, as a returning user in the third
 * day of the trial, with a newer version on the server that the user chooses not to be asked
 * about again.
 */
abstract class ProgramTest {

    static MainWindowController main;

    @BeforeAll
    static synchronized void startProgram() throws Exception {
        if (main != null) {
            return;
        }
        Eon.startToolkit();
        Eon.resetDatabases();
        String id = Eon.machineId();
        Eon.sql("eon_test_feedback", "INSERT INTO Users (UserSN, INSTALL_DATE, USAGE_COUNT) VALUES (?, NOW() - INTERVAL 2 DAY, 3)", id);
        Eon.sql("eon_test_db", "INSERT INTO APP_VER (id, Version, Description, Download_Link, TRIAL_DAYS) VALUES (2, 3.9, ?, ?, 14)",
                "A faster clock.", "http://127.0.0.1:8766/download/eon-3.9");
        Eon.sql("eon_test_db", "UPDATE Wallpapers SET Link = REPLACE(Link, ':8765/', ':8766/')");
        Eon.answers.put("New Version Found", Eon.choose("Don't ask again for this version"));
        Eon.startProgram();
        main = MelleRa.mainWindow;
        // the start's own refresh, ten seconds in, is over before the tests begin
        Thread.sleep(11000);
        Eon.waitFor("the start's refresh", () -> main.WORKING_INDICATOR.getOpacity() == 0);
    }

    /**
     * Shows a place on the centre card through the search window, as a user chooses it.
     */
    static void showPlace(String query, int result) throws Exception {
        Eon.fx(() -> {
            main.showSearch();
            Stage search = Eon.stage("Smart Search");
            TextField field = Eon.node(search, "SEARCH_FIELD");
            field.setText(query);
            field.fireEvent(new ActionEvent());
            ((ListView<?>) Eon.node(search, "RESULTS_LIST")).getSelectionModel().select(result);
            Eon.press(search, "Choose");
            return null;
        });
        Eon.waitFor("the place shown", () -> main.City_label.getText().equalsIgnoreCase(
                main.getCenterCity().getSearch().getLocation().getCityName()));
    }
}
