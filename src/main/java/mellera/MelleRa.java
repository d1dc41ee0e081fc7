/*
 * JavaFX entry point that also holds the program's global state as public static fields, which
 * other classes read and write. start tries both database connections, shows the FXML scene in an
 * undecorated transparent stage, fades it in and attaches a right-click context menu whose actions
 * call into mainWindow. The speech helpers split text at commas and play each piece through
 * voicePlayer with a 250 ms pause. The queued variants run on the single audioThread and drop a
 * request while that thread is still alive. The remaining static helpers handle a random range,
 * the shared target calendar and the voice command list.
 */
package mellera;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import javazoom.jl.decoder.JavaLayerException;

import org.apache.commons.io.FileUtils;

public class MelleRa extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // UIManager affects only Swing components, so this styles the JOptionPane dialogs and not
        // the JavaFX scene.
        UIManager.setLookAndFeel(new WindowsLookAndFeel());

        // Any exception from connecting or loading the token shows an error dialog and sets
        // startupFailed, but start carries on and still builds and shows the window.
        try {
            ServerDatabase db = new ServerDatabase();
            // connect is static and returns whether the link came up; a false result is only
            // printed, while a thrown exception goes to the catch below.
            boolean connected = ServerDatabase.connect();
            new DatabaseHelper();
            boolean connectedFeedback = DatabaseHelper.connect();

            if (connected) {
                // The access token is loaded only when the main database connected; a failed
                // feedback connection is reported but changes nothing else.
                db.loadAccessToken();
            } else {
                System.out.println("COULD NOT CONNECT TO MAIN DATABASE!");
            }

            if (!connectedFeedback) {
                System.out.println("COULD NOT CONNECT TO FEEDBACK DATABASE!");
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Could not connect to Examplesoft server! Possible causes:\n\n"
                    + " - Server is offline\n"
                    + " - You don't have Internet connection", "Elements Of Nature HD Edition", JOptionPane.ERROR_MESSAGE);

            startupFailed = true;
        }

        // Kept statically so other windows can check whether the main stage is showing, as the
        // purchase buy handler does before exiting.
        primaryStage = stage;
        stage.getIcons().add(appIcon);
        stage.setTitle("Elements of Nature HD Edition");

        // Backslash separators give a Windows-style folder under the user's home directory; mkdirs
        // also creates any missing parents.
        appDataDirectory = new File(FileUtils.getUserDirectoryPath() + "\\EON_HD_EDITION\\");
        if (!appDataDirectory.exists()) {
            appDataDirectory.mkdirs();
        }

        Parent root;

        // The FXML is resolved relative to this class's package, and a missing or invalid file
        // throws out of start.
        root = FXMLLoader.load(getClass().getResource("EON3.fxml"));
        Scene scene = new Scene(root);
        scene.getStylesheets().add("resources/css/stylesheet.css");

        stage.setScene(scene);
        // A null fill combined with the TRANSPARENT style lets every pixel that root does not
        // paint show through and drops the system decorations; initStyle must run before show,
        // which is why it sits here.
        scene.setFill(null);
        stage.initStyle(StageStyle.TRANSPARENT);

        stage.show();

        // Fades from invisible to settings.fadeToValue over one second, starting only after the
        // stage is shown.
        FadeTransition fade = new FadeTransition(Duration.millis(1000), root);
        fade.setFromValue(0.0);
        fade.setToValue(settings.fadeToValue);
        fade.play();

        // Scaling changes only root's transform, so its layout size is unchanged and the visible
        // content grows or shrinks about its centre.
        root.setScaleX(settings.sceneScale);
        root.setScaleY(settings.sceneScale);

        MenuItem refresh = new MenuItem("Refresh weather data");
        refresh.setGraphic(new ImageView(new javafx.scene.image.Image("mellera/graphics/buttons24x21/refresh.png")));

        MenuItem search = new MenuItem("Search location");
        search.setGraphic(new ImageView(new javafx.scene.image.Image("mellera/graphics/buttons24x21/search.png")));

        // This local named settings shadows the static AppSettings field for the rest of start;
        // the reads of settings.fadeToValue and settings.sceneScale above come before it and use
        // the static field.
        MenuItem settings = new MenuItem("Settings");
        settings.setGraphic(new ImageView(new javafx.scene.image.Image("mellera/graphics/buttons24x21/settings.png")));

        MenuItem setHome = new MenuItem("Set current location as home");
        setHome.setGraphic(new ImageView(new javafx.scene.image.Image("mellera/graphics/buttons24x21/home.png")));

        MenuItem moreData = new MenuItem("Toogle more weather data");
        moreData.setGraphic(new ImageView(new javafx.scene.image.Image("mellera/graphics/buttons24x21/more.png")));

        MenuItem close = new MenuItem("Close");
        close.setGraphic(new ImageView(new javafx.scene.image.Image("mellera/graphics/buttons24x21/close.png")));

        MenuItem nextWall = new MenuItem("Next wallpaper");
        nextWall.setGraphic(new ImageView(new javafx.scene.image.Image("mellera/graphics/buttons24x21/nextWall.png")));

        MenuItem tutorial = new MenuItem("Show tutorial");
        tutorial.setGraphic(new ImageView(new javafx.scene.image.Image("mellera/graphics/buttons24x21/tutorial.png")));

        // The argument order fixes the order of the items in the menu.
        contextMenu.getItems().addAll(refresh, nextWall, search, settings, setHome, moreData, tutorial, close);

        refresh.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // A refresh starts only while the working indicator is fully transparent, so
                // clicks made while it shows at any opacity are ignored.
                if (mainWindow.WORKING_INDICATOR.getOpacity() == 0) {
                    // run update when user clicks "refresh weather data"
                    mainWindow.refreshWeather();
                }
            }
        });

        nextWall.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                WeatherImages.nextWallpaper();
            }
        });

        search.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                mainWindow.showSearch();
            }
        });

        settings.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                mainWindow.showSettings();
            }
        });

        setHome.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                mainWindow.setHomeCity();
            }
        });

        moreData.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                mainWindow.BUTTON_MORE_PRESS(null);
            }
        });

        tutorial.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                try {
                    // The batch file path is relative to the process working directory; a failure
                    // to start it is logged, not shown to the user.
                    Runtime.getRuntime().exec("Tutorial\\run.bat");
                } catch (IOException ex) {
                    Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        close.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Preferences and shortcuts are written before System.exit because exit ends the
                // process at once, skipping the usual JavaFX shutdown including Application.stop.
                mainWindow.savePreferences();
                mainWindow.saveShortcuts();
                System.exit(0);
            }
        });

        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                // A press with the secondary button down opens the menu at the pointer's screen
                // position; any other press closes it, so a left click dismisses an open menu.
                if (t.isSecondaryButtonDown()) {
                    contextMenu.show(root, t.getScreenX(), t.getScreenY());
                } else {
                    contextMenu.hide();
                }
            }
        });

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // launch builds an instance of this class and calls start on the JavaFX application
        // thread.
        launch(args);
    }

    /**
     * Both ends are inclusive: for min 3 and max 5, nextInt(3) yields 0 to 2, and adding 3 gives 3
     * to 5. Equal ends return that value, and max below min makes the bound zero or negative,
     * which nextInt rejects with IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Copies year, month, day, hour and minute, as read in date's own time zone, into the shared
     * targetCalendar; seconds, milliseconds and targetCalendar's zone keep their old values.
     */
    public static void copyDateToCalendar(Calendar date) {
        targetCalendar.set(Calendar.YEAR, date.get(Calendar.YEAR));
        targetCalendar.set(Calendar.MONTH, date.get(Calendar.MONTH));
        targetCalendar.set(Calendar.DATE, date.get(Calendar.DATE));

        targetCalendar.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY));
        targetCalendar.set(Calendar.MINUTE, date.get(Calendar.MINUTE));
    }

    /**
     * The extra thread keeps the caller from waiting on the class lock that speakQueued holds.
     */
    public static void speakAsync(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                speakQueued(text);
            }
        }).start();
    }

    public static void speakAllAsync(final String[] text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                speakQueuedArray(text);
            }
        }).start();
    }

    /**
     * Synchronized on the class so two callers cannot both see a dead audioThread and start two
     * players. When audioThread is still alive the text is dropped, not queued; the initial thread
     * was never started and reports not alive, so the first call plays.
     */
    public static synchronized void speakQueued(final String text) {
        if (!audioThread.isAlive()) {

            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Commas split the text into separate utterances with a 250 ms pause between
                    // them: "Sunny, 20 degrees" gives "Sunny" and " 20 degrees". Empty text yields
                    // no tokens, and the thread ends at once.
                    StringTokenizer tokens = new StringTokenizer(text, ",");
                    // Any failure is logged and abandons all remaining tokens of this text.
                    try {
                        while (tokens.hasMoreTokens()) {
                            String text = tokens.nextToken().replace(",", "");
                            InputStream sound = voicePlayer.synthesize(text, "en");

                            voicePlayer.play(sound);

                            Thread.sleep(250);
                        }
                    } catch (InterruptedException ex) {
                        Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (JavaLayerException ex) {
                        Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            audioThread.setName("The audio Thread");
            audioThread.start();
        }
    }

    /**
     * Follows the same single-thread rule as speakQueued, applied to an array whose entries are
     * spoken in order.
     */
    public static synchronized void speakQueuedArray(final String[] text) {
        if (!audioThread.isAlive()) {

            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < text.length; i++) {
                        // Null entries are skipped. Every other entry is written back into the
                        // caller's array with each occurrence of the text null removed, so "Rain
                        // null" becomes "Rain ".
                        if (text[i] != null) {

                            text[i] = text[i].replace("null", "");

                            StringTokenizer tokens = new StringTokenizer(text[i], ",");
                            // A failure inside this try ends only the current entry; the for loop
                            // goes on with the next one.
                            try {
                                while (tokens.hasMoreTokens()) {
                                    String text = tokens.nextToken().replace(",", "");
                                    InputStream sound = voicePlayer.synthesize(text, "en");
                                    voicePlayer.play(sound);

                                    Thread.sleep(250);
                                }
                            } catch (InterruptedException ex) {
                                Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (JavaLayerException ex) {
                                Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IOException ex) {
                                Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            });

            audioThread.setName("The audio Thread");
            audioThread.start();
        }
    }

    /**
     * Plays on the calling thread and blocks it for the whole text. It neither checks nor sets
     * audioThread, so it can overlap speech already playing there.
     */
    public static void speakTokens(String textToRead) {
        StringTokenizer tokens = new StringTokenizer(textToRead, ",");

        try {
            while (tokens.hasMoreTokens()) {
                String text = tokens.nextToken().replace(",", "");
                InputStream sound = voicePlayer.synthesize(text, "en");
                voicePlayer.play(sound);

                Thread.sleep(250);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JavaLayerException ex) {
            Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(MelleRa.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Every entry equal to command is removed, then command is appended, so a re-added command moves to
     * the end.
     */
    public static void addVoiceCommand(VoiceCommand command) {
        for (int i = 0; i < voiceCommands.size(); i++) {
            if (voiceCommands.get(i).equals(command)) {
                voiceCommands.remove(voiceCommands.get(i));
            }
        }

        // The command goes at the end, and because this is an observable list, any listeners are
        // notified of the change.
        voiceCommands.add(command);
    }

    /**
     * Returns true at the first entry equal to command. An empty list gives false.
     */
    public static boolean containsVoiceCommand(VoiceCommand command) {
        boolean allreadyThere = false;

        for (int i = 0; i < voiceCommands.size(); i++) {
            if (!allreadyThere) {
                if (voiceCommands.get(i).equals(command)) {
                    allreadyThere = true;
                    break;
                }
            }

        }

        return allreadyThere;
    }

    /**
     * Never returns: once a second it prints the result of every public getter declared on the
     * runtime class of the OS management bean, so it needs its own thread.
     */
    private static void printOperatingSystemInfo() {
        while (true) {
            final OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
            for (final Method method : operatingSystemMXBean.getClass().getDeclaredMethods()) {
                method.setAccessible(true);
                if (method.getName().startsWith("get")
                        && Modifier.isPublic(method.getModifiers())) {
                    Object value;
                    try {
                        value = method.invoke(operatingSystemMXBean);
                    } catch (final Exception e) {
                        // A failing getter prints its exception in place of the value, and the
                        // loop keeps going.
                        value = e;
                    } // try
                    System.out.println(method.getName() + " = " + value);
                } // if
            } // for

            MainWindowController.sleepMillis(1000);
            System.out.println("-----------------------------");
        }
    }

    public static String apiKey = "";
    public static final String appIconPath = "mellera/graphics/icons/eon.png";

    /**
     * Both calendars start at the time the class is loaded; copyDateToCalendar overwrites fields
     * of targetCalendar.
     */
    public static Calendar nowCalendar = Calendar.getInstance(), targetCalendar = Calendar.getInstance();
    public static Point dragOrigin;

    public static File appDataDirectory;

    public static Stage primaryStage;

    /**
     * Read by start for the fade target and the scene scale.
     */
    public static AppSettings settings = new AppSettings();

    public static HashMap cityCache = new HashMap(), cpuReadings = new HashMap(), ramReadings = new HashMap();

    /**
     * userIdentifier is appended to the payment link built by the purchase controller.
     */
    public static String currentLocation = "", userIdentifier = "";
    /**
     * Read by the purchase controller to fill its plan selector when that window initializes.
     */
    public static LinkedList<Price> activationPlans = new LinkedList<>();

    public static int refreshIntervalMinutes = 30;

    public static boolean startupFailed = false;

    public static voice.VoiceCommand voicePlayer = voice.VoiceCommand.getInstance();
    /**
     * Both start as threads that were never started, so isAlive is false and the first speak
     * request starts a real audio thread.
     */
    public static Thread audioThread = new Thread(), backgroundThread = new Thread();

    /**
     * activated decides whether closing the purchase window asks for feedback and exits.
     */
    public static boolean activated = false, debugMode = false, speaking = false, cpuMonitoring = false;

    public static String lastWeatherText = "";

    public static WeatherData soundPlayer = new WeatherData();

    public static ObservableList<VoiceCommand> voiceCommands = FXCollections.observableArrayList();
    static int selectedLocationIndex = -1;

    public static int retryCount = 0;

    /**
     * Starts the program counted by the feedback database; below zero before this machine's first
     * start was recorded.
     */
    public static int usageCount = -1;

    public static boolean refreshDisabled = false, hddMonitoring = false;

    /**
     * Static initialisation runs before main, so this server fetch happens before start attempts
     * either database connection.
     */
    public static final Date startDate = DatabaseHelper.fetchServerDate();

    public static final ContextMenu contextMenu = new ContextMenu();

    public static final Image appIcon = new javafx.scene.image.Image(appIconPath);

    public static final String OS_NAME_LABEL = "OS Name",
            OS_VERSION_LABEL = "OS Version",
            OS_SERVICE_PACK_LABEL = "OS Service Pack",
            OS_MANUFACTURER_LABEL = "OS Manufacturer",
            WINDOWS_DIRECTORY_LABEL = "Windows Directory",
            OS_LOCALE_LABEL = "OS Locale",
            OS_AVAILABLE_PHYSICAL_MEMORY_LABEL = "OS Available Physical Memory",
            OS_TOTAL_VIRTUAL_MEMORY_LABEL = "OS Total Virtual Memory",
            OS_AVAILABLE_VIRTUAL_MEMORY_LABEL = "OS Available Virtual Memory",
            OS_NAME_ID_LABEL = "OS Name ID",
            SYSTEM_NAME_LABEL = "System Name",
            SYSTEM_MANUFACTURER_LABEL = "System Manufacturer",
            SYSTEM_MODEL_LABEL = "System Model",
            SYSTEM_TIME_ZONE_LABEL = "System Time Zone",
            SYSTEM_TOTAL_PHYSICAL_MEMORY_LABEL = "System Total Physical Memory",
            PROC_TYPE_LABEL = "PROC Type",
            PROCESSOR_LABEL = "Processor",
            BIOS_VERSION_LABEL = "BIOS Version";

    /**
     * Null until the main window initializes. Every context menu handler dereferences it.
     */
    public static MainWindowController mainWindow = null;
    public static PurchaseWindow settingsWindow = null;

    public static final double scaleFactor = 3.8;
}
