/*
 * STAND-IN for the sound card (this machine has none): a Java Sound mixer, registered as a
 * MixerProvider service, whose source data lines take the PCM they are given and, when closed,
 * record in $EON_LOG_DIR/sound.log what was played: its format and the frames received.
 * Only the members the sound effects' player calls do anything; the rest answer empty.
 */
package sound;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Sound device stand-in", "stubs", "records what is played", "1") {
    };
    private static final Path LOG = Paths.get(System.getenv().getOrDefault("EON_LOG_DIR", "."), "sound.log");

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[]{Mixer.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getMixerInfo":
                    return INFO;
                case "isLineSupported":
                    return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
                case "getMaxLines":
                    return AudioSystem.NOT_SPECIFIED;
                case "getLine":
                    return line();
                default:
                    return empty(method);
            }
        });
    }

    private static SourceDataLine line() {
        AudioFormat[] format = new AudioFormat[1];
        long[] frames = new long[1];
        return (SourceDataLine) Proxy.newProxyInstance(SourceDataLine.class.getClassLoader(), new Class<?>[]{SourceDataLine.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "open":
                    format[0] = (AudioFormat) args[0];
                    return null;
                case "write":
                    frames[0] += (Integer) args[2] / format[0].getFrameSize();
                    return args[2];
                case "getMicrosecondPosition":
                    return (long) (frames[0] * 1000000 / format[0].getFrameRate());
                case "close":
                    record("played " + format[0] + ": " + frames[0] + " frames\n");
                    return null;
                default:
                    return empty(method);
            }
        });
    }

    private static synchronized void record(String text) throws IOException {
        Files.createDirectories(LOG.getParent());
        Files.write(LOG, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Object empty(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return type == float.class ? (Object) 0f : null;
    }
}
