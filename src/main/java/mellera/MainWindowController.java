/*
 * Drives the main desktop window: an analog clock, the weather of the city card in the center
 * slot, five city cards that rotate through slots A to E, two slide-out drawers (file shortcuts
 * and a launcher for CPU and drive widgets), and the settings, search and activation dialogs. Each
 * PlayerView in cityCards holds a search whose selected location carries a calendar and weather
 * data. getCenterCity picks the card whose slot is 2, and refreshWeatherView, the clock task, the
 * day panels and the spoken report all read their data through it. Background threads (the
 * internal clock, the weather watcher, refreshWeather, the clock task and the shortcut scrollers)
 * change shared calendars and flags and hand UI work to the FX thread with Platform.runLater.
 * initialize must fill the slot tables before initSlots and loadPreferences, and savePreferences
 * writes its object stream in exactly the order loadPreferences reads it back.
 */
package mellera;

import com.stackoverphloo.circlebutton.CircleButton;
import com.stackoverphloo.confirmbutton.ConfirmButton;

import java.awt.Desktop;
import java.awt.MouseInfo;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Point3D;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.PerspectiveTransform;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Rotate;
import javafx.scene.web.WebEngine;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

import app.astro.GeoLocation;
import app.astro.SunTimes;

/**
 *
 * The main controller of EON widget
 */
public class MainWindowController implements Initializable {

    /**
     * The three hand rectangles are never rotated directly: initialize attaches secondRotate,
     * minuteRotate and hourRotate to them, and startClockTask binds those rotations' angles to the
     * properties of the running ClockHandsTask.
     */
    @FXML
    Rectangle secondHand;
    @FXML
    Rectangle hourHand;
    @FXML
    Rectangle minuteHand;
    @FXML
    ImageView IMGclockCenter;
    @FXML
    ImageView IMG_clk;
    /**
     * Live weather widget at the center; rotations snapshot it onto the card leaving slot C and
     * set its opacity to zero while the cards move, as long as city previews are on and the
     * drawers have not hidden the cards.
     */
    @FXML
    Pane WIDGET1;
    /**
     * Serves as the drag handle for the main window, and its layout position is the base X and Y
     * given to every card in initSlots before the slot translate offsets are added.
     */
    @FXML
    Pane Shape_transform;
    /**
     * initSlots adds the five city cards to this pane, and applyRenderSettings applies the user's
     * widget scale and opacity to it.
     */
    @FXML
    AnchorPane ROOT_ANCHOR_PANE;
    @FXML
    Label City_label;
    /**
     * Shows the current condition, left-aligned, or, while a day panel is hovered, that day's
     * description centered with three trailing spaces; both texts are upper-cased.
     */
    @FXML
    Label weather_condition;
    @FXML
    Pane SEARCH_PANEL;
    /**
     * Starts at opacity 0 (set in initialize) and is faded, moved and scaled by showCountryInfo
     * and hideCountryInfo.
     */
    @FXML
    Pane COUNTRY_INFO_PANEL;
    @FXML
    Label COUNTRY_INFO;
    @FXML
    Label PEOPLE_INFO;
    @FXML
    Label POSITION_INFO;
    @FXML
    Label AM_PM;
    /**
     * Shows the current temperature left-aligned, or the hovered day's min\max range centered; the
     * text is swapped only while the label is fully faded out.
     */
    @FXML
    Label TEMPERATURE;
    /**
     * Rewritten by the clock task on every pass of its main loop, about every 100 ms, from the
     * center city's calendar, or from the app clock when that calendar is unavailable.
     */
    @FXML
    Label DATE_LABEL;
    /**
     * The five day panes are matched by equals in highlightDay, clearDayHighlight and
     * isDaySelected to indexes 0 to 4 of dayHighlighted.
     */
    @FXML
    Pane DAY1_PANE;
    @FXML
    Rectangle DAY1;
    @FXML
    ImageView W_ICON_DAY1;
    @FXML
    Label LABEL_DAY1;
    @FXML
    Label TEMP_DAY1;
    /**
     * Hidden in initialize and shown with a message only when the license server connection throws
     * during startup.
     */
    @FXML
    Label OFFLINE_LABEL;
    /**
     * Text can be set from other threads through showInfoText; it is hidden when the copy turns
     * out to be in trial or activated.
     */
    @FXML
    Label INFO_LABEL;
    @FXML
    Pane DAY2_PANE;
    @FXML
    Rectangle DAY2;
    @FXML
    ImageView W_ICON_DAY2;
    @FXML
    Label LABEL_DAY2;
    @FXML
    Label TEMP_DAY2;
    @FXML
    Pane DAY3_PANE;
    @FXML
    Rectangle DAY3;
    @FXML
    ImageView W_ICON_DAY3;
    @FXML
    Label LABEL_DAY3;
    @FXML
    Label TEMP_DAY3;
    @FXML
    Pane DAY4_PANE;
    @FXML
    Rectangle DAY4;
    @FXML
    ImageView W_ICON_DAY4;
    @FXML
    Label LABEL_DAY4;
    @FXML
    Label TEMP_DAY4;
    @FXML
    Pane DAY5_PANE;
    @FXML
    Rectangle DAY5;
    @FXML
    ImageView W_ICON_DAY5;
    @FXML
    Label LABEL_DAY5;
    @FXML
    Label TEMP_DAY5;
    @FXML
    ImageView WHITE_CLOUD1;
    @FXML
    ImageView WHITE_CLOUD2;
    @FXML
    ImageView WHITE_CLOUD3;
    @FXML
    ImageView WHITE_CLOUD4;
    /**
     * The four transition clouds are reordered to the top of their parent and swept across the
     * window by animateClouds each time the cards rotate.
     */
    @FXML
    ImageView TRANSITION_CLOUD1;
    @FXML
    ImageView TRANSITION_CLOUD2;
    @FXML
    ImageView TRANSITION_CLOUD3;
    @FXML
    ImageView TRANSITION_CLOUD4;
    @FXML
    ImageView FOG1;
    @FXML
    ImageView FOG2;
    @FXML
    ImageView FOG3;
    @FXML
    ImageView SUN_RAY4;
    @FXML
    ImageView SUN_RAY3;
    @FXML
    ImageView SUN_RAY2;
    @FXML
    ImageView SUN_RAY1;
    @FXML
    ImageView SUN_GLOW;
    @FXML
    ImageView SUN_BIG;
    @FXML
    ImageView LENS_FLARE;
    @FXML
    Pane SUN_PANEL;
    @FXML
    Pane RAIN_PANEL;
    @FXML
    Pane SNOW_PANEL;
    @FXML
    Pane WATER_DROPS_PANEL;
    @FXML
    Pane MOON_PANEL;
    @FXML
    ImageView MOON;
    @FXML
    ImageView LIGHTNING1;
    @FXML
    ImageView LIGHTNING2;
    @FXML
    ImageView LIGHTNING3;
    @FXML
    ImageView LIGHTNING4;
    @FXML
    Ellipse LIGHT_EFFECT;
    @FXML
    ImageView sprite_anim;
    @FXML
    Pane WEATHER_ELEMENTS;
    /**
     * Besides spinning during a refresh, its opacity doubles as the busy flag:
     * BUTTON_REFRESH_PRESS starts a refresh only while it is exactly 0.0.
     */
    @FXML
    Pane WORKING_INDICATOR;
    //LOWER PANEL CONTROLS
    @FXML
    Button BUTTON_MORE;
    @FXML
    Button BUTTON_HOME;
    @FXML
    Button BUTTON_SETTINGS;
    @FXML
    Button BUTTON_SEARCH;
    @FXML
    Button BUTTON_REFRESH;
    @FXML
    Button BUTTON_CLOSE;
    //MORE INFO PANEL CONTROLS
    @FXML
    Label LABEL_OBSERVATION;
    @FXML
    Label LABEL_SUNRISE;
    @FXML
    Label LABEL_SUNSET;
    @FXML
    Label LABEL_CLOUD_COVER;
    @FXML
    Label LABEL_HUMIDITY;
    @FXML
    Label LABEL_WIND_SPEED;
    @FXML
    Label LABEL_PRECIPIT;
    @FXML
    Label LABEL_PRESSURE;
    @FXML
    Label LABEL_VISIBILITY;
    /**
     * Toggled by BUTTON_MORE_PRESS; initialize hides it, and its labels are refilled by
     * refreshDetailLabels before every opening.
     */
    @FXML
    Pane MORE_INFO_PANEL;
    //UPPER PANEL CONTROLS
    @FXML
    Button BUY_NOW;
    //SLOT INDICATORS
    @FXML
    Circle C1;
    @FXML
    Circle C2;
    @FXML
    Circle C3;
    @FXML
    Circle C4;
    @FXML
    Circle C5;
    /**
     * Its opacity reflects the listening state: 0.6 after activateMicrophone, 0.2 after
     * muteMicrophone or at startup when listening is off.
     */
    @FXML
    ImageView MIC_ICON;
    @FXML
    Pane MonitoringPanel;
    //CONFIRM BUTTONS
    @FXML
    ConfirmButton CONFIRM_SHUT_DOWN;
    @FXML
    ConfirmButton CONFIRM_RESTART;
    @FXML
    ConfirmButton CONFIRM_LOCK;
    @FXML
    ImageView CullButtonGraphic2;
    @FXML
    ImageView CullButtonGraphic3;
    @FXML
    Label USER_NAME;
    @FXML
    Arc ARC1_LEFT;
    @FXML
    Arc ARC1_RIGHT;
    /**
     * Holds the DesktopShortcut nodes; their vertical order on screen comes from shortcutItems and
     * layoutShortcuts, not from the order of this pane's children.
     */
    @FXML
    Pane SHORTCUTS_PANNEL;
    @FXML
    Label ShortcutName;
    /**
     * Moved and faded by showTooltip and hideTooltip; hiding only fades it, so it keeps its last Y
     * until the next show.
     */
    @FXML
    Pane ShortcutToolTip;
    @FXML
    ImageView DRAWER_BUTTON;
    @FXML
    ImageView DRAWER_BUTTON2;
    /**
     * Launcher drawer with the CPU, drive and calendar buttons; its visibility is the state
     * DRAWER_BUTTON_CLICKED toggles on.
     */
    @FXML
    Pane WIDGET_LAUNCH_PANELL;
    @FXML
    CircleButton SHOW_CPU_BUTTON;
    @FXML
    CircleButton SHOW_HDD_BUTTON;
    @FXML
    CircleButton SHOW_CALENDAR_BUTTON;
    /**
     * NEXT_B and PREVIOUS_B get their icons and click handlers in initialize and step the card
     * carousel forward or backward by one slot.
     */
    @FXML
    CircleButton NEXT_B;
    @FXML
    CircleButton PREVIOUS_B;
    /**
     * The up and down shortcut buttons use pressed and released handlers to run a repeat thread
     * for as long as the button is held.
     */
    @FXML
    CircleButton UP_BUTT_SHORTCUTS;
    @FXML
    CircleButton DOWN_BUTT_SHORTCUTS;
    /**
     * Visibility of this parent decides whether DRAWER_BUTTON2_CLICKED opens or closes the
     * shortcuts drawer, and also blocks setWidgetsVisible from showing the cards.
     */
    @FXML
    Pane SHORTCUTS_PANEL_PARENT;
    /**
     * Card identity stays fixed (cityOne is always cityCards[0]) while its slot changes on every
     * rotation; the slot letters noted here hold only until the first rotation or until
     * loadPreferences restores saved slots.
     */
    public PlayerView cityOne = new PlayerView();//slot A
    public PlayerView cityTwo = new PlayerView();//slot B
    public PlayerView cityThree = new PlayerView();//slot C
    public PlayerView cityFour = new PlayerView();//slot D
    public PlayerView cityFive = new PlayerView();//slot E
    public static final int CARD_MARGIN = 63;
    public static final int CARD_PADDING = 33;
    public static final int CARD_SPACING = 17;
    public static final int CARD_WIDTH = 246;
    public static final int CARD_HEIGHT = 130;
    public static final int CARD_OFFSET = 80;
    //X, Y and scale values for each slot
    public final double slotAX = -216.0;
    public final double slotAY = 220.0;
    public final double slotBX = 39.0;
    public final double slotBY = 250.0;
    public final double slotCX = 541.0;
    public final double slotCY = 281.0;
    public final double slotDX = 503.0;
    public final double slotDY = 250.0;
    public final double slotEX = 487.0;
    public final double slotEY = 220.0;
    /**
     * Scales mirror around the center slot C: outer slots A and E at a quarter size, neighbors B
     * and D at half, and the center at full size. Each rotation animates a card to the scale of
     * the slot it moves into.
     */
    public final double slotAScale = 0.25;
    public final double slotBScale = 0.5;
    public final double slotCScale = 1.0;
    public final double slotDScale = 0.5;
    public final double slotEScale = 0.25;
    //perspective effect for each slot
    public final PerspectiveTransform slotAEffect = new PerspectiveTransform(0, 0, 305, 75, 305, 671, 0, 746);
    public final PerspectiveTransform slotBEffect = new PerspectiveTransform(0, 0, 305, 75, 305, 671, 0, 746);
    /**
     * Slot C's corners form a plain 342x746 rectangle, so the center card has no tilt; A and B
     * pull the right edge in (y 75 to 671) and D and E pull the left edge in, making the side
     * cards lean toward the center.
     */
    public final PerspectiveTransform slotCEffect = new PerspectiveTransform(0, 0, 342, 0, 342, 746, 0, 746);
    public final PerspectiveTransform slotDEffect = new PerspectiveTransform(37.5, 75, 342, 0, 342, 746, 37.5, 671);
    public final PerspectiveTransform slotEEffect = new PerspectiveTransform(37.5, 75, 342, 0, 342, 746, 37.5, 671);
    /**
     * Indexed by card identity, not slot: filled with cityOne to cityFive in initialize, while
     * each card's current slot is read through getSlot.
     */
    public PlayerView[] cityCards = new PlayerView[5];
    /**
     * slotXs, slotYs, slotScales and slotEffects are indexed by slot number 0 to 4 (A to E) and
     * are filled in initialize from the per-slot constants above.
     */
    public double[] slotXs = new double[5];
    public double[] slotYs = new double[5];
    public double[] slotScales = new double[5];
    public PerspectiveTransform[] slotEffects = new PerspectiveTransform[5];
    /**
     * Duration of one rotation's move and scale; the card that wraps around fades out and back in
     * over half of this duration each way, so its fade also totals 500 ms.
     */
    public int slotAnimMillis = 500;
    /**
     * Set at the start of a rotation and cleared by the finish handler of the card that lands in
     * slot 2; while it is true, stepForward and stepBackward ignore clicks, which stops rotations
     * from overlapping.
     */
    public boolean slotsMoving = false;
    /**
     * True while the clock task runs its spin-in and stepping animation, false once it reaches the
     * steady main loop.
     */
    public boolean clockTaskRunning = false;
    /**
     * searchRoot, settingsRoot and activationRoot are loaded from FXML on first use and reused
     * afterwards; a null root is the signal to build the stage.
     */
    private Parent searchRoot = null;
    private Stage searchStage = null;
    private Parent settingsRoot = null;
    private Stage settingsStage = null;
    public Parent activationRoot = null;
    public Stage activationStage = null;
    public Parent cpuWidgetRoot = null;
    public Stage cpuWidgetStage = null;
    /**
     * Kept from the FXMLLoader instance in showCpuWidget so that thresholds and chart state can be
     * pushed into the widget each time it is shown.
     */
    public MonitorController cpuController = null;
    public Parent hddWidgetRoot = null;
    public Stage hddWidgetStage = null;
    public DriveMonitorController hddController = null;
    /**
     * Rotations about the z axis with pivots set in initialize; their angles are bound to the
     * current clock task and rebound on every restart.
     */
    Rotate secondRotate = new Rotate();
    Rotate minuteRotate = new Rotate();
    Rotate hourRotate = new Rotate();
    /**
     * Replaced on every startClockTask; stopClockTask cancels the task and waits until this thread
     * has ended, so two clock loops never drive the hands at once.
     */
    private ClockHandsTask clockTask;
    private Thread clockThread;
    /**
     * Written by the clock task thread and read by the runnables it posts to the FX thread to fill
     * the AM_PM label.
     */
    private String amPmText = "";
    /**
     * One flag per day panel; highlightDay leaves at most one flag set, and the delayed animation
     * handlers consult these flags to decide whether hover changes still apply.
     */
    private final boolean dayHighlighted[] = {false, false, false, false, false};
    /**
     * Created on the first showWorkingIndicator and reused afterwards; hideWorkingIndicator must
     * not run before that first show, since it uses workingFade without a null check.
     */
    private RotateTransition workingSpin = null;
    private FadeTransition workingFade = null;
    /**
     * Compared as a string with a forecast's weather code before WeatherImages.showWeather is
     * called, so that the weather scene is redrawn only when the code differs from this value.
     */
    public String lastWeatherCode = "";
    private final double defaultHalfScale = 0.5;
    private boolean panelLocked = false;
    public boolean offlineMode = false;
    Point dragOffset;
    /**
     * Order defines the on-screen stack: layoutShortcuts puts index 0 lowest (largest Y) and each
     * later item 35 px higher.
     */
    ArrayList<DesktopShortcut> shortcutItems = new ArrayList<>();
    public static int shortcutCounter = 0;
    /**
     * Static images are loaded once, when the class is first initialized, from absolute classpath
     * locations.
     */
    public static final Image previousArrowImage = new Image("mellera/graphics/buttons/previousArrow.png");
    public static final Image nextArrowImage = new Image("mellera/graphics/buttons/nextArrow.png");
    public static final Image upArrowImage = new Image("mellera/graphics/buttons/upArrow.png");
    public static final Image downArrowImage = new Image("mellera/graphics/buttons/downArrow.png");
    public static final Image drawerOpenImage = new Image("mellera/graphics/buttons/drawerButtonOpen.png");
    public static final Image drawerCloseImage = new Image("mellera/graphics/buttons/drawerButtonClose.png");
    public static final Image micImage = new Image("mellera/graphics/buttons24x21/mic.png");
    public static final Image cpuIconImage = new Image("mellera/graphics/buttons/CPU.png");
    public static final Image hddIconImage = new Image("mellera/graphics/buttons/HDD.png");
    public static final Image calendarIconImage = new Image("mellera/graphics/buttons/CALENDAR.png");
    /**
     * Added to every shortcut's Y in layoutShortcuts; scrolling changes it in steps of scrollStep,
     * and it is reset to 0 when the whole stack fits between the limits.
     */
    public static double shortcutScrollOffset = 0;
    public static final double scrollStep = 15;
    /**
     * Polled by the repeat thread that the up/down button starts on press; the released handler
     * clears it, which ends that thread's loop.
     */
    public static boolean scrollingUp = false;
    public static boolean scrollingDown = false;
    //Shortcut scrolling limits
    final int shortcutTopLimit = 35;
    /**
     * Shortcuts whose translateY lies below 35 or above 515 are hidden by
     * updateShortcutVisibility, and the same bounds decide whether a scroll step is allowed.
     */
    final int shortcutBottomLimit = 515;
    /**
     * True while an open drawer has hidden the city cards; it stops a rotation from zeroing
     * WIDGET1's opacity, since the center widget must stay visible when no preview cards are
     * showing.
     */
    private boolean widgetsHidden = false;

    /**
     * Voice recognition is muted with this method!
     */
    public void muteMicrophone() {
        // Dims the icon to 0.2 over 500 ms; the recognition thread is left alone here, and only
        // the shared listeningEnabled flag changes.
        FadeTransition fade_out = new FadeTransition(Duration.millis(500), MIC_ICON);
        fade_out.setToValue(0.2);
        fade_out.play();
        MelleRa.settings.listeningEnabled = false;
    }

