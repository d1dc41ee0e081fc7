/*
 * Drives the purchase window. initialize fills the plan selector from MelleRa.activationPlans,
 * BUY_PAY_PALL opens a payment page for the chosen plan, and CLOSE_BUY closes the purchase and
 * activation windows. After closing, a user who has not activated is held in a feedback dialog
 * until an answer is chosen, which is saved before the process exits.
 */
package mellera;

import java.awt.GridLayout;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.input.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * FXML controller for the purchase window. It reads and acts on static state held in
 * MelleRa.
 */
public class PurchaseController implements Initializable {

    @FXML
    private ComboBox<Price> COMBO_ACTIVATION_PLAN;

    /**
     * The plans are copied into a new list once, so plans added to activationPlans later do not
     * appear; an empty list leaves nothing to select.
     */
    public void initialize(URL url, ResourceBundle rb) {
        ObservableList<Price> priceList = FXCollections.observableArrayList();

        for (int i = 0; i < MelleRa.activationPlans.size(); i++) {
            priceList.add(MelleRa.activationPlans.get(i));
        }

        COMBO_ACTIVATION_PLAN.setItems(priceList);
    }

    @FXML
    private void CLOSE_BUY(MouseEvent e) {
        // Either window may never have been opened, hence the null checks.
        if (PurchaseWindow.stage != null) {
            PurchaseWindow.stage.close();
        }

        if (MelleRa.mainWindow.activationStage != null) {
            MelleRa.mainWindow.activationStage.close();
        }

        // An activated user only gets the windows closed, and the program keeps running.
        if (!MelleRa.activated) {
            boolean answered = false;

            final JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(2, 1));
            panel.add(new JLabel("<html>Why you decided <b>NOT</b> to activate Elements Of Nature?</html>"));

            final JComboBox<String> combo = new JComboBox<>();
            final DefaultComboBoxModel model = new DefaultComboBoxModel<>();
            // Index 0 is a prompt, not an answer; the loop below accepts only indices 1 to 10.
            model.addElement("<html><i>Select an answer</i></html>");
            model.addElement("I might activate EON later");
            model.addElement("It is too expensive");
            model.addElement("It is not expensive, but I have no money");
            model.addElement("It slows down my computer");
            model.addElement("Has bugs and does not work as expected");
            model.addElement("Has no use for me");
            model.addElement("I don't like it");
            model.addElement("I don't trust Paypal");
            model.addElement("I don't trust developer");
            model.addElement("I am not used to pay online");
            combo.setModel(model);
            panel.add(combo);

            combo.setSelectedIndex(0);

            // Each showMessageDialog blocks until it is dismissed by any means, after which the
            // selection is checked again, so the user cannot leave without picking a real answer.
            while (!answered) {
                JOptionPane.showMessageDialog(null, panel, "EON Feedback", JOptionPane.INFORMATION_MESSAGE);

                if (combo.getSelectedIndex() != 0) {
                    answered = true;
                } else {
                    JOptionPane.showMessageDialog(null, "Please provide an answer!", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

            JOptionPane.showMessageDialog(null, "Thank you!", "Info", JOptionPane.INFORMATION_MESSAGE);

            // The saved feedback is the display text of the chosen entry.
            DatabaseHelper.saveFeedbackText(combo.getSelectedItem().toString());

            System.exit(0);
        }
    }

    @FXML
    private void BUY_PAY_PALL() {
        // Without a selected plan the click does nothing.
        if (COMBO_ACTIVATION_PLAN.getSelectionModel().getSelectedItem() != null) {
            // The buy intent is counted before the page opens, whether or not a payment follows.
            DatabaseHelper.incrementBuyIntent();

            String link = "https://www.paypal.com/cgi-bin/webscr?business=payments@examplesoft.example"
                    + "&cmd=_xclick&currency_code=XCURENCYX&amount=XAMOUNTX&item_name=Elements%20Of%20Nature%20HD%20Edition&on1="
                    + MelleRa.userIdentifier;

            // The placeholders are replaced by the plan's values: a price of 9.99 in EUR over 2
            // years gives amount=9.99, currency_code=EUR and on0=2%20YEAR.
            link = link.replace("XAMOUNTX", COMBO_ACTIVATION_PLAN.getSelectionModel().getSelectedItem().getPrice() + "");
            link = link.replace("XCURENCYX", COMBO_ACTIVATION_PLAN.getSelectionModel().getSelectedItem().getCurrency() + "");
            link += "&on0=" + COMBO_ACTIVATION_PLAN.getSelectionModel().getSelectedItem().getYears() + "%20YEAR";
            MainWindowController.openUrl(link);

            if (PurchaseWindow.stage != null) {
                PurchaseWindow.stage.close();
            }

            if (MelleRa.mainWindow.activationStage != null) {
                MelleRa.mainWindow.activationStage.close();
            }
            // The program ends here only when the main stage is not showing; otherwise it keeps
            // running after the windows close.
            if (!MelleRa.primaryStage.isShowing()) {
                System.exit(0);
            }
        }
    }
}
