package mellera;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

/**
 * Draws the weather on the main window and chooses the wallpaper. Each weather code belongs to one
 * kind (SUN, PARTIAL_CLOUD, CLOUD, FOG, RAIN, SLEET, SNOW, THUNDER), which picks both the scene
 * and the wallpaper folder.
 */
public class WeatherImages {

    private static final String ART = "mellera/graphics/weather/";
    private static final String[] KINDS = {"SUN", "PARTIAL_CLOUD", "CLOUD", "FOG", "RAIN", "SLEET", "SNOW", "THUNDER"};
    private static final HashMap<String, Image> icons = new HashMap<>();
    private static final HashMap<Node, FadeTransition> fades = new HashMap<>();
    private static Animation cloudDrift, lightning;
    private static String lastWallpaper = "";

    static String kindOf(int code) {
        switch (code) {
            case 113:
                return "SUN";
            case 116:
                return "PARTIAL_CLOUD";
            case 143: case 248: case 260:
                return "FOG";
            case 176: case 263: case 266: case 293: case 296: case 299: case 302: case 305: case 308:
            case 353: case 356: case 359:
                return "RAIN";
            case 182: case 185: case 281: case 284: case 311: case 314: case 317: case 320: case 350:
            case 362: case 365: case 374: case 377:
                return "SLEET";
            case 179: case 227: case 230: case 323: case 326: case 329: case 332: case 335: case 338:
            case 368: case 371:
                return "SNOW";
            case 200: case 386: case 389: case 392: case 395:
                return "THUNDER";
            default:
                return "CLOUD";
        }
    }

    /**
     * Shows the scene of a weather code, with the sun or the moon by the centre city's daylight,
     * and records the code as the one shown.
     */
    public static void showWeather(int code, boolean animated) {
        MainWindowController w = MelleRa.mainWindow;
        w.lastWeatherCode = code + "";
        String kind = kindOf(code);
        boolean day = isDay();
        boolean clear = kind.equals("SUN") || kind.equals("PARTIAL_CLOUD");
        boolean rain = kind.equals("RAIN") || kind.equals("SLEET") || kind.equals("THUNDER");
        boolean thunder = kind.equals("THUNDER");

        show(w.SUN_PANEL, clear && day, animated);
        show(w.MOON_PANEL, clear && !day, animated);
        show(w.sprite_anim, clear && day && MelleRa.settings.showBirds, animated);
        show(w.WHITE_CLOUD1, !kind.equals("SUN"), animated);
        show(w.WHITE_CLOUD2, !kind.equals("SUN"), animated);
        show(w.WHITE_CLOUD3, !clear, animated);
        show(w.WHITE_CLOUD4, !clear, animated);
        for (Node fog : new Node[]{w.FOG1, w.FOG2, w.FOG3}) {
            show(fog, kind.equals("FOG"), animated);
        }
        show(w.RAIN_PANEL, rain, animated);
        show(w.SNOW_PANEL, kind.equals("SNOW") || kind.equals("SLEET"), animated);
        show(w.WATER_DROPS_PANEL, rain && MelleRa.settings.showWaterDrops, animated);
        for (Node flash : new Node[]{w.LIGHTNING1, w.LIGHTNING2, w.LIGHTNING3, w.LIGHTNING4, w.LIGHT_EFFECT}) {
            flash.setVisible(thunder);
        }
        play(lightning, thunder);
        play(cloudDrift, MelleRa.settings.cloudAnimation && !kind.equals("SUN"));
    }

    private static boolean isDay() {
        try {
            return MelleRa.mainWindow.isDaytime();
        } catch (RuntimeException noPlaceYet) {
            return true;
        }
    }

    /**
     * Fades the node in or out, or sets it at once; a fade still running on it stops first.
     */
    private static void show(Node node, boolean visible, boolean animated) {
        node.setVisible(true);
        FadeTransition fade = fades.get(node);
        if (fade == null) {
            fade = new FadeTransition(Duration.millis(500), node);
            fades.put(node, fade);
        }
        fade.stop();
        if (animated) {
            fade.setToValue(visible ? 1 : 0);
            fade.play();
        } else {
            node.setOpacity(visible ? 1 : 0);
        }
    }

    private static void play(Animation animation, boolean running) {
        animation.setCycleCount(MelleRa.settings.animationRepeats);
        if (running) {
            animation.play();
        } else {
            animation.stop();
        }
    }

    /**
     * The forecast icon of a weather code; a day with no code yet throws NullPointerException.
     */
    public static Image getIcon(String code) {
        return icons.get(kindOf(Integer.parseInt(code.trim())));
    }

    public static void preloadIcons() {
        for (String kind : KINDS) {
            icons.put(kind, new Image(ART + "icons/" + kind + ".png"));
        }
    }

