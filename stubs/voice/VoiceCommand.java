/*
 * STAND-IN for the online text-to-speech service the program speaks through. synthesize really
 * synthesizes the text, with Debian's espeak-ng; there is no speaker here, so play writes the audio
 * to a numbered .wav file and appends the spoken text to spoken.log, both in the folder named by
 * the system property eon.voice.out (default: voice-out in the working folder).
 */
package voice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javazoom.jl.decoder.JavaLayerException;

public class VoiceCommand {

    private static final VoiceCommand instance = new VoiceCommand();
    private static final File out = new File(System.getProperty("eon.voice.out", "voice-out"));
    private int spoken = 0;

    public static VoiceCommand getInstance() {
        return instance;
    }

    /** Audio that remembers the text it says. */
    private static class Speech extends ByteArrayInputStream {
        final String text;

        Speech(String text, byte[] audio) {
            super(audio);
            this.text = text;
        }
    }

    public InputStream synthesize(String text, String language) throws IOException {
        Process espeak = new ProcessBuilder("espeak-ng", "-v", language, "--stdout", text).start();
        byte[] audio = espeak.getInputStream().readAllBytes();
        try {
            if (espeak.waitFor() != 0) {
                throw new IOException("espeak-ng failed for: " + text);
            }
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
        return new Speech(text, audio);
    }

    public synchronized void play(InputStream sound) throws JavaLayerException {
        try {
            out.mkdirs();
            Files.write(new File(out, "speech" + (++spoken) + ".wav").toPath(), sound.readAllBytes());
            String text = sound instanceof Speech ? ((Speech) sound).text : "";
            Files.write(new File(out, "spoken.log").toPath(), (text.trim() + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            throw new JavaLayerException("Could not play the speech", ex);
        }
    }
}
