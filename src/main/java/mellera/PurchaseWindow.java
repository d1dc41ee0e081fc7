package mellera;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.CacheHint;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * FXML controller of the settings window. The main window fills the form from MelleRa.settings;
 * saving writes it back and applies it. Its activation window has the stage PurchaseController
 * closes.
 */
public class PurchaseWindow implements Initializable {

    public static Stage stage = null;
    /** The cache hints in the order of PREF_COMBO_CACHE_TYPE. */
    private static final CacheHint[] CACHE_HINTS = {CacheHint.QUALITY, CacheHint.DEFAULT, CacheHint.SPEED, CacheHint.SCALE};
    /** The folders a local wallpaper folder holds, each with a DAY and a NIGHT folder. */
    private static final String[] WALLPAPER_KINDS = {"SNOW", "THUNDER", "SLEET", "RAIN", "FOG", "CLOUD", "PARTIAL_CLOUD", "SUN"};

    @FXML TextField PREF_NAME, PREF_WALL_PATH;
    @FXML CheckBox PREF_CHK_MOVEABLE, PREF_CHK_RUN_AT_STARTUP, PREF_CHK_CITY_PREV, PREF_CHK_ANIM_CLOUDS, PREF_CHK_SHOW_WATER_DROPS,
            PREF_CHK_SHOW_BIRDS, PREF_CHK_CACHE_ENABLE, PREF_CHK_LOOP_ANIM, PREF_CHK_CHANGE_WALL, PREF_CHK_WARN_CPU, PREF_CHK_WARN_RAM,
            PREF_CHK_CPU_WIDGET_EXTRA_ANIM;
    @FXML CheckBox AUDIO_CHK_VOICE_ENABLE, AUDIO_CHK_TEMP, AUDIO_CHK_WEATHER_COND, AUDIO_CHK_CLOUD_COVER, AUDIO_CHK_HUMIDITY,
            AUDIO_CHK_WIND_SPEED, AUDIO_CHK_PRECIPIT, AUDIO_CHK_PRESSURE, AUDIO_CHK_VISIBILITY, AUDIO_CHK_SUNRISE, AUDIO_CHK_SUNSET,
            AUDIO_CHK_WOBS_TIME, AUDIO_CHK_SOUND_FX;
    @FXML ComboBox<String> PREF_DATE_FORMAT, PREF_DAY_FORMAT, PREF_COMBO_CACHE_TYPE, PREF_COMBO_TEMP_UNIT, PREF_COMBO_WIND_UNIT,
            PREF_COMBO_IMAGE_POS, PREF_COMBO_WALL_SOURCE, PREF_COMBO_HDD_LAYOUT;
    @FXML Slider PREF_WIDGET_OPACITY_SLIDER, PREF_WIDGET_SIZE_SLIDER, PREF_SLIDE_ANIM_TYMES, PREF_SLIDE_INETRVAL_UPDATE,
            PREF_SLIDE_CPU_TRESHOLD, PREF_SLIDE_RAM_TRESHOLD, SPEAKING_TRESHOLD;
    @FXML Label PREF_PRODUCT_NUMBER_LABEL, PRICE_LABEL, PREF_LICENCE_INFO_LABEL, PREF_VER_LABEL, CHANGE_NOTICE_LABEL;
    @FXML WebView PREF_WALL_DESCRIPT;
    @FXML Pane MORE_AUDIO_PANEL;
    @FXML ImageView PayPall_logo;
    @FXML Button ACTIVATE_COPY;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        MelleRa.settingsWindow = this;
        for (int i = 0; i < DateFormatter.DATE_FORMATS.length; i++) {
            PREF_DATE_FORMAT.getItems().add(DateFormatter.formatDate(Calendar.getInstance(), i, " "));
        }
        AUDIO_CHK_VOICE_ENABLE.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean was, Boolean enabled) {
                FadeTransition fade = new FadeTransition(Duration.millis(300), MORE_AUDIO_PANEL);
                fade.setToValue(enabled ? 1 : 0);
                fade.play();
            }
        });
    }

    @FXML
    void FORM_CHANGED() {
        CHANGE_NOTICE_LABEL.setVisible(true);
    }

    /**
     * Lets the user pick the local wallpaper folder and makes its kind and DAY/NIGHT folders.
     */
    @FXML
    void BROWSE_WALL_PATH() {
        File folder = new DirectoryChooser().showDialog(PREF_WALL_PATH.getScene().getWindow());
        if (folder != null) {
            for (String kind : WALLPAPER_KINDS) {
                new File(folder, kind + File.separator + "DAY").mkdirs();
                new File(folder, kind + File.separator + "NIGHT").mkdirs();
            }
            PREF_WALL_PATH.setText(folder.getAbsolutePath());
        }
    }

    @FXML
    void SAVE_SETTINGS() {
        AppSettings settings = MelleRa.settings;
        settings.userName = PREF_NAME.getText();
        settings.movable = PREF_CHK_MOVEABLE.isSelected();
        settings.runAtStartup = PREF_CHK_RUN_AT_STARTUP.isSelected();
        settings.dateFormat = PREF_DATE_FORMAT.getSelectionModel().getSelectedIndex();
        settings.dayFormat = PREF_DAY_FORMAT.getSelectionModel().getSelectedIndex();
        settings.widgetOpacity = PREF_WIDGET_OPACITY_SLIDER.getValue() / 100;
        settings.widgetScale = PREF_WIDGET_SIZE_SLIDER.getValue() / 100;

        settings.showCityPreview = PREF_CHK_CITY_PREV.isSelected();
        settings.cloudAnimation = PREF_CHK_ANIM_CLOUDS.isSelected();
        settings.showWaterDrops = PREF_CHK_SHOW_WATER_DROPS.isSelected();
        settings.showBirds = PREF_CHK_SHOW_BIRDS.isSelected();
        settings.cacheEnabled = PREF_CHK_CACHE_ENABLE.isSelected();
        settings.cacheHint = CACHE_HINTS[Math.max(0, PREF_COMBO_CACHE_TYPE.getSelectionModel().getSelectedIndex())];
        settings.animationRepeats = PREF_CHK_LOOP_ANIM.isSelected() ? Animation.INDEFINITE : (int) PREF_SLIDE_ANIM_TYMES.getValue();
        settings.updateInterval = (int) PREF_SLIDE_INETRVAL_UPDATE.getValue();
        settings.temperatureUnit = PREF_COMBO_TEMP_UNIT.getSelectionModel().getSelectedIndex();
        settings.windUnit = PREF_COMBO_WIND_UNIT.getSelectionModel().getSelectedIndex();

        settings.changeWallpaper = PREF_CHK_CHANGE_WALL.isSelected();
        settings.wallpaperPosition = PREF_COMBO_IMAGE_POS.getSelectionModel().getSelectedIndex();
        settings.wallpaperSource = PREF_COMBO_WALL_SOURCE.getSelectionModel().getSelectedIndex();
        settings.wallpaperPath = PREF_WALL_PATH.getText();

        settings.voiceEnabled = AUDIO_CHK_VOICE_ENABLE.isSelected();
        settings.speakTemperature = AUDIO_CHK_TEMP.isSelected();
        settings.speakWeatherCondition = AUDIO_CHK_WEATHER_COND.isSelected();
        settings.speakCloudCover = AUDIO_CHK_CLOUD_COVER.isSelected();
        settings.speakHumidity = AUDIO_CHK_HUMIDITY.isSelected();
        settings.speakWindSpeed = AUDIO_CHK_WIND_SPEED.isSelected();
        settings.speakPrecipitation = AUDIO_CHK_PRECIPIT.isSelected();
        settings.speakPressure = AUDIO_CHK_PRESSURE.isSelected();
        settings.speakVisibility = AUDIO_CHK_VISIBILITY.isSelected();
        settings.speakSunrise = AUDIO_CHK_SUNRISE.isSelected();
        settings.speakSunset = AUDIO_CHK_SUNSET.isSelected();
        settings.speakObservationTime = AUDIO_CHK_WOBS_TIME.isSelected();
        settings.soundEffects = AUDIO_CHK_SOUND_FX.isSelected();
        settings.speakingThreshold = (int) SPEAKING_TRESHOLD.getValue();

        settings.warnCpu = PREF_CHK_WARN_CPU.isSelected();
        settings.warnRam = PREF_CHK_WARN_RAM.isSelected();
        settings.cpuThreshold = (int) PREF_SLIDE_CPU_TRESHOLD.getValue();
        settings.ramThreshold = (int) PREF_SLIDE_RAM_TRESHOLD.getValue();
        settings.cpuExtraAnimations = PREF_CHK_CPU_WIDGET_EXTRA_ANIM.isSelected();
        settings.hddLayout = PREF_COMBO_HDD_LAYOUT.getSelectionModel().getSelectedIndex();

        MainWindowController main = MelleRa.mainWindow;
        main.applyRenderSettings();
        main.refreshWeatherView();
        if (main.cpuController != null) {
            main.cpuController.CPU_WIDGET.percentCPUTreshold = settings.cpuThreshold;
            main.cpuController.CPU_WIDGET.percentRAMTreshold = settings.ramThreshold;
            main.cpuController.CPU_WIDGET.triggerCPUTresholdEvent = settings.warnCpu;
            main.cpuController.CPU_WIDGET.triggerRAMTresholdEvent = settings.warnRam;
            main.cpuController.CPU_WIDGET.setExtraAnimations(settings.cpuExtraAnimations);
        }
        if (main.hddController != null) {
            if (settings.hddLayout == 0) {
                main.hddController.setCompactLayout();
            } else {
                main.hddController.setWideLayout();
            }
        }
        for (Parent widget : new Parent[]{main.cpuWidgetRoot, main.hddWidgetRoot}) {
            if (widget != null) {
                widget.setScaleX(settings.widgetScale);
                widget.setScaleY(settings.widgetScale);
                widget.setOpacity(settings.widgetOpacity);
            }
        }
        main.savePreferences();
        main.closeSettingsFrame();
    }

    @FXML
    void CLOSE_SETTINGS() {
        MelleRa.mainWindow.closeSettingsFrame();
    }

    /**
     * Opens the activation window.
     */
    @FXML
    void ACTIVATE() throws IOException {
        Scene scene = new Scene(FXMLLoader.load(getClass().getResource("ActivationFrame.fxml")));
        scene.getStylesheets().add("resources/css/stylesheet.css");
        scene.setFill(null);
        stage = new Stage(StageStyle.TRANSPARENT);
        stage.setScene(scene);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Activation");
        stage.show();
    }
}
