package mellera;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Makes the program start at login, the way this desktop does it: an autostart entry that runs
 * the command line this program was started with, from the same folder.
 */
public class StartupManager {

    public static void register() {
        String config = System.getenv("XDG_CONFIG_HOME");
        if (config == null || config.isEmpty()) {
            config = System.getProperty("user.home") + "/.config";
        }
        String command = ProcessHandle.current().info().commandLine().orElse("");
        try {
            FileUtils.writeStringToFile(new File(config, "autostart/mellera.desktop"), "[Desktop Entry]\nType=Application\nName=mellera\n"
                    + "Path=" + new File("").getAbsolutePath() + "\nExec=" + command + "\n", StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.getLogger(StartupManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
