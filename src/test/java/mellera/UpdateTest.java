package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A start that finds a newer version (its own JVM): the user chooses to download it.
 */
class UpdateTest {

    @Test
    void choosingTheNewVersionOpensItsLinkAndEnds() throws Exception {
        Eon.startToolkit();
        Eon.resetDatabases();
        Eon.sql("eon_test_feedback", "INSERT INTO Users (UserSN, INSTALL_DATE, USAGE_COUNT) VALUES (?, NOW() - INTERVAL 2 DAY, 3)", Eon.machineId());
        Eon.sql("eon_test_db", "INSERT INTO APP_VER (id, Version, Description, Download_Link, TRIAL_DAYS) VALUES (2, 3.9, ?, ?, 14)",
                "Clock hands glow at night.", "http://127.0.0.1:8766/download/eon-3.9");
        Eon.answers.put("New Version Found", Eon.choose("Yes"));
        Eon.startProgram();

        assertTrue(Eon.exitRequested, "the program ends");
        assertTrue(Eon.desktopAtExit.contains("open http://127.0.0.1:8766/download/eon-3.9"), "the link was opened before: " + Eon.desktopAtExit);
        assertEquals("3.9", MelleRa.settings.pendingVersion);
    }
}
