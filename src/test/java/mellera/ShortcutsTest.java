package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TransferMode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ShortcutsTest extends ProgramTest {

    private static File list() {
        return new File(MelleRa.appDataDirectory.getPath() + "\\shortcuts.cut");
    }
    private File folder;

    @BeforeEach
    void openEmptyPanel() throws Exception {
        if (!main.SHORTCUTS_PANEL_PARENT.isVisible()) {
            Eon.fx(() -> {
                Eon.mouse(main.DRAWER_BUTTON2, MouseEvent.MOUSE_CLICKED, 1);
                return null;
            });
            Eon.waitFor("the shortcuts drawer open", () -> main.SHORTCUTS_PANEL_PARENT.getTranslateX() == 0);
        }
        emptyPanel();
    }

    private void emptyPanel() throws Exception {
        folder = Files.createTempDirectory("desktop").toFile();
        Eon.fx(() -> {
            main.SHORTCUTS_PANNEL.getChildren().removeAll(main.shortcutItems);
            main.shortcutItems.clear();
            MainWindowController.shortcutScrollOffset = 0;
            return null;
        });
    }

    private File file(String name) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /** Drops the files on the panel at that height, as a file manager does. */
    private static void drop(double y, File... files) throws Exception {
        var construct = Dragboard.class.getDeclaredConstructor(com.sun.javafx.tk.TKClipboard.class);
        construct.setAccessible(true);
        Eon.fx(() -> {
            Dragboard board = construct.newInstance(com.sun.javafx.tk.Toolkit.getToolkit().createLocalClipboard());
            board.setContent(Map.of(DataFormat.FILES, Arrays.asList(files)));
            Point2D at = main.SHORTCUTS_PANNEL.localToScene(40, y);
            main.SHORTCUTS_PANNEL.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, board, at.getX(), at.getY(), at.getX(), at.getY(),
                    TransferMode.COPY, null, null, null));
            return null;
        });
    }

    private static List<String> names() throws Exception {
        return Eon.fx(() -> main.shortcutItems.stream().map(s -> s.file.getName()).collect(Collectors.toList()));
    }

    /** Drags the shortcut with the mouse and lets it go at that point of the panel. */
    private static void drag(DesktopShortcut shortcut, double x, double y) throws Exception {
        Eon.fx(() -> {
            Point2D at = main.SHORTCUTS_PANNEL.localToScene(x, y);
            for (var type : List.of(MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED)) {
                shortcut.fireEvent(new MouseEvent(type, at.getX(), at.getY(), at.getX(), at.getY(), MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, true, false, false, null));
            }
            return null;
        });
    }

    @Test
    void droppedFilesBecomeShortcutsWhereTheyAreDropped() throws Exception {
        drop(300, file("a.txt"));
        drop(500, file("b.txt"));
        drop(50, file("c.txt"));
        assertEquals(List.of("b.txt", "a.txt", "c.txt"), names(), "lower drops go first, higher ones last");
        List<DesktopShortcut> items = main.shortcutItems;
        assertTrue(items.get(0).getTranslateY() > items.get(1).getTranslateY() && items.get(1).getTranslateY() > items.get(2).getTranslateY());
        assertTrue(items.get(0).iconView.getImage().getWidth() > 0, "each shortcut has its icon");
        assertEquals(names().stream().map(n -> new File(folder, n).getAbsolutePath()).collect(Collectors.toList()),
                Files.readAllLines(list().toPath()));

        drop(items.get(1).getTranslateY() - 5, file("d.txt"));
        assertEquals(List.of("b.txt", "a.txt", "d.txt", "c.txt"), names(), "a drop just above a shortcut goes after it");
    }

    @Test
    void hoverClickDragAndDropOutWorkOnAShortcut() throws Exception {
        drop(300, file("plan.txt"));
        drop(310, file("notes.txt"));
        DesktopShortcut notes = main.shortcutItems.get(0);
        Eon.fx(() -> {
            Eon.mouse(notes.iconView, MouseEvent.MOUSE_ENTERED, 0);
            return null;
        });
        assertEquals(1.0, notes.iconView.getOpacity());
        assertEquals("notes.txt", main.ShortcutName.getText());
        Eon.fx(() -> {
            Eon.mouse(notes.iconView, MouseEvent.MOUSE_EXITED, 0);
            return null;
        });
        assertEquals(DesktopShortcut.dimOpacity, notes.iconView.getOpacity(), 1e-6);

        int opened = Eon.mark("desktop.log");
        Eon.fx(() -> {
            Eon.mouse(notes, MouseEvent.MOUSE_RELEASED, 1);
            return null;
        });
        Eon.waitForLog("desktop.log", opened, "open " + notes.file.getAbsolutePath());

        drag(notes, 40, 20);
        assertEquals(List.of("plan.txt", "notes.txt"), names(), "dragged to the top it goes last");
        assertEquals(2, Files.readAllLines(list().toPath()).size());
        drag(notes, -200, 300);
        assertEquals(List.of("plan.txt"), names(), "dragged out it is removed");
        assertFalse(main.SHORTCUTS_PANNEL.getChildren().contains(notes));
        assertEquals(List.of(new File(folder, "plan.txt").getAbsolutePath()), Files.readAllLines(list().toPath()));

        DesktopShortcut plan = main.shortcutItems.get(0);
        plan.file.delete();
        opened = Eon.mark("desktop.log");
        Eon.fx(() -> {
            Eon.mouse(plan, MouseEvent.MOUSE_RELEASED, 1);
            return null;
        });
        Thread.sleep(1500);
        assertEquals(opened, Eon.mark("desktop.log"), "a missing file is not opened");
    }

    @Test
    void aLinkOpensItsTarget() throws Exception {
        File target = file("report.txt");
        File link = new File(folder, "report.lnk");
        mslinks.ShellLink made = new mslinks.ShellLink();
        made.createLinkInfo().setLocalBasePath(target.getAbsolutePath());
        made.saveTo(link.getAbsolutePath());
        drop(300, link);
        DesktopShortcut shortcut = main.shortcutItems.get(0);
        assertEquals(target.getAbsolutePath(), shortcut.file.getPath());
        int opened = Eon.mark("desktop.log");
        Eon.fx(() -> {
            Eon.mouse(shortcut, MouseEvent.MOUSE_RELEASED, 1);
            return null;
        });
        Eon.waitForLog("desktop.log", opened, "open " + target.getAbsolutePath());
    }

    @Test
    void longListScrollsByWheelAndButtonsAndComesBackAfterARestart() throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            files.add(file("file" + i + ".txt"));
        }
        drop(300, files.toArray(new File[0]));
        DesktopShortcut first = main.shortcutItems.get(0);
        assertTrue(first.getTranslateY() > main.shortcutBottomLimit && !first.isVisible(), "the bottom of a long list is hidden");
        double y = first.getTranslateY();
        Eon.fx(() -> {
            Point2D at = main.SHORTCUTS_PANNEL.localToScene(40, 300);
            main.SHORTCUTS_PANNEL.fireEvent(new ScrollEvent(ScrollEvent.SCROLL, at.getX(), at.getY(), at.getX(), at.getY(), false, false,
                    false, false, false, false, 0, 40, 0, 40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                    ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
            return null;
        });
        assertEquals(y - MainWindowController.scrollStep, first.getTranslateY());

        for (var button : List.of(main.UP_BUTT_SHORTCUTS, main.DOWN_BUTT_SHORTCUTS)) {
            double before = first.getTranslateY();
            Eon.fx(() -> {
                Eon.mouse(button, MouseEvent.MOUSE_PRESSED, 1);
                return null;
            });
            Thread.sleep(400);
            Eon.fx(() -> {
                Eon.mouse(button, MouseEvent.MOUSE_RELEASED, 1);
                return null;
            });
            Thread.sleep(200);
            assertTrue(button == main.UP_BUTT_SHORTCUTS ? first.getTranslateY() < before : first.getTranslateY() > before);
        }

        List<String> saved = names();
        emptyPanel();
        Eon.fx(() -> {
            main.loadShortcuts();
            return null;
        });
        Eon.waitFor("the shortcuts loaded", () -> main.shortcutItems.size() == 20);
        assertEquals(saved, names());
    }
}
