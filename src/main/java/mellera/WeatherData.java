package mellera;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

/**
 * Plays the sound effects: one MP3 file at a time, in the background. Paths are relative to the
 * working folder and may use either separator.
 */
public class WeatherData {

    private File file;
    private Player player;

    /**
     * Chooses the effect that play() plays. With stopPlaying, an effect still playing is cut off.
     */
    public void open(String path, boolean stopPlaying) {
        if (stopPlaying && player != null) {
            player.close();
        }
        file = new File(path.replace('\\', File.separatorChar));
    }

    public void play() {
        final File sound = file;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(sound))) {
                    player = new Player(in);
                    player.play();
                } catch (IOException | JavaLayerException ex) {
                    Logger.getLogger(WeatherData.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }, "Sound effect");
        thread.setDaemon(true);
        thread.start();
    }
}
