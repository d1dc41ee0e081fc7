package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LicenceTest extends ProgramTest {

    private static final String FEEDBACK = "eon_test_feedback";

    private static int checkWithInstallDaysAgo(Integer days) throws Exception {
        Eon.sql(FEEDBACK, "UPDATE Users SET INSTALL_DATE = " + (days == null ? "NULL" : "CURRENT_TIMESTAMP - INTERVAL " + days + " DAY"));
        ServerDatabase.loadTrialDays();
        return ServerDatabase.checkLicense();
    }

    @Test
    void withoutALicenceTheTrialCountsFromTheInstallDate() throws Exception {
        String installed = Eon.query(FEEDBACK, "SELECT INSTALL_DATE FROM Users");
        try {
            assertEquals(0, checkWithInstallDaysAgo(5));
            assertEquals(9, MelleRa.retryCount);
            assertEquals(LocalDate.now().plusDays(9).toString(), MelleRa.lastWeatherText);

            assertEquals(1, checkWithInstallDaysAgo(20), "a trial past its end");
            assertEquals(0, MelleRa.retryCount);

            assertEquals(0, checkWithInstallDaysAgo(null), "a first start saves the install date");
            assertEquals(14, MelleRa.retryCount);
            assertEquals(LocalDate.now().plusDays(14).toString(), MelleRa.lastWeatherText);
            assertEquals(LocalDate.now().toString(), Eon.query(FEEDBACK, "SELECT DATE(INSTALL_DATE) FROM Users"));
            assertNull(Eon.query("eon_test_db", "SELECT UserSN FROM Active_users"));
        } finally {
            Eon.sql(FEEDBACK, "UPDATE Users SET INSTALL_DATE = '" + installed + "'");
        }
    }

    @Test
    void plansAreListedShortestFirstAndBuyingOpensThePayPalLink() throws Exception {
        assertEquals("ACTIVATE COPY only 9.99$", main.BUY_NOW.getText());
        Eon.fx(() -> {
            main.showSettings();
            Eon.press(Eon.stage("Settings"), "Activate");
            return null;
        });
        Stage activation = Eon.stage("Activate EON HD");
        ComboBox<Price> plans = Eon.node(activation, "COMBO_ACTIVATION_PLAN");
        assertEquals(List.of("1 year - 9.99 USD", "2 years - 17.99 USD", "5 years - 39.99 USD"),
                plans.getItems().stream().map(Price::toString).collect(Collectors.toList()));

        int opened = Eon.mark("desktop.log");
        Eon.fx(() -> {
            Eon.press(activation, "Buy with PayPal");
            return null;
        });
        assertEquals("0", Eon.query(FEEDBACK, "SELECT BUY_INTENT FROM Users"), "without a plan nothing happens");
        assertTrue(activation.isShowing());

        Eon.fx(() -> {
            plans.getSelectionModel().select(1);
            Eon.press(activation, "Buy with PayPal");
            return null;
        });
        assertEquals("1", Eon.query(FEEDBACK, "SELECT BUY_INTENT FROM Users"));
        Eon.waitForLog("desktop.log", opened, "open https://www.paypal.com/cgi-bin/webscr?business=payments@examplesoft.example"
                + "&cmd=_xclick&currency_code=USD&amount=17.99&item_name=Elements%20Of%20Nature%20HD%20Edition&on1="
                + MelleRa.userIdentifier + "&on0=2%20YEAR");
        assertNull(Eon.stage("Activate EON HD"));
        assertTrue(MelleRa.primaryStage.isShowing());
        Eon.fx(() -> {
            main.closeSettingsFrame();
            return null;
        });
    }
}
