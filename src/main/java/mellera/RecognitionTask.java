package mellera;

import voice.Microphone;

/**
 * Listens while listening is on: an utterance louder than the speaking threshold is recognised,
 * and the voice command with that phrase runs.
 */
public class RecognitionTask implements Runnable {

    @Override
    public void run() {
        while (MelleRa.settings.listeningEnabled) {
            if (Microphone.listen() > MelleRa.settings.speakingThreshold) {
                VoiceCommand command = findCommand(Microphone.recognize());
                if (command != null) {
                    execute(command);
                }
            }
        }
    }

    /**
     * The saved command whose phrase is the recognised text, ignoring case, punctuation and extra
     * spaces; null when none is.
     */
    static VoiceCommand findCommand(String text) {
        String heard = normalize(text);
        for (VoiceCommand command : MelleRa.voiceCommands) {
            if (normalize(command.getPhrase()).equals(heard)) {
                return command;
            }
        }
        return null;
    }

    private static String normalize(String text) {
        return text.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    static void execute(VoiceCommand command) {
        if (command.getKind() == VoiceCommand.FORECAST) {
            VoiceCommand.speakForecastDay(command.getSlot(), true);
            return;
        }
        for (PlayerView card : MelleRa.mainWindow.cityCards) {
            if (card.getSlot() == command.getSlot()) {
                MelleRa.mainWindow.speakWeather(card, true);
            }
        }
    }
}
