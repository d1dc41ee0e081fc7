package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LicenceTest extends ProgramTest {

    private static final String FEEDBACK = "eon_test_feedback";

    @Test
    void plansAreListedShortestFirstAndBuyingOpensThePayPalLink() throws Exception {
        assertEquals("ACTIVATE COPY only 9.99$", main.BUY_NOW.getText());
        Eon.fx(() -> {
            main.showSettings();
            Eon.press(Eon.stage("Settings"), "Activate");
            return null;
        });
        Stage activation = Eon.stage("Activation");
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
                + "&cmd=_xclick&currency_code=USD&amount=17.99&");
        Eon.waitForLog("desktop.log", opened, "&on1=" + MelleRa.userIdentifier + "&on0=2%20YEAR");
        assertNull(Eon.stage("Activation"));
        assertTrue(MelleRa.primaryStage.isShowing());
        Eon.fx(() -> {
            main.closeSettingsFrame();
            return null;
        });
    }
}
