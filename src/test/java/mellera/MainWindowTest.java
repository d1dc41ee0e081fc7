package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import org.junit.jupiter.api.Test;

import com.sun.javafx.scene.SceneHelper;

class MainWindowTest extends ProgramTest {


    /** Puts the centre city's clock at that local hour. */
    private static void setLocalHour(int hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        main.getCenterCity().getSearch().getLocation().sunCalculator.setLocalTime(time);
    }

    /** Asks for the next wallpaper once the last change is done. */
    private static void nextWallpaper() throws Exception {
        Eon.waitFor("the last wallpaper change", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("Change wallpaper")));
        Eon.fx(() -> {
            WeatherImages.nextWallpaper();
            return null;
        });
    }

    @Test
    void nextAndPreviousRotateTheCardsAndTheSlotCircleFollows() throws Exception {
        MelleRa.settings.temperatureUnit = 0;
        Eon.fx(() -> {
            main.refreshWeather();
            return null;
        });
        Eon.waitFor("a refresh", () -> main.WORKING_INDICATOR.getOpacity() > 0);
        Eon.waitFor("the refresh to end", () -> main.WORKING_INDICATOR.getOpacity() == 0);
        showPlace("Paris", 0);
        PlayerView paris = main.getCenterCity();
        int parisCard = java.util.Arrays.asList(main.cityCards).indexOf(paris);
        Circle[] circles = {main.C1, main.C2, main.C3, main.C4, main.C5};
        assertEquals(Color.TRANSPARENT, circles[(parisCard + 1) % 5].getFill());

        Eon.fx(() -> {
            Eon.mouse(main.NEXT_B, MouseEvent.MOUSE_CLICKED, 1);
            return null;
        });
        Eon.waitFor("the cards to stop", () -> !main.slotsMoving);
        assertEquals(3, paris.getSlot());
        PlayerView next = main.getCenterCity();
        int nextCard = java.util.Arrays.asList(main.cityCards).indexOf(next);
        assertEquals((parisCard + 4) % 5, nextCard, "the card left of the centre comes in");
        assertEquals(Color.TRANSPARENT, circles[parisCard].getFill());
        assertTrue(circles[nextCard].getFill() != Color.TRANSPARENT);
        Eon.waitFor("its place shown", () -> main.City_label.getText().equalsIgnoreCase(next.getSearch().getLocation().getCityName())
                && main.TEMPERATURE.getText().matches("-?\\d+° C"));
        MelleRa.settings.speakTemperature = true;
        int spoken = Eon.mark("voice/spoken.log");
        RecognitionTask.execute(RecognitionTask.findCommand("What is the weather?"));
        Eon.waitForLog("voice/spoken.log", spoken, "Celsius degree at " + next.getSearch().getLocation().getCityName() + ".");

        Eon.fx(() -> {
            Eon.mouse(main.PREVIOUS_B, MouseEvent.MOUSE_CLICKED, 1);
            return null;
        });
        Eon.waitFor("the cards to stop", () -> !main.slotsMoving);
        assertEquals(paris, main.getCenterCity());
        assertTrue(circles[parisCard].getFill() != Color.TRANSPARENT);
        Eon.waitFor("Paris again", () -> main.City_label.getText().equals("PARIS"));
    }

    @Test
    void weatherCodeAndDaylightChooseTheScene() throws Exception {
        showPlace("Paris", 0);
        MelleRa.settings.showWaterDrops = true;
        Object[][] scenes = {
            // code, hour, visible, hidden
            {113, 12, new Node[]{main.SUN_PANEL}, new Node[]{main.MOON_PANEL, main.WHITE_CLOUD1, main.RAIN_PANEL}},
            {113, 0, new Node[]{main.MOON_PANEL}, new Node[]{main.SUN_PANEL, main.WHITE_CLOUD1}},
            {116, 12, new Node[]{main.SUN_PANEL, main.WHITE_CLOUD1}, new Node[]{main.WHITE_CLOUD3}},
            {122, 12, new Node[]{main.WHITE_CLOUD1, main.WHITE_CLOUD3}, new Node[]{main.SUN_PANEL, main.FOG1}},
            {248, 12, new Node[]{main.FOG1, main.FOG3}, new Node[]{main.SUN_PANEL, main.RAIN_PANEL}},
            {296, 12, new Node[]{main.RAIN_PANEL, main.WATER_DROPS_PANEL}, new Node[]{main.SNOW_PANEL, main.SUN_PANEL}},
            {317, 12, new Node[]{main.RAIN_PANEL, main.SNOW_PANEL}, new Node[]{main.FOG1}},
            {338, 12, new Node[]{main.SNOW_PANEL, main.WHITE_CLOUD4}, new Node[]{main.RAIN_PANEL, main.WATER_DROPS_PANEL}},
            {389, 12, new Node[]{main.RAIN_PANEL}, new Node[]{main.SNOW_PANEL}}};
        for (Object[] scene : scenes) {
            Eon.fx(() -> {
                setLocalHour((Integer) scene[1]);
                WeatherImages.showWeather((Integer) scene[0], false);
                return null;
            });
            for (Node node : (Node[]) scene[2]) {
                assertEquals(1.0, node.getOpacity(), scene[0] + " at " + scene[1] + " shows " + node.getId());
            }
            for (Node node : (Node[]) scene[3]) {
                assertEquals(0.0, node.getOpacity(), scene[0] + " at " + scene[1] + " hides " + node.getId());
            }
            assertEquals(scene[0] + "", main.lastWeatherCode);
            assertEquals((Integer) scene[0] == 389, main.LIGHTNING1.isVisible());
        }
        MelleRa.settings.showWaterDrops = false;
        Eon.fx(() -> {
            WeatherImages.showWeather(296, false);
            return null;
        });
        assertEquals(0.0, main.WATER_DROPS_PANEL.getOpacity());
        MelleRa.settings.showWaterDrops = true;
    }

    @Test
    void wallpaperFollowsTheWeatherKindAndDaylightWhenAllowed() throws Exception {
        showPlace("Paris", 0);
        File walls = Files.createTempDirectory("walls").toFile();
        for (String kind : new String[]{"SUN", "PARTIAL_CLOUD", "CLOUD", "FOG", "RAIN", "SLEET", "SNOW", "THUNDER"}) {
            new File(walls, kind + "/DAY").mkdirs();
            Files.write(new File(walls, kind + "/DAY/" + kind.toLowerCase() + ".png").toPath(), new byte[]{1});
        }
        MelleRa.settings.wallpaperSource = 1;
        MelleRa.settings.wallpaperPath = walls.getPath();
        String[][] kinds = {{"113", "SUN"}, {"116", "PARTIAL_CLOUD"}, {"122", "CLOUD"}, {"248", "FOG"}, {"296", "RAIN"},
            {"317", "SLEET"}, {"338", "SNOW"}, {"389", "THUNDER"}};
        try {
            MelleRa.settings.changeWallpaper = false;
            int before = Eon.log("wallpaper.log").length();
            nextWallpaper();
            Thread.sleep(1000);
            assertEquals(before, Eon.log("wallpaper.log").length(), "no wallpaper change when it is off");

            MelleRa.settings.changeWallpaper = true;
            for (String[] kind : kinds) {
                Eon.fx(() -> {
                    setLocalHour(12);
                    main.getCenterCity().getSearch().getLocation().getWeather().getCurrent().setWeatherCode(kind[0]);
                    return null;
                });
                nextWallpaper();
                Eon.waitForLog("wallpaper.log", 0, "asked " + walls.getPath() + "\\" + kind[1] + "\\DAY mode 0: set "
                        + walls.getPath() + "/" + kind[1] + "/DAY/" + kind[1].toLowerCase() + ".png");
            }
            Eon.fx(() -> {
                setLocalHour(0);
                return null;
            });
            nextWallpaper();
            Eon.waitForLog("wallpaper.log", 0, "asked " + walls.getPath() + "\\THUNDER\\NIGHT mode 0: no image");

            // online: a link of that kind is downloaded once; later the downloaded folder is handed on
            MelleRa.settings.wallpaperSource = 0;
            String folder = MelleRa.appDataDirectory.getPath() + "\\WALLPAPERS\\THUNDER\\NIGHT";
            nextWallpaper();
            Eon.waitForLog("wallpaper.log", 0, "asked " + folder + "\\THUNDER_NIGHT.png mode 0: set");
            assertTrue(new File(folder + "\\THUNDER_NIGHT.png").length() > 0);
            nextWallpaper();
            Eon.waitForLog("wallpaper.log", 0, "asked " + folder + " mode 0: set " + folder + "\\THUNDER_NIGHT.png");
        } finally {
            MelleRa.settings.changeWallpaper = false;
            MelleRa.settings.wallpaperSource = 0;
        }
    }

    @Test
    void contextMenuItemsDoTheirJobs() throws Exception {
        showPlace("Paris", 0);
        Runnable[] items = MelleRa.contextMenu.getItems().stream().map(item -> (Runnable) item::fire).toArray(Runnable[]::new);
        assertEquals(8, items.length);

        Eon.fx(() -> {
            items[2].run();
            return null;
        });
        assertTrue(Eon.stage("Smart Search") != null);
        int spoken = Eon.mark("voice/spoken.log");
        Eon.fx(() -> {
            main.closeSearchFrame();
            items[4].run();
            return null;
        });
        assertTrue(main.getCenterCity().isHome());
        Eon.waitForLog("voice/spoken.log", spoken, "Paris was set as your home!");
        assertEquals("Paris, France (48.867,2.333)", Eon.query("eon_test_feedback", "SELECT LOCATION FROM Users"));

        boolean panel = main.MORE_INFO_PANEL.isVisible();
        Eon.fx(() -> {
            items[5].run();
            return null;
        });
        Eon.waitFor("the more data panel toggled", () -> main.MORE_INFO_PANEL.isVisible() != panel);

        int tutorials = Eon.mark("tutorial.log");
        Eon.fx(() -> {
            items[6].run();
            return null;
        });
        Eon.waitForLog("tutorial.log", tutorials, "tutorial shown");

        File saved = new File(MelleRa.appDataDirectory.getPath() + "\\savedData.dat");
        saved.delete();
        Eon.exitRequested = false;
        Eon.fx(() -> Eon.exiting(items[7]));
        assertTrue(saved.exists() && Eon.exitRequested, "close saves and exits");
    }

    @Test
    void refreshAndCloseButtonsTakeThePointerOverTheCards() throws Exception {
        for (Node button : new Node[]{main.BUTTON_REFRESH, main.BUTTON_CLOSE}) {
            Eon.fx(() -> {
                Point2D centre = button.localToScene(button.getBoundsInLocal().getCenterX(), button.getBoundsInLocal().getCenterY());
                SceneHelper.processMouseEvent(button.getScene(), new MouseEvent(MouseEvent.MOUSE_MOVED, centre.getX(), centre.getY(), 0, 0,
                        MouseButton.NONE, 0, false, false, false, false, false, false, false, false, false, false, null));
                return null;
            });
            assertTrue(button.isHover(), button.getId() + " is picked at its centre");
        }
        Eon.fx(() -> {
            SceneHelper.processMouseEvent(MelleRa.primaryStage.getScene(), new MouseEvent(MouseEvent.MOUSE_EXITED, -1, -1, 0, 0,
                    MouseButton.NONE, 0, false, false, false, false, false, false, false, false, false, false, null));
            return null;
        });
    }

    @Test
    void drawersOpenAndCloseTheirPanels() throws Exception {
        for (Node[] drawer : new Node[][]{{main.DRAWER_BUTTON, main.WIDGET_LAUNCH_PANELL}, {main.DRAWER_BUTTON2, main.SHORTCUTS_PANEL_PARENT}}) {
            boolean open = drawer[1].isVisible();
            Eon.fx(() -> {
                Eon.mouse(drawer[0], MouseEvent.MOUSE_CLICKED, 1);
                return null;
            });
            Eon.waitFor(drawer[1].getId() + " toggled", () -> drawer[1].isVisible() != open);
            Thread.sleep(800);
            Eon.fx(() -> {
                Eon.mouse(drawer[0], MouseEvent.MOUSE_CLICKED, 1);
                return null;
            });
            Eon.waitFor(drawer[1].getId() + " back", () -> drawer[1].isVisible() == open);
        }
    }

    @Test
    void windowDragsOnlyWhenMovable() throws Exception {
        java.awt.Robot pointer = new java.awt.Robot();
        double x = MelleRa.primaryStage.getX();
        try {
            MelleRa.settings.movable = false;
            pointer.mouseMove(300, 200);
            Eon.fx(() -> {
                Eon.mouse(main.Shape_transform, MouseEvent.MOUSE_PRESSED, 1);
                Eon.mouse(main.Shape_transform, MouseEvent.MOUSE_DRAGGED, 0);
                return null;
            });
            assertEquals(x, MelleRa.primaryStage.getX());

            MelleRa.settings.movable = true;
            Eon.fx(() -> {
                Eon.mouse(main.Shape_transform, MouseEvent.MOUSE_PRESSED, 1);
                Eon.mouse(main.Shape_transform, MouseEvent.MOUSE_DRAGGED, 0);
                return null;
            });
            assertEquals(300 - 5, MelleRa.primaryStage.getX());
            assertEquals(200 - 5, MelleRa.primaryStage.getY());
        } finally {
            pointer.mouseMove(0, 0);
            MelleRa.primaryStage.setX(x);
        }
    }

    @Test
    void closeButtonSavesAndExits() throws Exception {
        File saved = new File(MelleRa.appDataDirectory.getPath() + "\\savedData.dat");
        saved.delete();
        Eon.exitRequested = false;
        Eon.fx(() -> Eon.exiting(() -> Eon.mouse(main.BUTTON_CLOSE, MouseEvent.MOUSE_PRESSED, 1)));
        assertTrue(saved.exists() && Eon.exitRequested);
    }
}
