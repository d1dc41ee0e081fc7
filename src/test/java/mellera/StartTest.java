package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ProgramTest {

    @Test
    void startShowsTheTransparentWindowInTrial() throws Exception {
        assertTrue(Eon.fx(() -> MelleRa.primaryStage.isShowing()));
        assertEquals(null, MelleRa.primaryStage.getScene().getFill());
        assertTrue(MelleRa.activated && MelleRa.debugMode, "a trial runs as activated evaluation");
        Eon.waitForLog("voice/spoken.log", 0, "You have 12 days left to try");
        assertEquals("TRIAL", Eon.query("eon_test_feedback", "SELECT COPY_STATUS FROM Users"));
        assertEquals("4", Eon.query("eon_test_feedback", "SELECT USAGE_COUNT FROM Users"));
        assertEquals("3.9", MelleRa.settings.skippedVersion, "the version not to be asked about again is kept");
    }
}
