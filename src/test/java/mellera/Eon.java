package mellera;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test JVM, the way a user starts it, against the test databases and
 * the weather service stand-in, and answers its Swing dialogs as a user would.
 */
public class Eon {

    static final File REPO = new File(System.getProperty("eon.repo"));
    static final File LOGS = new File(System.getenv("EON_LOG_DIR"));
    /** Answers to the program's dialogs, by a piece of their title or message. */
    static final Map<String, Consumer<JOptionPane>> answers = new ConcurrentHashMap<>();
    static volatile boolean exitRequested;
    /** What the desktop handler had recorded by the time an exit, held as a real one never returns, would have ended the program. */
    static volatile String desktopAtExit;
    private static boolean started;

    /**
     * Loads both schemas into fresh test databases, then runs setup on the feedback and main
     * databases before the program starts.
     */
    static void resetDatabases() throws Exception {
        for (String[] db : new String[][]{{"eon_test_db", "eon_db"}, {"eon_test_feedback", "eon_feedback"}}) {
            try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", ""); Statement s = c.createStatement()) {
                s.execute("DROP DATABASE IF EXISTS " + db[0]);
                s.execute("CREATE DATABASE " + db[0]);
                s.execute("USE " + db[0]);
                String sql = new String(Files.readAllBytes(new File(REPO, "src/main/sql/" + db[1] + ".sql").toPath()), StandardCharsets.UTF_8);
                for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
                    if (!statement.isBlank()) {
                        s.execute(statement);
                    }
                }
            }
        }
    }

    static void sql(String db, String statement, Object... values) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db, "root", "");
                PreparedStatement s = c.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                s.setObject(i + 1, values[i]);
            }
            s.execute();
        }
    }

    static String query(String db, String statement) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db, "root", ""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(statement)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * The machine id the program computes from the system-info script.
     */
    static String machineId() throws Exception {
        var compute = MainWindowController.class.getDeclaredMethod("computeMachineId");
        compute.setAccessible(true);
        compute.invoke(new MainWindowController());
        return MelleRa.userIdentifier;
    }

    /**
     * Starts the FX toolkit, the weather service stand-in and the dialog answerer, and stops
     * System.exit calls made from the program's UI threads (recorded in exitRequested).
     */
    static synchronized void startToolkit() throws Exception {
        if (Platform.isFxApplicationThread() || started) {
            return;
        }
        started = true;
        org.apache.commons.io.FileUtils.deleteDirectory(LOGS);
        LOGS.mkdirs();
        startService();
        Runtime.getRuntime().addShutdownHook(new Thread(Eon::stopService));
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (Platform.isFxApplicationThread() || SwingUtilities.isEventDispatchThread()) {
                    exitRequested = true;
                    sleep(2000);
                    desktopAtExit = log("desktop.log");
                    throw new SecurityException("exit " + status);
                }
            }
        });
        // the pointer rests away from the program's windows, so only the tests hover
        new java.awt.Robot().mouseMove(0, 0);
        Platform.startup(() -> Platform.setImplicitExit(false));
        Thread answerer = new Thread(Eon::answerDialogs, "Dialog answerer");
        answerer.setDaemon(true);
        answerer.start();
        Thread.sleep(1500);
    }

    private static Process service;

    static void startService() throws Exception {
        service = new ProcessBuilder("python3", new File(REPO, "stubs/weather-service/server.py").getPath(), "8766")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(LOGS, "weather-service.log"))).start();
        Thread.sleep(1000);
    }

    static void stopService() {
        service.destroy();
        sleep(500);
    }

    /**
     * Runs MelleRa.start on a new stage, as the launcher does.
     */
    static void startProgram() throws Exception {
        startToolkit();
        fx(() -> {
            new MelleRa().start(new Stage());
            return null;
        });
    }

    private static void answerDialogs() {
        while (true) {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = find(window, JOptionPane.class);
                if (window instanceof JDialog && window.isShowing() && pane != null) {
                    JDialog dialog = (JDialog) window;
                    String text = dialog.getTitle() + " " + pane.getMessage();
                    for (Map.Entry<String, Consumer<JOptionPane>> answer : answers.entrySet()) {
                        if (text.contains(answer.getKey())) {
                            SwingUtilities.invokeLater(() -> answer.getValue().accept(pane));
                            sleep(700);
                        }
                    }
                }
            }
            sleep(200);
        }
    }

    /** Answers by clicking the button of that text, as a user does. */
    static Consumer<JOptionPane> choose(String option) {
        return pane -> {
            for (JButton button : findAll(pane, JButton.class)) {
                if (option.equals(button.getText())) {
                    button.doClick();
                }
            }
        };
    }

    static Consumer<JOptionPane> type(String text) {
        return pane -> {
            find(pane, JTextField.class).setText(text);
            choose("OK").accept(pane);
        };
    }

    static Consumer<JOptionPane> pick(int index) {
        return pane -> {
            find(pane, JComboBox.class).setSelectedIndex(index);
            choose("OK").accept(pane);
        };
    }

    static <T> List<T> findAll(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    static <T> T find(Component root, Class<T> type) {
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The showing window whose title starts with that, or null. */
    static Stage stage(String title) {
        for (javafx.stage.Window window : javafx.stage.Window.getWindows()) {
            if (window instanceof Stage && window.isShowing() && String.valueOf(((Stage) window).getTitle()).startsWith(title)) {
                return (Stage) window;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T node(Stage stage, String id) {
        return (T) stage.getScene().getRoot().lookup("#" + id);
    }

    /** Presses the button of that text in the window. */
    static void press(Stage stage, String text) {
        for (Node node : stage.getScene().getRoot().lookupAll(".button")) {
            if (text.equals(((Button) node).getText())) {
                ((Button) node).fire();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /** Sends a primary-button mouse event of that type to the node. */
    static void mouse(Node node, EventType<MouseEvent> type, int clicks) {
        node.fireEvent(new MouseEvent(type, 5, 5, 5, 5, MouseButton.PRIMARY, clicks, false, false, false, false,
                true, false, false, true, false, false, null));
    }

    /** Runs a user action that ends the program; the exit it asks for is stopped. */
    static Void exiting(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException ex) {
            if (!exitRequested) {
                throw ex;
            }
        }
        return null;
    }

    static <T> T fx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get();
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    static String log(String name) {
        File file = new File(LOGS, name);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    /** Where the log ends now. */
    static int mark(String name) {
        return log(name).length();
    }

    /** Waits until the stand-in log holds the text after the mark. */
    static void waitForLog(String name, int mark, String text) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!log(name).substring(mark).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " never held: " + text + "\n" + log(name));
            }
            Thread.sleep(200);
        }
    }
}
