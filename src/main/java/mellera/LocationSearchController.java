package mellera;

import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

/**
 * FXML controller of the search window: a query, its results, and the place chosen among them
 * for the centre card.
 */
public class LocationSearchController {

    @FXML
    TextField SEARCH_FIELD;
    @FXML
    ListView<String> RESULTS_LIST;

    @FXML
    void SEARCH() {
        MelleRa.mainWindow.fillCityList(SEARCH_FIELD.getText(), RESULTS_LIST);
    }

    @FXML
    void CHOOSE() {
        int selected = RESULTS_LIST.getSelectionModel().getSelectedIndex();
        if (MelleRa.mainWindow.isValidCityIndex(selected)) {
            MelleRa.mainWindow.selectCity(selected);
            MelleRa.mainWindow.closeSearchFrame();
        }
    }

    @FXML
    void CLOSE() {
        MelleRa.mainWindow.closeSearchFrame();
    }
}
