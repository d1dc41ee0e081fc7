/*
 * STAND-IN for the microphone and the online speech recogniser. Each line appended to the file
 * named by the system property eon.microphone (default: microphone.txt in the working folder) is
 * one utterance: its loudness from 0 to 100, a space, then the words heard. Lines already in the
 * file when listening first starts are not heard.
 */
package voice;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class Microphone {

    private static final File file = new File(System.getProperty("eon.microphone", "microphone.txt"));
    private static long heardUpTo = file.length();
    private static String words = "";

    /**
     * Waits briefly for the next utterance and returns its loudness, 0 when it stayed quiet.
     */
    public static synchronized int listen() {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(Math.min(heardUpTo, in.length()));
            String line = in.readLine();
            if (line != null && in.getFilePointer() > heardUpTo) {
                heardUpTo = in.getFilePointer();
                String[] utterance = new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim().split(" ", 2);
                words = utterance.length > 1 ? utterance[1] : "";
                return Integer.parseInt(utterance[0]);
            }
        } catch (IOException | NumberFormatException ex) {
            // no microphone file yet, or a line that is no utterance: silence
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /**
     * The words of the utterance listen() last heard.
     */
    public static synchronized String recognize() {
        return words;
    }
}