    public static void preloadClouds() {
        MainWindowController w = MelleRa.mainWindow;
        Image cloud = new Image(ART + "cloud.png"), fog = new Image(ART + "fog.png");
        for (ImageView view : new ImageView[]{w.WHITE_CLOUD1, w.WHITE_CLOUD2, w.WHITE_CLOUD3, w.WHITE_CLOUD4,
            w.TRANSITION_CLOUD1, w.TRANSITION_CLOUD2, w.TRANSITION_CLOUD3, w.TRANSITION_CLOUD4}) {
            view.setImage(cloud);
        }
        for (ImageView view : new ImageView[]{w.FOG1, w.FOG2, w.FOG3}) {
            view.setImage(fog);
        }
        Timeline drift = new Timeline();
        for (ImageView view : new ImageView[]{w.WHITE_CLOUD1, w.WHITE_CLOUD2, w.WHITE_CLOUD3, w.WHITE_CLOUD4}) {
            drift.getKeyFrames().add(new KeyFrame(Duration.seconds(20), new KeyValue(view.translateXProperty(), 40)));
        }
        drift.setAutoReverse(true);
        cloudDrift = drift;
    }

    public static void preloadEffects() {
        MainWindowController w = MelleRa.mainWindow;
        w.SUN_BIG.setImage(new Image(ART + "sun.png"));
        w.SUN_GLOW.setImage(new Image(ART + "sunGlow.png"));
        w.LENS_FLARE.setImage(new Image(ART + "lensFlare.png"));
        w.MOON.setImage(new Image(ART + "moon.png"));
        Image ray = new Image(ART + "sunRay.png"), bolt = new Image(ART + "lightning.png");
        for (ImageView view : new ImageView[]{w.SUN_RAY1, w.SUN_RAY2, w.SUN_RAY3, w.SUN_RAY4}) {
            view.setImage(ray);
        }
        Timeline flashes = new Timeline();
        ImageView[] bolts = {w.LIGHTNING1, w.LIGHTNING2, w.LIGHTNING3, w.LIGHTNING4};
        for (int i = 0; i < bolts.length; i++) {
            bolts[i].setImage(bolt);
            bolts[i].setOpacity(0);
            flashes.getKeyFrames().addAll(new KeyFrame(Duration.millis(700 * i + 100), new KeyValue(bolts[i].opacityProperty(), 1)),
                    new KeyFrame(Duration.millis(700 * i + 250), new KeyValue(bolts[i].opacityProperty(), 0)));
        }
        flashes.getKeyFrames().addAll(new KeyFrame(Duration.millis(100), new KeyValue(w.LIGHT_EFFECT.opacityProperty(), 0.6)),
                new KeyFrame(Duration.millis(400), new KeyValue(w.LIGHT_EFFECT.opacityProperty(), 0)),
                new KeyFrame(Duration.seconds(4)));
        lightning = flashes;
    }

    public static void preloadBackgrounds() {
        MainWindowController w = MelleRa.mainWindow;
        w.IMG_clk.setImage(new Image(ART + "clock.png"));
        w.IMGclockCenter.setImage(new Image(ART + "clockCenter.png"));
        w.WATER_DROPS_PANEL.getChildren().add(new ImageView(new Image(ART + "waterDrops.png")));
    }

    public static void preloadAnimations() {
        MainWindowController w = MelleRa.mainWindow;
        fall(w.RAIN_PANEL, new Image(ART + "rain.png"), 0.6);
        fall(w.SNOW_PANEL, new Image(ART + "snow.png"), 6);
        w.sprite_anim.setImage(new Image(ART + "birds.png"));
    }

    /**
     * Fills a panel with a falling texture that repeats forever.
     */
    private static void fall(Pane panel, Image texture, double seconds) {
        ImageView view = new ImageView(texture);
        panel.getChildren().add(view);
        TranslateTransition move = new TranslateTransition(Duration.seconds(seconds), view);
        move.setFromY(-panel.getPrefHeight());
        move.setToY(panel.getPrefHeight());
        move.setInterpolator(Interpolator.LINEAR);
        move.setCycleCount(Animation.INDEFINITE);
        move.play();
    }

    public static void updateWallpaper() {
        changeWallpaper(false);
    }

    public static void nextWallpaper() {
        changeWallpaper(true);
    }

    /**
     * Sets a wallpaper of the centre city's weather kind and daylight, when the settings allow;
     * unless next is asked, only when that kind or daylight changed.
     */
    private static void changeWallpaper(boolean next) {
        if (!MelleRa.settings.changeWallpaper) {
            return;
        }
        String code = MelleRa.mainWindow.getCenterCity().getSearch().getLocation().getWeather().getCurrent().getWeatherCode();
        if (code == null || code.isEmpty()) {
            return;
        }
        String kind = kindOf(Integer.parseInt(code));
        String dayNight = isDay() ? "DAY" : "NIGHT";
        if (!next && lastWallpaper.equals(kind + dayNight)) {
            return;
        }
        lastWallpaper = kind + dayNight;
        if (MelleRa.settings.wallpaperSource == 0) {
            try {
                ServerDatabase.changeWallpaper(kind, dayNight, MelleRa.settings.wallpaperPosition);
            } catch (Exception ex) {
                Logger.getLogger(WeatherImages.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            ServerDatabase.changeLocalWallpaper(kind, dayNight, MelleRa.settings.wallpaperPosition);
        }
    }
}