    /**
     * Voice recognition is enabled with this method
     */
    public void activateMicrophone() {
        // Outside activated mode the flag and icon are left unchanged and a spoken notice is
        // queued instead.
        if (MelleRa.activated) {
            FadeTransition fade_in = new FadeTransition(Duration.millis(500), MIC_ICON);
            fade_in.setToValue(0.6);
            fade_in.play();
            MelleRa.settings.listeningEnabled = true;

            // A new recognition thread is created only when the previous one has ended, so
            // repeated presses never start parallel listeners; MelleRa.backgroundThread must
            // already be non-null for this check.
            if (!MelleRa.backgroundThread.isAlive()) {
                try {

                    MelleRa.backgroundThread = new Thread(new RecognitionTask());
                    MelleRa.backgroundThread.setName("Ambient listening thread!");
                    MelleRa.backgroundThread.start();
                } catch (Exception ex) {
                    Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            MelleRa.speakAsync("Voice recognition is not available in demo version!");
        }
    }

    /**
     * This method is activated when the user presses the microphone button on
     * the clock widget
     *
     * @param event
     */
    @FXML
    private void MICROPHONE_CLICKED(MouseEvent event) {

        //we should mute the microphone if is enabled
        if (MelleRa.settings.listeningEnabled) {
            // The decision rests solely on the shared listeningEnabled flag, not on the icon's
            // opacity or on whether the recognition thread is running.
            muteMicrophone();
        } else {
            //else we should make the microphone listen!
            activateMicrophone();
        }
    }

    /**
     * Shows the activation dialog.
     */
    @FXML
    private void buy_main_button() {
        // Becomes true only when the stage is built on this call, so the dialog is centered once
        // and afterwards reopens wherever the user last dragged it.
        boolean just_activated = false;//this is used so we won't jump the frame every time.
        try {

            //---------------- Open trial frame ---------------------   
            if (activationRoot == null) {
                // The FXML is loaded only once; later calls reuse the same root and stage and only
                // show it again.
                activationRoot = FXMLLoader.load(getClass().getResource("ActivationFrame.fxml"));
                activationStage = new Stage();

                activationStage.setTitle("Activation");
                Scene scene = new Scene(activationRoot);
                scene.getStylesheets().add("resources/css/stylesheet.css");
                scene.setFill(null);
                activationStage.initStyle(StageStyle.TRANSPARENT);
                activationStage.setScene(scene);
                activationStage.getIcons().add(new Image("mellera/graphics/icons/eon.png"));
                activationStage.setTitle("Activate EON HD");
                //when the trial frame is dragged we need to move the frame
                activationRoot.setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        try {
                            Point on_screen = MouseInfo.getPointerInfo().getLocation();
                            //translate the app 
                            activationStage.setX((on_screen.getX() - MelleRa.dragOrigin.getX()));
                            activationStage.setY((on_screen.getY() - MelleRa.dragOrigin.getY()));
                        } catch (java.lang.NullPointerException e) {
                        }
                    }
                });

                // JavaFX accepts initStyle and initModality only before the stage is first shown,
                // which is why both sit inside the one-time setup block; the modality blocks input
                // to the other application windows while the dialog is open.
                activationStage.initModality(Modality.APPLICATION_MODAL);

                //when the mouse is released we discard the drag anchor
                activationRoot.setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        activationRoot.setCursor(Cursor.DEFAULT);
                    }
                });


                //take the anchor to the mouse at the point where the drag occcurs
                activationRoot.setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        MelleRa.dragOrigin = new Point((int) t.getSceneX(), (int) t.getSceneY());
                        activationRoot.setCursor(Cursor.MOVE);
                    }
                });

                just_activated = true;//means that we need to center the frame only once
            }

            // Shown before centering because a stage's width and height are not known until it has
            // been shown and laid out.
            activationStage.show();


            //center the dialog above this window
            if (just_activated) {
                // Centers on the main window, then shifts 40 px right and 200 px up: main stage at
                // x 100 and 800 wide with a 400 wide dialog gives 100 + 400 - 200 + 40 = 340.
                activationStage.setX(MelleRa.primaryStage.getX() + MelleRa.primaryStage.getWidth() / 2 - activationStage.getWidth() / 2 + 40);
                activationStage.setY(MelleRa.primaryStage.getY() + MelleRa.primaryStage.getHeight() / 2 - activationStage.getHeight() / 2 - 200);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the mouse hovers over the "Select home city" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_HOME_ENTER(MouseEvent event) {
        // The lower panel buttons share this hover pattern: a quick 100 ms fade to full opacity on
        // enter and a slower 500 ms fade back to 0.5 on exit, each starting from whatever opacity
        // the button currently has.
        FadeTransition fade_in = new FadeTransition(Duration.millis(100), BUTTON_HOME);
        fade_in.setToValue(1.0);
        fade_in.play();

    }

    /**
     * When the mouse is released from the "Select home city" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_HOME_EXIT(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(500), BUTTON_HOME);
        fade_in.setToValue(0.5);
        fade_in.play();
    }

    /**
     * When the "Select home city" button is pressed
     *
     * @param event
     */
    @FXML
    private void BUTTON_HOME_PRESS(MouseEvent event) {
        setHomeCity();
    }

    /**
     * Set the currently selected city as home city.
     */
    public void setHomeCity() {
        // Starts from cityCards[0] so the spoken message has a card even if none is in slot 2; the
        // loop then makes the slot 2 card the only home card and clears the flag on every other
        // card.
        PlayerView center = cityCards[0];
        for (int i = 0; i < cityCards.length; i++) {
            if (cityCards[i].getSlot() == 2) {
                cityCards[i].setHome(true);
                center = cityCards[i];
            } else {
                cityCards[i].setHome(false);
            }

        }

        MelleRa.speakAsync(center.getSearch().getLocation().getCityName() + " was set as your home!");
        DatabaseHelper.saveUserLocation();
    }

    /**
     * When the mouse hovers over the "Display more weather Information" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_MORE_ENTER(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(100), BUTTON_MORE);
        fade_in.setToValue(1.0);
        fade_in.play();
    }

    /**
     * When the mouse is released off the "Display more weather Information"
     * button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_MORE_EXIT(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(500), BUTTON_MORE);
        fade_in.setToValue(0.5);
        fade_in.play();
    }

    /**
     * When the "Display more weather Information" button is pressed
     *
     * @param event
     */
    @FXML
    public void BUTTON_MORE_PRESS(MouseEvent event) {

        // Toggles on visibility. Opening first refreshes the labels so the panel never fades in
        // with stale values, then fades, scales up from zero and slides from Y 250 to -10, all
        // three in parallel over 500 ms.
        if (!MORE_INFO_PANEL.isVisible()) {
            refreshDetailLabels();
            MORE_INFO_PANEL.setVisible(true);
            MORE_INFO_PANEL.setOpacity(0.0);

            FadeTransition fade = new FadeTransition(Duration.millis(500), MORE_INFO_PANEL);
            fade.setToValue(1.0);
            fade.setFromValue(0.0);
            fade.play();

            ScaleTransition scale = new ScaleTransition(Duration.millis(500), MORE_INFO_PANEL);
            scale.setToX(1.0);
            scale.setToY(1.0);
            scale.setFromX(0.0);
            scale.setFromY(0.0);
            scale.play();

            TranslateTransition move = new TranslateTransition(Duration.millis(500), MORE_INFO_PANEL);
            move.setFromY(250.0);
            move.setToY(-10);
            move.play();
        } else {
            // Closing reverses the animation and slides on up to -250; visibility is cleared only
            // when the fade ends, so a press during the closing animation takes this branch again.
            MORE_INFO_PANEL.setOpacity(1.0);

            FadeTransition fade = new FadeTransition(Duration.millis(500), MORE_INFO_PANEL);
            fade.setToValue(0.0);
            fade.setFromValue(1.0);
            fade.play();

            ScaleTransition scale = new ScaleTransition(Duration.millis(500), MORE_INFO_PANEL);
            scale.setToX(0.0);
            scale.setToY(0.0);
            scale.setFromX(1.0);
            scale.setFromY(1.0);
            scale.play();


            TranslateTransition move = new TranslateTransition(Duration.millis(500), MORE_INFO_PANEL);
            move.setFromY(-10);
            move.setToY(-250.0);
            move.play();


            fade.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    MORE_INFO_PANEL.setVisible(false);
                }
            });

        }

    }

    /**
     * When the mouse hovers over the settings button on control panel.
     *
     * @param event
     */
    @FXML
    private void BUTTON_SETTINGS_ENTER(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(100), BUTTON_SETTINGS);
        fade_in.setToValue(1.0);
        fade_in.play();
    }

    /**
     * When the mouse is released off the settings button on control panel.
     *
     * @param event
     */
    @FXML
    private void BUTTON_SETTINGS_EXIT(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(500), BUTTON_SETTINGS);
        fade_in.setToValue(0.5);
        fade_in.play();
    }

    /**
     * When the settings button on control panel is pressed.
     *
     * @param event
     */
    @FXML
    private void BUTTON_SETTINGS_PRESS(MouseEvent event) {
        showSettings();
    }

    /**
     * When the mouse is hovering over the "Search for a city" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_SEARCH_ENTER(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(100), BUTTON_SEARCH);
        fade_in.setToValue(1.0);
        fade_in.play();
    }

    /**
     * When the mouse is released off the "Search for a city" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_SEARCH_EXIT(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(500), BUTTON_SEARCH);
        fade_in.setToValue(0.5);
        fade_in.play();
    }

    /**
     * When the mouse presses on the "Search for a city" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_SEARCH_PRESS(MouseEvent event) {
        //Show the smart search form
        showSearch();
    }

    /**
     * When the "Refresh weather" button is hovered over.
     *
     * @param event
     */
    @FXML
    private void BUTTON_REFRESH_ENTER(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(100), BUTTON_REFRESH);
        fade_in.setToValue(1.0);
        fade_in.play();
    }

    /**
     * When the mouse is released off the ""Refresh weather" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_REFRESH_EXIT(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(500), BUTTON_REFRESH);
        fade_in.setToValue(0.5);
        fade_in.play();
    }

    /**
     * When the "Refresh weather button" button is pressed.
     *
     * @param event
     */
    @FXML
    private void BUTTON_REFRESH_PRESS(MouseEvent event) {
        //only refresh when no refresh is running (working indicator hidden)
        if (WORKING_INDICATOR.getOpacity() == 0.0) {

            // Opacity reaches exactly 0.0 only once a hide fade has completed, so presses during a
            // running refresh or its fade-out are ignored.
            refreshWeather();
        }
    }

    /**
     * When the mouse is hovering over the "Close Program" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_CLOSE_ENTER(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(100), BUTTON_CLOSE);
        fade_in.setToValue(1.0);
        fade_in.play();
    }

    /**
     * When the mouse is released off the "Close Program" button.
     *
     * @param event
     */
    @FXML
    private void BUTTON_CLOSE_EXIT(MouseEvent event) {
        FadeTransition fade_in = new FadeTransition(Duration.millis(500), BUTTON_CLOSE);
        fade_in.setToValue(0.5);
        fade_in.play();
    }

    /**
     * When the "Close Program" button is pressed.
     *
     * @param event
     */
    @FXML
    private void BUTTON_CLOSE_PRESS(MouseEvent event) {
        //Save preferences and close the program
        savePreferences();
        // savePreferences runs synchronously, so the data file is written before the JVM stops.
        System.exit(0);
    }

    /**
     * When the mouse hovers over the indicator for day 1.
     *
     * @param event
     */
    @FXML
    private void DAY1ENTER(MouseEvent event) {
        // Every DAYn handler reads the forecast from the center card at the moment of the event,
        // so after a rotation the same panels hover and speak the new center city's days.
        showDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay1(), DAY1_PANE);
    }

    /**
     * When the mouse leaves the indicator for day 1.
     *
     * @param event
     */
    @FXML
    private void DAY1EXIT(MouseEvent event) {
        hideDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay1(), DAY1_PANE);
    }

    /**
     * When the day 1 indicator is pressed
     *
     * @param event
     */
    @FXML
    private void DAY1CLICK(MouseEvent event) {
        // onDayPressed has an empty body, so the only effect of a click here is the spoken
        // forecast for that day when voice output is enabled.
        onDayPressed(getCenterCity().getSearch().getLocation().getWeather().getDay1(), DAY1_PANE);
        if (MelleRa.settings.voiceEnabled) {
            VoiceCommand.speakForecastDay(1, false);
        }
    }

    /**
     * When the mouse hovers over the indicator for day 2.
     *
     * @param event
     */
    @FXML
    private void DAY2ENTER(MouseEvent event) {
        showDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay2(), DAY2_PANE);
    }

    /**
     * When the day 2 indicator is pressed
     *
     * @param event
     */
    @FXML
    private void DAY2CLICK(MouseEvent event) {
        onDayPressed(getCenterCity().getSearch().getLocation().getWeather().getDay2(), DAY2_PANE);
        if (MelleRa.settings.voiceEnabled) {
            VoiceCommand.speakForecastDay(2, false);
        }
    }

    /**
     * When the mouse leaves the indicator for day 2.
     *
     * @param event
     */
    @FXML
    private void DAY2EXIT(MouseEvent event) {
        hideDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay2(), DAY2_PANE);
    }

    /**
     * When the mouse hovers over the indicator for day 3.
     *
     * @param event
     */
    @FXML
    private void DAY3ENTER(MouseEvent event) {
        showDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay3(), DAY3_PANE);
    }

    /**
     * When the day 3 indicator is pressed
     *
     * @param event
     */
    @FXML
    private void DAY3CLICK(MouseEvent event) {
        onDayPressed(getCenterCity().getSearch().getLocation().getWeather().getDay3(), DAY3_PANE);
        if (MelleRa.settings.voiceEnabled) {
            VoiceCommand.speakForecastDay(3, false);
        }
    }

    /**
     * When the mouse leaves the indicator for day 3.
     *
     * @param event
     */
    @FXML
    private void DAY3EXIT(MouseEvent event) {
        hideDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay3(), DAY3_PANE);
    }

    /**
     * When the mouse hovers over the indicator for day 4.
     *
     * @param event
     */
    @FXML
    private void DAY4ENTER(MouseEvent event) {
        showDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay4(), DAY4_PANE);
    }

    /**
     * When the day 4 indicator is pressed
     *
     * @param event
     */
    @FXML
    private void DAY4CLICK(MouseEvent event) {
        onDayPressed(getCenterCity().getSearch().getLocation().getWeather().getDay4(), DAY4_PANE);
        if (MelleRa.settings.voiceEnabled) {
            VoiceCommand.speakForecastDay(4, false);
        }
    }

    /**
     * When the mouse leaves the indicator for day 4.
     *
     * @param event
     */
    @FXML
    private void DAY4EXIT(MouseEvent event) {
        hideDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay4(), DAY4_PANE);
    }

    /**
     * When the mouse hovers over the indicator for day 5.
     *
     * @param event
     */
    @FXML
    private void DAY5ENTER(MouseEvent event) {
        showDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay5(), DAY5_PANE);
    }

    /**
     * When the day 5 indicator is pressed
     *
     * @param event
     */
    @FXML
    private void DAY5CLICK(MouseEvent event) {
        onDayPressed(getCenterCity().getSearch().getLocation().getWeather().getDay5(), DAY5_PANE);
        if (MelleRa.settings.voiceEnabled) {
            VoiceCommand.speakForecastDay(5, false);
        }
    }

    /**
     * When the mouse leaves the indicator for day 5.
     *
     * @param event
     */
    @FXML
    private void DAY5EXIT(MouseEvent event) {
        hideDayForecast(getCenterCity().getSearch().getLocation().getWeather().getDay5(), DAY5_PANE);
    }

    /**
     * Refresh the weather details panel which shows when the more button is
     * pressed.
     */
    public void refreshDetailLabels() {

        // The center card must already have a location with weather loaded; each value is shown
        // with its unit appended (% , mm, mB, Km).
        PlayerView center = getCenterCity();
        LABEL_CLOUD_COVER.setText(center.getSearch().getLocation().getWeather().getCurrent().getCloudCover() + "%");
        LABEL_HUMIDITY.setText(center.getSearch().getLocation().getWeather().getCurrent().getHumidity() + "%");
        LABEL_OBSERVATION.setText(center.getSearch().getLocation().getWeather().getCurrent().getObservationTime());
        LABEL_PRECIPIT.setText(center.getSearch().getLocation().getWeather().getCurrent().getPrecipitation() + " mm");
        LABEL_PRESSURE.setText(center.getSearch().getLocation().getWeather().getCurrent().getPressure() + " mB");

        // sunriseSunsetText returns "HH:MM AM*HH:MM PM", or an empty string when the times cannot
        // be computed; the star is escaped because split takes a regex. "06:12 AM*19:45 PM" fills
        // both labels, while "" splits to one empty element, leaving sunrise blank and sunset
        // cleared.
        String sun_rise_set[] = sunriseSunsetText().split("\\*");
        if (sun_rise_set.length > 0) {
            LABEL_SUNRISE.setText(sun_rise_set[0]);
        }
        if (sun_rise_set.length > 1) {
            LABEL_SUNSET.setText(sun_rise_set[1]);
        } else {
            LABEL_SUNSET.setText("");
        }
        LABEL_VISIBILITY.setText(center.getSearch().getLocation().getWeather().getCurrent().getVisibility() + " Km");



        // windUnit 0 selects km/h; any other value shows miles per hour.
        if (MelleRa.settings.windUnit == 0) {//is metric system?
            LABEL_WIND_SPEED.setText(center.getSearch().getLocation().getWeather().getCurrent().getWindSpeedKmph() + " Km/h");
        } else {
            LABEL_WIND_SPEED.setText(center.getSearch().getLocation().getWeather().getCurrent().getWindSpeedMiles() + " Miles/h");
        }
    }
    // Those days are highlighted by touching them with the mouse

    /**
     * Sets a day (panel) as highlighted when the user is touching the panel
     * with the mouse cursor.
     *
     * @param day
     */
    public void highlightDay(Pane day) {
        // Each flag is set to whether its pane matches, so highlighting one day clears all others:
        // highlightDay(DAY3_PANE) leaves only index 2 true.
        if (day.equals(DAY1_PANE)) {
            dayHighlighted[0] = true;
        } else {
            dayHighlighted[0] = false;
        }

        if (day.equals(DAY2_PANE)) {
            dayHighlighted[1] = true;
        } else {
            dayHighlighted[1] = false;
        }

        if (day.equals(DAY3_PANE)) {
            dayHighlighted[2] = true;
        } else {
            dayHighlighted[2] = false;
        }

        if (day.equals(DAY4_PANE)) {
            dayHighlighted[3] = true;
        } else {
            dayHighlighted[3] = false;
        }

        if (day.equals(DAY5_PANE)) {
            dayHighlighted[4] = true;
        } else {
            dayHighlighted[4] = false;
        }
    }

    /**
     * Removes the highlight for a day (panel) after the user stopped touching
     * that panel with the mouse cursor.
     *
     * @param day
     */
    public void clearDayHighlight(Pane day) {
        // Unlike highlightDay, only the matching flag is cleared and the other flags are left as
        // they are.
        if (day.equals(DAY1_PANE)) {
            dayHighlighted[0] = false;
        }
        if (day.equals(DAY2_PANE)) {
            dayHighlighted[1] = false;
        }
        if (day.equals(DAY3_PANE)) {
            dayHighlighted[2] = false;
        }
        if (day.equals(DAY4_PANE)) {
            dayHighlighted[3] = false;
        }
        if (day.equals(DAY5_PANE)) {
            dayHighlighted[4] = false;
        }
    }

    /**
     * Return if a day (panel) is selected or not
     *
     * @param day
     * @return
     */
    public boolean isDaySelected(Pane day) {
        // && binds tighter than ||, so each line pairs one pane with its own flag.
        return day.equals(DAY1_PANE) && dayHighlighted[0]
                || day.equals(DAY2_PANE) && dayHighlighted[1]
                || day.equals(DAY3_PANE) && dayHighlighted[2]
                || day.equals(DAY4_PANE) && dayHighlighted[3]
                || day.equals(DAY5_PANE) && dayHighlighted[4];
    }

    /**
     * Return if any day is selected (highlighted by the user).
     *
     * @return
     */
    public boolean isAnyDaySelected() {
        for (int i = 0; i < dayHighlighted.length; i++) {
            if (dayHighlighted[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Show day forecast on the widget.
     *
     * @param weather_forecast
     * @param panel
     */
    public void showDayForecast(final DailyForecast weather_forecast, final Pane panel) {

        // The panel grows to 1.1 over 250 ms while the flag is set immediately; the label changes
        // wait for the scale to finish and then check isDaySelected again, so if the mouse left or
        // moved to another day in those 250 ms nothing is changed.
        ScaleTransition scale = new ScaleTransition(Duration.millis(250), panel);
        scale.setToX(1.1);
        scale.setToY(1.1);
        scale.play();
        highlightDay(panel);

        scale.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                if (isDaySelected(panel)) {
                    // Codes are compared as strings and parsed only when they differ, so a
                    // non-numeric code surfaces as a NumberFormatException at that point.
                    if (!weather_forecast.getWeatherCode().equals(lastWeatherCode)) {

                        WeatherImages.showWeather(Integer.parseInt(weather_forecast.getWeatherCode()), true);
                    }

                    // Text is swapped only at zero opacity: fade out for 500 ms, set text and
                    // alignment in the finish handler, then fade back in over 500 ms.
                    FadeTransition fade = new FadeTransition(Duration.millis(500), TEMPERATURE);
                    fade.setToValue(0.0);
                    fade.play();
                    fade.setOnFinished(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(ActionEvent t) {
                            TEMPERATURE.setAlignment(Pos.CENTER);
                            if (MelleRa.settings.temperatureUnit == 0) {
                                // The Java literal "\\" yields one backslash, so a day from 12 to
                                // 20 degrees reads "12\20° C".
                                TEMPERATURE.setText(weather_forecast.getMinTempC() + "\\" + weather_forecast.getMaxTempC() + "° C");
                            } else {
                                TEMPERATURE.setText(weather_forecast.getMinTempF() + "\\" + weather_forecast.getMaxTempF() + "° F");
                            }
                            FadeTransition fade = new FadeTransition(Duration.millis(500), TEMPERATURE);
                            fade.setToValue(1.0);
                            fade.play();
                        }
                    });

                    FadeTransition fade2 = new FadeTransition(Duration.millis(500), weather_condition);
                    fade2.setToValue(0.0);
                    fade2.play();
                    fade2.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent t) {
                            weather_condition.setAlignment(Pos.CENTER);
                            weather_condition.setText((weather_forecast.getDescription() + "   ").toUpperCase());
                            FadeTransition fade = new FadeTransition(Duration.millis(500), weather_condition);
                            fade.setToValue(1.0);
                            fade.play();
                        }
                    });
                }

            }
        });
    }

    /**
     * What happens when the user is pressing a day panel!
     *
     * @param weather_forecast
     * @param panel
     */
    public void onDayPressed(DailyForecast weather_forecast, Pane panel) {

    }

    /**
     * Hide day forecast
     *
     * @param weather_forecast
     * @param panel
     */
    public void hideDayForecast(final DailyForecast weather_forecast, final Pane panel) {
        // Mirrors showDayForecast: the panel shrinks back to 1.0 over 250 ms, and the
        // current-weather text is restored only after that finishes.
        ScaleTransition scale = new ScaleTransition(Duration.millis(250), panel);
        scale.setToX(1.0);
        scale.setToY(1.0);
        scale.play();

        clearDayHighlight(panel);
        scale.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Sliding straight from one day to the next keeps the forecast view: exit of DAY1
                // clears its flag, enter of DAY2 sets flag 2 at once, and when this handler runs
                // 250 ms later a day is still selected, so nothing is restored.
                if (!isAnyDaySelected()) {

                    if (!getCenterCity().getSearch().getLocation().getWeather().getCurrent().getWeatherCode().equals(lastWeatherCode)) {

                        WeatherImages.showWeather(Integer.parseInt(getCenterCity().getSearch().getLocation().getWeather().getCurrent().getWeatherCode()), false);
                    }
                    FadeTransition fade = new FadeTransition(Duration.millis(500), TEMPERATURE);
                    fade.setToValue(0.0);
                    fade.play();
                    fade.setOnFinished(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(ActionEvent t) {
                            TEMPERATURE.setAlignment(Pos.CENTER_LEFT);
                            if (MelleRa.settings.temperatureUnit == 0) {
                                // The center city is read again when the fade ends, so the
                                // restored text belongs to whatever card is centered at that
                                // moment.
                                TEMPERATURE.setText(getCenterCity().getSearch().getLocation().getWeather().getCurrent().getTempC() + "° C");
                            } else {
                                TEMPERATURE.setText(getCenterCity().getSearch().getLocation().getWeather().getCurrent().getTempF() + "° F");
                            }
                            FadeTransition fade = new FadeTransition(Duration.millis(500), TEMPERATURE);
                            fade.setToValue(1.0);
                            fade.play();
                        }
                    });

                    FadeTransition fade2 = new FadeTransition(Duration.millis(500), weather_condition);
                    fade2.setToValue(0.0);
                    fade2.play();
                    fade2.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent t) {
                            weather_condition.setAlignment(Pos.CENTER_LEFT);
                            weather_condition.setText(getCenterCity().getSearch().getLocation().getWeather().getCurrent().getDescription().toUpperCase());
                            FadeTransition fade = new FadeTransition(Duration.millis(500), weather_condition);
                            fade.setToValue(1.0);
                            fade.play();
                        }
                    });
                }
            }
        });
    }

    /**
     * When the mouse is over the country flag icon.
     *
     * @param event
     */
    @FXML
    private void ShowCityINFO(MouseEvent event) {
        showCountryInfo();
    }

    /**
     * When the mouse leaves the country flag icon.
     *
     * @param event
     */
    @FXML
    private void HideCityINFO(MouseEvent event) {
        hideCountryInfo();
    }

    /**
     * When the mouse is clicked on the search frame.
     *
     * @param event
     */
    @FXML
    private void OPEN_SEARCH_FRAME(MouseEvent event) {
        // Only double clicks open the search window; single clicks on the frame are ignored.
        if (event.getClickCount() == 2) {
            showSearch();
        }
    }

    /**
     * Close the search frame.
     */
    public void closeSearchFrame() {
        // Requires showSearch to have run at least once, because searchStage is created there;
        // closeSettingsFrame likewise depends on showSettings.
        searchStage.close();
    }

    /**
     * Close the settings frame.
     */
    public void closeSettingsFrame() {
        settingsStage.close();
    }

    /**
     * Return if a city index is valid for the current city
     *
     * @param selected
     * @return
     */
    boolean isValidCityIndex(int selected) {
        PlayerView centerCity = getCenterCity();

        // Valid indexes are 0 up to the number of areas found minus one: with three results, 0 to
        // 2 pass and 3 fails.
        return selected >= 0 && selected < centerCity.getSearch().getAreas().size();
    }

    /**
     * Populate the options list box with all found cities based on search
     * criteria
     *
     * @param querry
     * @param list
     */
    public void fillCityList(String querry, ListView list) {
        // Runs the search synchronously on the caller's thread; the countries, areas, regions and
        // populations lists share indexes, and the area count drives the loop.
        PlayerView centerCity = getCenterCity();

        if (centerCity != null) {
            centerCity.getSearch().setQuery(querry);
            centerCity.getSearch().search();

            ObservableList<String> items = FXCollections.observableArrayList();
            for (int i = 0; i < centerCity.getSearch().getAreas().size(); i++) {

                // A region is listed only when it has more than one character, so empty or
                // one-letter regions drop the Region part from the entry.
                if (centerCity.getSearch().getRegions().get(i).length() > 1) {
                    items.add("Country: " + centerCity.getSearch().getCountries().get(i) + "\nArea: " + centerCity.getSearch().getAreas().get(i) + "   "
                            + "Region: " + centerCity.getSearch().getRegions().get(i) + "   "
                            + "Population: " + centerCity.getSearch().getPopulations().get(i) + "   ");
                } else {

                    items.add("Country: " + centerCity.getSearch().getCountries().get(i) + "\nArea: " + centerCity.getSearch().getAreas().get(i) + "   "
                            + "Population: " + centerCity.getSearch().getPopulations().get(i) + "   ");
                }
            }
            // Callers may pass a null list just to run the search; initialize does this before
            // picking the most populous result.
            if (list != null) {
                list.setItems(items);
            }
        }
    }

    /**
     * Tells the application which city became selected
     *
     * @param selection
     */
    public void selectCity(int selection) {
        // The selected location is refreshed, then the card is marked as not displayed so that
        // refreshWeatherView takes the animated path.
        PlayerView centerCity = getCenterCity();

        centerCity.getSearch().select(selection);
        // When select leaves no location, the view, the card flag and the wallpaper are all left
        // unchanged.
        if (centerCity.getSearch().getLocation() != null) {
            centerCity.getSearch().getLocation().refresh();
            centerCity.setDisplayed(false);
            refreshWeatherView();
            WeatherImages.updateWallpaper();
        }
    }

    /**
     * Selects the most populous city found by the search
     */
    public void selectMostPopulousCity() {
        // Linear scan for a strictly larger population, so ties keep the earlier entry:
        // populations "500", "1200", "1200" give index 1. An empty list or all zeros leaves index
        // 0, which is still passed to select, and every population must parse as an int.
        PlayerView centerCity = getCenterCity();
        int index = 0;
        int pop = 0;
        for (int i = 0; i < centerCity.getSearch().getPopulations().size(); i++) {
            if (Integer.parseInt(centerCity.getSearch().getPopulations().get(i)) > pop) {
                index = i;
                pop = Integer.parseInt(centerCity.getSearch().getPopulations().get(i));
            }
        }

        centerCity.getSearch().select(index);
        if (centerCity.getSearch().getLocation() != null) {
            centerCity.getSearch().getLocation().refresh();
            centerCity.setDisplayed(false);
            refreshWeatherView();
            WeatherImages.updateWallpaper();
        }
    }

    /**
     * Displays the working indicator (for example when refreshing)
     */
    public void showWorkingIndicator() {
        // Both transitions are created once and reused; the spin turns 0 to 360 degrees linearly
        // forever while the fade brings the icon to full opacity over one second.
        if (workingFade == null) {
            workingFade = new FadeTransition(Duration.millis(1000), WORKING_INDICATOR);
        }
        if (workingSpin == null) {
            workingSpin = new RotateTransition(Duration.millis(1000), WORKING_INDICATOR);
        }
        workingFade.setToValue(1.0);
        workingFade.setCycleCount(1);

        workingSpin.setFromAngle(0);
        workingSpin.setToAngle(360);
        workingSpin.setCycleCount(Animation.INDEFINITE);
        workingSpin.setInterpolator(Interpolator.LINEAR);
        // Clears the handler left by hideWorkingIndicator; otherwise this fade-in, on finishing,
        // would stop the spin it just started.
        workingFade.setOnFinished(null);

        workingSpin.play();
        workingFade.play();
    }

    /**
     * Hides the working indicator
     */
    public void hideWorkingIndicator() {

        // The fade runs from the current opacity to 0, and the spin is stopped only when the fade
        // ends, so the icon keeps turning while it fades out.
        workingFade.stop();
        workingFade.setToValue(0.0);
        workingFade.setCycleCount(1);
        workingFade.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                workingSpin.stop();
            }
        });

        workingFade.play();
    }

    /**
     * Refresh weather for all city cards
     */
    public void refreshWeather() {
        
        // A refresh disabled globally skips the indicator, the network work and the view update
        // altogether.
        if(MelleRa.refreshDisabled)return;
        
        showWorkingIndicator();
        // Network refreshes run on a new thread. Each card with a selected location refreshes in
        // turn, and the loop pauses 1.5 s after every card, selected or not, so five cards take at
        // least 7.5 s.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cityCards.length; i++) {
                    if (cityCards[i].getSearch().getSelectedIndex() >= 0) {
                        cityCards[i].getSearch().getLocation().refresh();//refresh the data!
                        // Marking the card not displayed makes the next refreshWeatherView, when
                        // this card is centered, animate its new data in.
                        cityCards[i].setDisplayed(false);//show the new data animated
                    }
                    sleepMillis(1500);
                }
                // The view update, hiding of the indicator and wallpaper change are posted to the
                // FX thread once all cards have been refreshed.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        refreshWeatherView();
                        hideWorkingIndicator();
                        WeatherImages.updateWallpaper();
                    }
                });
            }
        });
        th.start();
    }

    //scroll by 1 slot to right
    private void stepForward() {
        // The clock task holds the old center card for its whole run, so it is stopped before the
        // cards rotate; refreshWeatherView restarts it with the new center when the rotation
        // finishes.
        if (!slotsMoving) {
            stopClockTask();
            rotateSlotsForward();
            // rotateSlotsForward has already reassigned every slot number synchronously, so the
            // indicator switches to the new center card as the animation starts.
            highlightSlotCircle();
            WeatherImages.updateWallpaper();
        }
    }

    //scroll by 1 slot to left
    private void stepBackward() {
        if (!slotsMoving) {
            stopClockTask();
            rotateSlotsBackward();
            highlightSlotCircle();
            WeatherImages.updateWallpaper();
        }
    }

    /**
     * Animates the slot rotation for next/previous city selected
     */
    public void rotateSlotsForward() {

        // Each card moves to the next slot, with E (4) wrapping to A (0): a card in B heads for x
        // 541, y 281 at scale 1.0 with the center effect, while the card in E jumps to x -216, y
        // 220 at scale 0.25.
        slotsMoving = true;

        if (MelleRa.settings.soundEffects) {
            MelleRa.soundPlayer.open("resource\\audio\\windeffect.mp3", true);
            MelleRa.soundPlayer.play();
        }
        double[] nextX = new double[5];
        double[] nextY = new double[5];
        double[] nextSizes = new double[5];

        // A transparent fill keeps the widget's see-through areas see-through; the snapshot is
        // taken before anything moves and becomes the image of the card leaving the center, so it
        // shows the widget as it last looked.
        SnapshotParameters par = new SnapshotParameters();
        par.setFill(new Color(1f, 1f, 1f, 0f));
        final Image snapshot = WIDGET1.snapshot(par, null);

        //Prepare X Y and scale sizes
        for (int i = 0; i < 5; i++) {
            if (cityCards[i].getSlot() == 4) {//when slot should move to slot A
                nextX[i] = slotXs[0];
                nextY[i] = slotYs[0];
                nextSizes[i] = slotScales[0];
                // Perspective effects are not animated; the card takes its target slot's shape at
                // once while the move and scale run.
                cityCards[i].setEffect(slotEffects[0]);
            } else {
                nextX[i] = slotXs[cityCards[i].getSlot() + 1];//get the target coords from the next slot
                nextY[i] = slotYs[cityCards[i].getSlot() + 1];
                nextSizes[i] = slotScales[cityCards[i].getSlot() + 1];
                cityCards[i].setEffect(slotEffects[cityCards[i].getSlot() + 1]);
            }

            if (cityCards[i].getSlot() == 2) {
                cityCards[i].setImage(snapshot);
            }
        }
        for (int i = 0; i < 5; i++) {
            //translate the card
            TranslateTransition move = new TranslateTransition(Duration.millis(slotAnimMillis), cityCards[i]);
            move.setToX(nextX[i]);
            move.setToY(nextY[i]);
            move.setCycleCount(1);
            //the delay carries the card index for the finish handler
            move.setDelay(Duration.millis(i));
            move.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    // The index comes back from the delay; because slots were already advanced in
                    // the loop below, the card with slot 2 here is the one arriving at the center.
                    // It hides itself so the live widget shows through, restores WIDGET1, clears
                    // slotsMoving and refreshes the view.
                    if (cityCards[(int) ((TranslateTransition) t.getSource()).getDelay().toMillis()].getSlot() == 2) {
                        cityCards[(int) ((TranslateTransition) t.getSource()).getDelay().toMillis()].setOpacity(0);
                        WIDGET1.setOpacity(1);
                        slotsMoving = false;
                        refreshWeatherView();
                    }
                }
            });
            // The card still numbered 2 at this point is leaving the center; it was transparent
            // there, so it is made opaque to carry the snapshot outward.
            if (cityCards[i].getSlot() == 2) {
                cityCards[i].setOpacity(1.0d);
                if (MelleRa.settings.showCityPreview && !widgetsHidden) {
                    WIDGET1.setOpacity(0);
                }
            }
            move.play();

            //scale the card
            ScaleTransition scale = new ScaleTransition(Duration.millis(slotAnimMillis), cityCards[i]);
            scale.setToX(nextSizes[i]);
            scale.setToY(nextSizes[i]);
            scale.setCycleCount(1);
            scale.play();
            //slot change: E wraps to A, the rest move one slot up
            if (cityCards[i].getSlot() == 4) {
                cityCards[i].setSlot(0);
            } else {
                cityCards[i].setSlot(cityCards[i].getSlot() + 1);//D gets E
            }
            //fade out slot A widget
            if (cityCards[i].getSlot() == 0) {
                FadeTransition fade0 = new FadeTransition(Duration.millis(slotAnimMillis / 2), cityCards[i]);
                fade0.setFromValue(1.0);
                fade0.setToValue(0.0);
                fade0.setCycleCount(2);
                fade0.setAutoReverse(true);
                fade0.play();
            }

        }
        // Clouds sweep left to right (x 0 to 800) as the cards move forward.
        animateClouds(0, 800);
    }

    /**
     * Animates the slot rotation for next/previous city selected
     */
    public void rotateSlotsBackward() {

        // Mirrors rotateSlotsForward with slot minus one and A (0) wrapping to E (4); the move and
        // scale use EASE_BOTH, and the fade hides the wrapping card's jump from the left end to
        // the right end.
        slotsMoving = true;

        if (MelleRa.settings.soundEffects) {
            MelleRa.soundPlayer.open("resource\\audio\\windeffect.mp3", true);
            MelleRa.soundPlayer.play();
        }

        double[] nextX = new double[5];
        double[] nextY = new double[5];
        double[] nextSizes = new double[5];

        SnapshotParameters par = new SnapshotParameters();
        par.setFill(new Color(1f, 1f, 1f, 0f));
        final Image snapshot = WIDGET1.snapshot(par, null);

        for (int i = 0; i < 5; i++) {
            //when slot should move to slot E
            if (cityCards[i].getSlot() == 0) {
                nextX[i] = slotXs[4];
                nextY[i] = slotYs[4];
                nextSizes[i] = slotScales[4];
                cityCards[i].setEffect(slotEffects[4]);
            } else {
                nextX[i] = slotXs[cityCards[i].getSlot() - 1];//get the target coords
                nextY[i] = slotYs[cityCards[i].getSlot() - 1];
                nextSizes[i] = slotScales[cityCards[i].getSlot() - 1];
                cityCards[i].setEffect(slotEffects[cityCards[i].getSlot() - 1]);
            }

            if (cityCards[i].getSlot() == 2) {
                cityCards[i].setImage(snapshot);
            }

        }
        for (int i = 0; i < 5; i++) {
            //translate the card
            TranslateTransition move = new TranslateTransition(Duration.millis(slotAnimMillis), cityCards[i]);
            move.setToX(nextX[i]);
            move.setToY(nextY[i]);
            move.setCycleCount(1);
            move.setInterpolator(Interpolator.EASE_BOTH);
            //the delay carries the card index for the finish handler
            move.setDelay(Duration.millis(i));
            move.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    // Same index-in-delay lookup as in rotateSlotsForward; the card now in slot 2
                    // ends the rotation and triggers the view refresh.
                    if (cityCards[(int) ((TranslateTransition) t.getSource()).getDelay().toMillis()].getSlot() == 2) {
                        cityCards[(int) ((TranslateTransition) t.getSource()).getDelay().toMillis()].setOpacity(0);
                        WIDGET1.setOpacity(1);
                        slotsMoving = false;
                        refreshWeatherView();
                    }
                }
            });

            if (cityCards[i].getSlot() == 2) {
                cityCards[i].setOpacity(1.0d);
                if (MelleRa.settings.showCityPreview && !widgetsHidden) {
                    WIDGET1.setOpacity(0);
                }
            }
            move.play();

            //scale the card
            ScaleTransition scale = new ScaleTransition(Duration.millis(slotAnimMillis), cityCards[i]);
            scale.setToX(nextSizes[i]);
            scale.setToY(nextSizes[i]);
            scale.setCycleCount(1);
            scale.setInterpolator(Interpolator.EASE_BOTH);
            scale.play();

            //slot change: A wraps to E, the rest move one slot down
            if (cityCards[i].getSlot() == 0) {
                cityCards[i].setSlot(4);
            } else {
                cityCards[i].setSlot(cityCards[i].getSlot() - 1);//D gets C
            }
            //fade out slot E widget
            if (cityCards[i].getSlot() == 4) {
                FadeTransition fade0 = new FadeTransition(Duration.millis(slotAnimMillis / 2), cityCards[i]);
                fade0.setFromValue(1.0);
                fade0.setToValue(0.0);
                fade0.setCycleCount(2);
                fade0.setAutoReverse(true);
                fade0.play();
            }

        }
        // Clouds sweep right to left (x 800 to 0), matching the backward movement.
        animateClouds(800, 0);

    }

    private void animateClouds(final double fromX, final double ToX) {
        // Nothing happens when cloud animation is off in the settings.
        if (MelleRa.settings.cloudAnimation) {
            final LinkedList<ImageView> transitionClouds = new LinkedList<>();
            transitionClouds.add(TRANSITION_CLOUD1);
            transitionClouds.add(TRANSITION_CLOUD2);
            transitionClouds.add(TRANSITION_CLOUD3);
            transitionClouds.add(TRANSITION_CLOUD4);

            final int timing = 500;

            for (int i = 0; i < transitionClouds.size(); i++) {
                AnchorPane parent = (AnchorPane) transitionClouds.get(i).getParent();
                // Removing and re-adding moves each cloud to the end of its parent's child list so
                // it paints above its siblings; the parent must be an AnchorPane for the cast.
                parent.getChildren().remove(transitionClouds.get(i));
                parent.getChildren().add(transitionClouds.get(i));

                //Fade in and out clouds
                final Timeline timeline = new Timeline();
                timeline.setCycleCount(1);
                timeline.setAutoReverse(false);
                final KeyValue kv = new KeyValue(transitionClouds.get(i).opacityProperty(), 1);
                final KeyFrame kf = new KeyFrame(Duration.millis(timing / 2), kv);
                final KeyValue kv2 = new KeyValue(transitionClouds.get(i).opacityProperty(), 0);
                final KeyFrame kf2 = new KeyFrame(Duration.millis(timing), kv2);
                timeline.getKeyFrames().add(kf);
                timeline.getKeyFrames().add(kf2);
                // Clouds are staggered by i * 500 / 4: delays of 0, 125, 250 and 375 ms.
                timeline.setDelay(new Duration((i * timing / 4)));
                timeline.play();

                final Timeline timeline2 = new Timeline();
                timeline2.setCycleCount(1);
                timeline2.setAutoReverse(false);
                // The X and Y scales triple at the midpoint and return to 1 by the end, in step
                // with the opacity timeline.
                final KeyValue xkv = new KeyValue(transitionClouds.get(i).scaleXProperty(), 3);
                final KeyFrame xkf = new KeyFrame(Duration.millis(timing / 2), xkv);
                final KeyValue xkv2 = new KeyValue(transitionClouds.get(i).scaleXProperty(), 1);
                final KeyFrame xkf2 = new KeyFrame(Duration.millis(timing), xkv2);
                timeline2.getKeyFrames().add(xkf);
                timeline2.getKeyFrames().add(xkf2);
                timeline2.setDelay(new Duration((i * timing / 4)));
                timeline2.play();

                final Timeline timeline3 = new Timeline();
                timeline3.setCycleCount(1);
                timeline3.setAutoReverse(false);
                final KeyValue yxkv = new KeyValue(transitionClouds.get(i).scaleYProperty(), 3);
                final KeyFrame yxkf = new KeyFrame(Duration.millis(timing / 2), yxkv);
                final KeyValue yxkv2 = new KeyValue(transitionClouds.get(i).scaleYProperty(), 1);
                final KeyFrame yxkf2 = new KeyFrame(Duration.millis(timing), yxkv2);
                timeline3.getKeyFrames().add(yxkf);
                timeline3.getKeyFrames().add(yxkf2);
                timeline3.setDelay(new Duration((i * timing / 4)));
                timeline3.play();


                TranslateTransition move = new TranslateTransition(Duration.millis(timing), transitionClouds.get(i));
                move.setFromX(fromX);
                move.setToX(ToX);
                move.setDelay(new Duration((i * timing / 4)));
                move.setInterpolator(Interpolator.EASE_BOTH);
                move.play();
                // When a cloud's move finishes, the handler returns the translateX of all four
                // clouds to 0.
                move.setOnFinished(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        for (ImageView transitionCloud : transitionClouds) {
                            transitionCloud.setTranslateX(0);
                        }
                    }
                });
            }
        }

    }

    /**
     * Finds the existing shortcut whose Y lies nearest the drop point; 10000 serves as a starting
     * Y farther away than any point on the panel.
     */
    public void addShortcutAt(DesktopShortcut shortcut, double x, double y) {
        int i = 0;
        double closestY = 10000;//Y of the shortcut closest to the drop point
        int foundIndex = 0;
        // The node joins the pane at once, but its place in the stack comes from its index in
        // shortcutItems.
        SHORTCUTS_PANNEL.getChildren().add(shortcut);
        while (i < shortcutItems.size()) {
            if (Math.abs(y - shortcutItems.get(i).getTranslateY()) < Math.abs((y - closestY))) {
                closestY = shortcutItems.get(i).getTranslateY();
                foundIndex = i;
            }
            i++;
        }

        // Later items sit higher, so a drop above the nearest item goes after it: with Ys 300
        // (index 0) and 265 (index 1), a drop at 270 inserts at index 1, between them, and a drop
        // at 250 inserts at index 2, on top. An empty list takes index 0.
        if (shortcutItems.isEmpty()) {
            shortcutItems.add(foundIndex, shortcut);
        } else if (y < closestY) {
            shortcutItems.add(foundIndex + 1, shortcut);
        } else {
            shortcutItems.add(foundIndex, shortcut);
        }
        layoutShortcuts();
    }

    /**
     * Appends without relayout, so callers run layoutShortcuts afterwards, as loadShortcuts does.
     * Centering uses half the panel width minus half the node width: 60 and 40 give translateX 10.
     */
    public void addShortcut(DesktopShortcut shortcut) {
        SHORTCUTS_PANNEL.getChildren().add(shortcut);
        shortcutItems.add(shortcut);
        shortcut.setLayoutX(0);
        shortcut.setLayoutY(0);
        shortcut.setTranslateX((SHORTCUTS_PANNEL.getWidth() / 2) - ((shortcut.getBoundsInParent().getWidth() / 2)));

    }

    public void layoutShortcuts() {
        // Checked against the previous layout: when the top item is at or below the top limit and
        // the bottom item at or above the bottom limit, everything fits, so the scroll offset
        // resets and the stack recenters.
        if (shortcutItems.size() > 0) {
            //When all shortcuts fit inside the limits the scroll offset is reset
            if (shortcutItems.get(shortcutItems.size() - 1).getTranslateY() >= shortcutTopLimit
                    && shortcutItems.get(0).getTranslateY() <= shortcutBottomLimit) {
                shortcutScrollOffset = 0;
            }
            //the distance between widgets
            final int offset = 35;
            for (int i = 0; i < shortcutItems.size(); i++) {
                if (i == 0) {
                    // Items are stacked upward from 0: item i gets Y -35 * i before the shift
                    // below.
                    shortcutItems.get(i).setTranslateY(0);

                } else {

                    shortcutItems.get(i).setTranslateY(shortcutItems.get(i - 1).getTranslateY() - offset);
                }
                shortcutItems.get(i).setTranslateX((SHORTCUTS_PANNEL.getWidth() / 2) - ((shortcutItems.get(i).getBoundsInParent().getWidth() / 2)));

            }
            //determine the appropriate location on screen
            double valueToAdd = +(shortcutItems.size() * offset) / 2 + SHORTCUTS_PANNEL.getHeight() / 2 - offset + shortcutScrollOffset;

            for (int i = 0; i < shortcutItems.size(); i++) {
                shortcutItems.get(i).setTranslateY(shortcutItems.get(i).getTranslateY() + valueToAdd);
            }

            updateShortcutVisibility();
        }
    }

    /**
     * Shows only the shortcuts that are inside the scrolling limits
     */
    private void updateShortcutVisibility() {

        // Items outside the limits are hidden; an item fades in from 0 over 500 ms only when it
        // becomes visible again, so already visible items don't flicker on each scroll step.
        for (int i = 0; i < shortcutItems.size(); i++) {
            if (shortcutItems.get(i).getTranslateY() < shortcutTopLimit
                    || shortcutItems.get(i).getTranslateY() > shortcutBottomLimit) {

                if (shortcutItems.get(i).isVisible()) {
                    shortcutItems.get(i).setVisible(false);
                }

            } else if (!shortcutItems.get(i).isVisible()) {
                shortcutItems.get(i).setVisible(true);
                FadeTransition fadeIN = new FadeTransition(Duration.millis(500), shortcutItems.get(i));
                fadeIN.setFromValue(0);
                fadeIN.setToValue(1);
                fadeIN.play();

            }
        }
    }

    /**
     * Maps 0 to 100 percent onto 0 to 65535 with integer math: 50 gives 3276750 / 100 = 32767. The
     * external command is launched without waiting for it, and only an IOException from the launch
     * is logged.
     */
    public void setSystemVolume(int percent) {
        int volume = ((percent) * 65535 / 100);

        try {
            Runtime.getRuntime().exec("nircmd.exe setvolume 0 " + volume + " " + volume);
        } catch (IOException ex) {
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The text changes immediately, while the tooltip fades in and slides to the requested Y over
     * 500 ms.
     */
    public void showTooltip(double y, String name) {
        ShortcutName.setText(name);

        //fade in
        FadeTransition fade = new FadeTransition(Duration.millis(500), ShortcutToolTip);
        fade.setToValue(1.0d);
        fade.play();

        //move to location
        TranslateTransition move = new TranslateTransition(Duration.millis(500), ShortcutToolTip);
        move.setToY(y);
        move.play();

    }

    /**
     * Only the opacity changes, so the tooltip keeps its last Y for the next showTooltip.
     */
    public void hideTooltip() {
        //fade out
        FadeTransition fade = new FadeTransition(Duration.millis(500), ShortcutToolTip);
        fade.setToValue(0d);
        fade.play();
    }

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        //-------------- PREDEFINED BUTTONS THINGS-------------------------
        NEXT_B.setIconImmage(nextArrowImage);
        // CircleButton takes its handlers through public fields rather than setters, so the
        // handlers are assigned directly below.
        PREVIOUS_B.setIconImmage(previousArrowImage);

        // NEXT_B moves every card to the next higher slot; PREVIOUS_B moves them to the next lower
        // one.
        NEXT_B.clickedEvent = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stepForward();
            }
        };

        PREVIOUS_B.clickedEvent = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stepBackward();
            }
        };

        //------------------ END of predefined buttons------------------------

        //--------- This stuff is for shortcuts moving------------

        UP_BUTT_SHORTCUTS.setIconImmage(upArrowImage);
        DOWN_BUTT_SHORTCUTS.setIconImmage(downArrowImage);


        //On scroll
        SHORTCUTS_PANNEL.setOnScroll(new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent event) {
                // A wheel event moves the stack by the fixed scrollStep of 15 px whatever the
                // delta's size; only the sign of deltaY picks the direction.
                double deltaY = event.getDeltaY();


                // A step is taken only while something is hidden in the direction of travel:
                // positive deltas need the bottom item past the bottom limit, negative deltas need
                // the top item past the top limit.
                if (shortcutItems.size() > 0) {
                    //do not allow empty scroll!
                    if (deltaY > 0) {
                        //scrolling down
                        if (shortcutItems.get(0).getTranslateY() > shortcutBottomLimit) {
                            shortcutScrollOffset -= scrollStep;
                            layoutShortcuts();
                        }
                    } else {
                        //scrolling up
                        if (shortcutItems.get(shortcutItems.size() - 1).getTranslateY() < shortcutTopLimit) {
                            shortcutScrollOffset += scrollStep;
                            layoutShortcuts();
                        }
                    }
                }
            }
        });

        // Each press starts a thread that posts a scroll step every 50 ms until release clears
        // scrollingUp; the step uses the same bottom-limit test as the wheel.
        UP_BUTT_SHORTCUTS.presedEvent = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                scrollingUp = true;

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (scrollingUp) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (shortcutItems.size() > 0) {
                                        if (shortcutItems.get(0).getTranslateY() > shortcutBottomLimit) {
                                            shortcutScrollOffset -= scrollStep;
                                            layoutShortcuts();
                                        }
                                    }
                                }
                            });
                            sleepMillis(50);
                        }
                    }
                });
                t.start();
            }
        };
        // Clearing the flag ends the repeat thread's loop at its next check, within about 50 ms.
        UP_BUTT_SHORTCUTS.releasedEvent = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                scrollingUp = false;
            }
        };
        // Same repeat scheme for the other direction, stepping while the top item is above the top
        // limit.
        DOWN_BUTT_SHORTCUTS.presedEvent = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                scrollingDown = true;

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (scrollingDown) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (shortcutItems.size() > 0) {
                                        if (shortcutItems.get(shortcutItems.size() - 1).getTranslateY() < shortcutTopLimit) {
                                            shortcutScrollOffset += scrollStep;
                                            layoutShortcuts();
                                        }
                                    }
                                }
                            });
                            sleepMillis(50);
                        }
                    }
                });
                t.start();
            }
        };
        DOWN_BUTT_SHORTCUTS.releasedEvent = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                scrollingDown = false;
            }
        };
        //accept files dropped on the shortcuts panel
        SHORTCUTS_PANNEL.setOnDragOver(new EventHandler<DragEvent>() {
            // Drags are accepted only when they carry files; anything else is consumed without
            // accepting a transfer mode.
            @Override
            public void handle(DragEvent event) {
                /* accept the drag only if it carries files */
                Dragboard db = event.getDragboard();
                if (db.hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                } else {
                    event.consume();
                }
            }
        });

        // Every dropped file becomes a shortcut inserted near the drop's Y, and the full list is
        // saved again after each file, so a multi-file drop rewrites the shortcut file once per
        // file.
        SHORTCUTS_PANNEL.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                /* files dropped: add a shortcut for each one */
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    success = true;
                    //Multiple files can be added
                    for (File file : db.getFiles()) {
                        DesktopShortcut shortcut = new DesktopShortcut(file);
                        addShortcutAt(shortcut, event.getX(), event.getY());

                        saveShortcuts();
                    }
                }
                /* let the source know whether the files were successfully
                 * transferred and used */
                event.setDropCompleted(success);

                event.consume();
            }
        });
        //---------------- END of shortcuts related things!------

        //the main window is dragged by its shape when moving is enabled
        Shape_transform.setOnMouseDragged(new EventHandler<MouseEvent>() {
            // The main window follows the pointer only when moving is enabled in the settings; the
            // anchor comes from the press handler below.
            @Override
            public void handle(MouseEvent t) {
                if (MelleRa.settings.movable) {
                    Point on_screen = MouseInfo.getPointerInfo().getLocation();
                    //translate the app 
                    MelleRa.primaryStage.setX(on_screen.getX() - MelleRa.dragOrigin.getX());
                    MelleRa.primaryStage.setY(on_screen.getY() - MelleRa.dragOrigin.getY());
                }
            }
        });
        //take the anchor to the mouse at the point where the drag occcurs
        Shape_transform.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                if (MelleRa.settings.movable) {
                    //store the anchor
                    MelleRa.dragOrigin = new Point((int) t.getSceneX(), (int) t.getSceneY());
                    Shape_transform.setCursor(Cursor.MOVE);
                }
            }
        });

        //when the mouse is released we discard the drag anchor
        Shape_transform.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                Shape_transform.setCursor(Cursor.DEFAULT);
            }
        });

        // Registers this controller in the shared static field before the rest of the setup, which
        // calls out to other classes.
        MelleRa.mainWindow = this;

        // The offline notice and the detail panel start hidden; the notice is shown again only if
        // the license server cannot be reached.
        OFFLINE_LABEL.setVisible(false);
        MORE_INFO_PANEL.setVisible(false);
        //Tool tips for the indicators
        LABEL_CLOUD_COVER.setTooltip(new Tooltip("Cloud Cover"));
        LABEL_HUMIDITY.setTooltip(new Tooltip("Humidity"));
        LABEL_OBSERVATION.setTooltip(new Tooltip("Observation Time"));
        LABEL_PRECIPIT.setTooltip(new Tooltip("Precipitation"));
        LABEL_PRESSURE.setTooltip(new Tooltip("Pressure"));
        LABEL_SUNRISE.setTooltip(new Tooltip("Sunrise"));
        LABEL_SUNSET.setTooltip(new Tooltip("Sunset"));
        LABEL_VISIBILITY.setTooltip(new Tooltip("Visibility"));
        LABEL_WIND_SPEED.setTooltip(new Tooltip("Wind speed"));

        //INTERNAL CLOCK STARTS NOW!
        new Thread(new InternalClock(), "Internal clock").start();
        //--------------------------


        secondHand.getTransforms().add(secondRotate);
        // The second, minute and hour hands each get their own Rotate, which the clock task drives
        // through bindings.
        minuteHand.getTransforms().add(minuteRotate);
        hourHand.getTransforms().add(hourRotate);
        // The z axis keeps each rotation in the window's plane.
        secondRotate.setAxis(new Point3D(0, 0, 1));
        minuteRotate.setAxis(new Point3D(0, 0, 1));
        hourRotate.setAxis(new Point3D(0, 0, 1));

        // Pivots sit at the lower end of each hand's rectangle (x 1 for the second hand, 3 for the
        // others), so each hand turns about that end rather than its own center.
        secondRotate.setPivotX(1);
        secondRotate.setPivotY(secondHand.getHeight());

        minuteRotate.setPivotX(3);
        minuteRotate.setPivotY(minuteHand.getLayoutBounds().getHeight());

        hourRotate.setPivotX(3);
        hourRotate.setPivotY(hourHand.getLayoutBounds().getHeight());

        COUNTRY_INFO_PANEL.setOpacity(0.0);//not visible to start with




        //add the objects to the array
        cityCards[0] = cityOne;
        // The card and slot tables are filled before initSlots and loadPreferences, whose code
        // reads cityCards and the per-slot values; card index and slot number start equal but
        // drift apart as soon as the cards rotate.
        cityCards[1] = cityTwo;
        cityCards[2] = cityThree;
        cityCards[3] = cityFour;
        cityCards[4] = cityFive;

        //X Y for each slot      
        slotXs[0] = slotAX;
        slotXs[1] = slotBX;
        slotXs[2] = slotCX;
        slotXs[3] = slotDX;
        slotXs[4] = slotEX;

        slotYs[0] = slotAY;
        slotYs[1] = slotBY;
        slotYs[2] = slotCY;
        slotYs[3] = slotDY;
        slotYs[4] = slotEY;

        slotScales[0] = slotAScale;
        slotScales[1] = slotBScale;
        slotScales[2] = slotCScale;
        slotScales[3] = slotDScale;
        slotScales[4] = slotEScale;

        slotEffects[0] = slotAEffect;
        slotEffects[1] = slotBEffect;
        slotEffects[2] = slotCEffect;
        slotEffects[3] = slotDEffect;
        slotEffects[4] = slotEEffect;


        // initSlots starts the clock task, which calls getCenterCity, so it must follow the table
        // setup above.
        initSlots();

        // loadPreferences replaces the searches, slots, transforms and the shared settings object,
        // so applyRenderSettings after it works with the loaded settings; loadShortcuts only
        // queues its work for later on the FX thread.
        loadPreferences(false);
        loadShortcuts();
        applyRenderSettings();
        computeMachineId();

        try {
            // Price loading failures are printed and startup continues; the price text further
            // down still reads activationPlans.
            ServerDatabase.loadPrices();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //preload the weather images
        WeatherImages.preloadIcons();
        WeatherImages.preloadClouds();
        WeatherImages.preloadEffects();
        WeatherImages.preloadBackgrounds();
        WeatherImages.preloadAnimations();
        //initial circle highlighted is the one of the center slot
        highlightSlotCircle();

        // Refreshes once per update interval, splitting the wait around the refresh: an interval
        // of 30 gives 30 * 1000 * 60 / 2 = 900000 ms per half. The interval is read at each sleep,
        // so a changed setting applies from the next wait, and the thread ends for good when the
        // copy is not activated.
        Thread weatherWatcher = new Thread(new Runnable() {
            @Override
            public void run() {


                while (true) {
                    //wait half of the update interval (minutes) before each refresh
                    sleepMillis(MelleRa.settings.updateInterval * 1000 * 60 / 2);
                    if (!MelleRa.activated) {
                        MelleRa.speakTokens("Weather updateing was deactivated.");
                        break;
                    }

                    refreshWeather();
                    sleepMillis(MelleRa.settings.updateInterval * 1000 * 60 / 2);
                }
            }
        });

        weatherWatcher.setName("Weather watcher");
        weatherWatcher.start();

        // Fills the view with the loaded data before any network checks, so the window has content
        // while the license is checked.
        refreshWeatherView();


        int code = 0;
        boolean networkError = false;
        //check if the computer is activated or not
        try {

            // Codes 0 to 3 map to trial, trial expired, activated and activation expired; any
            // other code leaves the activation state untouched. A database or driver failure shows
            // the offline notice and sets networkError, which skips the whole block after the
            // refresh thread.
            ServerDatabase.connect();
            ServerDatabase.loadTrialDays();
            code = ServerDatabase.checkLicense();

            switch (code) {
                case 0:
                    DatabaseHelper.saveCopyStatus("TRIAL");
                    showTrialNotice();
                    break;
                case 1:
                    DatabaseHelper.saveCopyStatus("TRIAL_EXPIRED");
                    MelleRa.speakQueued("Evaluation period expired. If you liked Elements Of Nature please buy the full version.");
                    MelleRa.activated = false;
                    break;
                case 2:
                    DatabaseHelper.saveCopyStatus("ACTIVATED");
                    INFO_LABEL.setVisible(false);
                    MelleRa.activated = true;
                    BUY_NOW.setVisible(false);
                    break;
                case 3:
                    DatabaseHelper.saveCopyStatus("ACTIVATION_EXPIRED");
                    MelleRa.primaryStage.hide();
                    MelleRa.speakQueued("Your activation period expired. Please renew your activation period.");
                    MelleRa.activated = false;
                    break;
            }

        } catch (SQLException | ClassNotFoundException ex) {
            Logger.getLogger(ServerDatabase.class.getName()).log(Level.SEVERE, null, ex);
            OFFLINE_LABEL.setText("Brightfield Software cannot be reached.");
            OFFLINE_LABEL.setVisible(true);
            networkError = true;
        }

        // After a 10 s pause, a copy that is still not activated gets its main window hidden and
        // the activation dialog opened on the FX thread; the thread then runs a weather refresh
        // either way.
        Runnable update = new Runnable() {
            @Override
            public void run() {
                try {

                    INFO_LABEL.setText("TRIAL");
                    Thread.sleep(10000);
                    if (!MelleRa.activated) {

                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                MelleRa.primaryStage.hide();
                                buy_main_button();
                            }
                        });

                    }

                } catch (InterruptedException ex) {
                    Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
                }
                refreshWeather();
            }
        };
        Thread th = new Thread(update);
        th.setName("Refresh Thread");
        th.start();

        if (!networkError) {

            // Uses the first activation plan, so at least one plan must have been loaded; "USD"
            // appends "$" and any other currency appends "€".
            String txt_buy_now = "ACTIVATE COPY only " + MelleRa.activationPlans.get(0).getPrice();
            if (MelleRa.activationPlans.get(0).getCurrency().equals("USD")) {
                txt_buy_now += "$";
            } else {
                txt_buy_now += "€";
            }
            BUY_NOW.setText(txt_buy_now);
            BUY_NOW.setTooltip(new Tooltip("Pay through PayPal using your account\n or directly from your credit card."));

            try {
                // The update check expects the release notes at index 0, the download link at 1
                // and the version number at 2. A version the user chose to skip is not offered,
                // and only a number above 3.8 triggers the dialog.
                String[] rez = ServerDatabase.getLatestVersion();
                String options[] = {"Yes", "Not now", "Don't ask again for this version"};
                if (!MelleRa.settings.skippedVersion.equals(rez[2])) {
                    if (3.8 < Double.parseDouble(rez[2])) {

                        int opt = JOptionPane.showOptionDialog(null, "<html>There is a new version available for Elements Of Nature.<br>Would you like to download it?<br><br>New in this version:<br><br>" + rez[0] + "</html>", "New Version Found", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                        // Option 0 opens the download, stores the pending version, saves and
                        // exits; option 2 stores the version as skipped; closing the dialog or
                        // "Not now" changes nothing.
                        if (opt == 0) {
                            openUrl(rez[1]);
                            MelleRa.settings.pendingVersion = rez[2];//mark the version as the version user wants to be updated to!
                            savePreferences();//and save preferences
                            System.exit(0);
                        }
                        if (opt == 2) {//do not ask again for this version!
                            MelleRa.settings.skippedVersion = rez[2];
                            savePreferences();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();//ignore if update fails!
            }




            //start listening if listening was enabled
            if (MelleRa.settings.listeningEnabled) {
                activateMicrophone();
            } else {
                // Listening stays off; only the icon is dimmed, and the flag is left as loaded.
                FadeTransition fade_out = new FadeTransition(Duration.millis(500), MIC_ICON);
                fade_out.setToValue(0.2);
                fade_out.play();
            }



            // A negative usage count after loading is taken as the first run: system info is
            // inserted instead of updated, and the welcome sequence below runs.
            boolean firstTime = false;
            //check if it is first time!
            DatabaseHelper.loadUsageCount();
            if (MelleRa.usageCount < 0) {
                DatabaseHelper.insertSystemInfo();
                firstTime = true;
            } else {
                DatabaseHelper.updateSystemInfo();
            }


            // Polls every 500 ms until the audio thread has ended, so the greeting, dialogs and
            // later speech don't overlap anything still being spoken.
            while (MelleRa.audioThread.isAlive()) {
                sleepMillis(500);
            }
            if (firstTime) {
                MelleRa.speakQueued("Hello, My name is elements of nature, what is your name?");

                // A cancelled name dialog returns null, which is replaced by an empty string below
                // before the name is spoken.
                MelleRa.settings.userName = (String) JOptionPane.showInputDialog(null, "", "What is your name?", JOptionPane.PLAIN_MESSAGE, new ImageIcon("mellera/graphics/icons/eon.png"), null, "");

                while (MelleRa.audioThread.isAlive()) {
                    sleepMillis(500);
                }
                if (MelleRa.settings.userName == null) {
                    MelleRa.settings.userName = "";
                }

                MelleRa.speakQueuedArray(new String[]{"Nice to meet you " + MelleRa.settings.userName, "Do you want to allow EON to change your desktop image?"});

                int opt = JOptionPane.showConfirmDialog(null, "Do you want to allow EON to change your desktop image according to weather conditions and time of day?", "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Wallpaper changes are enabled only by an explicit Yes; No or closing the dialog
                // turns them off.
                MelleRa.settings.changeWallpaper = opt == JOptionPane.YES_OPTION;

                // The client IP serves as the search query, and the most populous match becomes
                // the starting location.
                fillCityList(DatabaseHelper.getClientIp(), null);
                selectMostPopulousCity();

                // Countries whose lower-cased name contains "america", "united kingdom" or
                // "hawaii" get unit 1 for temperature and wind; any other country gets unit 0.
                // "United States of America" therefore gets 1.
                if (getCenterCity().getSearch().getLocation().getCountry().toLowerCase().contains("america")
                        || getCenterCity().getSearch().getLocation().getCountry().toLowerCase().contains("united kingdom")
                        || getCenterCity().getSearch().getLocation().getCountry().toLowerCase().contains("hawaii")) {
                    MelleRa.settings.temperatureUnit = 1;
                    MelleRa.settings.windUnit = 1;
                } else {
                    MelleRa.settings.temperatureUnit = 0;
                    MelleRa.settings.windUnit = 0;
                }

                DatabaseHelper.saveUserLocation();

                DatabaseHelper.currentTimestamp();

                while (MelleRa.audioThread.isAlive()) {
                    sleepMillis(500);
                }
                //run the tutorial
                try {
                    // The tutorial batch file runs to completion before the closing lines are
                    // spoken.
                    Process p = Runtime.getRuntime().exec("Tutorial\\run.bat");
                    p.waitFor();
                } catch (IOException | InterruptedException ex) {
                    Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
                }

                String textToRead[] = {"I think that your location is " + getCenterCity().getSearch().getLocation().getCityName(), "If I'm wrong you can search for your location manualy", "you can ask me various things by pressing the microphone icon in the middle of the clock!", ""};
                MelleRa.speakQueuedArray(textToRead);
            }
        }

        BUTTON_CLOSE.setTooltip(new Tooltip("Close EON"));
        BUTTON_HOME.setTooltip(new Tooltip("Set as your home"));
        BUTTON_MORE.setTooltip(new Tooltip("More weather information"));
        BUTTON_REFRESH.setTooltip(new Tooltip("Refresh weather data"));
        BUTTON_SEARCH.setTooltip(new Tooltip("Search location"));
        BUTTON_SETTINGS.setTooltip(new Tooltip("Settings"));

        //set the button icons
        BUTTON_SEARCH.setGraphic(new ImageView(new Image(getClass().getResource("graphics/buttons/search.png").toString())));
        // getResource resolves these paths relative to this class's package, unlike the absolute
        // paths of the static images; a missing file makes getResource return null and the
        // toString call throw.
        BUTTON_CLOSE.setGraphic(new ImageView(new Image(getClass().getResource("graphics/buttons/close.png").toString())));
        BUTTON_HOME.setGraphic(new ImageView(new Image(getClass().getResource("graphics/buttons/home.png").toString())));
        BUTTON_MORE.setGraphic(new ImageView(new Image(getClass().getResource("graphics/buttons/more.png").toString())));
        BUTTON_REFRESH.setGraphic(new ImageView(new Image(getClass().getResource("graphics/buttons/refresh.png").toString())));
        BUTTON_SETTINGS.setGraphic(new ImageView(new Image(getClass().getResource("graphics/buttons/settings.png").toString())));

        //Make drawer buttons active as they should
        setupDrawerButtons();

        // Runs last, after the drawers are set up, and reopens widgets only after its own
        // five-second delay.
        restoreWidgetWindows();


    }

    /**
     * A trial copy is treated as activated with debugMode marking the evaluation period; the
     * purchase label and button are hidden.
     */
    private void showTrialNotice() {
        INFO_LABEL.setVisible(false);
        BUY_NOW.setVisible(false);
        MelleRa.activated = true;
        MelleRa.debugMode = true;//this is now evaluation period

        while (MelleRa.audioThread.isAlive()) {
            sleepMillis(250);
        }

        //Speak the remaining evaluation days!
        if (MelleRa.retryCount > 1) {
            MelleRa.speakQueued("You have " + MelleRa.retryCount + " days left to try Elements of Nature.");
        } else {
            MelleRa.speakQueued("You have one day left to try Elements of Nature.");
        }
    }

    /**
     * Callable from any thread: the text is captured as final and applied on the FX thread.
     */
    public void showInfoText(final String text) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                INFO_LABEL.setText(text);
            }
        });
    }

    /**
     * Initialize image widgets in all 5 slots...
     */
    public void initSlots() {
        //start the clock hands
        startClockTask();

        //snapshot of the widget
        SnapshotParameters par = new SnapshotParameters();
        // The transparent fill keeps the widget's background see-through in the card images.
        par.setFill(new Color(1f, 1f, 1f, 0f));
        final Image snapshot = WIDGET1.snapshot(par, null);

        // One snapshot is shared by all five cards at startup; every card starts at the handle's
        // layout origin, with the per-slot translate added below.
        cityOne.setImage(snapshot);
        cityOne.setX(Shape_transform.getLayoutX());
        cityOne.setY(Shape_transform.getLayoutY());

        cityTwo.setImage(snapshot);
        cityTwo.setX(Shape_transform.getLayoutX());
        cityTwo.setY(Shape_transform.getLayoutY());


        cityThree.setImage(snapshot);
        cityThree.setX(Shape_transform.getLayoutX());
        cityThree.setY(Shape_transform.getLayoutY());

        cityFour.setImage(snapshot);
        cityFour.setX(Shape_transform.getLayoutX());
        cityFour.setY(Shape_transform.getLayoutY());

        cityFive.setImage(snapshot);
        cityFive.setX(Shape_transform.getLayoutX());
        cityFive.setY(Shape_transform.getLayoutY());


        // cityThree is added last so the center card paints above its neighbors.
        ROOT_ANCHOR_PANE.getChildren().add(cityOne);
        ROOT_ANCHOR_PANE.getChildren().add(cityTwo);
        ROOT_ANCHOR_PANE.getChildren().add(cityFour);
        ROOT_ANCHOR_PANE.getChildren().add(cityFive);
        ROOT_ANCHOR_PANE.getChildren().add(cityThree);

        // The center card is transparent because the live widget itself is shown in that place.
        cityThree.setOpacity(0.0);//center city hiden

        cityOne.setSlot(0);
        cityTwo.setSlot(1);
        cityThree.setSlot(2);
        cityFour.setSlot(3);
        cityFive.setSlot(4);

        // cityThree's scale is not set here; a new node's scale is 1.0, which equals slotCScale.
        cityOne.setScaleX(slotAScale);
        cityOne.setScaleY(slotAScale);
        cityTwo.setScaleX(slotBScale);
        cityTwo.setScaleY(slotBScale);
        cityFour.setScaleX(slotDScale);
        cityFour.setScaleY(slotDScale);
        cityFive.setScaleX(slotEScale);
        cityFive.setScaleY(slotEScale);

        cityOne.setTranslateX(slotAX);
        cityOne.setTranslateY(slotAY);

        cityTwo.setTranslateX(slotBX);
        cityTwo.setTranslateY(slotBY);

        cityThree.setTranslateX(slotCX);
        cityThree.setTranslateY(slotCY);

        cityFour.setTranslateX(slotDX);
        cityFour.setTranslateY(slotDY);

        cityFive.setTranslateX(slotEX);
        cityFive.setTranslateY(slotEY);


        cityOne.setEffect(slotAEffect);
        cityTwo.setEffect(slotBEffect);
        cityThree.setEffect(slotCEffect);
        cityFour.setEffect(slotDEffect);
        cityFive.setEffect(slotEEffect);
    }

    /**
     * Refresh the weather widgets values and images
     */
    public void refreshWeatherView() {


        // Clock, labels, day panels, spoken report and detail labels are all refreshed from
        // whichever card is centered at this moment.
        PlayerView centerCity = getCenterCity();
        //Center city is the one that has the day forecast for it
       
        restartClockTask();


        // The immediate path is used only when this card's data was already shown and previews are
        // on; otherwise the panels animate. Either way the card is then marked as displayed.
        if (centerCity.isDisplayed() && MelleRa.settings.showCityPreview) {
            showWeatherImmediate();
            centerCity.setDisplayed(true);
        } else {
            showWeatherAnimated();
            centerCity.setDisplayed(true);
        }

        speakWeather(getCenterCity(),false);
        refreshDetailLabels();
    }

    /**
     * Speak the current weather using TTS in the specified location
     *
     * @param location
     */
    public void speakWeather(PlayerView location, boolean forced) {
        // Speaks when speaking is allowed and voice is on, and forced bypasses both checks; forced
        // also turns on the temperature and condition items, while the other items still follow
        // their own settings.
        if ((MelleRa.settings.isSpeakingAllowed() || forced) && (MelleRa.settings.voiceEnabled || forced)) {

            String degree = "";
            String city = location.getSearch().getLocation().getCityName();
            String description = location.getSearch().getLocation().getWeather().getCurrent().getDescription();
            String observation_time = location.getSearch().getLocation().getWeather().getCurrent().getObservationTime();
            // When the times cannot be computed formatSunTimes returns "", which splits to one
            // empty element: sunrise becomes "" and reading index 1 throws, leaving sunset as "not
            // calculated".
            String sun_rise_set[] = formatSunTimes(location).split("\\*");
            String sunrise_time = "not calculated";
            String sunset_time = "not calculated";
            try {
                sunrise_time = sun_rise_set[0];
                sunset_time = sun_rise_set[1];
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            String cloudCover = location.getSearch().getLocation().getWeather().getCurrent().getCloudCover();
            String humidity = location.getSearch().getLocation().getWeather().getCurrent().getHumidity();
            String wind_speed = "";
            String precipit = location.getSearch().getLocation().getWeather().getCurrent().getPrecipitation();
            String pressure = location.getSearch().getLocation().getWeather().getCurrent().getPressure();
            String visibility = location.getSearch().getLocation().getWeather().getCurrent().getVisibility();

            if (MelleRa.settings.temperatureUnit == 0) {
                degree = location.getSearch().getLocation().getWeather().getCurrent().getTempC() + " Celsius degree";
            } else {
                degree = location.getSearch().getLocation().getWeather().getCurrent().getTempF() + " Fahrenheit degree";
            }
            if (MelleRa.settings.windUnit == 0) {
                wind_speed = location.getSearch().getLocation().getWeather().getCurrent().getWindSpeedKmph() + " kilometers per hour";
            } else {
                wind_speed = location.getSearch().getLocation().getWeather().getCurrent().getWindSpeedMiles() + " miles per hour";
            }

            // One entry per optional item in a fixed order; items that are switched off stay null
            // in the array passed to speakQueuedArray.
            String to_read[] = new String[11];//one entry for each item that can be spoken
            // The city is always spoken; the temperature is prefixed unless it is switched off and
            // the call is not forced.
            if (!MelleRa.settings.speakTemperature&&!forced) {
                to_read[0] = city + ". ";
            } else {
                to_read[0] = degree + " at " + city + ". ";
            }

            if (MelleRa.settings.speakWeatherCondition||forced) {
                to_read[1] = description + ". ";
            }
            if (MelleRa.settings.speakCloudCover) {
                to_read[2] = "Cloud cover is " + cloudCover + " percent. ";
            }
            if (MelleRa.settings.speakHumidity) {
                to_read[3] = "Humidity " + humidity + " percent. ";
            }
            if (MelleRa.settings.speakWindSpeed) {
                to_read[4] = "Wind speed " + wind_speed + ". ";
            }
            if (MelleRa.settings.speakPrecipitation) {
                to_read[5] = "Precipitation " + precipit + " milimeters. ";
            }
            if (MelleRa.settings.speakPressure) {
                to_read[6] = "Pressure " + pressure + " millibar. ";
            }

            if (MelleRa.settings.speakVisibility) {
                to_read[7] = "Visibility " + visibility + " kilometers. ";
            }
            if (MelleRa.settings.speakSunrise) {
                to_read[8] = "Sunrise time: " + sunrise_time + ". ";
            }
            if (MelleRa.settings.speakSunset) {
                to_read[9] = "Sunset time: " + sunset_time + ". ";
            }
            if (MelleRa.settings.speakObservationTime) {
                to_read[10] = " Observation time: " + observation_time + ". ";
            }

            MelleRa.speakQueuedArray(to_read);
        }
    }

    /**
     * Puts the thread to sleep for the specified amount of milliseconds!
     *
     * @param milis
     */
    public static void sleepMillis(int milis) {
        // Interruption is printed and swallowed, and the exception clears the thread's interrupted
        // status, so loops calling this method keep running.
        try {
            Thread.sleep(milis);
        } catch (InterruptedException ex) {
            System.err.println("*NO_SLEEP*");
        }
    }

    /**
     * Returns the first card in slot 2, or null when no card holds that slot; most callers
     * dereference the result directly.
     */
    public PlayerView getCenterCity() {
        PlayerView centerCity = null;
        for (int i = 0; i < cityCards.length; i++) {
            if (cityCards[i].getSlot() == 2) {//select the center city
                centerCity = cityCards[i];
                break;
            }
        }
        return centerCity;
    }

    /**
     * A card marked as home wins; without one, the center card is returned.
     */
    public PlayerView getSelectedCity() {
        PlayerView centerCity = getCenterCity();

        for (int i = 0; i < cityCards.length; i++) {
            if (cityCards[i].isHome()) {//select the home city
                centerCity = cityCards[i];
                break;
            }
        }
        return centerCity;
    }

    public void showCountryInfo() {
        PlayerView centerCity = getCenterCity();
        try {
            // Flag files are looked up by the lower-cased country name with spaces turned into
            // underscores and no extension: "United Kingdom" becomes
            // mellera/graphics/16/united_kingdom. A failed load is ignored and the previous
            // graphic stays.
            Image image = new Image("mellera/graphics/16/"
                    + centerCity.getSearch().getLocation().getCountry().toLowerCase().replace(" ", "_"));
            COUNTRY_INFO.setGraphic(new ImageView(image));
        } catch (Exception e) {
        }



        COUNTRY_INFO.setText(centerCity.getSearch().getLocation().getCountry());
        PEOPLE_INFO.setText(centerCity.getSearch().getLocation().getPopulationInfo());
        POSITION_INFO.setText(centerCity.getSearch().getLocation().getPositionInfo());


        COUNTRY_INFO_PANEL.setVisible(true);

        FadeTransition fade = new FadeTransition(Duration.millis(500), COUNTRY_INFO_PANEL);
        fade.setToValue(1.0);

        // Fade, slide to Y 270 and scale to full size run together over 500 ms.
        TranslateTransition move = new TranslateTransition(Duration.millis(500), COUNTRY_INFO_PANEL);
        move.setToY(270);
        move.setToX(0);

        ScaleTransition scale = new ScaleTransition(Duration.millis(500), COUNTRY_INFO_PANEL);
        scale.setToX(1.0);
        scale.setToY(1.0);

        ParallelTransition parallelTransition = new ParallelTransition();
        parallelTransition.getChildren().addAll(fade, move, scale);
        parallelTransition.setCycleCount(1);

        parallelTransition.play();
    }

    public void hideCountryInfo() {
        // Hiding shrinks the panel to zero scale and moves it to Y 50, but leaves it visible at
        // zero opacity.
        FadeTransition fade = new FadeTransition(Duration.millis(500), COUNTRY_INFO_PANEL);
        fade.setToValue(0.0);

        TranslateTransition move = new TranslateTransition(Duration.millis(500), COUNTRY_INFO_PANEL);
        move.setToY(50);
        move.setToX(0);

        ScaleTransition scale = new ScaleTransition(Duration.millis(500), COUNTRY_INFO_PANEL);
        scale.setToX(0);
        scale.setToY(0);

        ParallelTransition parallelTransition = new ParallelTransition();
        parallelTransition.getChildren().addAll(fade, move, scale);
        parallelTransition.setCycleCount(1);

        parallelTransition.play();
    }

    /**
     * Two-phase swap: fade to 0 over 500 ms, set the text in the finish handler, then fade back in
     * over 500 ms; each ParallelTransition holds a single fade.
     */
    public void fadeLabelText(final Label label, final String text) {
        FadeTransition fade = new FadeTransition(Duration.millis(500), label);
        fade.setToValue(0.0);

        ParallelTransition parallelTransition = new ParallelTransition();
        parallelTransition.getChildren().addAll(fade);
        parallelTransition.setCycleCount(1);
        parallelTransition.play();

        parallelTransition.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {

                label.setText(text);
                FadeTransition fade = new FadeTransition(Duration.millis(500), label);
                fade.setToValue(1.0);

                ParallelTransition parallelTransition = new ParallelTransition();
                parallelTransition.getChildren().addAll(fade);
                parallelTransition.setCycleCount(1);
                parallelTransition.play();
            }
        });

    }

    /**
     * Show weather information with cool animations!
     */
    public void showWeatherAnimated() {
        PlayerView centerCity = getCenterCity();
        fadeLabelText(City_label, centerCity.getSearch().getLocation().getCityName().toUpperCase());//city name

        // The city label is set outside this try; any exception while reading the weather is
        // swallowed, leaving the earlier condition and temperature text in place.
        try {
            fadeLabelText(weather_condition, centerCity.getSearch().getLocation().getWeather().getCurrent().getDescription().toUpperCase());//weather
            if (MelleRa.settings.temperatureUnit == 0) {
                fadeLabelText(TEMPERATURE, centerCity.getSearch().getLocation().getWeather().getCurrent().getTempC() + "° C");
            } else {
                fadeLabelText(TEMPERATURE, centerCity.getSearch().getLocation().getWeather().getCurrent().getTempF() + "° F");
            }

            // Each day panel runs its own fold-out and fold-in; createDayFadeOut delays day n by n
            // * 100 ms, so the panels cascade from day 1 to day 5.
            for (int i = 1; i <= 5; i++) {

                animateDayPanelIn(i);
            }
            //call show image only once. no matter how many centerCite parameters have changed!
            try {
                WeatherImages.showWeather(Integer.parseInt(centerCity.getSearch().getLocation().getWeather().getCurrent().getWeatherCode()), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Show weather information without any panels sliding or anything
     * animations!
     */
    public void showWeatherImmediate() {
        // Sets the same texts and icons as showWeatherAnimated, but directly, with no transitions.
        PlayerView centerCity = getCenterCity();

        DailyForecast selectedDay = null;
        Pane selectedPanel = null;
        ImageView selectedIcon = null;
        Label selected_label_day = null;
        Label selectedTempMIN = null;

        City_label.setText(centerCity.getSearch().getLocation().getCityName().toUpperCase());//city name

        try {
            weather_condition.setText(centerCity.getSearch().getLocation().getWeather().getCurrent().getDescription().toUpperCase());//weather
            if (MelleRa.settings.temperatureUnit == 0) {
                TEMPERATURE.setText(centerCity.getSearch().getLocation().getWeather().getCurrent().getTempC() + "° C");
            } else {
                TEMPERATURE.setText(centerCity.getSearch().getLocation().getWeather().getCurrent().getTempF() + "° F");
            }

            for (int i = 1; i <= 5; i++) {
                // Maps day number 1 to 5 to its forecast and to that panel's icon, day label and
                // temperature label.
                switch (i) {
                    case 1:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay1();
                        selectedPanel = DAY1_PANE;
                        selectedIcon = W_ICON_DAY1;
                        selected_label_day = LABEL_DAY1;
                        selectedTempMIN = TEMP_DAY1;
                        break;
                    case 2:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay2();
                        selectedPanel = DAY2_PANE;
                        selectedIcon = W_ICON_DAY2;
                        selected_label_day = LABEL_DAY2;
                        selectedTempMIN = TEMP_DAY2;
                        break;
                    case 3:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay3();
                        selectedPanel = DAY3_PANE;
                        selectedIcon = W_ICON_DAY3;
                        selected_label_day = LABEL_DAY3;
                        selectedTempMIN = TEMP_DAY3;
                        break;
                    case 4:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay4();
                        selectedPanel = DAY4_PANE;
                        selectedIcon = W_ICON_DAY4;
                        selected_label_day = LABEL_DAY4;
                        selectedTempMIN = TEMP_DAY4;
                        break;
                    case 5:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay5();
                        selectedPanel = DAY5_PANE;
                        selectedIcon = W_ICON_DAY5;
                        selected_label_day = LABEL_DAY5;
                        selectedTempMIN = TEMP_DAY5;
                        break;
                    default:
                        System.err.println("DAY IS NOT CORRECT");
                        break;
                }
                try {
                    selectedIcon.setImage(WeatherImages.getIcon(selectedDay.getWeatherCode()));
                    // dayFormat 1 shows formatDay(date, false) as it is; any other value shows
                    // formatDay(date, true) upper-cased.
                    if (MelleRa.settings.dayFormat == 1) {
                        selected_label_day.setText(DateFormatter.formatDay(selectedDay.getDate(), false));
                    } else {
                        selected_label_day.setText(DateFormatter.formatDay(selectedDay.getDate(), true).toUpperCase());
                    }

                    if (MelleRa.settings.temperatureUnit == 0) {
                        // A day from 12 to 20 degrees reads " 12°\20°C "; the literal "°\\" holds
                        // one backslash.
                        selectedTempMIN.setText(" " + selectedDay.getMinTempC() + "°\\" + selectedDay.getMaxTempC() + "°C ");
                    } else {
                        selectedTempMIN.setText(" " + selectedDay.getMinTempF() + "°\\" + selectedDay.getMaxTempF() + "°F ");
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
            //call show image only once. no matter how many centerCite parameters have changed!
            try {
                WeatherImages.showWeather(Integer.parseInt(centerCity.getSearch().getLocation().getWeather().getCurrent().getWeatherCode()), true);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Day numbers outside 1 to 5 leave no panel selected.
     */
    public void animateDayPanelIn(final int dayNR) {

        Pane selectedPanel = null;
        switch (dayNR) {
            case 1:
                selectedPanel = DAY1_PANE;
                break;
            case 2:
                selectedPanel = DAY2_PANE;
                break;
            case 3:
                selectedPanel = DAY3_PANE;
                break;
            case 4:
                selectedPanel = DAY4_PANE;
                break;
            case 5:
                selectedPanel = DAY5_PANE;
                break;
        }

        // Contents are changed only after the panel has folded out to zero opacity; the end
        // handler reads the center city at that moment, fills the panel and then folds it back in.
        ParallelTransition parallelTransition = createDayFadeOut(selectedPanel, dayNR);
        parallelTransition.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                PlayerView centerCity = getCenterCity();

                DailyForecast selectedDay = null;
                Pane selectedPanel = null;
                ImageView selectedIcon = null;
                Label selected_label_day = null;
                Label selectedTempMIN = null;

                switch (dayNR) {
                    case 1:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay1();
                        selectedPanel = DAY1_PANE;
                        selectedIcon = W_ICON_DAY1;
                        selected_label_day = LABEL_DAY1;
                        selectedTempMIN = TEMP_DAY1;
                        break;
                    case 2:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay2();
                        selectedPanel = DAY2_PANE;
                        selectedIcon = W_ICON_DAY2;
                        selected_label_day = LABEL_DAY2;
                        selectedTempMIN = TEMP_DAY2;
                        break;
                    case 3:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay3();
                        selectedPanel = DAY3_PANE;
                        selectedIcon = W_ICON_DAY3;
                        selected_label_day = LABEL_DAY3;
                        selectedTempMIN = TEMP_DAY3;
                        break;
                    case 4:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay4();
                        selectedPanel = DAY4_PANE;
                        selectedIcon = W_ICON_DAY4;
                        selected_label_day = LABEL_DAY4;
                        selectedTempMIN = TEMP_DAY4;
                        break;
                    case 5:
                        selectedDay = centerCity.getSearch().getLocation().getWeather().getDay5();
                        selectedPanel = DAY5_PANE;
                        selectedIcon = W_ICON_DAY5;
                        selected_label_day = LABEL_DAY5;
                        selectedTempMIN = TEMP_DAY5;
                        break;
                    default:
                        System.err.println("DAY IS NOT CORRECT");
                        break;
                }
                try {
                    selectedIcon.setImage(WeatherImages.getIcon(selectedDay.getWeatherCode()));
                    if (MelleRa.settings.dayFormat == 1) {
                        selected_label_day.setText(DateFormatter.formatDay(selectedDay.getDate(), false));
                    } else {
                        selected_label_day.setText(DateFormatter.formatDay(selectedDay.getDate(), true).toUpperCase());
                    }

                    if (MelleRa.settings.temperatureUnit == 0) {
                        selectedTempMIN.setText(" " + selectedDay.getMinTempC() + "°\\" + selectedDay.getMaxTempC() + "°C ");
                    } else {
                        selectedTempMIN.setText(" " + selectedDay.getMinTempF() + "°\\" + selectedDay.getMaxTempF() + "°F ");
                    }

                } catch (NullPointerException e) {
                    // A missing forecast or weather entry ends the update for this panel; the
                    // fold-in below still runs, so the panel reappears with its previous contents.
                    System.err.println("Could not get info from current weather. It is null.");
                }

                createDayFadeIn(selectedPanel).play();
            }
        });
        parallelTransition.play();
    }

    /**
     * A negative Y scale mirrors the panel vertically while X halves, and with the fade to 0 this
     * gives a folding look; every day number sets the translate target to (0, 0).
     */
    public ParallelTransition createDayFadeOut(Node nd, int nr) {
        FadeTransition fade = new FadeTransition(Duration.millis(500), nd);
        fade.setToValue(0.0);

        ScaleTransition scale = new ScaleTransition(Duration.millis(500), nd);
        scale.setToY(-0.5);
        scale.setToX(0.5);

        TranslateTransition pos = new TranslateTransition(Duration.millis(500), nd);
        switch (nr) {
            case 1:
                pos.setToX(0);
                pos.setToY(0);
                break;
            case 2:
                pos.setToX(0);
                pos.setToY(0);
                break;
            case 3:
                pos.setToX(0);
                pos.setToY(0);
                break;
            case 4:
                pos.setToX(0);
                pos.setToY(0);
                break;
            case 5:
                pos.setToX(0);
                pos.setToY(0);
                break;
        }

        ParallelTransition parallelTransition = new ParallelTransition();
        parallelTransition.getChildren().addAll(fade, scale, pos);
        parallelTransition.setCycleCount(1);
        // The delay grows with the day number: day 1 starts after 100 ms and day 5 after 500 ms.
        parallelTransition.setDelay(Duration.millis(nr * 100));

        return parallelTransition;
    }

    /**
     * Returns the panel to full opacity, scale 1 and translate (0, 0) with no delay; the caller
     * plays it.
     */
    public ParallelTransition createDayFadeIn(Node nd) {
        FadeTransition fade = new FadeTransition(Duration.millis(500), nd);
        fade.setToValue(1.0);

        ScaleTransition scale = new ScaleTransition(Duration.millis(500), nd);
        scale.setToY(1.0);
        scale.setToX(1.0);

        TranslateTransition pos = new TranslateTransition(Duration.millis(500), nd);
        pos.setToY(0);
        pos.setToX(0);

        ParallelTransition parallelTransition = new ParallelTransition();
        parallelTransition.getChildren().addAll(fade, scale, pos);
        parallelTransition.setCycleCount(1);

        return parallelTransition;
    }

    /**
     * Restarts the binded clock hands!
     */
    public void restartClockTask() {
        // Stops and waits for the old clock thread before starting a new task, so the hands are
        // bound to exactly one task.
        stopClockTask();
        startClockTask();
    }

    public void stopClockTask() {
        // cancel(false) does not interrupt the thread; the loop notices isCancelled at its next
        // check, within about 100 ms in the main loop, and this method polls every 100 ms until
        // the thread has ended. startClockTask must have run first.
        clockTask.cancel(false);
        while (clockThread.isAlive()) {
            sleepMillis(100);
        }
    }

    public void startClockTask() {

        // bind on a property that is already bound replaces the old binding, so the hands follow
        // only the new task's properties.
        clockTask = createClockTask();
        secondRotate.angleProperty().bind(clockTask.secondAngle());
        minuteRotate.angleProperty().bind(clockTask.minuteAngle());
        hourRotate.angleProperty().bind(clockTask.hourAngle());
        clockThread = new Thread(clockTask, "Clock task thread");
        clockThread.start();
    }

   

    /**
     * Creates the animated clock hands task.
     *
     * @return
     */
    public ClockHandsTask createClockTask() {
        return new ClockHandsTask();
    }

    /**
     * Set cache and scale and opacity for all objects of the program depending
     * on the user preferences!
     */
    void applyRenderSettings() {




        // Caching and its hint come from the settings for the five cards and the live widget
        // alike.
        cityOne.setCache(MelleRa.settings.cacheEnabled);
        cityTwo.setCache(MelleRa.settings.cacheEnabled);
        cityThree.setCache(MelleRa.settings.cacheEnabled);
        cityFour.setCache(MelleRa.settings.cacheEnabled);
        cityFive.setCache(MelleRa.settings.cacheEnabled);
        cityOne.setCacheHint(MelleRa.settings.cacheHint);
        cityTwo.setCacheHint(MelleRa.settings.cacheHint);
        cityThree.setCacheHint(MelleRa.settings.cacheHint);
        cityFour.setCacheHint(MelleRa.settings.cacheHint);
        cityFive.setCacheHint(MelleRa.settings.cacheHint);
        WIDGET1.setCache(MelleRa.settings.cacheEnabled);
        WIDGET1.setCacheHint(MelleRa.settings.cacheHint);
        //visible and scalability
        ROOT_ANCHOR_PANE.setScaleX(MelleRa.settings.widgetScale);
        ROOT_ANCHOR_PANE.setScaleY(MelleRa.settings.widgetScale);
        ROOT_ANCHOR_PANE.setOpacity(MelleRa.settings.widgetOpacity);


        // With previews off, all five cards are hidden and only the live widget remains.
        cityOne.setVisible(MelleRa.settings.showCityPreview);
        cityTwo.setVisible(MelleRa.settings.showCityPreview);
        cityThree.setVisible(MelleRa.settings.showCityPreview);
        cityFour.setVisible(MelleRa.settings.showCityPreview);
        cityFive.setVisible(MelleRa.settings.showCityPreview);


        // Registration at system startup happens only when the setting is on.
        if (MelleRa.settings.runAtStartup) {
            StartupManager.register();//register the program at windows startup
        }
    }

    /**
     * Copies the settings into the controls of MelleRa.settingsWindow, which must already be set;
     * showSettings calls this after the stage is shown.
     */
    private void populateSettingsForm() {
        //apply settings to fields
        MelleRa.settingsWindow.PREF_NAME.setText(MelleRa.settings.userName);
        MelleRa.settingsWindow.PREF_CHK_MOVEABLE.setSelected(MelleRa.settings.movable);
        MelleRa.settingsWindow.PREF_CHK_RUN_AT_STARTUP.setSelected(MelleRa.settings.runAtStartup);
        MelleRa.settingsWindow.PREF_DATE_FORMAT.getSelectionModel().clearAndSelect(MelleRa.settings.dateFormat);
        MelleRa.settingsWindow.PREF_DAY_FORMAT.getSelectionModel().clearAndSelect(MelleRa.settings.dayFormat);
        // Sliders work in percent while settings store fractions: opacity 0.8 shows as 80.
        MelleRa.settingsWindow.PREF_WIDGET_OPACITY_SLIDER.setValue(MelleRa.settings.widgetOpacity * 100);
        MelleRa.settingsWindow.PREF_WIDGET_SIZE_SLIDER.setValue(MelleRa.settings.widgetScale * 100);
        MelleRa.settingsWindow.PREF_PRODUCT_NUMBER_LABEL.setText(MelleRa.userIdentifier);

        //glass effects
        MelleRa.settingsWindow.PREF_CHK_CITY_PREV.setSelected(MelleRa.settings.showCityPreview);
        MelleRa.settingsWindow.PREF_CHK_ANIM_CLOUDS.setSelected(MelleRa.settings.cloudAnimation);
        MelleRa.settingsWindow.PREF_CHK_SHOW_WATER_DROPS.setSelected(MelleRa.settings.showWaterDrops);
        MelleRa.settingsWindow.PREF_CHK_SHOW_BIRDS.setSelected(MelleRa.settings.showBirds);
        MelleRa.settingsWindow.PREF_CHK_CACHE_ENABLE.setSelected(MelleRa.settings.cacheEnabled);
        // The loop box is ticked when animations repeat indefinitely.
        MelleRa.settingsWindow.PREF_CHK_LOOP_ANIM.setSelected(MelleRa.settings.animationRepeats == Animation.INDEFINITE);
        if (!MelleRa.settings.cacheEnabled) {
            MelleRa.settingsWindow.PREF_COMBO_CACHE_TYPE.setDisable(true);
            MelleRa.settingsWindow.PREF_COMBO_CACHE_TYPE.setOpacity(0.3);
        }
        // Cache hints map to combo indexes: QUALITY 0, DEFAULT 1, SPEED 2, SCALE 3; any other hint
        // leaves the selection as it was.
        if (MelleRa.settings.cacheHint.equals(CacheHint.QUALITY)) {
            MelleRa.settingsWindow.PREF_COMBO_CACHE_TYPE.getSelectionModel().select(0);
        }
        if (MelleRa.settings.cacheHint.equals(CacheHint.DEFAULT)) {
            MelleRa.settingsWindow.PREF_COMBO_CACHE_TYPE.getSelectionModel().select(1);
        }
        if (MelleRa.settings.cacheHint.equals(CacheHint.SPEED)) {
            MelleRa.settingsWindow.PREF_COMBO_CACHE_TYPE.getSelectionModel().select(2);
        }
        if (MelleRa.settings.cacheHint.equals(CacheHint.SCALE)) {
            MelleRa.settingsWindow.PREF_COMBO_CACHE_TYPE.getSelectionModel().select(3);
        }


        // An indefinite repeat count has no slider value, so the slider shows 10 and is disabled
        // and dimmed.
        if (MelleRa.settings.animationRepeats == Animation.INDEFINITE) {
            MelleRa.settingsWindow.PREF_SLIDE_ANIM_TYMES.setValue(10);
            MelleRa.settingsWindow.PREF_SLIDE_ANIM_TYMES.setDisable(true);
            MelleRa.settingsWindow.PREF_SLIDE_ANIM_TYMES.setOpacity(0.3);

        } else {
            MelleRa.settingsWindow.PREF_SLIDE_ANIM_TYMES.setValue(MelleRa.settings.animationRepeats);
        }
        MelleRa.settingsWindow.PREF_SLIDE_INETRVAL_UPDATE.setValue(MelleRa.settings.updateInterval);
        MelleRa.settingsWindow.PREF_COMBO_TEMP_UNIT.getSelectionModel().select(MelleRa.settings.temperatureUnit);
        MelleRa.settingsWindow.PREF_COMBO_WIND_UNIT.getSelectionModel().select(MelleRa.settings.windUnit);

        //wallpapers
        MelleRa.settingsWindow.PREF_CHK_CHANGE_WALL.setSelected(MelleRa.settings.changeWallpaper);
        MelleRa.settingsWindow.PREF_COMBO_IMAGE_POS.getSelectionModel().select(MelleRa.settings.wallpaperPosition);
        MelleRa.settingsWindow.PREF_COMBO_WALL_SOURCE.getSelectionModel().select(MelleRa.settings.wallpaperSource);
        MelleRa.settingsWindow.PREF_WALL_PATH.setText(MelleRa.settings.wallpaperPath);
        // The explanatory page is loaded into the web view every time the form is filled.
        WebEngine webEngine = MelleRa.settingsWindow.PREF_WALL_DESCRIPT.getEngine();
        String content = "<html><head></head><body bgcolor='black'><font color='white' size=2><font color='red' size=3>IMPORTANT!</font><br>If you chose \"online\" for wallpaper source, then EON will set the right image for your desktop based on weather conditions and time of day.<br>If you chose \"local\" for wallpaper source, then when you browse the \"Wallpaper path\" below, EON will create a folder structure in the selected folder, if the structure is not there allready.<br>The folder structure contains 8 folders called:<ul><li>SNOW</li><li>THUNDER</li><li>SLEET</li><li>RAIN</li><li>FOG</li><li>CLOUD</li><li>PARTIAL_CLOUD</li><li>SUN</li></ul>In each folder mentioned above there are 2 more folders called:<ul><li>DAY</li><li>NIGHT</li></ul>EON will use this structure to pull the correct image. So you must place your wallpapers in DAY and NIGHT folders of each weather condition folder mentioned above.<br>For example if it is night and it is raining EON will pull a wallpaper from SELECTED_WALLPAPER_PATH\\RAIN\\NIGHT folder.<br>If you place more than 1 wallpaper into the DAY/NIGHT folders EON will chose 1 randomly each time.</font></body></html>";
        webEngine.loadContent(content);
        //audio
        MelleRa.settingsWindow.AUDIO_CHK_CLOUD_COVER.setSelected(MelleRa.settings.speakCloudCover);
        MelleRa.settingsWindow.AUDIO_CHK_VOICE_ENABLE.setSelected(MelleRa.settings.voiceEnabled);
        MelleRa.settingsWindow.AUDIO_CHK_WOBS_TIME.setSelected(MelleRa.settings.speakObservationTime);
        MelleRa.settingsWindow.AUDIO_CHK_SUNRISE.setSelected(MelleRa.settings.speakSunrise);
        MelleRa.settingsWindow.AUDIO_CHK_SUNSET.setSelected(MelleRa.settings.speakSunset);
        MelleRa.settingsWindow.AUDIO_CHK_CLOUD_COVER.setSelected(MelleRa.settings.speakCloudCover);
        MelleRa.settingsWindow.AUDIO_CHK_HUMIDITY.setSelected(MelleRa.settings.speakHumidity);
        MelleRa.settingsWindow.AUDIO_CHK_WIND_SPEED.setSelected(MelleRa.settings.speakWindSpeed);
        MelleRa.settingsWindow.AUDIO_CHK_PRECIPIT.setSelected(MelleRa.settings.speakPrecipitation);
        MelleRa.settingsWindow.AUDIO_CHK_PRESSURE.setSelected(MelleRa.settings.speakPressure);
        MelleRa.settingsWindow.AUDIO_CHK_VISIBILITY.setSelected(MelleRa.settings.speakVisibility);
        MelleRa.settingsWindow.AUDIO_CHK_TEMP.setSelected(MelleRa.settings.speakTemperature);
        MelleRa.settingsWindow.AUDIO_CHK_WEATHER_COND.setSelected(MelleRa.settings.speakWeatherCondition);
        MelleRa.settingsWindow.AUDIO_CHK_SOUND_FX.setSelected(MelleRa.settings.soundEffects);

        //warnings
        MelleRa.settingsWindow.PREF_CHK_WARN_CPU.setSelected(MelleRa.settings.warnCpu);
        MelleRa.settingsWindow.PREF_CHK_WARN_RAM.setSelected(MelleRa.settings.warnRam);

        MelleRa.settingsWindow.PREF_SLIDE_CPU_TRESHOLD.setValue(MelleRa.settings.cpuThreshold);
        MelleRa.settingsWindow.PREF_SLIDE_RAM_TRESHOLD.setValue(MelleRa.settings.ramThreshold);
        MelleRa.settingsWindow.PREF_CHK_CPU_WIDGET_EXTRA_ANIM.setSelected(MelleRa.settings.cpuExtraAnimations);

        //the extra audio panel is hidden while voice is disabled
        if (!MelleRa.settings.voiceEnabled) {
            // The extra audio options start hidden and shifted up while voice output is off.
            MelleRa.settingsWindow.MORE_AUDIO_PANEL.setOpacity(0.0);
            MelleRa.settingsWindow.MORE_AUDIO_PANEL.setTranslateY(-10);
        }
        // Price text uses the first activation plan, so at least one plan must exist.
        MelleRa.settingsWindow.PRICE_LABEL.setText(MelleRa.activationPlans.get(0).getPrice() + " " + MelleRa.activationPlans.get(0).getCurrency());

        //if copy is activated there is displaed "acivated untill: <activation date> else SHOW labels based on Demo or debugMode
        if (MelleRa.activated && !MelleRa.debugMode) {
            // A fully activated copy hides the purchase controls and shows its licence date; trial
            // copies (debugMode) keep the purchase controls and show the evaluation end date,
            // moved 170 px right and 10 px up.
            MelleRa.settingsWindow.PRICE_LABEL.setVisible(false);//price label is not needed
            MelleRa.settingsWindow.PREF_LICENCE_INFO_LABEL.setVisible(true);
            MelleRa.settingsWindow.PayPall_logo.setVisible(false);
            MelleRa.settingsWindow.ACTIVATE_COPY.setVisible(false);
            MelleRa.settingsWindow.PREF_LICENCE_INFO_LABEL.setText("Activated until: " + MelleRa.lastWeatherText);
        } else {

            MelleRa.settingsWindow.PRICE_LABEL.setVisible(true);
            MelleRa.settingsWindow.PREF_LICENCE_INFO_LABEL.setVisible(false);
            MelleRa.settingsWindow.PayPall_logo.setVisible(true);
            MelleRa.settingsWindow.ACTIVATE_COPY.setVisible(true);
            if (MelleRa.debugMode) {
                MelleRa.settingsWindow.PREF_LICENCE_INFO_LABEL.setText("Evaluation period expire date: " + MelleRa.lastWeatherText);
                MelleRa.settingsWindow.PREF_LICENCE_INFO_LABEL.setVisible(true);
                MelleRa.settingsWindow.PREF_LICENCE_INFO_LABEL.setTranslateX(170);
                MelleRa.settingsWindow.PREF_LICENCE_INFO_LABEL.setTranslateY(-10);
            }
        }

        // The same version number, 3.8, is the one initialize compares against when checking for
        // updates.
        MelleRa.settingsWindow.PREF_VER_LABEL.setText("Version 3.8");
        //Speaking treshold to start recognition
        MelleRa.settingsWindow.SPEAKING_TRESHOLD.setValue(MelleRa.settings.speakingThreshold);

        //HDD widget settings
        if (MelleRa.settings.hddLayout == 0)//list
        {
            // hddLayout 0 selects the first layout entry; any other value selects the second.
            MelleRa.settingsWindow.PREF_COMBO_HDD_LAYOUT.getSelectionModel().select(0);
        } else {
            MelleRa.settingsWindow.PREF_COMBO_HDD_LAYOUT.getSelectionModel().select(1);
        }


    }

    private void computeMachineId() {

        // loadSystemInfo fills MelleRa.cityCache with "key: value" pairs; a missing key appends
        // the text "null" to the string.
        loadSystemInfo();
        String the_id = "";
        String id = "";
        the_id += MelleRa.cityCache.get("BIOS Version");
        the_id += MelleRa.cityCache.get("System Name");
        the_id += MelleRa.cityCache.get("System Manufacturer");
        the_id += MelleRa.cityCache.get("System Model");
        the_id += MelleRa.cityCache.get("Processor");
        the_id += MelleRa.cityCache.get("PROC Type");

        // Each character is replaced by its decimal code: "AB" becomes "6566".
        for (int i = 0; i < the_id.length(); i++) {
            id += ((int) the_id.charAt(i)) + "";
        }
        MelleRa.currentLocation = id;
        MelleRa.userIdentifier = hashString(id);
    }

    public String hashString(String text) {
        // Applies the recurrence h = 31 * h + c over the characters in a long, which wraps on
        // overflow: "ab" gives 31 * 97 + 98 = 3105.
        long h = 0;
        int off = 0;
        char val[] = text.toCharArray();
        String rez = "";
        int len = val.length;

        for (int i = 0; i < len; i++) {
            h = 31 * h + val[off++];
        }
        rez = h + "";
        // Removes a minus sign; a long's decimal form has no dots or spaces, so the other two
        // replacements leave it unchanged.
        rez = rez.replace("-", "");
        rez = rez.replace(".", "");
        rez = rez.replace(" ", "");
        return rez;
    }

    public void loadSystemInfo() {
        String result = "";
        try {
            // Writes a Windows script to a temp file, runs it with cscript and collects each line
            // it prints; the script echoes "Key: value" lines for the operating system, computer,
            // processor and BIOS.
            File file = File.createTempFile("systeminfo", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new java.io.FileWriter(file);

            String vbs
                    = "strComputer = \".\"\n"
                    + "Set objWMIService = GetObject(\"winmgmts:\" _\n"
                    + "& \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\")\n"
                    + "Set colSettings = objWMIService.ExecQuery _\n"
                    + "(\"Select * from Win32_OperatingSystem\")\n"
                    + "For Each objOperatingSystem in colSettings \n"
                    + "    Wscript.Echo \"OS Name: \" & objOperatingSystem.Name\n"
                    + "    Wscript.Echo \"OS Version: \" & objOperatingSystem.Version\n"
                    + "    Wscript.Echo \"OS Service Pack: \" & _\n"
                    + "       objOperatingSystem.ServicePackMajorVersion _\n"
                    + "           & \".\" & objOperatingSystem.ServicePackMinorVersion\n"
                    + "    Wscript.Echo \"OS Manufacturer: \" & objOperatingSystem.Manufacturer\n"
                    + "    Wscript.Echo \"Windows Directory: \" & _\n"
                    + "       objOperatingSystem.WindowsDirectory\n"
                    + "    Wscript.Echo \"OS Locale: \" & objOperatingSystem.Locale\n"
                    + "    Wscript.Echo \"OS Available Physical Memory: \" & _\n"
                    + "       objOperatingSystem.FreePhysicalMemory\n"
                    + "    Wscript.Echo \"OS Total Virtual Memory: \" & _\n"
                    + "       objOperatingSystem.TotalVirtualMemorySize\n"
                    + "    Wscript.Echo \"OS Available Virtual Memory: \" & _\n"
                    + "       objOperatingSystem.FreeVirtualMemory\n"
                    + "    Wscript.Echo \"OS Name ID: \" & objOperatingSystem.SizeStoredInPagingFiles\n"
                    + "Next\n"
                    + "Set colSettings = objWMIService.ExecQuery _\n"
                    + "    (\"Select * from Win32_ComputerSystem\")\n"
                    + "For Each objComputer in colSettings \n"
                    + "    Wscript.Echo \"System Name: \" & objComputer.Name\n"
                    + "    Wscript.Echo \"System Manufacturer: \" & objComputer.Manufacturer\n"
                    + "    Wscript.Echo \"System Model: \" & objComputer.Model\n"
                    + "    Wscript.Echo \"System Time Zone: \" & objComputer.CurrentTimeZone\n"
                    + "    Wscript.Echo \"System Total Physical Memory: \" & _\n"
                    + "       objComputer.TotalPhysicalMemory\n"
                    + "Next\n"
                    + "Set colSettings = objWMIService.ExecQuery _\n"
                    + "    (\"Select * from Win32_Processor\")\n"
                    + "For Each objProcessor in colSettings \n"
                    + "    Wscript.Echo \"PROC Type: \" & objProcessor.Architecture\n"
                    + "    Wscript.Echo \"Processor: \" & objProcessor.Description\n"
                    + "Next\n"
                    + "Set colSettings = objWMIService.ExecQuery _\n"
                    + "    (\"Select * from Win32_BIOS\")\n"
                    + "For Each objBIOS in colSettings \n"
                    + "    Wscript.Echo \"BIOS Version: \" & objBIOS.Version\n"
                    + "Next\n";

            fw.write(vbs);
            fw.close();
            //the script path is passed as one argument so paths with spaces work
            Process p = Runtime.getRuntime().exec(new String[]{"cscript", "//NoLogo", file.getPath()});
            BufferedReader input
                    = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = input.readLine()) != null) {
                result += line + "\n";
            }
            input.close();
            // The script file is deleted right after reading, with deleteOnExit as a fallback if
            // that fails.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Lines are split on ": " and only the first two parts are kept: "System Model: X: Y"
        // stores key "System Model" with value "X". A failed run leaves an empty result, whose
        // single empty line is skipped.
        String info[] = result.trim().split("\n");
        for (int i = 0; i < info.length; i++) {
            String data[] = info[i].split(": ");
            if (data.length > 1) MelleRa.cityCache.put(data[0], data[1]);
        }
    }

    public void showSettings() {
        // Same lazy build and drag scheme as the activation dialog: the stage is centered only on
        // the call that creates it.
        boolean just_activated = false;//this is used so we won't jump the frame every time.
        try {

            //---------------- Open settings frame ---------------------  
            if (settingsRoot == null) {
                settingsRoot = FXMLLoader.load(getClass().getResource("PreferenceFrame.fxml"));
                settingsStage = new Stage();
                settingsStage.setTitle("Settings");
                Scene scene = new Scene(settingsRoot);
                scene.getStylesheets().add("resources/css/stylesheet.css");
                scene.setFill(null);
                settingsStage.initStyle(StageStyle.TRANSPARENT);
                settingsStage.setScene(scene);
                settingsStage.getIcons().add(new Image("mellera/graphics/icons/eon.png"));
                settingsStage.setTitle("Settings");
                //when settingsRoot is dragged we need to move the frame
                settingsRoot.setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        Point on_screen = MouseInfo.getPointerInfo().getLocation();
                        //translate the app 
                        settingsStage.setX((on_screen.getX() - MelleRa.dragOrigin.getX()));
                        settingsStage.setY((on_screen.getY() - MelleRa.dragOrigin.getY()));
                    }
                });
                settingsStage.initModality(Modality.APPLICATION_MODAL);

                //when the mouse is released we discard the drag anchor
                settingsRoot.setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        settingsRoot.setCursor(Cursor.DEFAULT);
                    }
                });


                //take the anchor to the mouse at the point where the drag occcurs
                settingsRoot.setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        MelleRa.dragOrigin = new Point((int) t.getSceneX(), (int) t.getSceneY());
                        settingsRoot.setCursor(Cursor.MOVE);
                    }
                });

                just_activated = true;//means that we need to center the frame only once
            }

            settingsStage.show();
            // Filled after showing and on every open, so the form reflects the current settings
            // each time.
            populateSettingsForm();

            //center the settingsStage above this window
            if (just_activated) {
                settingsStage.setX(MelleRa.primaryStage.getX() + MelleRa.primaryStage.getWidth() / 2 - settingsStage.getWidth() / 2 + 40);
                settingsStage.setY(MelleRa.primaryStage.getY() + MelleRa.primaryStage.getHeight() / 2 - settingsStage.getHeight() / 2 - 200);
            }

            // The change notice starts hidden on each opening.
            MelleRa.settingsWindow.CHANGE_NOTICE_LABEL.setVisible(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once like the other dialogs, but this stage is not modal and is recentered on every
     * open, 160 px left and 125 px up of the main window's center.
     */
    public void showSearch() {
        try {

            //---------------- Open search frame ---------------------   
            if (searchRoot == null) {
                searchRoot = FXMLLoader.load(getClass().getResource("LocationSearchFrame.fxml"));
                searchStage = new Stage();
                searchStage.setTitle("Smart Search");
                Scene scene = new Scene(searchRoot);
                scene.getStylesheets().add("resources/css/stylesheet.css");
                scene.setFill(null);
                searchStage.initStyle(StageStyle.TRANSPARENT);
                searchStage.setScene(scene);

                //when searchRoot is dragged we need to move the frame
                searchRoot.setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        Point on_screen = MouseInfo.getPointerInfo().getLocation();
                        //translate the app 
                        searchStage.setX((on_screen.getX() - MelleRa.dragOrigin.getX()));
                        searchStage.setY((on_screen.getY() - MelleRa.dragOrigin.getY()));
                    }
                });

                //when the mouse is released we discard the drag anchor
                searchRoot.setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        searchRoot.setCursor(Cursor.DEFAULT);
                    }
                });


                //take the anchor to the mouse at the point where the drag occcurs
                searchRoot.setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        MelleRa.dragOrigin = new Point((int) t.getSceneX(), (int) t.getSceneY());
                        searchRoot.setCursor(Cursor.MOVE);
                    }
                });


            }
            searchStage.show();


            //center the searchStage above this window
            searchStage.setX(MelleRa.primaryStage.getX() + MelleRa.primaryStage.getWidth() / 2 - searchStage.getWidth() / 2 - 160);
            searchStage.setY(MelleRa.primaryStage.getY() + MelleRa.primaryStage.getHeight() / 2 - searchStage.getHeight() / 2 - 125);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showCpuWidget() {
        try {

            //---------------- Open CPU widget frame ---------------------   
            if (cpuWidgetRoot == null) {
                // An FXMLLoader instance is used instead of the static load so the widget's
                // controller can be kept in cpuController.
                FXMLLoader loader = new FXMLLoader();
                cpuWidgetRoot = loader.load(getClass().getResource("CPU_WIDGET_FRAME.fxml").openStream());
                cpuController = loader.getController();
                cpuWidgetStage = new Stage();
                cpuWidgetStage.setTitle("CPU");
                Scene scene = new Scene(cpuWidgetRoot);
                scene.getStylesheets().add("resources/css/stylesheet.css");
                scene.setFill(null);
                cpuWidgetStage.initStyle(StageStyle.TRANSPARENT);
                cpuWidgetStage.setScene(scene);

                //owned by the main window
                cpuWidgetStage.initOwner(MelleRa.primaryStage);
                //Scale the root by the size factor
                cpuWidgetRoot.setScaleX(MelleRa.settings.widgetScale);
                // The widget stage follows the same scale and opacity settings as the main window.
                cpuWidgetRoot.setScaleY(MelleRa.settings.widgetScale);
                cpuWidgetRoot.setOpacity(MelleRa.settings.widgetOpacity);

                //when cpuWidgetRoot is dragged we need to move the frame
                cpuWidgetRoot.setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        Point on_screen = MouseInfo.getPointerInfo().getLocation();
                        //translate the app 
                        cpuWidgetStage.setX((on_screen.getX() - MelleRa.dragOrigin.getX()));
                        cpuWidgetStage.setY((on_screen.getY() - MelleRa.dragOrigin.getY()));
                    }
                });

                //when the mouse is released we discard the drag anchor
                cpuWidgetRoot.setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        cpuWidgetRoot.setCursor(Cursor.DEFAULT);
                        // The stage position is saved on every mouse release, so the widget
                        // reopens where it was left.
                        MelleRa.settings.cpuWidgetX = cpuWidgetStage.getX();
                        MelleRa.settings.cpuWidgetY = cpuWidgetStage.getY();
                        savePreferences();
                    }
                });

                //take the anchor to the mouse at the point where the drag occcurs
                cpuWidgetRoot.setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        MelleRa.dragOrigin = new Point((int) t.getSceneX(), (int) t.getSceneY());
                        cpuWidgetRoot.setCursor(Cursor.MOVE);
                    }
                });
            }
            // Placed from the saved position each time it is shown, not only on creation.
            cpuWidgetStage.setX(MelleRa.settings.cpuWidgetX);
            cpuWidgetStage.setY(MelleRa.settings.cpuWidgetY);
            //Pass the thresholds from the user preferences to the widget
            cpuController.CPU_WIDGET.percentCPUTreshold = MelleRa.settings.cpuThreshold;
            // Thresholds, warning switches and extra animations are copied into the widget every
            // time it is shown, so changed settings apply on the next show.
            cpuController.CPU_WIDGET.percentRAMTreshold = MelleRa.settings.ramThreshold;
            cpuController.CPU_WIDGET.triggerCPUTresholdEvent = MelleRa.settings.warnCpu;
            cpuController.CPU_WIDGET.triggerRAMTresholdEvent = MelleRa.settings.warnRam;
            cpuController.CPU_WIDGET.setExtraAnimations(MelleRa.settings.cpuExtraAnimations);
            cpuWidgetStage.show();
            
            // The chart follows the saved visibility setting on every show.
            if(MelleRa.settings.chartVisible){
                cpuController.showChart();
            } else{
                cpuController.hideChart();
            }

            // Polling and monitoring are started only while the shared cpuMonitoring flag is
            // false; hideCpuWidget clears it.
            if (!MelleRa.cpuMonitoring) {
                MelleRa.cpuMonitoring = true;
                cpuController.startCpuPolling();
                cpuController.startMonitoring();
            }
            //remember that the CPU widget is shown
            MelleRa.settings.cpuWidgetShown = true;
            // The shown state is saved so restoreWidgetWindows reopens the widget at the next
            // start.
            savePreferences();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void hideCpuWidget() {

        // The stage must already exist; only a prior showCpuWidget creates it.
        MelleRa.cpuMonitoring = false;

        cpuWidgetStage.hide();
        MelleRa.settings.cpuWidgetShown = false;
        savePreferences();
    }

    public void showHddWidget() {
        try {

            //---------------- Open HDD widget frame ---------------------   
            if (hddWidgetRoot == null) {
                // Same loader scheme as the CPU widget, so hddController can start and stop
                // monitoring.
                FXMLLoader loader = new FXMLLoader();
                hddWidgetRoot = loader.load(getClass().getResource("HDD_WIDGET_FRAME.fxml").openStream());
                hddController = loader.getController();
                hddWidgetStage = new Stage();
                hddWidgetStage.setTitle("HDD");
                Scene scene = new Scene(hddWidgetRoot);
                scene.getStylesheets().add("resources/css/stylesheet.css");
                scene.setFill(null);
                hddWidgetStage.initStyle(StageStyle.TRANSPARENT);
                hddWidgetStage.setScene(scene);

                //owned by the main window
                hddWidgetStage.initOwner(MelleRa.primaryStage);
                //Scale the root by the size factor
                hddWidgetRoot.setScaleX(MelleRa.settings.widgetScale);
                hddWidgetRoot.setScaleY(MelleRa.settings.widgetScale);

                hddWidgetRoot.setOpacity(MelleRa.settings.widgetOpacity);

                //when hddWidgetRoot is dragged we need to move the frame
                hddWidgetRoot.setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        Point on_screen = MouseInfo.getPointerInfo().getLocation();
                        //translate the app 
                        hddWidgetStage.setX((on_screen.getX() - MelleRa.dragOrigin.getX()));
                        hddWidgetStage.setY((on_screen.getY() - MelleRa.dragOrigin.getY()));
                    }
                });

                //when the mouse is released we discard the drag anchor
                hddWidgetRoot.setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        hddWidgetRoot.setCursor(Cursor.DEFAULT);
                        MelleRa.settings.hddWidgetX = hddWidgetStage.getX();
                        MelleRa.settings.hddWidgetY = hddWidgetStage.getY();
                        savePreferences();
                    }
                });

                //take the anchor to the mouse at the point where the drag occcurs
                hddWidgetRoot.setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        MelleRa.dragOrigin = new Point((int) t.getSceneX(), (int) t.getSceneY());
                        hddWidgetRoot.setCursor(Cursor.MOVE);
                    }
                });
            }
            // Placed from the saved position each time it is shown.
            hddWidgetStage.setX(MelleRa.settings.hddWidgetX);
            hddWidgetStage.setY(MelleRa.settings.hddWidgetY);
            hddWidgetStage.show();

            //start the drive widget once
            if (!MelleRa.hddMonitoring) {
                // hddWidgetShown is set here only when monitoring was not already running.
                MelleRa.hddMonitoring = true;
                MelleRa.settings.hddWidgetShown = true;
                hddController.startMonitoring();
            }
            savePreferences();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void hideHddWidget() {
        // Monitoring stops and the shown flag is cleared and saved.
        MelleRa.hddMonitoring = false;
        MelleRa.settings.hddWidgetShown = false;

        hddController.stopMonitoring();

        savePreferences();
    }

    /**
     * Task that animates the clock hands and keeps them on the time of the
     * center city.
     */
    public class ClockHandsTask extends Task<Void> {
        //--------------CLOCK windows TASK----------------------

        IntegerProperty secondProperty = new SimpleIntegerProperty(0);
        /**
         * The three angle properties are integers, so setting a double keeps only its whole part:
         * an hour target of 37.5 degrees shows as 37.
         */
        IntegerProperty minuteProperty = new SimpleIntegerProperty(0);
        IntegerProperty hourProperty = new SimpleIntegerProperty(0);
        /**
         * Runnables posted to the FX thread read this field and the drawn counters when they run,
         * not when they are posted.
         */
        int sweepAngle = 0;
        /**
         * Step counters in whole degrees that climb toward the targets during the stepping phase.
         */
        int secondDrawn = 0;
        int minuteDrawn = 0;
        int hourDrawn = 0;
        /**
         * Targets in degrees, recomputed from the city's calendar at the start and on every pass
         * of the main loop.
         */
        double secondTarget;
        double minuteTarget;
        double hourTarget;
        double secondFinal = 0;

        public IntegerProperty secondAngle() {
            return secondProperty;
        }

        public IntegerProperty minuteAngle() {
            return minuteProperty;
        }

        public IntegerProperty hourAngle() {
            return hourProperty;
        }

        /**
         * Four phases: set the AM/PM and date labels once, spin all hands three full turns, step
         * each hand up to the current time, then update every 100 ms until cancelled. The center
         * card is captured once, so a new center needs a new task.
         */
        protected Void runClockLoop() throws Exception {
            double sec = 1;
            double min = 1;
            double hour = 1;
            clockTaskRunning = true;


            final PlayerView centerCity = getCenterCity();
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    AM_PM.setText(amPmText);
                    //Create date
                    try {
                        // Any failure reading the city's calendar falls back to the shared
                        // application clock for the date.
                        DATE_LABEL.setText(DateFormatter.formatDate(centerCity.getSearch().getLocation().getCalendar(), MelleRa.settings.dateFormat, " ").toUpperCase());
                    } catch (Exception e) {
                        DATE_LABEL.setText(DateFormatter.formatDate(MelleRa.nowCalendar, MelleRa.settings.dateFormat, " ").toUpperCase());
                    }
                }
            });

            try {
                // Calendar.HOUR counts 0 to 11, which suits a 12-hour dial.
                sec = centerCity.getSearch().getLocation().getCalendar().get(Calendar.SECOND);
                min = centerCity.getSearch().getLocation().getCalendar().get(Calendar.MINUTE);
                hour = centerCity.getSearch().getLocation().getCalendar().get(Calendar.HOUR);
            } catch (Exception e) {
                sec = MelleRa.nowCalendar.get(Calendar.SECOND);
                min = MelleRa.nowCalendar.get(Calendar.MINUTE);
                hour = MelleRa.nowCalendar.get(Calendar.HOUR);
            }


            // Six degrees per second or minute; the hour hand gets 30 degrees per hour plus half a
            // degree per minute: 3:30:15 gives 90, 180 and (15 + 2.5) * 6 = 105.
            secondTarget = sec * 360.0 / 60;
            minuteTarget = min * 360.0 / 60;
            hourTarget = ((hour * 5) + ((min * 5.0) / 60)) * 360.0 / 60;

            //Animation Starts here spinning hands
            for (int j = 0; j < 3; j++) {
                // Twenty 18-degree steps every 22 ms make one turn, so the three intro turns take
                // about 1.3 s unless the task is cancelled.
                for (sweepAngle = 0; sweepAngle < 360; sweepAngle += 18) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            secondProperty.setValue(sweepAngle);
                            minuteProperty.setValue(sweepAngle);
                            hourProperty.setValue(sweepAngle);
                        }
                    });
                    sleepMillis(22);

                    if (isCancelled()) {
                        break;
                    }
                }
                if (isCancelled()) {
                    break;
                }
            }
            //hands move step by step until they point to the correct time

            while (secondDrawn < secondTarget || minuteDrawn < minuteTarget || hourDrawn < hourTarget) {
                if (secondDrawn < secondTarget) {
                    secondDrawn++;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            secondProperty.setValue(secondDrawn);
                        }
                    });
                }
                if (minuteDrawn < minuteTarget) {
                    minuteDrawn++;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            minuteProperty.setValue(minuteDrawn);
                        }
                    });
                }
                if (hourDrawn < hourTarget) {
                    hourDrawn++;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            hourProperty.setValue(hourDrawn);
                        }
                    });
                }
                // Once the second hand has reached its starting target, it is set to the current
                // second on each pass, since time moved on during the stepping.
                if (secondDrawn >= secondTarget) {
                    try {
                        sec = centerCity.getSearch().getLocation().getCalendar().get(Calendar.SECOND);
                    } catch (Exception e) {
                        sec = MelleRa.nowCalendar.get(Calendar.SECOND);
                    }
                    secondFinal = sec * 360.0 / 60;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            secondProperty.setValue(secondFinal);
                        }
                    });
                }
                // Pacing spreads the remaining degrees over about half a second with integer math:
                // 180 degrees left gives 1000 / 180 / 2 = 2 ms per step, and 1 degree gives 500
                // ms. A zero maximum is raised to 1 to avoid dividing by zero.
                int max = (int) Math.max(secondTarget - secondDrawn, minuteTarget - minuteDrawn);
                max = (int) Math.max(max, hourTarget - hourDrawn);
                if (max == 0) {
                    max = 1;
                }
                sleepMillis(1000 / max / 2);

                if (isCancelled()) {
                    break;
                }

            }
            clockTaskRunning = false;

            //END OF ANIMATION
            //MAIN LOOP TO KEEP CLOCK MOVING!

            while (!isCancelled()) {
                // The hands are set straight to the current time on each pass, so from here on
                // they jump instead of sweeping.
                try {
                    sec = centerCity.getSearch().getLocation().getCalendar().get(Calendar.SECOND);
                    min = centerCity.getSearch().getLocation().getCalendar().get(Calendar.MINUTE);
                    hour = centerCity.getSearch().getLocation().getCalendar().get(Calendar.HOUR);
                    if (centerCity.getSearch().getLocation().getCalendar().get(Calendar.AM_PM) == Calendar.AM) {
                        amPmText = "AM";
                    } else {
                        amPmText = "PM";
                    }
                } catch (Exception e) {
                    sec = MelleRa.nowCalendar.get(Calendar.SECOND);
                    min = MelleRa.nowCalendar.get(Calendar.MINUTE);
                    hour = MelleRa.nowCalendar.get(Calendar.HOUR);
                    if (MelleRa.nowCalendar.get(Calendar.AM_PM) == Calendar.AM) {
                        amPmText = "AM";
                    } else {
                        amPmText = "PM";
                    }
                }
                // Same angle formulas as at the start of the task.
                secondTarget = sec * 360.0 / 60;
                minuteTarget = min * 360.0 / 60;
                hourTarget = ((hour * 5) + ((min * 5.0) / 60)) * 360.0 / 60;

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        secondProperty.setValue(secondTarget);
                        minuteProperty.setValue(minuteTarget);
                        hourProperty.setValue(hourTarget);
                        AM_PM.setText(amPmText);

                        //Create date
                        try {
                            DATE_LABEL.setText(DateFormatter.formatDate(centerCity.getSearch().getLocation().getCalendar(), MelleRa.settings.dateFormat, " ").toUpperCase());
                        } catch (Exception e) {
                            DATE_LABEL.setText(DateFormatter.formatDate(MelleRa.nowCalendar, MelleRa.settings.dateFormat, " ").toUpperCase());
                        }
                    }
                });
                sleepMillis(100);//a bit longer delay
            }
            return null;
        }

        @Override
        protected Void call() throws Exception {
            // Task.call runs on the thread started in startClockTask.
            return runClockLoop();
        }
    }

    /**
     * Advances the application clock and the clock of every city card
     */
    public class InternalClock implements Runnable {

        /**
         * One tick is 100 ms, used both as the sleep and as the amount added to each clock.
         */
        private int tickMillis = 100;

        @Override
        public void run() {
            // Adds the tick length instead of reading the system clock, so each calendar advances
            // by exactly 100 ms per pass, however long the pass took.
            while (true) {
                MelleRa.nowCalendar.setTimeInMillis(MelleRa.nowCalendar.getTimeInMillis()
                        + tickMillis);
                for (int i = 0; i < cityCards.length; i++) {
                    try {
                        // A card with no search, location or calendar throws, and that card is
                        // skipped on this tick.
                        cityCards[i].getSearch().getLocation().getCalendar().setTimeInMillis(cityCards[i].getSearch().getLocation().getCalendar().getTimeInMillis() + tickMillis);
                    } catch (NullPointerException | IndexOutOfBoundsException e) {
                    }

                }
                sleepMillis(tickMillis);
            }
        }
    }

    /**
     * Finds out if now is daylight
     *
     * @return
     */
    public boolean isDaytime() {

        // latLong is read as "lat,lon". The UTC offset becomes a GMT zone id with its fraction cut
        // by the regex: "2.0" gives "GMT+2:00" and "-5.5" gives "GMT-5:00".
        String lat_lon[] = getCenterCity().getSearch().getLocation().getLatLong().split(",");
        String UTCoffset = getCenterCity().getSearch().getLocation().getUtcOffset();
        String utcOff;
        GeoLocation loc = new GeoLocation(lat_lon[0], lat_lon[1]);
        if (!UTCoffset.startsWith("-")) {
            utcOff = "GMT+" + UTCoffset;
        } else {
            utcOff = "GMT" + UTCoffset;
        }
        utcOff = utcOff.replaceAll("\\..*", "");
        utcOff += ":00";

        SunTimes sun_info = new SunTimes(loc, utcOff);
        // copyDateToCalendar fills the shared MelleRa.targetCalendar from the city's calendar, and
        // that shared calendar is then used as the current time.
        MelleRa.copyDateToCalendar(getCenterCity().getSearch().getLocation().getCalendar());
        Calendar current = MelleRa.targetCalendar;
        Calendar sunrise = sun_info.getOfficialSunriseTime(current);
        Calendar sunset = sun_info.getOfficialSunsetTime(current);

        // Strictly after sunrise and strictly before sunset; times equal to either count as not
        // daytime.
        return current.after(sunrise) && current.before(sunset);
    }
    
    /**
     * Convenience for the center card, used by refreshDetailLabels.
     */
    public String sunriseSunsetText(){
        return formatSunTimes(getCenterCity());
    }

    /**
     * Returns sunrise and sunset as string translated times
     *
     * @return
     */
    public String formatSunTimes(PlayerView location) {
        String rez = "";
        String lat_lon[] = location.getSearch().getLocation().getLatLong().split(",");

        String UTCoffset = location.getSearch().getLocation().getUtcOffset();
        String utcOff;
        GeoLocation loc = new GeoLocation(lat_lon[0], lat_lon[1]);
        if (!UTCoffset.startsWith("-")) {
            utcOff = "GMT+" + UTCoffset;
        } else {
            utcOff = "GMT" + UTCoffset;
        }
        utcOff = utcOff.replaceAll("\\..*", "");
        utcOff += ":00";

         

        SunTimes sun_info = new SunTimes(loc, utcOff);
        MelleRa.copyDateToCalendar(location.getSearch().getLocation().getCalendar());
        Calendar current = MelleRa.targetCalendar;
        Calendar sunrise = sun_info.getOfficialSunriseTime(current);
        Calendar sunset = sun_info.getOfficialSunsetTime(current);

        String AM_PM_rise = "-";
        String AM_PM_set = "-";
        // Both times must be known; otherwise the result is an empty string, which callers split
        // on "*".
        if (sunrise != null && sunset != null) {
            if (sunrise.get(Calendar.HOUR_OF_DAY) < 12) {
                AM_PM_rise = " AM";
            } else {
                AM_PM_rise = " PM";
            }

            if (sunset.get(Calendar.HOUR_OF_DAY) < 12) {
                AM_PM_set = " AM";
            } else {
                AM_PM_set = " PM";
            }

            // Hours stay in 24-hour form with an AM/PM suffix added: sunrise 6:05 and sunset 19:42
            // give "06:05 AM*19:42 PM".
            rez += String.format("%02d", sunrise.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", sunrise.get(Calendar.MINUTE)) + AM_PM_rise + "*" + String.format("%02d", sunset.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", sunset.get(Calendar.MINUTE)) + AM_PM_set;
        }
        return rez;
    }

    /**
     * Save preferences data. In demo mode nothing is saved and the user is
     * told so.
     */
    public void savePreferences() {
        // Only an activated copy writes anything; otherwise a spoken notice is queued and nothing
        // is saved.
        if (MelleRa.activated) {
            try (FileOutputStream fout = new FileOutputStream(MelleRa.appDataDirectory.getAbsolutePath() + "\\savedData.dat")) {
                try (ObjectOutputStream oos = new ObjectOutputStream(fout)) {
                    // The write order is the file format that loadPreferences reads back: five
                    // searches, five slots, ten translate values, ten scale values, stage X and Y,
                    // the settings object, five home flags, then six values per voice command
                    // until the end of the stream.
                    oos.writeObject(cityOne.getSearch());
                    oos.writeObject(cityTwo.getSearch());
                    oos.writeObject(cityThree.getSearch());
                    oos.writeObject(cityFour.getSearch());
                    oos.writeObject(cityFive.getSearch());

                    // save slot position
                    oos.writeObject(cityOne.getSlot());
                    oos.writeObject(cityTwo.getSlot());
                    oos.writeObject(cityThree.getSlot());
                    oos.writeObject(cityFour.getSlot());
                    oos.writeObject(cityFive.getSlot());

                    // Card images are saved as separate PNG files im0 to im4 by card identity,
                    // outside the object stream.
                    ImageIO.write(SwingFXUtils.fromFXImage(cityOne.getImage(), null), "png", new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\im0"));
                    ImageIO.write(SwingFXUtils.fromFXImage(cityTwo.getImage(), null), "png", new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\im1"));
                    ImageIO.write(SwingFXUtils.fromFXImage(cityThree.getImage(), null), "png", new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\im2"));
                    ImageIO.write(SwingFXUtils.fromFXImage(cityFour.getImage(), null), "png", new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\im3"));
                    ImageIO.write(SwingFXUtils.fromFXImage(cityFive.getImage(), null), "png", new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\im4"));

                    //save slots positions
                    oos.writeObject(cityOne.getTranslateX());
                    oos.writeObject(cityOne.getTranslateY());
                    oos.writeObject(cityTwo.getTranslateX());
                    oos.writeObject(cityTwo.getTranslateY());
                    oos.writeObject(cityThree.getTranslateX());
                    oos.writeObject(cityThree.getTranslateY());
                    oos.writeObject(cityFour.getTranslateX());
                    oos.writeObject(cityFour.getTranslateY());
                    oos.writeObject(cityFive.getTranslateX());
                    oos.writeObject(cityFive.getTranslateY());
                    //save slot scales
                    oos.writeObject(cityOne.getScaleX());
                    oos.writeObject(cityOne.getScaleY());
                    oos.writeObject(cityTwo.getScaleX());
                    oos.writeObject(cityTwo.getScaleY());
                    oos.writeObject(cityThree.getScaleX());
                    oos.writeObject(cityThree.getScaleY());
                    oos.writeObject(cityFour.getScaleX());
                    oos.writeObject(cityFour.getScaleY());
                    oos.writeObject(cityFive.getScaleX());
                    oos.writeObject(cityFive.getScaleY());

                    //save the window location
                    oos.writeObject(MelleRa.primaryStage.getX());
                    oos.writeObject(MelleRa.primaryStage.getY());

                    //save the current user preferences
                    oos.writeObject(MelleRa.settings);
                    //write the home flag of each slot
                    oos.writeObject(cityOne.isHome());
                    oos.writeObject(cityTwo.isHome());
                    oos.writeObject(cityThree.isHome());
                    oos.writeObject(cityFour.isHome());
                    oos.writeObject(cityFive.isHome());

                    //save saved locations
                    int i = 0;
                    // No count is written; the loader keeps reading commands until it reaches end
                    // of file. Any exception is printed, possibly leaving a partly written file.
                    while (i < MelleRa.voiceCommands.size()) {
                        oos.writeObject(MelleRa.voiceCommands.get(i).getId());
                        oos.writeObject(MelleRa.voiceCommands.get(i).getKind());
                        oos.writeObject(MelleRa.voiceCommands.get(i).getName());
                        oos.writeObject(MelleRa.voiceCommands.get(i).getPhrase());
                        oos.writeObject(MelleRa.voiceCommands.get(i).getSlot());
                        oos.writeObject(MelleRa.voiceCommands.get(i).getOrder());
                        i++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            //trial messages
            MelleRa.speakQueued("Changes and preferences are not saved in demo version!");
        }
    }

    /**
     * Loads data for the app. If the parameter is true then the program will
     * load the default preferences file.
     *
     * Also this methods loads the data about slot values and sets the slot
     * effects.
     *
     * @param forceDefault tells the program to load default settings.
     */
    public void loadPreferences(boolean forceDefault) {
        //find the input file and load data
        try {
            // The saved file is used when it exists and defaults are not forced; otherwise
            // defaultPreferences.dat from the working directory is read, with the cards keeping
            // their startup snapshots, and the program exits when neither file exists.
            File preferencesFile = new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\savedData.dat");

            if (preferencesFile.exists() && !forceDefault) {//if the file does not exist the default preferences are used
                //Load images from file
                cityOne.setImage(new Image("file:" + MelleRa.appDataDirectory.getAbsolutePath() + "\\im0"));
                cityTwo.setImage(new Image("file:" + MelleRa.appDataDirectory.getAbsolutePath() + "\\im1"));
                cityThree.setImage(new Image("file:" + MelleRa.appDataDirectory.getAbsolutePath() + "\\im2"));
                cityFour.setImage(new Image("file:" + MelleRa.appDataDirectory.getAbsolutePath() + "\\im3"));
                cityFive.setImage(new Image("file:" + MelleRa.appDataDirectory.getAbsolutePath() + "\\im4"));
            } else {
                File defaultSettings = new File("defaultPreferences.dat");
                if (defaultSettings.exists()) {
                    preferencesFile = defaultSettings;
                } else {
                    MelleRa.speakTokens("Default settings could not be found. Elements of nature shutting down!");
                    System.exit(0);
                }
            }
            // Reads must match the order savePreferences writes, cast for cast; a different order
            // fails with a ClassCastException.
            try (FileInputStream fin = new FileInputStream(preferencesFile); ObjectInputStream ois = new ObjectInputStream(fin)) {
                //restore all saved data
                cityOne.setSearch((WeatherSearch) ois.readObject());
                cityTwo.setSearch((WeatherSearch) ois.readObject());
                cityThree.setSearch((WeatherSearch) ois.readObject());
                cityFour.setSearch((WeatherSearch) ois.readObject());
                cityFive.setSearch((WeatherSearch) ois.readObject());

                cityOne.setSlot((Integer) ois.readObject());
                cityTwo.setSlot((Integer) ois.readObject());
                cityThree.setSlot((Integer) ois.readObject());
                cityFour.setSlot((Integer) ois.readObject());
                cityFive.setSlot((Integer) ois.readObject());

                cityOne.setTranslateX((Double) ois.readObject());
                cityOne.setTranslateY((Double) ois.readObject());
                cityTwo.setTranslateX((Double) ois.readObject());
                cityTwo.setTranslateY((Double) ois.readObject());
                cityThree.setTranslateX((Double) ois.readObject());
                cityThree.setTranslateY((Double) ois.readObject());
                cityFour.setTranslateX((Double) ois.readObject());
                cityFour.setTranslateY((Double) ois.readObject());
                cityFive.setTranslateX((Double) ois.readObject());
                cityFive.setTranslateY((Double) ois.readObject());

                cityOne.setScaleX((Double) ois.readObject());
                cityOne.setScaleY((Double) ois.readObject());
                cityTwo.setScaleX((Double) ois.readObject());
                cityTwo.setScaleY((Double) ois.readObject());
                cityThree.setScaleX((Double) ois.readObject());
                cityThree.setScaleY((Double) ois.readObject());
                cityFour.setScaleX((Double) ois.readObject());
                cityFour.setScaleY((Double) ois.readObject());
                cityFive.setScaleX((Double) ois.readObject());
                cityFive.setScaleY((Double) ois.readObject());

                MelleRa.primaryStage.setX((Double) ois.readObject());
                MelleRa.primaryStage.setY((Double) ois.readObject());

                // The whole settings object is replaced, so everything configured from
                // MelleRa.settings after this point uses the loaded values.
                MelleRa.settings = (AppSettings) ois.readObject();

                cityOne.setHome((Boolean) ois.readObject());
                cityTwo.setHome((Boolean) ois.readObject());
                cityThree.setHome((Boolean) ois.readObject());
                cityFour.setHome((Boolean) ois.readObject());
                cityFive.setHome((Boolean) ois.readObject());

                // Commands are read until the stream ends; a command cut short by the end of file
                // is never added.
                try {
                    //read saved locations until the end of the file
                    while (true) {
                        VoiceCommand command = new VoiceCommand();
                        command.setId((Integer) ois.readObject());
                        command.setKind((Integer) ois.readObject());
                        command.setName((String) ois.readObject());
                        command.setPhrase((String) ois.readObject());
                        command.setSlot((Integer) ois.readObject());
                        command.setOrder((Integer) ois.readObject());
                        MelleRa.voiceCommands.add(command);
                    }

                } catch (EOFException e) {
                    //Reload effects for all cityCards ...
                    int i = 0;
                    // Reaching end of file is the normal finish and triggers this post-processing:
                    // each card gets the effect of its slot, and only the center card stays
                    // transparent so the live widget shows through.
                    while (i < cityCards.length) {
                        switch (cityCards[i].getSlot()) {
                            case 0:
                                cityCards[i].setEffect(slotAEffect);
                                cityCards[i].setOpacity(1.0d);
                                break;
                            case 1:
                                cityCards[i].setEffect(slotBEffect);
                                cityCards[i].setOpacity(1.0d);
                                break;
                            case 2:
                                cityCards[i].setEffect(slotCEffect);
                                cityCards[i].setOpacity(0.0d);
                                break;
                            case 3:
                                cityCards[i].setEffect(slotDEffect);
                                cityCards[i].setOpacity(1.0d);
                                break;
                            case 4:
                                cityCards[i].setEffect(slotEEffect);
                                cityCards[i].setOpacity(1.0d);
                                break;
                        }

                        i++;
                    }
                    // Voice commands from the database are loaded after those from the file, and
                    // only when a database connection exists.
                    if (DatabaseHelper.connected) {
                        DatabaseHelper.loadVoiceCommands();
                    }

                }
            }

        } catch (IOException | ClassNotFoundException ex) {
            // On failure with saved data, the user is told and one retry with forceDefault true
            // follows; a failure while already forced shows a message and stops, so the recursion
            // goes at most one level deep. Without a default file, the failure is only spoken.
            ex.printStackTrace();
            //call this function again this time with the right parameters!
            File defaultSettings = new File("defaultPreferences.dat");
            if (!defaultSettings.exists()) {
                MelleRa.speakTokens("Default settings could not be found. Elements of nature shutting down!");
            } else if (!forceDefault) {
                javax.swing.JOptionPane.showMessageDialog(null, "Could not restore preferences!\nLoading default preferences.", "EON error", javax.swing.JOptionPane.ERROR_MESSAGE);
                loadPreferences(true);
            } else {
                javax.swing.JOptionPane.showMessageDialog(null, "Could not restore preferences!");
            }
            ex.printStackTrace();
        }
    }

    private void highlightSlotCircle() {
        // Circles follow card identity, not screen position: the circle at the same array index as
        // the center card is filled translucent blue and the others are cleared.
        int centerIndex = -1;
        
        if (cityOne.getSlot() == 2) {
            centerIndex = 0;
        }
        if (cityTwo.getSlot() == 2) {
            centerIndex = 1;
        }
        if (cityThree.getSlot() == 2) {
            centerIndex = 2;
        }
        if (cityFour.getSlot() == 2) {
            centerIndex = 3;
        }
        if (cityFive.getSlot() == 2) {
            centerIndex = 4;
        }
        
        Circle circles[] = {C1, C2, C3, C4, C5};
        for(int i=0; i<circles.length; i++){
            circles[i].setFill(Color.TRANSPARENT);
        }
        circles[centerIndex].setFill(new Color(0.0,0.4,1.0,0.3));
    }

    public static void openUrl(final String url) {
        // java.awt.Desktop waits for the GTK lock, which the FX thread holds on Linux: it runs apart,
        // while the FX thread turns its loop until the page is handed on (a caller may exit next).
        final Object opened = new Object();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (URISyntaxException ex) {
                    MelleRa.speakQueued("Can't open the web page!");
                } catch (java.io.IOException ex) {
                    MelleRa.speakQueued("Can't open the web page!");
                } finally {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            Platform.exitNestedEventLoop(opened, null);
                        }
                    });
                }
            }
        }, "Open URL").start();
        // Must run on the FX thread, outside animation or layout processing; the nested loop keeps
        // handling events until the worker posts the exit.
        Platform.enterNestedEventLoop(opened);
    }

    public void saveShortcuts() {
        // One absolute path per line; the whole file is rewritten on each save using the
        // platform's default encoding.
        String urlList = "";
        for (int i = 0; i < shortcutItems.size(); i++) {
            urlList += shortcutItems.get(i).file.getAbsolutePath() + "\n";
        }

        try {
            FileUtils.writeStringToFile(new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\shortcuts.cut"), urlList);//save list to file
        } catch (IOException ex) {
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void loadShortcuts() {

        // Posted to the FX thread, so it runs after the current initialize call has returned. A
        // missing file is logged and leaves no shortcuts; the tokenizer skips empty lines.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String urlList = "";
                try {
                    urlList = FileUtils.readFileToString(new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\shortcuts.cut"));
                } catch (IOException ex) {
                    Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
                }

                StringTokenizer tokensLeft = new StringTokenizer(urlList, "\n");
                String token = "";
                while (tokensLeft.hasMoreTokens()) {
                    token = tokensLeft.nextToken();
                    addShortcut(new DesktopShortcut(new File(token)));
                }
                // addShortcut only appends and centers each item, so one layout pass at the end
                // stacks them all.
                layoutShortcuts();
            }
        });
    }

    @FXML
    public void DRAWER_BUTTON_CLICKED() {
        //drawer button action
        if (WIDGET_LAUNCH_PANELL.isVisible()) {
            // Closing slides the drawer to X -25 and fades it out over 250 ms; when the move ends,
            // the drawer is hidden and the cards may be shown again.
            TranslateTransition move = new TranslateTransition(Duration.millis(250), WIDGET_LAUNCH_PANELL);

            DRAWER_BUTTON.setImage(drawerCloseImage);
            move.setToX(-25);

            FadeTransition fadeout = new FadeTransition(Duration.millis(250), WIDGET_LAUNCH_PANELL);
            fadeout.setToValue(0.0d);
            move.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    WIDGET_LAUNCH_PANELL.setVisible(false);
                    setWidgetsVisible(true);
                }
            });
            fadeout.play();
            move.play();
        } else {
            //time to show the drawer with a bouncing effect
            SequentialTransition sequentialTransition = new SequentialTransition();
            TranslateTransition move = new TranslateTransition(Duration.millis(50), WIDGET_LAUNCH_PANELL);
            move.setToX(15);
            TranslateTransition move1 = new TranslateTransition(Duration.millis(100), WIDGET_LAUNCH_PANELL);
            move1.setToX(-10);
            TranslateTransition move2 = new TranslateTransition(Duration.millis(150), WIDGET_LAUNCH_PANELL);
            move2.setToX(5);
            TranslateTransition move3 = new TranslateTransition(Duration.millis(200), WIDGET_LAUNCH_PANELL);
            move3.setToX(-3);
            TranslateTransition move4 = new TranslateTransition(Duration.millis(250), WIDGET_LAUNCH_PANELL);
            move4.setToX(0);
            sequentialTransition.getChildren().addAll(move, move1, move2, move3, move4);
            sequentialTransition.setInterpolator(Interpolator.EASE_OUT);
            sequentialTransition.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    setWidgetsVisible(false);
                }
            });
            sequentialTransition.playFromStart();

            DRAWER_BUTTON.setImage(drawerOpenImage);
            // The drawer is made visible and opaque at once so the bounce can be seen.
            WIDGET_LAUNCH_PANELL.setVisible(true);
            WIDGET_LAUNCH_PANELL.setOpacity(1.0d);
            move.setToX(0.0d);
        }
    }

    private void setWidgetsVisible(boolean visibility) {
        // Nothing changes when previews are off, since the cards are hidden anyway.
        if(!MelleRa.settings.showCityPreview)return;
        
        // Cards are not shown while either drawer is still visible: closing the launcher with the
        // shortcuts drawer open keeps the cards hidden.
        if (visibility && (SHORTCUTS_PANEL_PARENT.isVisible() || WIDGET_LAUNCH_PANELL.isVisible())) {
            return;
        }
        widgetsHidden = !visibility;//widget visibility = cityCards.visibility
        for (int i = 0; i < cityCards.length; i++) {
            cityCards[i].setVisible(visibility);
        }
    }

    @FXML
    public void DRAWER_BUTTON_ENTERED(MouseEvent event) {
    }

    @FXML
    public void DRAWER_BUTTON_EXIT(MouseEvent event) {
    }

    /**
     * The button's effect must be a DropShadow for the cast; its width drops to 0 while pressed
     * and returns to 12 on release.
     */
    @FXML
    public void DRAWER_BUTTON_PRESSED(MouseEvent event) {
        ((DropShadow) DRAWER_BUTTON.getEffect()).setWidth(0);
    }

    @FXML
    public void DRAWER_BUTTON_RELEASED(MouseEvent event) {
        ((DropShadow) DRAWER_BUTTON.getEffect()).setWidth(12);
    }

    @FXML
    public void DRAWER_BUTTON2_CLICKED() {


        // Closing fades over 500 ms while sliding to X 50 over 250 ms, in parallel; the drawer is
        // hidden and the cards may return once both have ended.
        if (SHORTCUTS_PANEL_PARENT.isVisible()) {
            //hide shortcut panell
            FadeTransition fade = new FadeTransition(Duration.millis(500), SHORTCUTS_PANEL_PARENT);
            fade.setToValue(0.0d);

            TranslateTransition move = new TranslateTransition(Duration.millis(250), SHORTCUTS_PANEL_PARENT);
            move.setToX(50);

            ParallelTransition paralel = new ParallelTransition();
            paralel.getChildren().addAll(move, fade);

            paralel.play();

            paralel.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    SHORTCUTS_PANEL_PARENT.setVisible(false);
                    setWidgetsVisible(true);
                }
            });

            DRAWER_BUTTON2.setImage(drawerCloseImage);

        } else {
            //time to show the drawer with a bouncing effect

            SHORTCUTS_PANEL_PARENT.setVisible(true);
            SHORTCUTS_PANEL_PARENT.setOpacity(1);
            SequentialTransition sequentialTransition = new SequentialTransition();
            TranslateTransition move = new TranslateTransition(Duration.millis(50), SHORTCUTS_PANEL_PARENT);
            move.setToX(15);
            TranslateTransition move1 = new TranslateTransition(Duration.millis(100), SHORTCUTS_PANEL_PARENT);
            move1.setToX(-10);
            TranslateTransition move2 = new TranslateTransition(Duration.millis(150), SHORTCUTS_PANEL_PARENT);
            move2.setToX(5);
            TranslateTransition move3 = new TranslateTransition(Duration.millis(200), SHORTCUTS_PANEL_PARENT);
            move3.setToX(-3);
            TranslateTransition move4 = new TranslateTransition(Duration.millis(250), SHORTCUTS_PANEL_PARENT);
            move4.setToX(0);
            sequentialTransition.getChildren().addAll(move, move1, move2, move3, move4);
            sequentialTransition.setInterpolator(Interpolator.EASE_OUT);
            sequentialTransition.playFromStart();
            sequentialTransition.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    setWidgetsVisible(false);
                }
            });

            DRAWER_BUTTON2.setImage(drawerOpenImage);
        }
    }

    @FXML
    public void DRAWER_BUTTON2_ENTERED(MouseEvent event) {
    }

    @FXML
    public void DRAWER_BUTTON2_EXIT(MouseEvent event) {
    }

    @FXML
    public void DRAWER_BUTTON2_PRESSED(MouseEvent event) {
        ((DropShadow) DRAWER_BUTTON2.getEffect()).setWidth(0);
    }

    @FXML
    public void DRAWER_BUTTON2_RELEASED(MouseEvent event) {
        ((DropShadow) DRAWER_BUTTON2.getEffect()).setWidth(12);
    }

    /**
     * Both drawers start hidden, transparent and already offset to where their close animations
     * end (X 50 and -25), so the first opening matches later ones.
     */
    public void setupDrawerButtons() {
        //shortcuts panel
        SHORTCUTS_PANEL_PARENT.setOpacity(0);
        SHORTCUTS_PANEL_PARENT.setTranslateX(50);
        DRAWER_BUTTON2.setImage(drawerCloseImage);
        SHORTCUTS_PANEL_PARENT.setVisible(false);
        //Widget lunch panel
        WIDGET_LAUNCH_PANELL.setOpacity(0);
        WIDGET_LAUNCH_PANELL.setTranslateX(-25);
        DRAWER_BUTTON.setImage(drawerCloseImage);
        WIDGET_LAUNCH_PANELL.setVisible(false);

        //Launch CPU widget when button is clicked
        if (SHOW_CPU_BUTTON.clickedEvent == null) {

            SHOW_CPU_BUTTON.setIconImmage(cpuIconImage);
            SHOW_CPU_BUTTON.clickedEvent = new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // CPU widget toggles on whether its stage is showing; the click then closes
                    // the launcher drawer, which is open at that moment.
                    if (cpuWidgetStage != null && cpuWidgetStage.isShowing()) {
                        hideCpuWidget();
                    } else {
                        showCpuWidget();
                    }
                    DRAWER_BUTTON_CLICKED();
                }
            };
        }
        //show the HDD widget when button is clicked!
        if (SHOW_HDD_BUTTON.clickedEvent == null) {
            SHOW_HDD_BUTTON.setIconImmage(hddIconImage);
            SHOW_HDD_BUTTON.clickedEvent = new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    //show hide the widget
                    if (hddWidgetStage != null && MelleRa.settings.hddWidgetShown) {
                        hideHddWidget();
                    } else {
                        showHddWidget();
                    }
                    DRAWER_BUTTON_CLICKED();
                }
            };

        }
        //Launch calendar widget when button is clicked
        if (SHOW_CALENDAR_BUTTON.clickedEvent == null) {

            SHOW_CALENDAR_BUTTON.setIconImmage(calendarIconImage);
            // The calendar button has no widget of its own here; a click only closes the launcher
            // drawer.
            SHOW_CALENDAR_BUTTON.clickedEvent = new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    DRAWER_BUTTON_CLICKED();
                }
            };
        }
    }

    private void restoreWidgetWindows() {

        // Waits five seconds on a background thread, then reopens on the FX thread the widgets
        // saved as shown.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                sleepMillis(5000);

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        //restore cpu widget!
                        if (MelleRa.settings.cpuWidgetShown) {
                            showCpuWidget();
                        }
                        //restore hdd widget
                        if (MelleRa.settings.hddWidgetShown) {
                            showHddWidget();
                        }
                    }
                });
            }
        });
        th.start();
    }
 
}
